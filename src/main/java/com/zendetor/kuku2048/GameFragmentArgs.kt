/*
 * Reads the game screen's navigation arguments from a bundle. Missing keys give board size 4, best
 * score 0 and game id 0.
 */
package com.zendetor.kuku2048

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of gameFragment in the navigation graph, with its defaults. */
class GameFragmentArgs(val boardSize: Int, val highScore: Long, val gameId: Int) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            GameFragmentArgs(bundle.getInt("boardSize", 4), bundle.getLong("highScore", 0L), bundle.getInt("gameId", 0))
    }
}
