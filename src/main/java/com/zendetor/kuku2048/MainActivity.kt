/*
 * Hosts the screens and the state they share: the preferences DataStore through getDataStore, the
 * theme index, the Play Games leaderboards client and the ad consent. Sign-in runs at launch from
 * the last signed-in account, or on request through signIn and onActivityResult, and both paths
 * end in onSignedIn. Fragments call back into it to set up toolbars, lock the board, submit scores
 * and store consent.
 */
package com.zendetor.kuku2048

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import databinding.ActivityMainBinding

/**
 * The app's start: hosts the navigation graph (menu, game, settings), counts the launch for the
 * rate prompt and keeps the Play Games leaderboards client once signed in.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * The request code that onActivityResult matches to pick out the sign-in result.
         */
        private const val RC_SIGN_IN = 9001

        @get:JvmName("appDataStore")
        val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

        fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

        /** The theme (0, 1 or 2) last applied by the menu; the game screen draws with it. */
        var currentTheme = 0
    }

    lateinit var binding: ActivityMainBinding

    /** Null until signed in. */
    var gamesClient: LeaderboardsClient? = null

    private val adsConsent by viewModels<AdsConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppRater.onAppLaunch(this)
        // A remembered account sets up the client without showing the sign-in screen.
        GoogleSignIn.getLastSignedInAccount(this)?.let { onSignedIn(it) }
    }

    /** Title from the destination, and off the start screen an Up arrow that navigates up. */
    fun setupToolbar(toolbar: Toolbar) {
        val navController = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        toolbar.setupWithNavController(navController, AppBarConfiguration(navController.graph))
    }

    fun signIn() {
        val client = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        startActivityForResult(client.signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Only success is handled, so a failed or cancelled sign-in leaves gamesClient
            // unchanged.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { onSignedIn(it) }
        }
    }

    private fun onSignedIn(account: GoogleSignInAccount) {
        gamesClient = Games.getLeaderboardsClient(this, account)
    }

    /** While false (a move plays out), the game board ignores input. */
    fun setBoardEnabled(enabled: Boolean) {
        // Does nothing when no board is on screen. A disabled view gets no OnTouchListener calls,
        // so swipes stop.
        findViewById<View>(R.id.mainGameView)?.isEnabled = enabled
    }

    /** The ad consent, once known; the game screen asks for ads by it. */
    fun setPersonalizedAds(personalized: Boolean?) {
        // Held in the activity's view model, so it survives configuration changes.
        adsConsent.personalizedAds.value = personalized
    }

    fun submitScore(score: Long, leaderboardId: String) {
        // Does nothing until signed in.
        gamesClient?.submitScore(leaderboardId, score)
    }
}
