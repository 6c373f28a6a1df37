package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.adapter

import android.content.Context
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.activity.RingToneActivity

/**
 * The set-as dialog's entries, drawn like the dashboard tiles. A tap hands the position to
 * RingToneActivity, so pContext must be one.
 */
class SetMenuOptionAdapter(pContext: Context?, names: List<String?>, images: List<Int>) :
    DashBoardAdapter(pContext, names, images) {

    override fun onItemclick(position: Int) {
        (pContext as RingToneActivity).onOptionItemclick(position)
    }
}
