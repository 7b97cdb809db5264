package com.weldebex.ingat.logic

import java.net.URI
import java.net.URLDecoder
import kotlin.text.Regex

/** Parses `ingat://connect?server=...&token=...` pairing links. */
data class PairingLink(val server: String, val token: String) {
    val serverName: String get() = serverHost(server) ?: server

    companion object {
        /**
         * Anchored at both ends, so the token must be the exact prefix followed by 20 to 190
         * letters, digits, underscores or hyphens.
         */
        private val tokenShape = Regex("""^ingat_dev_[A-Za-z0-9_-]{20,190}$""")
        /**
         * Plain http is accepted only for these hosts; every other host must use https.
         */
        private val localHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")

        fun parse(link: String?): PairingLink? {
            // A null link or one that URI cannot parse gives null instead of throwing.
            val uri = runCatching { URI(link ?: return null) }.getOrNull() ?: return null
            if (!uri.scheme.equals("ingat", true) || !uri.host.equals("connect", true)) return null
            // Empty pieces are skipped, a piece without '=' maps to an empty value, and a repeated
            // key keeps its last value because associate overwrites.
            val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val separator = it.indexOf('=')
                val key = if (separator < 0) it else it.substring(0, separator)
                val value = if (separator < 0) "" else it.substring(separator + 1)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            // A missing parameter becomes an empty string, which later fails validation.
            val server = query["server"]?.trim().orEmpty()
            val token = query["token"]?.trim().orEmpty()
            return PairingLink(server, token).takeIf {
                serverHost(server) != null && token.matches(tokenShape)
            }
        }

        fun serverHost(server: String): String? {
            val text = server.trim().let { if ("://" in it) it else "https://$it" }
            val uri = runCatching { URI(text) }.getOrNull() ?: return null
            val host = uri.host?.lowercase() ?: return null
            if (host.isEmpty() || uri.userInfo != null) return null
            return when {
                uri.scheme?.lowercase() == "https" -> host
                uri.scheme?.lowercase() == "http" && host in localHosts -> host
                else -> null
            }
        }
    }
}
