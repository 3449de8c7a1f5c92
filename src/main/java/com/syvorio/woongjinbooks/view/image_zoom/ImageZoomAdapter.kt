/*
 * Supplies ViewPager pages for a list of ImageModel. Each instantiateItem inflates a page, starts
 * a Glide load of that item's imageUrl into it, adds it to the container and returns its root as
 * the page key. isViewFromObject matches pages by identity with that root, and destroyItem removes
 * the same view.
 */
package com.syvorio.woongjinbooks.view.image_zoom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.syvorio.woongjinbooks.data.ImageModel
import com.syvorio.woongjinbooks.databinding.ItemImageZoomBinding
import com.syvorio.woongjinbooks.utils.my.glide

/**
 * One zoomable page per image URL.
 */
class ImageZoomAdapter(private val context: Context, private val items: List<ImageModel>) : PagerAdapter() {

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToParent is false because addView below attaches the page; attaching it here as
        // well would make addView fail on a view that already has a parent.
        val binding = ItemImageZoomBinding.inflate(LayoutInflater.from(context), container, false)
        glide(binding.vPhoto, items[position].imageUrl)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
