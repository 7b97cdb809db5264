/*
 * Sends the negated active flag of a coupon to the admin API on a coroutine, then either
 * increments a shared reload counter or stores a described error message.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ActiveBody
import com.weldebex.ingat.net.CouponDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Flips the coupon's active flag, then bumps the reload counter; failures go to the problem state.
internal class ToggleCouponAction(
    private val scope: CoroutineScope,
    private val store: Store,
    private val coupon: CouponDTO,
    private val reloads: MutableState<Int>,
    private val problem: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            try {
                // If no api is set, this throws NullPointerException, which the catch turns into a
                // problem message.
                val api = store.api!!
                api.adminSetCoupon(coupon.id, ActiveBody(coupon.active.not()))
                // This runs only after the API call returns without throwing, so a counter at 3
                // becomes 4.
                reloads.value = reloads.value + 1
            } catch (e: Exception) {
                problem.value = Store.describe(e)
            }
        }
    }

}
