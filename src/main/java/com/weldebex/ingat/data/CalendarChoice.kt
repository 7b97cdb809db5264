/*
 * Holds one pickable calendar: provider row id, display name and account name.
 */
package com.weldebex.ingat.data

data class CalendarChoice(val id: Long, val title: String, val account: String)
