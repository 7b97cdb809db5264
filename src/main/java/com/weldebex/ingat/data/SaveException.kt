package com.weldebex.ingat.data

/** A change the server refused or could not take; the message is fit to show. */
class SaveException(message: String) : Exception(message)
