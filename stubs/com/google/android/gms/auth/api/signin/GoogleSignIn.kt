/*
 * Stand-in for Google Sign-In (play-services-auth), which can't be had here. There is no account
 * service: nobody is signed in until a sign-in result that carries an account comes back to the
 * app (here only a test sends one), and signing out forgets it.
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val email: String)

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor() {
    /** Asks the account service to sign in; its result comes back to onActivityResult. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void?> {
        GoogleSignIn.account = null
        return Tasks.forResult(null)
    }
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    /** The extra of a sign-in result that names the signed-in account. */
    const val EXTRA_ACCOUNT = "account"

    /**
     * Held only in memory and lost with the process, unlike the library, which remembers the last
     * account across restarts.
     */
    internal var account: GoogleSignInAccount? = null

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // The library fails with ApiException, not IllegalStateException.
        val email = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return Tasks.forException(IllegalStateException("sign-in cancelled"))
        return Tasks.forResult(GoogleSignInAccount(email).also { account = it })
    }
}
