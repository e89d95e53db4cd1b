/*
 * Reacts to a failed leaderboard request with a short toast, and does not show or log the
 * exception.
 */
package common

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.zendetor.kuku2048.MainActivity
import com.zendetor.kuku2048.R

/** Tells the user that the leaderboards could not be opened. */
class LeaderboardFailureListener(private val activity: MainActivity) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Toast.makeText(activity, R.string.leaderboard_failed, Toast.LENGTH_SHORT).show()
    }
}
