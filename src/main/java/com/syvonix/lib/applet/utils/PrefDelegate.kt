package com.syvonix.lib.applet.utils

import android.content.Context
import kotlin.reflect.KProperty

/**
 * A property kept in the engine's preferences under key: Long, Int, Boolean or String, by the type
 * of its default.
 */
class PrefDelegate<T>(context: Context, private val key: String, private val default: T) {

    private val prefs = context.applicationContext.getSharedPreferences("fin_applet_prefs", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Long -> prefs.getLong(key, default)
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> prefs.getString(key, default as String?)
    } as T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        // The value's own type picks the setter. A null value goes to putString, which removes the
        // key.
        when (value) {
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }
}
