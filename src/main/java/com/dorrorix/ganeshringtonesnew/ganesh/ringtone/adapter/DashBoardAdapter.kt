/*
 * Shows two parallel lists, names and drawable resource ids, as menu_item tiles, with one tile for
 * each name. onBindViewHolder fills a tile and routes its click through onItemclick. Subclasses
 * override onItemclick to send the position elsewhere, as SetMenuOptionAdapter does for
 * RingToneActivity.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.MainActivity

/**
 * Tiles of a picture and a name. A tap hands the position to MainActivity, so pContext must be
 * one.
 */
open class DashBoardAdapter(
    protected val pContext: Context?,
    private val names: List<String?>,
    private val images: List<Int>
) : RecyclerView.Adapter<DashBoardAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.menu_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.title.text = names[position]
        // images must hold at least as many ids as names hold entries, because the count follows
        // names. A shorter list throws at the extra positions.
        holder.img.setImageResource(images[position])
        holder.itemView.setOnClickListener { onItemclick(position) }
    }

    protected open fun onItemclick(position: Int) {
        (pContext as MainActivity).onItemclick(position)
    }

    override fun getItemCount(): Int {
        return names.size
    }

    /**
     * Looks up the title and image views once for each inflated tile, so a bind only sets their
     * contents.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var img: ImageView = itemView.findViewById(R.id.img)
    }
}
