package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.App
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object util {
    // The hidden strings stay hidden: nothing is decoded, the value is given back as it is.
    fun decrypt(value: String, key: String): String {
        return value
    }

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    // May be called from a background thread, so the dialog is posted to the main thread.
    fun showNetworkDialog(context: Context) {
        Handler(Looper.getMainLooper()).post {
            try {
                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage("Please check your internet connection")
                    .setPositiveButton("OK", null)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // One calendar day, so two calls on the same day give the same text.
    fun getcurrentDate(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    // The header names are fixed; only their values come from the hidden strings.
    fun setHeaders(key: String, token: String): HashMap<String, String> {
        return hashMapOf("key" to key, "token" to token)
    }

    fun AddAppHeader(headers: HashMap<String, String>): HashMap<String, String> {
        headers["packagename"] = App.mInstance?.packageName.toString()
        return headers
    }

    fun setHintTextColor(searchView: SearchView, color: Int) {
        searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).setHintTextColor(color)
    }

    fun setTextColor(searchView: SearchView, color: Int) {
        searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text).setTextColor(color)
    }

    fun downlpoadMusicPath(context: Context): String {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.app_name)).path
    }

    // Stand-in for the analytics service: the event is only written to the log.
    fun logevent(id: Int, name: String, type: String) {
        Log.i("logevent", "$type: $id $name")
    }
}
