package com.weldebex.ingat.ui

/** A contact's name and phone number. */
data class ContactRow(val name: String, val number: String)
