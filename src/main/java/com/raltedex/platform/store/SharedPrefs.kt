/*
 * Typed properties over one private SharedPreferences file. Getters read the file each time, and
 * setters write a single key with apply. apply updates the in-memory values at once and saves to
 * disk in the background, so a read right after a write already sees the new value. Missing keys
 * give false, 0, an empty string or null, depending on the property.
 */
package com.raltedex.platform.store

import android.content.Context
import com.raltedex.platform.XQuApplication

/**
 * The app's settings, stored in the "xq_prefs" SharedPreferences file.
 */
class SharedPrefs(context: Context) {
    /**
     * getSharedPreferences returns one shared object per file name within a process, so every
     * SharedPrefs wrapper sees the same values.
     */
    private val prefs = context.getSharedPreferences("xq_prefs", Context.MODE_PRIVATE)

    var clientId: String
        get() = prefs.getString("clientId", "") ?: ""
        set(value) = prefs.edit().putString("clientId", value).apply()

    var isHotfixNeed: Boolean
        get() = prefs.getBoolean("isHotfixNeed", false)
        set(value) = prefs.edit().putBoolean("isHotfixNeed", value).apply()

    var refusePermission: Boolean
        get() = prefs.getBoolean("refusePermission", false)
        set(value) = prefs.edit().putBoolean("refusePermission", value).apply()

    var todayDate: String?
        get() = prefs.getString("todayDate", null)
        set(value) = prefs.edit().putString("todayDate", value).apply()

    var todayDateDialog: String?
        get() = prefs.getString("todayDateDialog", null)
        set(value) = prefs.edit().putString("todayDateDialog", value).apply()

    var allowProtocol: Boolean
        get() = prefs.getBoolean("allowProtocol", false)
        set(value) = prefs.edit().putBoolean("allowProtocol", value).apply()

    var app_in_review: Boolean
        get() = prefs.getBoolean("app_in_review", false)
        set(value) = prefs.edit().putBoolean("app_in_review", value).apply()

    var notifyList: String
        get() = prefs.getString("notifyList", "") ?: ""
        set(value) = prefs.edit().putString("notifyList", value).apply()

    var webAppVersion: Int
        get() = prefs.getInt("webAppVersion", 0)
        set(value) = prefs.edit().putInt("webAppVersion", value).apply()

    var webUrl: String?
        get() = prefs.getString("webUrl", null)
        set(value) = prefs.edit().putString("webUrl", value).apply()

    /**
     * JSON of the logged-in UserEntity; null when nobody is logged in.
     */
    var user: String?
        get() = prefs.getString("user", null)
        set(value) = prefs.edit().putString("user", value).apply()

    /**
     * Each read of instance builds a new, cheap wrapper over that shared object, so
     * XQuApplication.application must be available before the first read.
     */
    companion object {
        /**
         * A getter rather than a cached object, so it always reads the current Application.
         */
        val instance: SharedPrefs
            get() = SharedPrefs(XQuApplication.application)
    }
}
