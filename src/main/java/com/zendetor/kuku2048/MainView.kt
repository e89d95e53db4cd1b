/*
 * Lays out and paints a game from its GameController. onSizeChanged fits an optional header strip
 * and a centred grid of square cells, sized from the controller's columns and rows, or 4 x 4 when
 * no controller is set yet. onDraw paints the cells, resting tiles, sliding tiles at the
 * animation's progress, and the end overlay. Subclasses override redraw to refresh their own views
 * and tap to handle taps.
 */
package com.zendetor.kuku2048

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Draws the game of its controller: score, best and time in light boxes, a New game button, the
 * board's cells and tiles, and a fade with its word over a finished board.
 */
open class MainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var controller: GameController? = null
    var backgroundRectangle: Drawable? = null
    var buttonBackground: Drawable? = null
    var lightRectangle: Drawable? = null
    var fadeRectangle: Drawable? = null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Called after each move that changed the board, and before New game restarts.
     */
    var onTapped: (() -> Unit)? = null
    /**
     * Called when the slide animation ends or is cancelled.
     */
    var onFinished: (() -> Unit)? = null

    /** False where the screen shows the score and buttons itself. */
    protected var showHeader = true
    val newGameButton = Rect()
    private val board = RectF()
    private var cellSize = 0f

    private val tileColors = intArrayOf(
        0xFFEEE4DA.toInt(), 0xFFEDE0C8.toInt(), 0xFFF2B179.toInt(), 0xFFF59563.toInt(), 0xFFF67C5F.toInt(),
        0xFFF65E3B.toInt(), 0xFFEDCF72.toInt(), 0xFFEDCC61.toInt(), 0xFFEDC850.toInt(), 0xFFEDC53F.toInt(),
        0xFFEDC22E.toInt(), 0xFF3C3A32.toInt()
    )

    /** Redraws after the game changed. */
    open fun redraw() = invalidate()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A fifth of the height is header. At 1000 x 1250 on 4 x 4, cells are min(250, 250) = 250
        // and the board fills the width; a narrower board is centred.
        val header = if (showHeader) h / 5 else 0
        val columns = controller?.columns ?: 4
        val rows = controller?.rows ?: 4
        cellSize = min(w.toFloat() / columns, (h - header).toFloat() / rows)
        val left = (w - cellSize * columns) / 2
        board.set(left, header.toFloat(), left + cellSize * columns, header + cellSize * rows)
        // Spans the middle third across, from half to nine tenths of the header's height.
        newGameButton.set(w / 3, header / 2, w * 2 / 3, header * 9 / 10)
    }

    override fun onDraw(canvas: Canvas) {
        val game = controller ?: return
        val field = game.grid?.field ?: return
        if (showHeader) drawHeader(canvas, game)
        val animation = game.animationGrid
        for (x in 0 until game.columns) for (y in 0 until game.rows) {
            val cell = cellRect(x.toFloat(), y.toFloat())
            backgroundRectangle?.apply { bounds = cell; draw(canvas) }
            val tile = field[x][y] ?: continue
            // New and merged tiles stay hidden while the slide plays, and their cells show once it
            // ends.
            if (animation.isAnimationActive() && (x * game.rows + y) in animation.pending) continue
            drawTile(canvas, cell, tile.value)
        }
        if (animation.isAnimationActive()) {
            val p = animation.progress
            for (m in animation.moves) {
                // Places each moving tile between its cells by progress, so halfway from column 0
                // to column 3 it is drawn at column 1.5.
                drawTile(canvas, cellRect(m[0] + (m[2] - m[0]) * p, m[1] + (m[3] - m[1]) * p), m[4])
            }
        }
        // ENDLESS shows no overlay, so a win's overlay goes away with the next move.
        if (game.over || game.gameState == GameController.GAME_WIN) {
            fadeRectangle?.apply { bounds = Rect(board.left.toInt(), board.top.toInt(), board.right.toInt(), board.bottom.toInt()); draw(canvas) }
            val word = context.getString(if (game.over) R.string.game_over else R.string.you_win)
            drawText(canvas, word, board.centerX(), board.centerY(), cellSize / 2, Color.WHITE)
        }
    }

    private fun cellRect(x: Float, y: Float): Rect {
        // With 160 px cells the gap is 10 px a side, leaving 140 px tiles. Fractional positions
        // serve sliding tiles.
        val gap = cellSize / 16
        val left = board.left + x * cellSize + gap
        val top = board.top + y * cellSize + gap
        return Rect(left.toInt(), top.toInt(), (left + cellSize - 2 * gap).toInt(), (top + cellSize - 2 * gap).toInt())
    }

    private fun drawTile(canvas: Canvas, cell: Rect, value: Int) {
        // The colour index is log2(value) - 1: 2 takes the first colour, 2048 the eleventh, and
        // anything from 4096 up the last.
        val index = min(Integer.numberOfTrailingZeros(value) - 1, tileColors.size - 1)
        paint.color = tileColors[index]
        canvas.drawRoundRect(RectF(cell), cellSize / 10, cellSize / 10, paint)
        val text = value.toString()
        // Text shrinks with its length, so one digit is cellSize / 2 and four digits cellSize /
        // 3.2.
        drawText(canvas, text, cell.exactCenterX(), cell.exactCenterY(), cellSize / (1.6f + text.length * 0.4f),
            if (value <= 4) 0xFF776E65.toInt() else Color.WHITE)
    }

    private fun drawHeader(canvas: Canvas, game: GameController) {
        val boxWidth = width / 3
        // Boxes end at nine tenths of the button's top, which is 45% of the header.
        val boxHeight = newGameButton.top * 9 / 10
        val labels = listOf(R.string.score to game.score, R.string.best to game.bestScore, R.string.time to game.time)
        for ((i, label) in labels.withIndex()) {
            val box = Rect(i * boxWidth + 4, 4, (i + 1) * boxWidth - 4, boxHeight)
            lightRectangle?.apply { bounds = box; draw(canvas) }
            drawText(canvas, context.getString(label.first), box.exactCenterX(), box.top + box.height() * 0.3f, box.height() * 0.28f, 0xFF776E65.toInt())
            drawText(canvas, label.second.toString(), box.exactCenterX(), box.top + box.height() * 0.7f, box.height() * 0.36f, 0xFF776E65.toInt())
        }
        buttonBackground?.apply { bounds = newGameButton; draw(canvas) }
        drawText(canvas, context.getString(R.string.new_game), newGameButton.exactCenterX(), newGameButton.exactCenterY(),
            newGameButton.height() * 0.4f, 0xFF776E65.toInt())
    }

    /** Text centred on (x, y). */
    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float, size: Float, color: Int) {
        paint.textSize = size
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        // ascent is negative, so shifting the baseline by minus half of ascent plus descent puts
        // the text's middle on y.
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint)
    }

    /** A tap at (x, y): New game starts afresh. */
    open fun tap(x: Float, y: Float) {
        val game = controller ?: return
        // Only the New game button reacts, and only where the header is drawn.
        if (showHeader && newGameButton.contains(x.toInt(), y.toInt())) {
            onTapped?.invoke()
            game.start()
        }
    }
}
