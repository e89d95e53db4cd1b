/*
 * Stand-in for Play Games leaderboards (play-services-games), which can't be had here. There is no
 * games server: the client keeps the best score submitted to each leaderboard, and its
 * all-leaderboards intent names the Play Games screen that a device would open.
 */
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Games {
    @JvmStatic
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient()
}

class LeaderboardsClient internal constructor() {
    /** Best score submitted to each leaderboard id. */
    val scores = HashMap<String, Long>()

    val allLeaderboardsIntent: Task<Intent>
        get() = Tasks.forResult(Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"))

    fun submitScore(leaderboardId: String, score: Long) {
        // Always keeps the higher score, whereas Play Games keeps the lower one on a
        // lower-is-better leaderboard.
        scores[leaderboardId] = maxOf(score, scores[leaderboardId] ?: score)
    }
}
