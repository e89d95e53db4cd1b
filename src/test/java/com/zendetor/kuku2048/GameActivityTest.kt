/*
 * Robolectric tests for GameActivity, which hosts a GameBoardView sized by the select_board intent
 * extra. Each test opens the activity through open and places tiles directly on the view's game.
 * It then drives the game with key presses and clicks. The tests check that D-pad keys move and
 * merge tiles and update the score labels, and that undo restores board and score. They also check
 * that refresh asks only while a game runs, that each board size keeps its own saved game, and
 * that theme and save-state come from the default shared preferences.
 */
package com.zendetor.kuku2048

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /**
     * Read from the application's default shared preferences on every use; the activity saves its
     * games to this same store, as eachSizeKeepsItsSavedGame checks.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun open(size: Int): Pair<ActivityController<GameActivity>, GameBoardView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("select_board", size)
        val controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        val layout = controller.get().findViewById<LinearLayout>(R.id.gameLayout)
        // The board view is added after setup returns, so this polls until the layout has exactly
        // one child; the cast below relies on that child being the GameBoardView.
        waitUntil { layout.childCount == 1 }
        return controller to layout.getChildAt(0) as GameBoardView
    }

    private fun GameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Calls onKeyDown directly instead of dispatching the event, so only the activity's own key
     * handling runs.
     */
    private fun GameActivity.press(keyCode: Int) = onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun dpadMovesAndUndoPutsBack() {
        val (controller, view) = open(3)
        val activity = controller.get()
        // Two 2s in the top row: a left move merges them into 4 at [0][0] and scores 4, which also
        // becomes the high score label.
        view.game.setBoard(listOf(2, 2, 0), listOf(0, 0, 0), listOf(0, 0, 0))
        val before = view.game.rowsOfBoard()
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(4, view.game.rowsOfBoard()[0][0])
        assertEquals("4", activity.text(R.id.txtScore))
        assertEquals("4", activity.text(R.id.txtHighScore))
        // A lone 2 in the centre must reach the edge in each direction: down to row 2, right to
        // column 2, and up to row 0, keeping its column or row.
        for ((key, row, column) in listOf(Triple(KeyEvent.KEYCODE_DPAD_DOWN, 2, 1),
                Triple(KeyEvent.KEYCODE_DPAD_RIGHT, 1, 2), Triple(KeyEvent.KEYCODE_DPAD_UP, 0, 1))) {
            view.game.setBoard(listOf(0, 0, 0), listOf(0, 2, 0), listOf(0, 0, 0))
            activity.press(key)
            assertEquals(2, view.game.rowsOfBoard()[row][column])
        }

        // Restores the two-2 board and zeroes the score, so that after the merge the undo can be
        // checked against a known board and a score of 0.
        view.game.setBoard(*before.toTypedArray())
        view.game.score = 0
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        activity.findViewById<android.view.View>(R.id.btn_undo).performClick()
        assertEquals(before, view.game.rowsOfBoard())
        assertEquals("0", activity.text(R.id.txtScore))
    }

    @Test
    fun refreshAsksDuringAGameAndNotOnAFinishedOne() {
        val (controller, view) = open(4)
        val activity = controller.get()
        // A merge first puts the game in progress with a score of 4, which the cancel path below
        // must leave untouched.
        view.game.setBoard(listOf(2, 2, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0))
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        val refresh = activity.findViewById<android.view.View>(R.id.btnRefresh)

        refresh.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling runs any work the dialog button posted before the score is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4L, view.game.score)

        refresh.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, view.game.score)
        assertEquals(2, view.game.rowsOfBoard().flatten().count { it > 0 })

        // A game marked over by hand must restart without a dialog: the latest dialog is still the
        // one from before the click, yet score and over are reset.
        view.game.score = 8
        view.game.over = true
        val asked = ShadowDialog.getLatestDialog()
        refresh.performClick()
        assertSame(asked, ShadowDialog.getLatestDialog())
        assertEquals(0L, view.game.score)
        assertFalse(view.game.over)
        // The restart after a finished game is also expected to leave AdManager's ad loading.
        assertTrue(AdManager.getAd().isLoading)
    }

    @Test
    fun eachSizeKeepsItsSavedGame() {
        val (three, view3) = open(3)
        view3.game.setBoard(listOf(2, 2, 0), listOf(0, 4, 0), listOf(0, 0, 8))
        three.get().press(KeyEvent.KEYCODE_DPAD_LEFT)
        val board3 = view3.game.rowsOfBoard()
        // Tearing the activity down saves the 3x3 game: cell "2 2" under gridKey(3) and the score
        // under scoreKey(3), both in default shared preferences.
        three.pause().stop().destroy()
        assertEquals(board3[2][2], prefs.getInt(StorageKeys.gridKey(3) + "2 2", -1))
        assertEquals(4L, prefs.getLong(StorageKeys.scoreKey(3), -1))

        // A 4x4 game opened in between must not disturb the 3x3 save; reopening each size then
        // restores its own board, and the 3x3 score.
        val (four, view4) = open(4)
        val board4 = view4.game.rowsOfBoard()
        four.pause().stop().destroy()

        val (_, again3) = open(3)
        assertEquals(board3, again3.game.rowsOfBoard())
        assertEquals(4L, again3.game.score)
        val (_, again4) = open(4)
        assertEquals(board4, again4.game.rowsOfBoard())
    }

    @Test
    fun themeAndSaveStateComeFromThePreferences() {
        // commit writes synchronously, so both values are stored before the activity is built;
        // theme 1 is expected to give the a_background colour.
        prefs.edit().putInt("theme_2048", 1).putBoolean("save_state", false).commit()
        val (controller, view) = open(4)
        val activity = controller.get()
        assertEquals(ContextCompat.getColor(activity, R.color.a_background),
            (activity.findViewById<android.view.View>(R.id.relativeLayout1).background as ColorDrawable).color)
        assertFalse(view.saveStateEnabled)
    }
}
