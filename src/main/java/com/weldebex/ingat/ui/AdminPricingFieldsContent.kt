/*
 * Renders the edit form for one plan price: five single-line fields, a unit-price hint and a save
 * button. Each field shows one MutableState and writes back through its own change handler, while
 * the parsed numbers and the valid and changed flags arrive already computed. nums is read by
 * position as included reminders, monthly price, block size and block price. The save button
 * passes those four values, with the shared busy, prices, saved and problem states, to
 * SavePriceAction.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PlanPriceDTO

import kotlinx.coroutines.CoroutineScope

internal class AdminPricingFieldsContent(
    private val label: MutableState<String>,
    private val included: MutableState<String>,
    private val price: MutableState<String>,
    private val blockSize: MutableState<String>,
    private val blockPrice: MutableState<String>,
    private val nums: List<Int?>,
    private val valid: Boolean,
    private val changed: Boolean,
    private val scope: CoroutineScope,
    private val store: Store,
    private val p: PlanPriceDTO,
    private val busy: MutableState<Boolean>,
    private val prices: MutableState<List<PlanPriceDTO>>,
    private val saved: MutableState<String?>,
    private val problem: MutableState<String?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
        // Each handler is remembered against its own state object, so recomposition reuses the
        // same handler and a different state object gets a new one.
        GlassTextField(label.value, remember(label) { LabelFieldChangeHandler(label) }, Modifier.fillMaxWidth(), { Text(tr("Name")) }, singleLine = true)
        GlassTextField(included.value, remember(included) { IncludedDigitsHandler(included) }, Modifier.fillMaxWidth(), { Text(tr("Reminders included a month")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        GlassTextField(price.value, remember(price) { PriceDigitsHandler(price) }, Modifier.fillMaxWidth(), { Text(tr("Price a month (Rp)")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        GlassTextField(blockSize.value, remember(blockSize) { BlockSizeDigitsHandler(blockSize) }, Modifier.fillMaxWidth(), { Text(tr("Reminders in a block")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        GlassTextField(blockPrice.value, remember(blockPrice) { BlockPriceDigitsHandler(blockPrice) }, Modifier.fillMaxWidth(), { Text(tr("Block price (Rp)")) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        // Unit-price hint, shown once included reminders and price are both set
        if ((nums[0] ?: 0) > 0 && (nums[1] ?: 0) > 0) {
            // Integer division truncates: a price of 50000 with 30 included reminders gives 1666
            // per reminder. The guard above keeps the divisor above zero, so the !! calls cannot
            // fail here.
            val perReminder = rupiah(nums[1]!! / nums[0]!!)
            // A zero or missing block size shows 0, and a missing block price counts as 0.
            val perBlock = if ((nums[2] ?: 0) > 0) (nums[3] ?: 0) / nums[2]!! else 0
            Text("$perReminder per reminder at full use; a block is ${rupiah(perBlock)} each.", color = Pastel.mut, fontSize = 12.sp)
        }
        // Saving needs valid input, a change and busy set to false, so the button stays disabled
        // for as long as busy is true.
        val canSave = (valid) && (changed) && !(busy.value)
        // nums is a remember key, so a new action is built whenever the numbers change. Missing
        // values are sent as 0, so SavePriceAction always gets four non-null ints.
        Button(
            onClick = remember(scope, store, p, label, nums) { SavePriceAction(scope, store, p, nums.map { it ?: 0 }, busy, label, prices, saved, problem) },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSave,
            colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive),
            content = { SaveButtonLabelContent(busy).invoke(this) }
        )
    }
}
