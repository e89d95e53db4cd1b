/*
 * Saves and restores games in a SQLite table keyed by board size, and stores each size's best
 * score in the preferences DataStore. saveToDatabase writes a SavedGame with both grids encoded as
 * text. restoreSavedGame reads the row for the screen's size back into its board's controller.
 * Each call opens its own helper and closes it before returning.
 */
package com.zendetor.kuku2048

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import common.HighScoreKeys

/** A game as saved when the game screen pauses. */
class SavedGame(
    val grid: Grid,
    val score: Long,
    val bestScore: Long,
    val time: Long,
    val over: Boolean,
    val columns: Int,
    val rows: Int
)

/** The saved game of each board size, one row a size. */
class GameDatabase(context: Context) : SQLiteOpenHelper(context, "games.db", null, 1) {
    /**
     * Grids are stored as the text from encode, and over as 1 or 0.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE games (size INTEGER PRIMARY KEY, field TEXT, undo_field TEXT, score INTEGER, " +
                "best_score INTEGER, time INTEGER, over INTEGER, columns INTEGER, rows INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

/** Tile values column by column, 0 for an empty cell. */
private fun encode(field: Array<Array<Tile?>>) = field.joinToString(",") { column -> column.joinToString(",") { "${it?.value ?: 0}" } }

/**
 * Reads values in the order encode writes them, at index x * rows + y, so a 2 x 2 board with 2 at
 * (0, 0) and 4 at (1, 1) is 2,0,0,4. Too few values or a non-number throws.
 */
private fun decode(text: String, into: Array<Array<Tile?>>) {
    val values = text.split(",").map { it.toInt() }
    val rows = into[0].size
    for (x in into.indices) for (y in 0 until rows) {
        val value = values[x * rows + y]
        into[x][y] = if (value > 0) Tile(x, y, value) else null
    }
}

fun saveToDatabase(savedGame: SavedGame, activity: Context, boardSize: Int) {
    val database = GameDatabase(activity)
    try {
        // INSERT OR REPLACE overwrites the earlier save of the same size.
        database.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO games VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf<Any>(
                boardSize, encode(savedGame.grid.field), encode(savedGame.grid.undoField), savedGame.score,
                savedGame.bestScore, savedGame.time, if (savedGame.over) 1 else 0, savedGame.columns, savedGame.rows
            )
        )
    } finally {
        database.close()
    }
}

private fun loadFromDatabase(context: Context, boardSize: Int): SavedGame? {
    val database = GameDatabase(context)
    try {
        database.readableDatabase.rawQuery(
            "SELECT field, undo_field, score, best_score, time, over, columns, rows FROM games WHERE size = ?",
            arrayOf(boardSize.toString())
        ).use { c ->
            if (!c.moveToFirst()) return null
            // With no row for the size the function has already returned null. Columns and rows
            // come first so the grids decode at the saved size.
            val grid = Grid(c.getInt(6), c.getInt(7))
            decode(c.getString(0), grid.field)
            decode(c.getString(1), grid.undoField)
            return SavedGame(grid, c.getLong(2), c.getLong(3), c.getLong(4), c.getInt(5) == 1, c.getInt(6), c.getInt(7))
        }
    } finally {
        database.close()
    }
}

/**
 * Puts the saved game of the screen's board size back into its controller, takes the stored best
 * score, and lets the timer go on.
 */
fun restoreSavedGame(fragment: GameFragment) {
    val args = GameFragmentArgs.fromBundle(fragment.requireArguments())
    val controller = fragment.requireView().findViewById<MainView>(R.id.mainGameView).controller ?: return
    val saved = loadFromDatabase(fragment.requireContext(), args.boardSize)
    // A save whose size differs from the board is skipped and the fresh game stays. over sets the
    // state to lost or normal.
    if (saved != null && saved.columns == controller.columns && saved.rows == controller.rows) {
        controller.animationGrid.cancelAnimations()
        controller.grid = saved.grid
        controller.score = saved.score
        controller.bestScore = saved.bestScore
        controller.time = saved.time
        controller.over = saved.over
    }
    // The stored best score arrives through the arguments, and the larger of it and the saved one
    // wins.
    controller.bestScore = maxOf(controller.bestScore, args.highScore)
    // Starts counting again unless the game is lost.
    controller.timer.start()
    controller.mainView.redraw()
}

/** Keeps the best score of the screen's board size, which the menu passes to the next game. */
suspend fun recordScore(fragment: GameFragment, score: Int, time: Long) {
    // The key is high_score_ plus the board size, read as a long preference.
    val key = longPreferencesKey(HighScoreKeys.getHighScoreKey(GameFragmentArgs.fromBundle(fragment.requireArguments()).boardSize))
    MainActivity.getDataStore(fragment.requireContext()).edit {
        // Writes only a higher score, so with 500 stored a score of 480 leaves it.
        if (score > (it[key] ?: 0L)) it[key] = score.toLong()
    }
}
