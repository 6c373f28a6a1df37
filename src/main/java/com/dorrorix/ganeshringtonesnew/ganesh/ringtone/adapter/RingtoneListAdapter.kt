/*
 * Shows one list that mixes ringtone entries (Datum) and ad entries (RData), each with its own row
 * layout. getItemViewType returns a layout resource id based on the item's class, and
 * onCreateViewHolder inflates that id and picks the matching holder. onBindViewHolder then fills
 * the row and routes taps to RingListActivity: onClick for ringtones and onAdsItemclick for ads.
 * pContext must therefore be a RingListActivity.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingListActivity
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.Datum
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model.RData

class RingtoneListAdapter(
    private val mRecyclerViewItems: ArrayList<Any>,
    private val pContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType comes from getItemViewType and is a layout resource id, so it is inflated directly.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context)
        val v = inflate.inflate(viewType, viewGroup, false)
        // Only the ad_items id yields MyAdsViewHolder, and every other id, in practice list_item,
        // gets MyViewHolder.
        return if (viewType == R.layout.ad_items) MyAdsViewHolder(v) else MyViewHolder(v)

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val item: Any = mRecyclerViewItems[position]
            if (holder is MyViewHolder) {
                // The holder type was chosen from this same item's class, so the cast matches it,
                // and any failure is caught and only logged.
                val datum = item as Datum
                holder.title.text = datum.name
                holder.itemView.setOnClickListener {
                    (pContext as RingListActivity).onClick(
                        datum, position
                    )
                }
            } else if (holder is MyAdsViewHolder) {
                val rData = item as RData
                // Both views are nullable because findViewById gives null when the ad_items layout
                // lacks that id, and a missing view is simply skipped.
                if (holder.title != null) {
                    holder.title!!.text = rData.name
                }
                if (holder.logo != null) {
                    Glide.with(pContext).load(rData.logopath).thumbnail(0.5f).into(holder.logo!!)
                }
                holder.itemView.setOnClickListener {
                    (pContext as RingListActivity).onAdsItemclick(
                        rData
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // For items [Datum, RData, Datum] this returns list_item, ad_items, list_item, and
        // anything that is not an RData, not only a Datum, gets list_item.
        return if (mRecyclerViewItems[position] is RData) R.layout.ad_items else R.layout.list_item
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)

    }

    class MyAdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.title)
        var logo: ImageView? = itemView.findViewById(R.id.imgLogo)

    }


}
