/*
 * Shows a set of image thumbnails that Glide loads from the strings in data, and opens a slideshow
 * dialog when one is tapped. Each tap passes the tapped index, the whole list and an isFromGallery
 * flag to a new SlideshowDialogFragment. That fragment is shown through the activity's support
 * fragment manager, which is why the adapter takes an AppCompatActivity rather than a plain
 * Context.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.fragement.SlideshowDialogFragment

class GalleryAdapter(
    private val mContext: AppCompatActivity,
    private val data: ArrayList<String>
) :
    RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var thumbnail: ImageView

        init {
            thumbnail = view.findViewById(R.id.thumbnail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.gallery_thumbnail, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A half-size version is requested first as a quick preview, and ALL keeps both the source
        // and the resized image in Glide's disk cache.
        Glide.with(mContext).load(data[position])
            .thumbnail(0.5f)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.thumbnail)
        holder.itemView.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("position", position)
            // ArrayList is Serializable, so the full list goes in and the dialog can start at
            // position and page through the rest.
            bundle.putSerializable("data", data)
            bundle.putBoolean("isFromGallery", true)
            val transaction: FragmentTransaction = mContext.supportFragmentManager.beginTransaction()
            val newFragment: SlideshowDialogFragment = SlideshowDialogFragment.newInstance()
            newFragment.arguments = bundle
            newFragment.show(transaction, "slideshow")
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
