/*
 * Binds each RData entry to an ad_items row held by RingtoneListAdapter's ad view holder. The
 * row's title gets the app's name, and Glide loads the logo URL into the row's logo view.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.MainActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData

/**
 * The main screen's promoted-apps strip, drawn like the ring list's ad row. A tap hands the app
 * to MainActivity, so pContext must be one.
 */
class AdsAppsAdapter(private val pContext: Context?, private val list: ArrayList<RData>) :
    RecyclerView.Adapter<RingtoneListAdapter.MyAdsViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RingtoneListAdapter.MyAdsViewHolder {
        return RingtoneListAdapter.MyAdsViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.ad_items, viewGroup, false)
        )
    }

    override fun onBindViewHolder(holder: RingtoneListAdapter.MyAdsViewHolder, position: Int) {
        val data = list[position]
        holder.title!!.text = data.name
        // The !! makes a null pContext fail at the first bind. Glide ties the load to that
        // context.
        Glide.with(pContext!!).load(data.logopath).into(holder.logo!!)
        // The listener captures this position's entry. A recycled row gets a new listener on its
        // next bind.
        holder.itemView.setOnClickListener { (pContext as MainActivity).onAdsItemclick(data) }
    }

    /**
     * There is one row per app, so an empty list shows an empty strip.
     */
    override fun getItemCount(): Int {
        return list.size
    }
}
