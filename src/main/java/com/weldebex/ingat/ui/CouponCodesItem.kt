package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.net.CouponDTO

// List item showing the coupon codes inside a "Codes" card.
internal class CouponCodesItem(private val coupons: MutableState<List<CouponDTO>>) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // An extension on LazyItemScope, so it can only be invoked inside a lazy list item.
        GlassCard("Codes") {
            CouponCodesBody(coupons)
        }
    }

}
