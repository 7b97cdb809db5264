/*
 * Runs the whole app in one Compose activity that keeps its navigation in three snapshot-state
 * fields: screen, tab and pendingLink, which MainActivityContent reads as it recomposes. onCreate
 * gets them back from the retained Triple after a configuration change, or else works them out
 * from settings and the launch intent. It then sets up the notification channel and starts a sync
 * if the phone is paired. connect switches the server pairing, syncs, and then either moves on to
 * the next screen or restores the old pairing. The four update methods pass Store setters through
 * showFailure, so a SaveException becomes a failed sync phase and does not end the coroutine.
 */
package com.weldebex.ingat

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.weldebex.ingat.auth.GoogleSignIn
import com.weldebex.ingat.data.AppServices
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Settings
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.PairingLink
import com.weldebex.ingat.notify.ReminderNotifications
import kotlinx.coroutines.launch

/** The app's one activity: holds the routing state that MainActivityContent draws. */
class MainActivity : ComponentActivity() {
    /**
     * Built on first use, so the activity exists by the time AppServices.store is asked; settings
     * reads through the store, so touching settings also creates it.
     */
    val store: Store by lazy { AppServices.store(this) }
    val settings: Settings get() = store.settings

    /**
     * These are Compose state, so assigning screen, tab or pendingLink recomposes whatever reads
     * them, and that is how navigation happens.
     */
    var screen: Screen by mutableStateOf(Screen.Welcome)
    var tab: Int by mutableIntStateOf(0)
    var pendingLink: PairingLink? by mutableStateOf(null)

    // The property setter already takes the JVM name setScreen.
    @JvmName("navigate")
    fun setScreen(s: Screen) { screen = s }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A configuration change hands on the place the activity was at, and an answered link stays answered.
        @Suppress("UNCHECKED_CAST") val kept = lastCustomNonConfigurationInstance as Triple<Screen, Int, PairingLink?>?
        screen = kept?.first ?: startScreen()
        tab = kept?.second ?: 0
        // After a configuration change, a null third element means the link was already answered
        // or dismissed, so the intent is not parsed again and the dialog stays closed.
        pendingLink = if (kept != null) kept.third else PairingLink.parse(intent?.data?.toString())
        ReminderNotifications.ensureChannel(this)
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        // An unpaired phone has nothing to sync with; the Welcome screen takes care of pairing
        // instead.
        if (settings.isConfigured) lifecycleScope.launch { store.sync() }
        setContent { MainActivityContent(this)() }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRetainCustomNonConfigurationInstance(): Any = Triple(screen, tab, pendingLink)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only an intent that parses as a pairing link replaces the pending one; any other intent
        // leaves an open dialog as it is.
        PairingLink.parse(intent.data?.toString())?.let { pendingLink = it }
    }

    /** Welcome until the phone is connected, then the profile step until there is an owner. */
    private fun startScreen(): Screen = when {
        !settings.isConfigured -> Screen.Welcome
        store.owner == null -> Screen.You(true)
        else -> Screen.Tabs
    }

    /**
     * Keeps the server and token, syncs from scratch, and moves on once the sync succeeded; a new
     * pairing whose sync fails puts the old one back, with what the phone held.
     */
    fun connect(server: String, token: String) {
        // The old values are read before anything is written, so that a failed switch can put them
        // back.
        val (oldServer, oldToken, oldSince) = listOf(settings.server, settings.token, settings.since)
        val held = store.state.value
        // Entering the same server and token again skips the reset, so local state stays and a
        // failed sync has nothing to roll back.
        val changed = server != settings.server || token != settings.token
        if (changed) store.reset()
        settings.server = server
        settings.token = token
        lifecycleScope.launch {
            store.sync()
            // On success the route comes from startScreen again; for example, a paired account
            // with no owner lands on You(true).
            if (store.phase.value !is SyncPhase.Failed) screen = startScreen()
            else if (changed) {
                settings.server = oldServer; settings.token = oldToken; settings.since = oldSince
                // Writing _state directly puts back the snapshot taken before the reset, and save
                // stores it so the rollback survives a restart.
                store._state.value = held
                store.save()
            }
        }
    }

    fun signInWithGoogle() {
        // A blank server falls back to a default host; a non-blank one keeps the current server
        // and only gains the new token.
        val server = settings.server.ifBlank { "sync.example" }
        lifecycleScope.launch {
            try {
                connect(server, GoogleSignIn.signIn(this@MainActivity, server).token)
            } catch (_: GoogleSignIn.Cancelled) {
            } catch (e: Exception) {
                // A cancelled sign-in is ignored without a message; any other exception shows as a
                // failed sync phase.
                store.phaseFailed(Store.describe(e))
            }
        }
    }

    /**
     * Trimming drops the joining space when either field is blank, and only the first character is
     * uppercased.
     */
    fun getDeviceName(): String = (Build.MANUFACTURER + " " + Build.MODEL).trim().replaceFirstChar { it.uppercase() }

    suspend fun updateAskNewPeopleFirst(enabled: Boolean) = showFailure { store.setAskNewPeopleFirst(enabled) }

    suspend fun updateFollowUpAfterMinutes(minutes: Int?) = showFailure { store.setFollowUp(minutes) }

    suspend fun updateDefaultLeadTimes(minutes: List<Int>) = showFailure { store.setDefaultLeadTimes(minutes) }

    suspend fun updateQuietHours(startMinute: Int, endMinute: Int) = showFailure { store.setQuietHours(startMinute, endMinute) }

    /**
     * Only SaveException is caught here; any other exception from block goes on to the caller's
     * coroutine.
     */
    private suspend fun showFailure(block: suspend () -> Unit) {
        try { block() } catch (e: SaveException) { store.phaseFailed(Store.describe(e)) }
    }
}
