/*
 * Keeps two date strings in the private "sp" preferences file, one for the song-list call and one
 * for the promoted-apps call. Both are read and written through the one shared instance that
 * SP[context] returns. A key that was never saved reads back as the given default. The companion
 * also supplies the folder for fetched tracks.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util

import android.content.Context
import java.io.File

// The app's saved settings: the days of the last backend calls.
class SP private constructor() {

    fun saveApiCallDate(context: Context, date: String) {
        prefs(context).edit().putString(API_CALL_DATE, date).apply()
    }

    fun getlastApicallDate(context: Context): String? {
        return prefs(context).getString(API_CALL_DATE, "")
    }

    fun saveRefApiCallDate(context: Context, date: String) {
        prefs(context).edit().putString(REF_API_CALL_DATE, date).apply()
    }

    fun getlastRefApicallDate(context: Context): String? {
        return prefs(context).getString(REF_API_CALL_DATE, "")
    }

    private fun prefs(context: Context) = context.getSharedPreferences("sp", Context.MODE_PRIVATE)

    companion object {
        private const val API_CALL_DATE = "apicalldate"
        private const val REF_API_CALL_DATE = "refapicalldate"
        private val instance = SP()

        // Every call returns the same instance, whatever context is passed.
        operator fun get(context: Context): SP? = instance

        // The folder of the fetched tracks, made when missing.
        fun getFilePATH(context: Context): String {
            val folder = File(context.filesDir, "rings")
            folder.mkdirs()
            return folder.path
        }
    }
}
