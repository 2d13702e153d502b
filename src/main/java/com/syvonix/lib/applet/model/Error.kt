package com.syvonix.lib.applet.model

import java.io.Serializable

/** A failed start as the user sees it: a title and, for server errors, the server's message. */
data class Error(val title: String, val message: String) : Serializable
