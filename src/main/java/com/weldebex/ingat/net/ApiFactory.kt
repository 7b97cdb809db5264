package com.weldebex.ingat.net

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds the Retrofit clients for the server the phone is paired with. */
object ApiFactory {
    /** Replies may carry keys this app doesn't know; null and default fields are left out of bodies. */
    val json = Json { ignoreUnknownKeys = true }

    private val client = OkHttpClient()

    fun create(server: String, token: String): IngatApi = retrofit(
        server,
        client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build(),
    ).create(IngatApi::class.java)

    fun createPublic(server: String): IngatPublicApi = retrofit(server, client).create(IngatPublicApi::class.java)

    /** A bare host means https; the base URL ends in "/" so the relative paths resolve under it. */
    private fun retrofit(server: String, client: OkHttpClient): Retrofit {
        val base = server.trim().let { if ("://" in it) it else "https://$it" }.let { if (it.endsWith("/")) it else "$it/" }
        return Retrofit.Builder().baseUrl(base).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
    }
}
