/*
 * Renders the admin form for creating a coupon and submits it through the store. Every field value
 * and flag is hoisted: the caller owns the state and passes each value with a setter, so this
 * composable only reads values and reports changes. Pressing the button launches a coroutine on
 * the given scope that marks the form busy, clears the old error and result, calls createCoupon,
 * and then records either the new coupon, with a bumped reload counter, or an error message in two
 * languages. A returned coupon is shown with its code, a copy button and a description.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.CouponDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope so its fields and rows stack vertically inside the caller's Column.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.CouponsContent(
    scope: CoroutineScope, store: Store, canMake: Boolean, kind: String, onKind: (String) -> Unit,
    value: String, onValue: (String) -> Unit, unlimited: Boolean, onUnlimited: (Boolean) -> Unit,
    uses: String, onUses: (String) -> Unit, noExpiry: Boolean, onNoExpiry: (Boolean) -> Unit,
    days: String, onDays: (String) -> Unit, plan: String, onPlan: (String) -> Unit,
    note: String, onNote: (String) -> Unit, ownCode: String, onOwnCode: (String) -> Unit,
    busy: Boolean, onBusy: (Boolean) -> Unit, made: CouponDTO?, onMade: (CouponDTO?) -> Unit,
    problem: String, onProblem: (String) -> Unit, reloads: Int, onReloads: (Int) -> Unit,
    clipboard: ClipboardManager,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The first item of each pair is the kind value passed to onKind and later to the store;
        // the second is the label that is translated for display.
        listOf("freeMonth" to "Free month", "freeTokens" to "Free tokens", "freeTrial" to "Free trial")
            .forEach { (value, label) -> Chip(selected = kind == value, onClick = { onKind(value) }) { Text(tr(label)) } }
    }
    // Only digits are kept in the numeric fields.
    GlassTextField(
        value, { onValue(it.filter(Char::isDigit)) },
        modifier = Modifier.fillMaxWidth(), label = {
            Text(tr(if (kind == "freeTokens") "Number of tokens" else "Days free"))
        }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("No limit on uses"), modifier = Modifier.weight(1f), color = Pastel.ink)
        Switch(checked = unlimited, onCheckedChange = onUnlimited)
    }
    // When hidden, the uses text stays in the caller's state and is still parsed and sent on
    // submit.
    if (!unlimited) {
        GlassTextField(uses, { onUses(it.filter(Char::isDigit)) }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("Number of uses")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Never expires"), modifier = Modifier.weight(1f), color = Pastel.ink)
        Switch(checked = noExpiry, onCheckedChange = onNoExpiry)
    }
    // When noExpiry is on, this field is hidden and the submit sends -1 instead of its value.
    if (!noExpiry) {
        GlassTextField(days, { onDays(it.filter(Char::isDigit)) }, modifier = Modifier.fillMaxWidth(), label = { Text(tr("Valid for (days)")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("" to "Any plan", "solo" to "Solo", "team" to "Team", "yearly" to "Yearly")
            .forEach { (value, label) -> Chip(selected = plan == value, onClick = { onPlan(value) }) { Text(tr(label)) } }
    }
    GlassTextField(note, onNote, modifier = Modifier.fillMaxWidth(), label = { Text(tr("Internal note (optional)")) }, singleLine = true)
    GlassTextField(
        ownCode, onOwnCode, modifier = Modifier.fillMaxWidth(),
        label = { Text(tr("Your own code (optional)")) }, singleLine = true,
    )
    Button(
        onClick = {
            scope.launch {
                // Clearing the error and the previous coupon first keeps a stale result from
                // showing while the request runs.
                onBusy(true)
                onProblem("")
                onMade(null)
                // The field holds only digits, so this is null when it is empty or too large for
                // an Int; "12" gives 12.
                val count = value.toIntOrNull()
                // Tokens coupons always send 0 days. Otherwise a never-expiring coupon sends -1,
                // and one with days "30" sends 30. An empty days field sends 0.
                val sentDays = when (kind) {
                    "freeTokens" -> 0
                    else -> if (noExpiry) -1 else (days.toIntOrNull() ?: 0)
                }
                // An empty uses field is sent as 0. The boolean argument is true only for
                // "freeMonth". Bumping reloads on success signals the caller to refresh.
                store.createCoupon(kind, sentDays, unlimited, uses.toIntOrNull() ?: 0, note, ownCode, kind == "freeMonth", plan, count)
                    .onSuccess { onMade(it); onReloads(reloads + 1) }
                    .onFailure { onProblem(inRussian("Couldn't make the coupon — is this the owner account?", "Не вышло создать купон — это аккаунт владельца?")) }
                // Runs after either outcome, so the button label leaves its busy state.
                onBusy(false)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = canMake,
        colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive),
    ) { SubmitButtonLabel(busy) }
    // The result block appears only after a successful submit, and the next submit hides it again.
    made?.let {
        Column(modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
            Text(tr("Share this code:"), color = Pastel.mut, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    it.code, modifier = Modifier.weight(1f), color = Pastel.ink,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
                )
                // Copies only the code string, not the description below it.
                TextButton(onClick = { clipboard.setText(AnnotatedString(it.code)) }) { Text(tr("Copy")) }
            }
            Text(describeCoupon(it), color = Pastel.limeDeep, fontSize = 13.sp)
        }
    }
}
