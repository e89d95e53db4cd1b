package com.zendetor.kuku2048

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, giving background work (DataStore, Glide) real time, until [done] holds. */
fun waitUntil(done: () -> Boolean) {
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

/** Empties the app's DataStore (one per process, so it outlives a test) and signs out. */
fun resetAppState() {
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    kotlinx.coroutines.runBlocking { MainActivity.getDataStore(context).edit { it.clear() } }
    GoogleSignIn.getClient(Activity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut()
}

/** The fragment on screen in MainActivity's navigation host. */
fun MainActivity.currentFragment(): Fragment =
    supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.fragments.first()

/** Starts the app and waits until the menu has applied its theme and shows. */
fun startMenu(): Pair<MainActivity, MenuFragment> {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val menu = activity.currentFragment() as MenuFragment
    waitUntil { menu.binding?.menuContainer?.visibility == View.VISIBLE }
    return activity to menu
}
