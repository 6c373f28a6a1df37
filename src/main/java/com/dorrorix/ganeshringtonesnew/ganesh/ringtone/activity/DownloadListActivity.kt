/*
 * Lists the files in the folder given by util.downlpoadMusicPath. onCreate sets up the toolbar and
 * views, then calls setdata, which fills the files field and either attaches a DownloadListAdapter
 * or shows the no-records text. delete removes one of those files and calls setdata again.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.DownloadListAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util

import java.io.File

class DownloadListActivity : AppCompatActivity() {
    /**
     * Holds the latest folder listing; delete indexes into it, so it must be the same array the
     * current adapter shows.
     */
    private var files: Array<File>? = null
    private lateinit var adapter: DownloadListAdapter
    private lateinit var tvnorecords: TextView

    var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_download_list)
            tvnorecords = findViewById(R.id.tv_norecords)
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            recyclerView = findViewById(R.id.recyclerview)
            toolbar.title = getString(R.string.download_list)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            setdata()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setdata() {
        val targetPath: String = util.downlpoadMusicPath(this)
        val targetDirectory: File = File(targetPath)
        // Creates the folder on the first visit, so listFiles reads an existing directory; an
        // empty folder gives an empty array and takes the else branch.
        targetDirectory.mkdirs()

        files = targetDirectory.listFiles()
        if (files!!.isNotEmpty()) {
            adapter = DownloadListAdapter(files,this)
            recyclerView!!.adapter = adapter
        } else {

            tvnorecords.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }


    /**
     * Deletes the file at position in files, then setdata lists the folder again and builds a new
     * adapter, so positions stay in step. For example, deleting the only file leaves an empty
     * listing and shows the no-records text.
     */
    fun delete(position: Int) {
        if (files != null) {
            files!![position].delete()
            setdata()
        }
    }

}
