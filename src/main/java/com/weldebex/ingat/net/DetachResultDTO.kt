package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Hasil pecah: keping sekali saja dan induknya. */
@Serializable
data class DetachResultDTO(
    val occurrence: ReminderDTO,
    val series: ReminderDTO,
)
