package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.config.AppConfig

/** The system's light or dark theme, as the mini-program APIs name it. */
object ThemeUtils {
    /** "dark" when the night UI mode is on, else "light". */
    @JvmStatic
    fun getTheme(context: Context): String =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"

    @JvmStatic
    fun getThemeMode(context: Context): String = getTheme(context)

    /** An applet screen follows the system's dark mode when its UI config asks to adapt to it. */
    @JvmStatic
    fun setMode(delegate: AppCompatDelegate, uiConfig: FinAppConfig.UIConfig?) {
        // A null UIConfig counts as not adapting, so the screen stays light.
        delegate.localNightMode = if (uiConfig?.isAutoAdaptDarkMode == true) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    /** An applet whose config has no dark mode shows light, whatever the system's theme. */
    @JvmStatic
    fun applyTheme(activity: AppCompatActivity, pageView: View?, appConfig: AppConfig) {
        // With dark mode on, the night mode that setMode chose is left as it is.
        if (!appConfig.darkMode) {
            // Changing localNightMode can make AppCompat recreate the activity.
            activity.delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        }
        pageView?.invalidate()
    }
}
