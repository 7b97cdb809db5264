package com.weldebex.ingat.net

import retrofit2.http.Body
import retrofit2.http.POST

/** Endpoints called without a signed-in bearer token. */
interface IngatPublicApi {
    /**
     * A non-2xx reply throws HttpException instead of returning a SignInResult.
     */
    @POST("api/v1/auth/google")
    suspend fun signInWithGoogle(@Body body: GoogleSignInBody): SignInResult
}
