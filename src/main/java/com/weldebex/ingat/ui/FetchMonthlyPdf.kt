package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import java.time.YearMonth
import okhttp3.ResponseBody

/** The monthly PDF for the selected month. */
suspend fun fetchMonthlyPdf(store: Store, month: MutableState<YearMonth>): ResponseBody =
    store.api!!.monthlyPdf(month.value.toString())
