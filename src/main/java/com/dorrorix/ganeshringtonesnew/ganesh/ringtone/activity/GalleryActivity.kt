/*
 * Shows image entries loaded from DBOperation.getImages. onCreate sets up the toolbar and views
 * and loads data only when util.isConnected is true; otherwise it shows a network dialog.
 * generateArr reads the database on the IO dispatcher, and setAdapterData switches back to the UI
 * thread to show either the list or the no-records text.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter.GalleryAdapter
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.database.DBOperation
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Data
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.util.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GalleryActivity : AppCompatActivity() {
    private var images = ArrayList<String>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvnorecords: TextView
    private lateinit var progressBar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.gallery)

            val toolbar: Toolbar = findViewById(R.id.toolbar)
            // When the extra is missing, fromclass is null and the nullable equals returns false,
            // so the toolbar keeps the title from the layout.
            fromclass = intent.getStringExtra("fromactivity")
            if (fromclass.equals("gallery", ignoreCase = true)) {
                toolbar.title = getString(R.string.wallpaper)
            }
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            recyclerView = findViewById(R.id.recyclerview)
            tvnorecords = findViewById(R.id.tv_norecords)
            progressBar = findViewById(R.id.progressbar)
            // When offline, nothing is loaded and the views keep their layout defaults.
            if (util.isConnected(this)) {
                generateArr()
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
        }
    }

    private var arr_imglist: ArrayList<Data> = arrayListOf()
    private var fromclass: String? = ""

    override fun onDestroy() {
        super.onDestroy()

    }

    private fun generateArr() {
        try {
            // lifecycleScope cancels this work when the activity is destroyed. The surrounding
            // catch only sees errors raised while launching, not those thrown inside the
            // coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                images = DBOperation.getImages()
                setAdapterData(images)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setAdapterData(imgVos: ArrayList<String>) {
        try {
            // Needed because this runs on an IO thread and views may only be touched on the main
            // thread. An empty list hides the RecyclerView and shows the no-records text.
            runOnUiThread {
                if (imgVos.size > 0) {
                    recyclerView.adapter = GalleryAdapter(this@GalleryActivity,imgVos)
                    recyclerView.visibility = View.VISIBLE
                    tvnorecords.visibility = View.GONE
                } else {
                    recyclerView.visibility = View.GONE
                    tvnorecords.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true directly after onBackPressed instead of calling super.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
