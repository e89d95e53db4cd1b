/*
 * Runs the game on a grid of tiles. move slides and merges tiles, adds a random one, updates score
 * and state and keeps an undo snapshot, and undo puts that snapshot back. The view draws from grid
 * and animationGrid, whose moves and pending lists are filled by move and cleared when the 120 ms
 * slide ends. GameTimer counts seconds on the main looper while moves keep it started, and each
 * change ends in mainView.redraw.
 */
package com.zendetor.kuku2048

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import kotlin.random.Random

/**
 * The 2048 rules on a columns x rows board, with one move of undo. Directions: 0 up, 1 right,
 * 2 down, 3 left.
 */
class GameController(@JvmField val mainView: MainView, val columns: Int, val rows: Int, val mode: Int) {
    companion object {
        const val GAME_LOST = -1
        const val GAME_NORMAL = 0
        const val GAME_WIN = 1
        /** Won, and play goes on. */
        const val GAME_ENDLESS = 2
        const val WINNING_VALUE = 2048
    }

    @JvmField var grid: Grid? = null
    @JvmField val animationGrid = AnimationGrid(mainView)
    @JvmField var score = 0L
    @JvmField var bestScore = 0L
    @JvmField var undoScore = 0L
    @JvmField var canUndo = false
    @JvmField var gameState = GAME_NORMAL
    @JvmField var undoGameState = GAME_NORMAL
    /** Seconds played. */
    var time = 0L
    var over: Boolean
        get() = gameState == GAME_LOST
        set(value) { gameState = if (value) GAME_LOST else GAME_NORMAL }
    var onScoreChanged: ((Int, Long) -> Unit)? = null
    val timer = GameTimer(this)

    /** A new game: an empty board with two random tiles; the best score stays. */
    fun start() {
        animationGrid.cancelAnimations()
        grid = Grid(columns, rows)
        score = 0
        time = 0
        canUndo = false
        gameState = GAME_NORMAL
        repeat(2) { addRandomTile() }
        animationGrid.start()
        mainView.redraw()
    }

    fun isAnimationActive() = animationGrid.isAnimationActive()

    private fun addRandomTile() {
        val field = grid!!.field
        val empty = (0 until columns).flatMap { x -> (0 until rows).filter { y -> field[x][y] == null }.map { y -> Point(x, y) } }
        if (empty.isEmpty()) return
        val cell = empty[Random.nextInt(empty.size)]
        // nextInt(10) gives 0 to 9, so a 2 comes nine times in ten and a 4 once.
        field[cell.x][cell.y] = Tile(cell, if (Random.nextInt(10) < 9) 2 else 4)
        // The view hides this cell until the slide ends.
        animationGrid.pending.add(cell.x * rows + cell.y)
    }

    private fun inside(x: Int, y: Int) = x in 0 until columns && y in 0 until rows

    fun move(direction: Int) {
        val grid = grid ?: return
        if (over) return
        // Any move after a win clears the win state, so the win overlay lasts only until the next
        // swipe. ENDLESS never turns back into WIN, since WIN is set only from GAME_NORMAL.
        if (gameState == GAME_WIN) gameState = GAME_ENDLESS
        animationGrid.cancelAnimations()
        val field = grid.field
        val before = Grid(columns, rows).also { Grid.copy(field, it.field) }
        val stateBefore = gameState
        // direction must be 0 to 3. Up is (0, -1) because rows grow downwards.
        val dx = intArrayOf(0, 1, 0, -1)[direction]
        val dy = intArrayOf(-1, 0, 1, 0)[direction]
        // Cells that took a merge this move, so no tile merges twice in one move.
        val merged = Array(columns) { BooleanArray(rows) }
        var gained = 0L
        // tiles nearest the far side move first
        for (x in if (dx == 1) (columns - 1 downTo 0) else (0 until columns)) {
            for (y in if (dy == 1) (rows - 1 downTo 0) else (0 until rows)) {
                val tile = field[x][y] ?: continue
                var nx = x
                var ny = y
                while (inside(nx + dx, ny + dy) && field[nx + dx][ny + dy] == null) {
                    nx += dx
                    ny += dy
                }
                val next = if (inside(nx + dx, ny + dy)) field[nx + dx][ny + dy] else null
                field[x][y] = null
                // Example: a row of 2, 2, 2 and an empty cell moving left. The second 2 merges
                // into the first as 4, and the third slides beside it and stays, giving 4, 2. With
                // 2, 2, 4 the 4 stops beside the new 4, because that cell is marked merged.
                if (next != null && next.value == tile.value && !merged[nx + dx][ny + dy]) {
                    nx += dx
                    ny += dy
                    val sum = Tile(nx, ny, tile.value * 2)
                    sum.children = arrayOf(tile, next)
                    field[nx][ny] = sum
                    merged[nx][ny] = true
                    gained += sum.value
                    if (sum.value == WINNING_VALUE && gameState == GAME_NORMAL) gameState = GAME_WIN
                    animationGrid.pending.add(nx * rows + ny)
                } else {
                    field[nx][ny] = tile
                    tile.setPosition(Point(nx, ny))
                }
                // A tile that stayed put adds no slide. A merging tile's slide ends on the merge
                // cell and keeps its old value.
                if (nx != x || ny != y) animationGrid.moves.add(intArrayOf(x, y, nx, ny, tile.value))
            }
        }
        if (animationGrid.moves.isEmpty()) {
            // nothing moved: nothing changes
            gameState = stateBefore
            return
        }
        // The snapshot, score and state are recorded only here, so a swipe that moves nothing
        // keeps the previous undo.
        Grid.copy(before.field, grid.undoField)
        undoScore = score
        undoGameState = stateBefore
        canUndo = true
        addRandomTile()
        if (gained > 0) {
            score += gained
            if (score > bestScore) bestScore = score
            onScoreChanged?.invoke(score.toInt(), time)
        }
        // Checked after the new tile is added, since that tile may fill the last empty cell.
        if (!movesLeft()) {
            gameState = GAME_LOST
            timer.stop()
        } else {
            timer.start()
        }
        mainView.onTapped?.invoke()
        animationGrid.start()
        mainView.redraw()
    }

