/*
 * Launches the leaderboard screen from the intent that a successful request returns.
 */
package common

import android.content.Intent
import com.google.android.gms.tasks.OnSuccessListener
import com.zendetor.kuku2048.MainActivity

/** Opens the all-leaderboards screen that Play Games hands back. */
class LeaderboardIntentHandler(private val activity: MainActivity) : OnSuccessListener<Intent> {
    companion object {
        /**
         * The request code that tags the leaderboard screen's result; sign-in uses a different
         * one.
         */
        const val RC_LEADERBOARD_UI = 9004
    }

    override fun onSuccess(intent: Intent) {
        activity.startActivityForResult(intent, RC_LEADERBOARD_UI)
    }
}
