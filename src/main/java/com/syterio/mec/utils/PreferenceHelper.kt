package com.syterio.mec.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * String values in the app's default preferences file (the one PreferenceManager names
 * "<package>_preferences").
 */
object PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun set(prefs: SharedPreferences, key: String, value: String?) {
        // A null value removes the key. apply() returns at once and writes in the background,
        // while get sees the new value immediately.
        prefs.edit().putString(key, value).apply()
    }

    fun get(prefs: SharedPreferences, key: String, defaultValue: String?): String? =
        prefs.getString(key, defaultValue)
}
