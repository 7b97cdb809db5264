package com.weldebex.ingat.harness

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weldebex.ingat.MainActivity
import com.weldebex.ingat.data.AppServices
import com.weldebex.ingat.data.Settings
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.data.Store
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import stubs.server.IngatStub

/** Device tokens of the demo workspace in stubs/server/seed.json. */
object Seed {
    const val ADMIN = "ingat_dev_admin_demo_token_0000000001"
    const val USER = "ingat_dev_rina_demo_token_00000000001"
    const val OTHER = "ingat_dev_toko_demo_token_00000000001"
}

/**
 * Starts the server stand-in (a free loopback port, or with [https] port 443 as sync.example),
 * connects the phone with [token] (null: not connected) and, if [launch], syncs and starts
 * MainActivity as Android would. [compose] finds and clicks, [server] arranges and asserts.
 */
class IngatApp(
    private val token: String? = Seed.USER,
    private val launch: Boolean = true,
    private val https: Boolean = false,
) : TestRule {
    val compose = createEmptyComposeRule()
    lateinit var server: IngatStub
        private set
    var scenario: ActivityScenario<MainActivity>? = null
        private set

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val store: Store get() = AppServices.store(context)
    val settings: Settings get() = store.settings

    /** The app's server setting for the stand-in. */
    val serverSetting: String get() = if (https) "sync.example" else server.url

    override fun apply(base: Statement, description: Description): Statement = compose.apply(object : Statement() {
        override fun evaluate() {
            resetStore()
            server = start()
            try {
                token?.let { connect(it) }
                if (launch) launch()
                base.evaluate()
            } finally {
                scenario?.close()
                server.stop()
                resetStore()
                // Robolectric drops the main looper's messages after a test: run them now, or Compose's
                // pending dispatch of snapshot changes is lost and later tests never get idle.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }, description)

    /** Writes the server and [token] into the settings, as a phone paired before. */
    fun connect(token: String) {
        settings.server = serverSetting
        settings.token = token
    }

    /** Waits for [cond], letting the main looper run between checks (compose.waitUntil alone doesn't). */
    fun waitUntil(timeoutMillis: Long = 10_000, cond: () -> Boolean) = compose.waitUntil(timeoutMillis) { compose.waitForIdle(); cond() }

    /** Answers the create-document picker that the app has just opened with [uri]; returns what the app writes there. */
    fun answerDocumentPicker(uri: String): ByteArrayOutputStream = ByteArrayOutputStream().also { out ->
        scenario!!.onActivity { a ->
            val picker = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
            shadowOf(a.contentResolver).registerOutputStream(Uri.parse(uri), out)
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        }
    }

    /** One sync of the app's Store with the stand-in, on this thread. */
    fun sync() = runBlocking { store.sync() }

    /** Starts MainActivity; with [synced], after a sync, as on a phone that has synced before. */
    fun launch(synced: Boolean = true): ActivityScenario<MainActivity> {
        if (synced && settings.isConfigured) sync()
        return ActivityScenario.launch(MainActivity::class.java).also {
            scenario = it
            // The start's own sync ends first: its answer, landing later, would undo what the test changed.
            waitUntil { !synced || store.phase.value !is SyncPhase.Syncing }
        }
    }

    /** Recreates MainActivity, as a rotation does; as in [launch], the new start's own sync ends first. */
    fun recreate() {
        scenario!!.recreate()
        waitUntil { store.phase.value !is SyncPhase.Syncing }
    }

    private fun start(): IngatStub {
        if (!https) return IngatStub().start()
        // Port 443 is one per machine: wait while another test run holds it.
        repeat(240) { runCatching { return IngatStub().start(443, https = true) }; Thread.sleep(500) }
        return IngatStub().start(443, https = true)
    }

    /** Robolectric keeps static state between tests: forget the Store of the last one. */
    private fun resetStore() = AppServices::class.java.getDeclaredField("store").run {
        isAccessible = true
        set(null, null)
    }
}