    private fun movesLeft(): Boolean {
        val field = grid!!.field
        for (x in 0 until columns) for (y in 0 until rows) {
            // Any empty cell means a move remains. Otherwise only equal neighbours to the right or
            // below count, which covers every adjacent pair once. A full 2 x 2 with columns 2, 4
            // and 4, 2 has none, so that game is lost.
            val value = field[x][y]?.value ?: return true
            if (x + 1 < columns && field[x + 1][y]?.value == value) return true
            if (y + 1 < rows && field[x][y + 1]?.value == value) return true
        }
        return false
    }

    /** Puts back the board and score from before the last move, once. */
    fun undo() {
        val grid = grid ?: return
        if (!canUndo) return
        animationGrid.cancelAnimations()
        // Score and state go back with the board, while the best score and time stay.
        Grid.copy(grid.undoField, grid.field)
        score = undoScore
        gameState = undoGameState
        canUndo = false
        mainView.redraw()
    }
}

/** The board, field[column][row], and the board before the last move. */
class Grid(columns: Int, rows: Int) {
    @JvmField val field: Array<Array<Tile?>> = Array(columns) { arrayOfNulls<Tile>(rows) }
    @JvmField val undoField: Array<Array<Tile?>> = Array(columns) { arrayOfNulls<Tile>(rows) }

    companion object {
        fun copy(from: Array<Array<Tile?>>, to: Array<Array<Tile?>>) {
            // Each tile is rebuilt at its cell with only its value, and empty cells copy as null.
            // The target therefore shares no tile objects with the source, and both arrays must
            // have the source's size.
            for (x in from.indices) for (y in from[x].indices) to[x][y] = from[x][y]?.let { Tile(x, y, it.value) }
        }
    }
}

/** The slide of the last move: tiles moving, and cells whose tile shows once it has played. */
class AnimationGrid(private val view: MainView) {
    /** from column, from row, to column, to row, value */
    val moves = ArrayList<IntArray>()
    /** column * rows + row */
    val pending = HashSet<Int>()
    private val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(120).apply {
        addUpdateListener { view.invalidate() }
        addListener(object : AnimatorListenerAdapter() {
            // Cancelling a started animation also ends it, so this runs and onFinished fires on
            // cancel as well.
            override fun onAnimationEnd(animation: Animator) {
                moves.clear()
                pending.clear()
                view.invalidate()
                view.onFinished?.invoke()
            }
        })
    }

    val progress: Float get() = animator.animatedFraction

    fun start() = animator.start()

    fun cancelAnimations() {
        animator.cancel()
        moves.clear()
        pending.clear()
    }

    fun isAnimationActive() = animator.isRunning
}

/** Counts the seconds played while started; stops by itself once the board leaves the screen. */
class GameTimer(private val controller: GameController) : Runnable {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    fun start() {
        if (!running && !controller.over) {
            running = true
            handler.postDelayed(this, 1000)
        }
    }

    fun stop() {
        running = false
        handler.removeCallbacks(this)
    }

    override fun run() {
        // Once the view is off the window, the tick chain stops and running is reset, so the next
        // start posts afresh.
        if (!controller.mainView.isAttachedToWindow) {
            running = false
            return
        }
        controller.time++
        controller.mainView.redraw()
        handler.postDelayed(this, 1000)
    }
}
