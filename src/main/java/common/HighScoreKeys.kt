/*
 * Names the best-score preference of each board size.
 */
package common

object HighScoreKeys {
    /** The key of the best score of a board size, for example "high_score_4". */
    fun getHighScoreKey(size: Int) = "high_score_$size"
}
