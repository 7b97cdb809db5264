/*
 * Launches a coroutine that marks busy, sends a patch for the plan, puts the returned price into
 * the list, then sets either the saved message or the described error.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.PlanPriceDTO
import com.weldebex.ingat.net.PlanPricePatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handler for the Save button in AdminPricingScreen: sends the edited
// plan price, replaces the matching entry in the price list and reports the result.
class SavePriceAction(
    private val scope: CoroutineScope,
    private val store: Store,
    private val dto: PlanPriceDTO,
    private val nums: List<Int>,
    private val busy: MutableState<Boolean>,
    private val label: MutableState<String>,
    private val prices: MutableState<List<PlanPriceDTO>>,
    private val saved: MutableState<String?>,
    private val problem: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true

            try {
                var s = store.api!!

                // The first four entries of nums fill the patch, so a shorter list throws, and the
                // catch below reports that as a problem.
                val patch = PlanPricePatch(label.value.trim(), nums[0], nums[1], nums[2], nums[3])

                var resp = s.adminUpdatePrice(dto.plan, patch)

                // Matches on the plan of the response, so only that entry is replaced and the rest
                // keep their order.
                prices.value = prices.value.map { if (it.plan == resp.plan) resp else it }

                saved.value = "${resp.label} saved."

                problem.value = null
            } catch (e: Exception) {
                problem.value = Store.describe(e)
            }

            // Reached after success and after any caught exception, so the Save button label
            // leaves "Saving…".
            busy.value = false
        }
    }
}
