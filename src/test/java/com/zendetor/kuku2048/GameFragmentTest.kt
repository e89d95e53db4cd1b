/*
 * Robolectric tests for the game screen reached from MainActivity's menu, and for GameController's
 * rules. play clicks the menu's play button and returns the GameFragment once the navigation host
 * shows it laid out. swipe sends a down and an up touch on the board's MainView and advances the
 * main looper 300 ms so the move can play out. Every test starts from resetAppState, so DataStore
 * contents and sign-in never carry over. The rules test drives a controller directly through
 * setBoard and move, with no touches.
 */
package com.zendetor.kuku2048

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.longPreferencesKey
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameFragmentTest {

    @Before
    fun setUp() = resetAppState()

    private fun play(activity: MainActivity, menu: MenuFragment): GameFragment {
        menu.binding!!.btnPlay.performClick()
        // The elvis gives 0 while the view is still absent, so the wait keeps polling instead of
        // throwing; a non-zero width is needed because swipe starts at the view's centre.
        waitUntil { activity.currentFragment() is GameFragment && activity.currentFragment().view?.width ?: 0 > 0 }
        return activity.currentFragment() as GameFragment
    }

    private val GameFragment.board: MainView get() = requireView().findViewById(R.id.mainGameView)

    private fun MainView.swipe(dx: Float, dy: Float) {
        val x = width / 2f
        val y = height / 2f
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 10 ms after the down, at the centre shifted by dx and dy; -200
        // horizontally is what the tests use as a swipe to the left.
        dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun playOpensTheBoardAndSwipesMoveAndMerge() {
        val app = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val (activity, menu) = startMenu(app)
        val game = play(activity, menu)
        val controller = game.board.controller!!
        // A fresh menu starts on the 3x3 board.
        assertEquals(3, controller.columns)
        assertEquals(ContextCompat.getColor(activity, R.color.background), (game.requireView().background as ColorDrawable).color)

        // Two 2s at both ends of the middle row: a left swipe merges them into 4 at column 0 and
        // scores 4, which also becomes the best score.
        controller.setBoard(listOf(0, 0, 0), listOf(2, 0, 2), listOf(0, 0, 0))
        game.board.swipe(-200f, 0f)
        assertEquals(4, controller.rowsOfBoard()[1][0])
        assertEquals(4L, controller.score)
        assertEquals(4L, controller.bestScore)
        // the merged tile and one new tile
        assertEquals(2, controller.rowsOfBoard().flatten().count { it > 0 })
        // the board takes input again once the move has played
        assertTrue(game.board.isEnabled)

        // non-personalised banner until consent is known
        val adView = game.requireView().findViewById<android.view.ViewGroup>(R.id.ad_view_container).getChildAt(0) as AdView
        // The banner's request does not exist yet when the view does, so the test polls before
        // reading the npa extra from the AdMob adapter's bundle.
        waitUntil { adView.lastRequest != null }
        assertEquals("1", adView.lastRequest!!.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))

        // back from the background, the banner keeps its size and is asked again
        val firstRequest = adView.lastRequest
        // A full background round trip; the wait compares by identity, so it passes only when a
        // new request object has been made.
        app.pause().stop().start().resume()
        waitUntil { adView.lastRequest !== firstRequest }
    }

    @Test
    fun rules() {
        val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Built on a bare MainView outside the fragment; the checks below read the board right
        // after each move without idling the looper.
        val controller = GameController(MainView(activity), 4, 4, 0)
        controller.start()
        assertEquals(2, controller.rowsOfBoard().flatten().count { it > 0 })

        // equal tiles merge once per move, and the sum is scored
        controller.setBoard(listOf(2, 2, 2, 2), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0))
        // move(3) moves tiles toward column 0: 2 2 2 2 becomes 4 4 in the first two cells, and the
        // score is 4 + 4 = 8, each tile merging only once.
        controller.move(3)
        assertEquals(listOf(4, 4), controller.rowsOfBoard()[0].take(2))
        assertEquals(8L, controller.score)

        // a move that changes nothing adds no tile
        controller.setBoard(listOf(4, 8, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0))
        // All tiles sit in the top row with no equal neighbours, so this move changes nothing and
        // no new tile is added.
        controller.move(0)
        assertEquals(listOf(listOf(4, 8, 0, 0)) + List(3) { listOf(0, 0, 0, 0) }, controller.rowsOfBoard())

        // undo puts back the board and score before the last move, once
        controller.setBoard(listOf(2, 2, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0), listOf(0, 0, 0, 0))
        val beforeMerge = controller.rowsOfBoard()
        // The two 2s merge and the score goes from 8 to 12; undo then restores both the board and
        // the 8, and canUndo is false afterwards.
        controller.move(1)
        assertEquals(12L, controller.score)
        controller.undo()
        assertEquals(beforeMerge, controller.rowsOfBoard())
        assertEquals(8L, controller.score)
        assertFalse(controller.canUndo)

        // no move left: game over, and no more moves
        val small = GameController(MainView(activity), 3, 3, 0)
        small.start()
        // A 3x3 board with one empty cell and no equal neighbours; after the move the test expects
        // the game to be over.
        small.setBoard(listOf(8, 16, 8), listOf(16, 8, 16), listOf(0, 32, 64))
        small.move(3)
        assertTrue(small.over)
        val ended = small.rowsOfBoard()
        // Once over, a further move leaves the board untouched.
        small.move(1)
        assertEquals(ended, small.rowsOfBoard())

        // reaching 2048 wins, and play goes on
        small.start()
        small.setBoard(listOf(1024, 1024, 0), listOf(0, 0, 0), listOf(0, 0, 0))
        small.move(3)
        assertEquals(GameController.GAME_WIN, small.gameState)
        small.move(1)
        assertEquals(GameController.GAME_ENDLESS, small.gameState)
        assertFalse(small.over)
    }

    @Test
    fun backSubmitsTheBestScoreAndTheGameComesBack() {
        val (activity, menu) = startMenu()
        signIn(activity)
        val game = play(activity, menu)
        val controller = game.board.controller!!
        // Two 8s merge into 16; the best score reaches DataStore under high_score_3 in the
        // background, hence the wait.
        controller.setBoard(listOf(0, 0, 0), listOf(0, 0, 0), listOf(8, 8, 0))
        game.board.swipe(-200f, 0f)
        val board = controller.rowsOfBoard()
        val key = longPreferencesKey("high_score_3")
        val store = MainActivity.getDataStore(RuntimeEnvironment.getApplication())
        waitUntil { runBlocking { store.data.first()[key] } == 16L }

        // Leaving the game submits the best score to the signed-in games client under the 3x3
        // leaderboard id.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(16L, activity.gamesClient!!.scores[activity.getString(R.string.leaderboard_3x3)])
        val again = activity.currentFragment() as MenuFragment
        waitUntil { again.binding?.menuContainer?.visibility == android.view.View.VISIBLE }

        // Playing again passes the stored 16 as the highScore navigation argument and restores the
        // saved board and score.
        val back = play(activity, again)
        assertEquals(16L, GameFragmentArgs.fromBundle(back.requireArguments()).highScore)
        assertEquals(board, back.board.controller!!.rowsOfBoard())
        assertEquals(16L, back.board.controller!!.score)
    }
}
