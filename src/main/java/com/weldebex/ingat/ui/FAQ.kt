package com.weldebex.ingat.ui

/** A question-and-answer entry in the Help sheet. */
data class FAQ(val question: String, val answer: String, val section: String = "Reminders")
