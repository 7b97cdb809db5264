/*
 * Shows the uppercase section header above the people list. With no search needle it gives the
 * number of others; while searching it shows a plain label instead.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO

import java.util.Locale

/** Header. */
private class PeopleHeaderItem(
    private val needle: String,
    private val others: List<PersonDTO>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) = with(scope) {
        // Example: an empty needle and one entry in others give "1 person" through tr, which
        // becomes "1 PERSON". Locale.ROOT keeps the uppercasing independent of the device
        // language.
        Text(
            if (needle.isEmpty()) {
                "${others.size} ${tr(if (others.size == 1) "person" else "people")}"
            } else {
                tr("People")
            }.uppercase(Locale.ROOT),
            Modifier.padding(start = 20.dp, top = 10.dp, bottom = 4.dp),
            color = Pastel.mut,
            fontSize = 12.sp,
            letterSpacing = 1.2.sp,
        )
    }
}
