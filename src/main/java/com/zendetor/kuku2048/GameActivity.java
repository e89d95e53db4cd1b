/*
 * Hosts the game board screen for a square board whose size comes from the launching intent,
 * defaulting to 4. The board view is built on the first layout pass, then wired to the score views
 * and buttons and filled from the saved game. Game state lives in default SharedPreferences under
 * keys built by StorageKeys from the board size; it is written on pause and on instance save and
 * read again on resume. D-pad keys and the undo and refresh buttons drive the game object held by
 * the view, and a stored theme index recolors the layout.
 */
package com.zendetor.kuku2048;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = GameActivity.class.getSimpleName();
    private GameBoardView gameView;
    LinearLayout scoreLayout,highScoreLayout,gameLayout;
    RelativeLayout rootLayout;
    TextView scoreText, highScoreText;
    AppCompatImageButton refreshButton,undoButton;
    boolean hasState;

    /**
     * Rows and columns of the square board, read from the "select_board" extra and passed to every
     * StorageKeys call.
     */
    private int boardSize;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called before setContentView so any font-scale change happens before the layout is
        // inflated.
        fixFontScale(getResources().getConfiguration());
        boardSize = getIntent().getIntExtra("select_board", 4);
        setContentView(R.layout.game_activity);

        if (bundle != null) {
            hasState = bundle.getBoolean("hasState");
        }

        gameLayout = findViewById(R.id.gameLayout);
        // Posted so it runs after layout, when getWidth is known; setting the height equal to the
        // width makes the board area square.
        gameLayout.post(new Runnable() {
            public void run() {//make board square

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gameLayout.getWidth(), gameLayout.getWidth());
                gameLayout.setLayoutParams(params);
            }
        });

        scoreLayout = findViewById(R.id.layout_score);
        highScoreLayout = findViewById(R.id.layout_highScore);
        rootLayout = findViewById(R.id.relativeLayout1);
        scoreText = findViewById(R.id.txtScore);
        highScoreText = findViewById(R.id.txtHighScore);
        refreshButton = findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(this);
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);

        final RelativeLayout gameContainer = findViewById(R.id.relativeLayout2);

        // The board view is created here instead of directly in onCreate because it needs the
        // container's screen position; until this runs, gameView is null, which saveState and
        // onResume check for.
        gameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the board is built only once, although global layout fires
                // again on later layout passes.
                gameContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] location = new int[2];
                gameContainer.getLocationOnScreen(location);
                // Y coordinate on screen of the container's top edge, handed to the view as its
                // top offset.
                int startingY = location[1];

                gameView = new GameBoardView(GameActivity.this, boardSize, boardSize, gameContainer);
                gameView.setTopOffset(startingY);

                initGame();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        new AdManager(getApplicationContext());

        SharedPreferences gPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Index 0 is used when no theme has been stored.
        int theme = gPref.getInt("theme_2048",0);
        applyTheme(theme);

    }

    /**
     * Each theme sets the same six views: root and board backgrounds, both score panels, and the
     * tint of the undo and refresh buttons. Any index other than 0, 1 or 2 changes nothing,
     * leaving the colors from the layout file.
     */
    private void applyTheme(int theme) {

			if(theme == 0) {
				rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
                gameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
                scoreLayout.setBackgroundResource(R.drawable.bg_rectangle);
                highScoreLayout.setBackgroundResource(R.drawable.bg_rectangle);
                undoButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this, R.color.backRefresh));
                refreshButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,R.color.backRefresh));

            }else if (theme == 1) {
				rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a_background));
                gameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a_background));
                scoreLayout.setBackgroundResource(R.drawable.a_button_background);
                highScoreLayout.setBackgroundResource(R.drawable.a_button_background);
                undoButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,R.color.a_btn_leaderBoard));
                refreshButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,R.color.a_btn_leaderBoard));

            }
			else if (theme == 2){
				rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red_background));
                gameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red_background));
                scoreLayout.setBackgroundResource(R.drawable.red_button_background);
                highScoreLayout.setBackgroundResource(R.drawable.red_button_background);
                undoButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,R.color.red_btn_leaderBoard));
                refreshButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,R.color.red_btn_leaderBoard));

            }
	}

    /**
     * Clamps large font scales: above 1.15 the scale is set to 1 and scaledDensity is recomputed
     * as density, so text sized in sp stops growing. For example, a scale of 1.3 makes
     * scaledDensity drop from 1.3 × density to density, while a scale of 1.1 is left alone.
     */
    public void fixFontScale(Configuration config) {
        Log.d(TAG, "fontScale out =" + config.fontScale);
        if (config.fontScale > 1.15) {
            Log.d(TAG, "fontScale=" + config.fontScale);
            Log.d(TAG, "font too big. scale down...");
            config.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            createConfigurationContext(config);
        }
    }

    /**
     * Runs from the layout callback once gameView exists. The save switch, true by default, is
     * read before loadState because loadState returns early when it is off; the view is attached
     * to the board layout only after state is restored.
     */
    private void initGame() {
        SharedPreferences gPref = PreferenceManager.getDefaultSharedPreferences(this);
        gameView.saveStateEnabled = gPref.getBoolean("save_state", true);
        // get previous state
        loadState();

        gameView.setScoreView(scoreText);
        gameView.setHighScoreView(highScoreText);
        gameView.setRefreshButton(refreshButton);
        gameLayout.addView(gameView);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared AdManager.adShown flag when the screen is left by the back key.
        AdManager.adShown = false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {//Key button menu not show pop up window
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//Key button down
            gameView.game.move(2);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {//Key button up
            gameView.game.move(0);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//Key button left
            gameView.game.move(3);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//Key button right
            gameView.game.move(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("hasState", true);
        // Saving here as well lets the game survive the activity being recreated.
        saveState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored game current whenever the screen leaves the
        // foreground, to be read back in onResume.
        saveState();
    }

    /**
     * Does nothing until the board exists, because gameView is set only in the first layout
     * callback, or while saving is turned off. Every cell of both grids is written, with empty
     * cells as 0, so loading can tell an empty cell (0) from a missing key (-1).
     */
    private void saveState() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();

        if (gameView == null || !gameView.saveStateEnabled) {
            return;
        }

        Tile[][] field = gameView.game.grid.field;
        Tile[][] undoField = gameView.game.grid.undoField;

        editor.putInt(StorageKeys.widthKey(boardSize), field.length);
        editor.putInt(StorageKeys.heightKey(boardSize), field.length);

        // Each cell key is the prefix followed by both indices and a space, so indices 1 and 2
        // give prefix + "1 2"; loadState builds the same keys.
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] != null) {
                    editor.putInt(StorageKeys.gridKey(boardSize) + xx + " " + yy, field[xx][yy].getValue());
                } else {
                    editor.putInt(StorageKeys.gridKey(boardSize) + xx + " " + yy, 0);
                }

                if (undoField[xx][yy] != null) {
                    editor.putInt(StorageKeys.undoKey(boardSize) + xx + " " + yy, undoField[xx][yy].getValue());
                } else {
                    editor.putInt(StorageKeys.undoKey(boardSize) + xx + " " + yy, 0);
                }

            }
        }

        // Scores are stored as longs and state codes as ints; bestScore goes under the temporary
        // high-score key.
        editor.putLong(StorageKeys.scoreKey(boardSize), gameView.game.score);
        editor.putLong(StorageKeys.highScoreTempKey(boardSize), gameView.game.bestScore);
        editor.putLong(StorageKeys.undoScoreKey(boardSize), gameView.game.undoScore);
        editor.putBoolean(StorageKeys.canUndoKey(boardSize), gameView.game.canUndo);
        editor.putInt(StorageKeys.gameStateKey(boardSize), gameView.game.gameState);
        editor.putInt(StorageKeys.undoGameStateKey(boardSize), gameView.game.undoGameState);
        // apply() writes in the background, so pausing does not wait on disk.
        editor.apply();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // gameView is null until the first layout callback, so a resume that comes before it skips
        // loading; initGame loads the state itself once the view exists.
        if (gameView != null) {
            loadState();
            // Forces a redraw of the restored cells only while no animation is active.
            if (!gameView.game.isAnimationActive()) {
                gameView.invalidate();
            }
        }
    }

    @Override
    protected void onDestroy() {
    	
    	if (undoButton!=null){
            undoButton.setOnClickListener(null);

    	}
    	if (undoButton!=null){
            refreshButton.setOnClickListener(null);

    	}
    	
        super.onDestroy();
    }
    /**
     * Running animations are cancelled before cells are replaced. A missing key reads as -1 and
     * leaves that cell as it is, 0 clears the cell, and a positive value creates a tile. Missing
     * score and state keys keep their current values. Nothing is loaded while saving is off.
     */
    private void loadState() {
        if (!gameView.saveStateEnabled) {
            return;
        }
        gameView.game.animationGrid.cancelAnimations();

        SharedPreferences gPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Bounds come from the live grid, not the stored width and height, so only keys for cells
        // of the current grid are read.
        for (int xx = 0; xx < gameView.game.grid.field.length; xx++) {
            for (int yy = 0; yy < gameView.game.grid.field[0].length; yy++) {
                int value = gPref.getInt(StorageKeys.gridKey(boardSize) + xx + " " + yy, -1);
                if (value > 0) {
                    gameView.game.grid.field[xx][yy] = new Tile(xx, yy, value);
                } else if (value == 0) {
                    gameView.game.grid.field[xx][yy] = null;
                }
                int undoValue = gPref.getInt(StorageKeys.undoKey(boardSize) + xx + " " + yy, -1);
                if (undoValue > 0) {
                    gameView.game.grid.undoField[xx][yy] = new Tile(xx, yy, undoValue);
                } else if (undoValue == 0) {
                    gameView.game.grid.undoField[xx][yy] = null;
                }
            }
        }

        gameView.game.score = gPref.getLong(StorageKeys.scoreKey(boardSize), gameView.game.score);
        gameView.game.bestScore = gPref.getLong(StorageKeys.highScoreTempKey(boardSize), gameView.game.bestScore);
        gameView.game.undoScore = gPref.getLong(StorageKeys.undoScoreKey(boardSize), gameView.game.undoScore);
        gameView.game.canUndo = gPref.getBoolean(StorageKeys.canUndoKey(boardSize), gameView.game.canUndo);
        gameView.game.gameState = gPref.getInt(StorageKeys.gameStateKey(boardSize), gameView.game.gameState);
        gameView.game.undoGameState = gPref.getInt(StorageKeys.undoGameStateKey(boardSize), gameView.game.undoGameState);

    }
    @Override
    public void onClick(View v) {
        // Refresh asks for confirmation only while the game is still running; once it is over, the
        // game restarts at once with resetView(false) and a new AdManager. In both branches the
        // AdManager.adShown flag is cleared straight away, before any dialog answer. Undo goes
        // straight to the game.
        switch (v.getId()) {
            case R.id.btnRefresh:
                if (!gameView.game.getOver()) {
                    // The window background is set on the dialog returned by show(), using the
                    // view's context for the color.
                    new AlertDialog.Builder(gameView.getContext())
                   		 .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int button) {
								// Confirming restarts the game and redraws the view; cancel closes
								// the dialog and changes nothing.
								gameView.game.start();
								gameView.redraw();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.setTitle(R.string.reset_dialog_title)
						.setMessage(R.string.reset_dialog_message)
                        .show().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(gameView.getContext(), R.color.background)));
                }
                else
                {
                    gameView.game.start();
                    gameView.resetView(false);
                    new AdManager(getApplicationContext());
                }
                AdManager.adShown = false;
                break;
            case R.id.btn_undo:
                gameView.game.undo();
                break;
        }
    }
}
