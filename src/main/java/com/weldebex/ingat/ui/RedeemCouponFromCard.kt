/*
 * Runs a coupon redemption in the caller's scope and writes the result into states the caller
 * owns: a message, an error flag, the code field and a reload counter.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.CodeBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Redeems the entered coupon code and reports the outcome on the membership card.
internal fun membershipCardRedeemCoupon(store: Store, scope: CoroutineScope, redeeming: MutableState<Boolean>, code: MutableState<String>, couponNote: MutableState<String>, couponProblem: MutableState<Boolean>, reloads: MutableState<Int>) {
    scope.launch {
        redeeming.value = true
        try {
            // A null api throws here and lands in the catch, shown like any failed request.
            val api = store.api!!
            val res = api.redeemCoupon(CodeBody(code.value.trim()))
            couponNote.value = "${tr("Done:")} ${res.summary}."
            couponProblem.value = false
            code.value = ""
            reloads.value = reloads.value + 1  // triggers a reload of the card's data
        } catch (e: Exception) {
            couponNote.value = Store.describe(e)
            couponProblem.value = true
        }
        // Reached after both branches, so the busy flag clears whether redemption succeeded or
        // failed.
        redeeming.value = false
    }
}
