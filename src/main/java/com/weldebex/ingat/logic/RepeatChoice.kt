package com.weldebex.ingat.logic

/**
 * Repeat presets. Each carries its recurrence rule (null for never) and an English
 * label that is translated through [Tr] when read.
 */
enum class RepeatChoice(val rule: String?, private val englishLabel: String) {
    NEVER(null, "Never"),
    DAILY("FREQ=DAILY", "Every day"),
    WEEKDAYS("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", "Every weekday"),
    WEEKLY("FREQ=WEEKLY", "Every week"),
    MONTHLY("FREQ=MONTHLY", "Every month"),
    YEARLY("FREQ=YEARLY", "Every year");

    /**
     * Translated on every read, so the label follows the current language.
     */
    val label: String get() = Tr.t(englishLabel)

    /**
     * Rules must match exactly. Null and any unknown rule string fall back to NEVER.
     */
    companion object { fun of(rule: String?): RepeatChoice = entries.find { it.rule == rule } ?: NEVER }
}
