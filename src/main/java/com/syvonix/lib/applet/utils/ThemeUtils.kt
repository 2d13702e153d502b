package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.res.Configuration

/** The system's light or dark theme, as the mini-program APIs name it. */
object ThemeUtils {
    /** "dark" when the night UI mode is on, else "light". */
    @JvmStatic
    fun getTheme(context: Context): String =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"

    @JvmStatic
    fun getThemeMode(context: Context): String = getTheme(context)
}
