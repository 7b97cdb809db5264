package com.weldebex.ingat.auth

import android.app.Activity
import android.os.Build
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.weldebex.ingat.net.ApiFactory
import com.weldebex.ingat.net.GoogleSignInBody
import com.weldebex.ingat.net.SignInResult
import java.security.SecureRandom

/**
 * Google Sign-In via Credential Manager. The user picks a Google account and
 * the returned id token is exchanged with the server to link the phone.
 *
 * A blank server client id means Google sign-in is not available.
 */
object GoogleSignIn {

    /**
     * A blank value here turns Google sign-in off through isAvailable.
     */
    private const val SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    fun isAvailable(): Boolean = SERVER_CLIENT_ID.isNotBlank()

    class Cancelled : Exception("Sign-in cancelled")

    suspend fun signIn(activity: Activity, server: String = "server.example"): SignInResult {
        // Google binds the returned id_token to this nonce; the backend verifies it.
        val raw = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // The 32 random bytes become 64 lowercase hex characters (a byte of 0x0a gives "0a"). The
        // same string goes to Google and to the server, so the server can match it against the
        // token.
        val nonce = raw.joinToString("") { "%02x".format(it) }

        val option = GetGoogleIdOption.Builder()
            .setServerClientId(SERVER_CLIENT_ID)
            .setNonce(nonce)
            .setFilterByAuthorizedAccounts(false) // let the user pick which account to use
            .setAutoSelectEnabled(false)          // always show the picker
            .build()

        val response = try {
            CredentialManager.create(activity).getCredential(
                activity, GetCredentialRequest.Builder().addCredentialOption(option).build())
        } catch (e: GetCredentialCancellationException) {
            // Mapping a dismissal to Cancelled lets callers tell it apart from a real failure.
            // Other credential errors propagate unchanged.
            throw Cancelled()
        } catch (e: NoCredentialException) {
            // Google could not find an account it will vouch for on this phone.
            throw IllegalStateException("Google could not sign this phone in. If the phone has a Google account, this copy of Ingat is not registered with Google yet; use a connection code instead, or ask the person who runs Ingat.")
        }

        val credential = response.credential
        // Only a Google ID token credential is accepted. Anything else is rejected before its data
        // is parsed.
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            throw IllegalStateException("Google did not return a sign-in token")
        }
        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
        // A name like "acme X1" becomes "Acme X1". Trim removes the stray space when either part
        // is empty.
        val deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim().replaceFirstChar { it.uppercase() }

        // The device name is capped at 80 characters. The nonce is sent back so the server can
        // compare it with the one inside the token.
        return ApiFactory.createPublic(server).signInWithGoogle(
            GoogleSignInBody(idToken = idToken, deviceName = deviceName.take(80), nonce = nonce))
    }
}
