/*
 * Keeps the access token, refresh token and email in a private SharedPreferences file; each getter
 * rereads it, save writes all three and clear wipes them.
 */
package com.ralmetia.concepts.data

import android.content.Context
import android.content.SharedPreferences

/** Persists the signed-in session so we stay logged in across launches. */
class SessionStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("ralmetia.session", Context.MODE_PRIVATE)

    val access get() = prefs.getString("access", null)
    val refreshToken get() = prefs.getString("refresh", null)
    val email get() = prefs.getString("email", null)
    /**
     * True only when a non-blank access token is stored; the refresh token is not checked.
     */
    val signedIn get() = !access.isNullOrBlank()

    fun save(tokens: Tokens) {
        prefs.edit()
            .putString("access", tokens.access)
            .putString("refresh", tokens.refreshToken)
            .putString("email", tokens.email)
            .apply()
    }

    /**
     * Drops every key in the file, so signedIn then reads false.
     */
    fun clear() = prefs.edit().clear().apply()
}
