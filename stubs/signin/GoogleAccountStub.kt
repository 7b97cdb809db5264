// A stand-in for Google sign-in on the phone, for tests: the phone's credential service (Context.CREDENTIAL_SERVICE)
// with one made-up Google account behind it. androidx.credentials on API 34+ goes through the framework
// android.credentials.CredentialManager, which hands the request to this service's binder (Robolectric has only an
// empty one). It answers a GetGoogleIdOption with a Google ID token credential: an unsigned JWT carrying the
// request's nonce and the account, which the server stand-in reads without verifying.
package stubs.signin

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.credentials.ICredentialManager
import android.credentials.IGetCredentialCallback
import android.os.ICancellationSignal
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

class GoogleAccountStub(val email: String = "ayu.pratama@example.com", val name: String = "Ayu Pratama") {
    /** When set, the token carries this nonce instead of the request's, as one made for another sign-in. */
    var otherNonce: String? = null

    /** The phone's answer to the app's getCredential: the user picks this account. */
    fun executeGetCredential(request: GetCredentialRequest, callback: IGetCredentialCallback, callingPackage: String): ICancellationSignal? {
        val option = request.credentialOptions.first { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val claims = buildJsonObject {
            put("email", email)
            put("nonce", otherNonce ?: GetGoogleIdOption.createFrom(option.credentialRetrievalData).nonce)
            put("name", name)
        }
        val token = listOf("""{"alg":"none","typ":"JWT"}""", claims.toString())
            .joinToString(".", postfix = ".x") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(name).build()
        callback.onResponse(GetCredentialResponse(Credential(credential.type, credential.data)))
        return null
    }

    /** Makes this the phone's credential service until the end of the test. */
    fun install(): GoogleAccountStub = apply {
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager::class.java,
            ReflectionHelpers.createDelegatingProxy(ICredentialManager::class.java, this))
    }
}
