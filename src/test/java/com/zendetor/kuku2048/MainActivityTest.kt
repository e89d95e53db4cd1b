/*
 * Robolectric tests for MainActivity and its menu fragment. They cover the launch counter and rate
 * prompt in the apprater shared preferences, and the board size and theme choices stored in the
 * app's DataStore. They also cover sign-in before leaderboards, the menu buttons that start other
 * screens, the banner for another app, and the settings screen opened from the toolbar. Each test
 * begins with resetAppState, and most start through startMenu. nextStarted pops the next started
 * intent, so every call consumes one.
 */
package com.zendetor.kuku2048

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import preferences.SettingsPreferenceFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = resetAppState()

    /**
     * Blocks until DataStore emits its first snapshot and reads one int from it; null when the key
     * was never written.
     */
    private fun storedInt(activity: Activity, key: String) =
        runBlocking { MainActivity.getDataStore(activity).data.first()[intPreferencesKey(key)] }

    private fun MainActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

    /** Also saves the screenshot that the README's start command makes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsTheMenuAndCountsTheLaunch() {
        val (activity, menu) = startMenu()
        assertEquals("3x3", menu.binding!!.txtName.text)
        assertEquals(activity.getString(R.string.app_name), menu.binding!!.toolbar.title.toString())
        // One setup counts as one launch.
        assertEquals(1L, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0))

        // the fade-in has ended; software drawing here shows the view only without it
        menu.binding!!.root.clearAnimation()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/menu.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun ratePromptFromTheSeventhLaunchAndNotNowPutsItOff() {
        // Shared preferences persist between activities within the test, so six launches raise no
        // dialog and the seventh does.
        repeat(6) { Robolectric.buildActivity(MainActivity::class.java).setup() }
        assertNull(ShadowDialog.getLatestDialog())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Not now resets launch_count to 0 and stores 21 under lanch_until_count, as the
        // assertions require.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0)
        assertEquals(0L, prefs.getLong("launch_count", -1))
        assertEquals(21, prefs.getInt("lanch_until_count", 0))
    }

    @Test
    fun rateNowOpensTheStoreAndStopsAsking() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0)
        // A stored count of 6 makes this single launch the seventh, so the prompt shows at once.
        prefs.edit().putLong("launch_count", 6).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Rating now sets dontshowagain and starts a view intent.
        assertTrue(prefs.getBoolean("dontshowagain", false))
        assertEquals(Intent.ACTION_VIEW, activity.nextStarted().action)
    }

    @Test
    fun nextAndPreviousWrapAndTheIndexIsRestored() {
        val (activity, menu) = startMenu()
        val b = menu.binding!!
        // Each click's result is read in order: previous from 3x3 wraps to 8x8, and next wraps
        // back to 3x3 and then moves on to 4x4.
        val seen = listOf(b.btnPrevious, b.btnNext, b.btnNext).map { it.performClick(); b.txtName.text.toString() }
        assertEquals(listOf("8x8", "3x3", "4x4"), seen)
        // The index 1 of 4x4 is written to DataStore in the background, so the wait comes before a
        // new menu is started to check the restore.
        waitUntil { storedInt(activity, "COUNTER") == 1 }

        val (_, again) = startMenu()
        assertEquals("4x4", again.binding!!.txtName.text)
    }

    @Test
    fun themePopupStoresTheChoiceAndRecoloursTheMenu() {
        val (activity, menu) = startMenu()
        menu.binding!!.btnTheme.performClick()
        // The theme popup opens in its own window, so the wait lasts until the global window list
        // holds more than the activity's.
        waitUntil { windowViews().size > 1 }
        // The popup's items sit in a ListView; item 0, the current theme, is checked.
        val list = windowViews().last().findListView()!!
        assertTrue((list.adapter.getItem(0) as MenuItemImpl).isChecked)
        // Clicks item 1 through the list itself, without a touch.
        list.performItemClick(null, 1, 0)

        // The choice must reach both DataStore and MainActivity.currentTheme; the menu then uses
        // the a_ colour and the a_ board images.
        waitUntil { storedInt(activity, "theme_2048") == 1 && MainActivity.currentTheme == 1 }
        assertEquals(ContextCompat.getColor(activity, R.color.a_background), (menu.binding!!.menuContainer.background as ColorDrawable).color)
        assertEquals(R.drawable.a_blue_3, menu.boardDrawables[0])
    }

    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> = WindowManagerGlobal::class.java.getDeclaredField("mViews")
        .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>

    private fun View.findListView(): ListView? = when (this) {
        is ListView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findListView() }
        else -> null
    }

    @Test
    fun leaderboardSignsInFirstThenOpensAllLeaderboards() {
        val (activity, menu) = startMenu()
        menu.binding!!.btnLB.performClick()
        // With no account, the leaderboard button first starts the sign-in intent for a result.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
        signIn(activity)

        menu.binding!!.btnLB.performClick()
        // After signing in, the leaderboard intent is started later, so the test waits for it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", activity.nextStarted().action)
    }

    @Test
    fun rateShareAndHelpOpenTheirScreens() {
        val (activity, menu) = startMenu()
        menu.binding!!.btnRate.performClick()
        // Rate opens the app's store page, share sends text beginning with share_app_msg, and help
        // starts HelpActivity.
        assertEquals("http://play.google.com/store/apps/details?id=com.zendetor.kuku2048", activity.nextStarted().dataString)
        menu.binding!!.btnShare.performClick()
        val share = activity.nextStarted()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(activity.getString(R.string.share_app_msg)))
        menu.binding!!.btnHelp.performClick()
        assertEquals(HelpActivity::class.java.name, activity.nextStarted().component!!.className)
    }

    @Test
    fun sudokuBannerOpensItsStorePageUnlessInstalled() {
        val (activity, menu) = startMenu()
        menu.binding!!.mathBannerAd.performClick()
        assertEquals("http://play.google.com/store/apps/details?id=com.zendetor.kukusudoku", activity.nextStarted().dataString)

        // Once the other app's package is installed, a fresh menu hides its banner as INVISIBLE,
        // which keeps its space.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.zendetor.kukusudoku" })
        val (_, again) = startMenu()
        assertEquals(View.INVISIBLE, again.binding!!.mathBannerAd.visibility)
    }

    @Test
    fun settingsOpenFromTheToolbarMenuTintedByThemeAndUpReturns() {
        // Theme 2 stored before launch should tint the settings toolbar with red_background.
        runBlocking { MainActivity.getDataStore(RuntimeEnvironment.getApplication()).edit { it[intPreferencesKey("theme_2048")] = 2 } }
        val (activity, menu) = startMenu()
        // performIdentifierAction runs the same handling as picking the item and returns true when
        // it was handled.
        assertTrue(menu.binding!!.toolbar.menu.performIdentifierAction(R.id.action_settings, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val settings = activity.currentFragment() as SettingsFragment
        // The toolbar colour arrives only after the theme is read, hence the wait.
        waitUntil { (settings.binding!!.toolbar.background as? ColorDrawable)?.color == ContextCompat.getColor(activity, R.color.red_background) }
        assertNotNull(settings.childFragmentManager.findFragmentById(R.id.setting_container) as? SettingsPreferenceFragment)
        assertEquals(activity.getString(R.string.settings), settings.binding!!.toolbar.title.toString())

        val toolbar = settings.binding!!.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.currentFragment() is MenuFragment)
        assertFalse(activity.isFinishing)
    }
}
