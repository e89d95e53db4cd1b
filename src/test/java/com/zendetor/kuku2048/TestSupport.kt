/*
 * Shared helpers for the Robolectric tests. They poll the main looper until a condition holds,
 * reset app-wide state between tests, start the menu, sign in, and read or write a
 * GameController's board as rows of numbers. rowsOfBoard and setBoard both index the grid field by
 * column and then row, so lists go top row first, left to right.
 */
package com.zendetor.kuku2048

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, giving background work (DataStore, Glide) real time, until [done] holds. */
fun waitUntil(done: () -> Boolean) {
    // Each pass drains the main looper, checks, and sleeps 10 ms so other threads can progress;
    // after about 10 seconds the assertion fails the test.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** The texts of every TextView under this view. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * A new DataStore for this test's app: the app keeps one for its process, which would outlive a
 * test with edits still waiting on that test's main looper. Also signs out.
 */
fun resetAppState() {
    // Reaches MainActivity's static dataStore$delegate by reflection and nulls its cached
    // INSTANCE, so the next access builds a new store.
    val delegate = MainActivity::class.java.getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    // Signing out clears any account left by an earlier signIn.
    GoogleSignIn.getClient(Activity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
}

/** The fragment on screen in MainActivity's navigation host. */
fun MainActivity.currentFragment(): Fragment =
    supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.fragments.first()

/** Starts the app and waits until the menu has applied its theme and shows. */
fun startMenu(app: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): Pair<MainActivity, MenuFragment> {
    val activity = app.get()
    val menu = activity.currentFragment() as MenuFragment
    waitUntil { menu.binding?.menuContainer?.visibility == View.VISIBLE }
    return activity to menu
}

/** Signs in through the sign-in stand-in, as its result would come back on a device. */
fun signIn(activity: MainActivity) {
    activity.signIn()
    // Pops the sign-in request started for a result and feeds back RESULT_OK with an account
    // extra; the games client appears only afterwards, hence the wait.
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example.com"))
    waitUntil { activity.gamesClient != null }
}

/** Board rows, top first, 0 for an empty cell. */
fun GameController.rowsOfBoard(): List<List<Int>> = (0 until rows).map { y -> (0 until columns).map { x -> grid!!.field[x][y]?.value ?: 0 } }

fun GameController.setBoard(vararg rows: List<Int>) {
    // Values of 0 or less leave a cell empty; cells beyond the given lists keep whatever they
    // held.
    for ((y, row) in rows.withIndex()) for ((x, value) in row.withIndex()) grid!!.field[x][y] = if (value > 0) Tile(x, y, value) else null
}
