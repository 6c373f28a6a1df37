/*
 * Shows an array of files as a scrolling list, one row per file with its name, full path and a
 * delete icon. Tapping the icon opens a confirmation dialog, and only its Yes button asks the
 * hosting DownloadListActivity to delete that row's index, so pContext has to be that activity.
 * The array is never changed here, and both the item count and each bind read it through a
 * non-null assertion.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.DownloadListActivity
import java.io.File

class DownloadListAdapter(private val files: Array<File>?, private val pContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context)
        return MyViewHolder(inflate.inflate(R.layout.download_list_item, viewGroup, false))

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            // A holder of any other type fails this cast, and the catch below only logs it,
            // leaving the row unfilled.
            val holder = holder as MyViewHolder
            holder.title.text = files!![position].name
            holder.path.text = files[position].path
            holder.delete.setOnClickListener {
                // The index captured is the one from this bind, and the activity receives it
                // unchanged.
                deleteFiles(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteFiles(position: Int) {
        AlertDialog.Builder(pContext)
            .setTitle(pContext.getString(R.string.app_name))
            .setMessage("Are you sure you want to delete this file?")
            .setPositiveButton("Yes") { _, _ -> (pContext as DownloadListActivity).delete(position) }
            .setNegativeButton("No") { _, _ ->
            }
            .create().show()
    }

    override fun getItemCount(): Int {
        return files!!.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var path: TextView = itemView.findViewById(R.id.path)
        var delete: ImageView = itemView.findViewById(R.id.delete)
    }


}
