/*
 * Shows a list of image URLs as swipeable pages in a full-screen dialog. onCreate picks a black,
 * title-less, full-screen theme. onCreateView gives the ViewPager an adapter that builds one
 * ImageView per page and loads it through Glide, then moves to the starting page. Both arguments
 * must be set before the view is created, since requireArguments throws when there is no bundle.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.dorrorix.ganeshringtonesnew.ganesh.ringtone.R

/**
 * Full-screen images, one a page, opening at the "position" argument. The "data" argument is the
 * list of image URLs.
 */
class SlideshowDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_slideshow, container, false)
        // The list must have been stored as a Serializable ArrayList of strings; any other type
        // fails this cast.
        val images = requireArguments().getSerializable("data") as ArrayList<String>
        val viewPager: ViewPager = view.findViewById(R.id.viewpager)
        viewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                Glide.with(this@SlideshowDialogFragment).load(images[position]).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                // Pages the pager drops are taken out of the container again.
                container.removeView(item as View)
            }

            override fun getCount(): Int = images.size

            override fun isViewFromObject(view: View, item: Any): Boolean = view === item
        }
        // ViewPager clamps a position past the end to the last page.
        viewPager.currentItem = requireArguments().getInt("position")
        return view
    }

    companion object {
        fun newInstance(): SlideshowDialogFragment {
            return SlideshowDialogFragment()
        }
    }
}
