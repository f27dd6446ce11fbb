// Stand-in for the ShPref library (not served): the calls the app makes, over SharedPreferences.
package net.alexandroid.shpref

import android.content.Context
import android.content.SharedPreferences

object ShPref {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("shpref", Context.MODE_PRIVATE)
    }

    fun getString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun clear() = prefs.edit().clear().apply()
}
