/*
 * Builds per-mode storage keys by appending the mode number to a fixed prefix, so each mode's
 * saved board and scores stay apart.
 */
package com.zendetor.kuku2048;

public class StorageKeys {
    /**
     * For example, mode 4 gives "width4"; each other method here follows the same
     * prefix-plus-number pattern.
     */
    public static String widthKey(int mode){
        return "width"+mode;
    }

    public static String heightKey(int mode){
        return "height"+mode;
    }

    public static String scoreKey(int mode){
        return "score"+mode;
    }

    public static String highScoreTempKey(int mode){
        return "high_score_temp"+mode;
    }

    public static String undoScoreKey(int mode){
        return "undo_score"+mode;
    }

    public static String canUndoKey(int mode){
        return "can_undo"+mode;
    }

    public static String undoKey(int mode){
        return "undo"+mode;
    }

    public static String gameStateKey(int mode){
        return "game_state"+mode;
    }

    public static String undoGameStateKey(int mode){
        return "undo_game_state"+mode;
    }

    public static String gridKey(int mode){
        return "grid"+mode;
    }
}
