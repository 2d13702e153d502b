package com.syvonix.lib.applet.core.ext

/** The value, or the default when it is null or blank. */
fun orDefault(value: String?, default: String): String = if (value.isNullOrBlank()) default else value
