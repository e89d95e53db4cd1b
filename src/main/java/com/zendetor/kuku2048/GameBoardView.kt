/*
 * Fits the shared board view into a screen that supplies its own score, best-score and refresh
 * controls. It builds and starts a GameController on itself, then fills the attached text views on
 * every redraw that the controller or timer requests. Swipes move tiles through GameTouchListener,
 * and taps only matter once the game is lost.
 */
package com.zendetor.kuku2048

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The board of the older GameActivity: a MainView without its own header, whose score views follow
 * the game and whose finished board, tapped, presses the screen's refresh button.
 */
class GameBoardView(context: Context, columns: Int, rows: Int, container: ViewGroup) : MainView(context) {
    @JvmField val game = GameController(this, columns, rows, 0)
    @JvmField var saveStateEnabled = true
    /** The board's top on screen. */
    var topOffset = 0
    private var scoreView: TextView? = null
    private var highScoreView: TextView? = null
    private var refreshButton: View? = null

    init {
        showHeader = false
        // Square and as wide as the container is at construction, so a container not yet measured
        // gives a zero-sized board.
        layoutParams = LinearLayout.LayoutParams(container.width, container.width)
        backgroundRectangle = ContextCompat.getDrawable(context, R.drawable.bg_rectangle)
        fadeRectangle = ContextCompat.getDrawable(context, R.drawable.fade_rectangle)
        controller = game
        setOnTouchListener(GameTouchListener(this))
        // start calls redraw before any score view is attached, and the null-checked calls skip
        // them.
        game.start()
    }

    override fun redraw() {
        scoreView?.text = game.score.toString()
        highScoreView?.text = game.bestScore.toString()
        invalidate()
    }

    fun setScoreView(view: TextView) {
        scoreView = view
        redraw()
    }

    fun setHighScoreView(view: TextView) {
        highScoreView = view
        redraw()
    }

    fun setRefreshButton(button: View) {
        refreshButton = button
    }

    /** Shows the game afresh, with or without the new tiles' animation. */
    fun resetView(animate: Boolean) {
        // Cancelling empties the pending set, so new tiles draw at once instead of waiting out the
        // slide.
        if (!animate) game.animationGrid.cancelAnimations()
        redraw()
    }

    override fun tap(x: Float, y: Float) {
        if (game.over) refreshButton?.performClick()
    }
}
