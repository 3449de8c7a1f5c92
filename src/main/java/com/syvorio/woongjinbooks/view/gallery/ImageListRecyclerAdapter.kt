/*
 * A RecyclerView adapter that shows gallery images from local file paths in square cells and
 * tracks, in order, which ones the user has picked. updateGalleryItem replaces the list and
 * rebuilds the ordered selection from each item's isSelected flag and orderSelected number.
 * changeSelection toggles one item, numbers or renumbers the selection and records the byte length
 * of the toggled file. Clicks are gated by isClickAble, which each click clears and which is set
 * again by a delayed runnable, by reChangeClickAble, or at once when no listener is set.
 */
package com.syvorio.woongjinbooks.view.gallery

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.CustomGallery
import com.syvorio.woongjinbooks.databinding.ItemCustomGalleryBinding

import java.io.File

class ImageListRecyclerAdapter(private val activity: Activity) :
    RecyclerView.Adapter<ImageListRecyclerAdapter.VerticalItemHolder>() {
    /**
     * Full list in display order; adapter positions index into it.
     */
    private var items: MutableList<CustomGallery> = mutableListOf()
    /**
     * Selected items ordered by selection number, so once renumbering is done element i has
     * orderSelected i + 1.
     */
    private var selectedItems: MutableList<CustomGallery> = mutableListOf()
    /**
     * Only used inside updateGalleryItem, to place each selected item at the slot given by its
     * stored order.
     */
    private var tempSelectedItems: MutableList<CustomGallery> = mutableListOf()
    private var mEventListener: EventListener? = null
    /**
     * While false, taps on cells are ignored.
     */
    private var isClickAble: Boolean = true

    interface EventListener {
        fun onItemClickListener(pos: Int, v: VerticalItemHolder)
    }

    fun setEventListener(eventListener: EventListener) {
        this.mEventListener = eventListener
    }

    val selectedList: MutableList<CustomGallery>
        get() = selectedItems

    private val imageLoader: ImageLoader
    private val imageOptions: DisplayImageOptions

    private var totalFileSize: Long = 0
    /**
     * Byte length of the last toggled file only, not a running sum; read through fileSelectedSize.
     */
    private var fileSize: Long = 0

    /**
     * Bound to the looper of the thread that builds the adapter, so posted runnables run there.
     */
    private var handler: Handler = Handler()

    /**
     * Configures the ImageLoader singleton before any cell is bound, since setImage uses it.
     */
    init {
        this.imageLoader = ImageLoader.getInstance()

        val config = ImageLoaderConfiguration.Builder(activity.applicationContext).build()
        this.imageLoader.init(config)

        val builder = DisplayImageOptions.Builder()
        builder.cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.ic_no_media)
            .showImageForEmptyUri(R.drawable.ic_no_media)
            .showImageOnFail(R.drawable.ic_no_media)
        this.imageOptions = builder.build()
    }

    fun getItems(): MutableList<CustomGallery> {
        return this.items
    }

    fun getItem(pos: Int): CustomGallery {
        return this.items[pos]
    }

    fun setTotalFileSize(size: Long) {
        totalFileSize = size
    }

    fun updateGalleryItem(list: List<CustomGallery>) {
        items.clear()
        selectedItems.clear()
        tempSelectedItems.clear()
        for(gallery in list)
        {
            items.add(gallery)
        }

        for(gallery in items) {
            if(gallery.isSelected) {
                selectedItems.add(gallery)
                tempSelectedItems.add(gallery)
            }
        }

        // Relies on the selected orders being exactly 1 to n. For example, A (order 2) then B
        // (order 1) are first collected as [A, B], then A is written to index 1 and B to index 0,
        // giving [B, A].
        for(gallery in tempSelectedItems) {
            selectedItems[(gallery.orderSelected?.toInt() ?: 0) - 1] = gallery
        }

        // The whole list was replaced, so every cell is redrawn.
        notifyDataSetChanged()
    }

    /**
     * Selecting appends the item and numbers it with the new size, so a third pick shows "3".
     */
    fun changeSelection(v: VerticalItemHolder, pos: Int) {
        items[pos].isSelected = !items[pos].isSelected
        if (items[pos].isSelected) {
            selectedItems.add(items[pos])
            items[pos].orderSelected = selectedItems.size.toString()
            calculateFileSize(items[pos].sdcardPath)
            v.tvNumberSelected?.visibility = View.VISIBLE
            v.tvNumberSelected?.text = items[pos].orderSelected
            v.background?.visibility = View.VISIBLE
            handler.postDelayed(updateClickAble, 100)
        } else {
            // Renumber every item selected after the one being deselected
            for(i in selectedItems.indexOf(items[pos]) until selectedItems.size) {
                selectedItems[i].orderSelected = ((selectedItems[i].orderSelected?.toInt() ?: 0) - 1).toString()
                // Other cells whose number changed are redrawn; the tapped cell is updated
                // directly through v.
                notifyItemChanged(items.indexOf(selectedItems[i]))
            }
            // Runs on both branches, so fileSelectedSize reports the toggled file either way, and
            // callers tell add from remove by isSelected.
            calculateFileSize(items[pos].sdcardPath)
            selectedItems.remove(items[pos])
            items[pos].orderSelected = null
            v.tvNumberSelected?.visibility = View.GONE
            v.tvNumberSelected?.text = ""
            v.background?.visibility = View.GONE
            handler.postDelayed(updateClickAble, 100)
        }
    }

    fun reChangeClickAble() {
        isClickAble = true
    }

    private fun calculateFileSize(path: String) {
        var file = File(path)
        // File.length gives 0 when the path does not exist.
        fileSize = file.length()
    }

    val fileSelectedSize: Long
        get() = fileSize

    // One instance, so that removeCallbacks finds the one posted before.
    private val updateClickAble = Runnable { isClickAble = true }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalItemHolder {
        val imageView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_custom_gallery, parent, false)
        return VerticalItemHolder(imageView)
    }

    override fun onBindViewHolder(holder: VerticalItemHolder, position: Int) {
        val gallery = items[position]
        holder.setImage(gallery.sdcardPath)

        if (gallery.isSelected) {
            holder.tvNumberSelected?.visibility = View.VISIBLE
            holder.tvNumberSelected?.text = gallery.orderSelected
            holder.background?.visibility = View.VISIBLE
        } else {
            holder.tvNumberSelected?.visibility = View.GONE
            holder.background?.visibility = View.GONE
            holder.tvNumberSelected?.text = ""

        }

        // The lambda captures the position from bind time.
        holder.container?.setOnClickListener {
            if (isClickAble) {
                // Cancels a pending re-enable so it cannot reopen clicks while this tap is being
                // handled.
                handler.removeCallbacks(updateClickAble)
                isClickAble = false
                if (mEventListener != null) {
                    mEventListener?.onItemClickListener(position, holder)
                } else {
                    // With no listener nothing would re-enable clicks, so this is done at once.
                    isClickAble = true
                }
            }

        }

    }

    inner class VerticalItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the view carries no data binding; then every view field is null and setImage
         * does nothing.
         */
        var binding: ItemCustomGalleryBinding? = DataBindingUtil.bind(itemView)

        var tvNumberSelected : TextView? = binding?.tvNumberSelected
        var tvVideoDuration : TextView? = binding?.tvVideoDuration
        var container : LinearLayout? = binding?.container
        var background: View? = binding?.background

        fun setImage(url: String) {
            val binding = this.binding ?: return
            imageLoader.displayImage(
                "file://$url",
                binding.imgGallery,
                imageOptions,
                object : SimpleImageLoadingListener() {
                    override fun onLoadingStarted(imageUri: String?, view: View?) {
                        super.onLoadingStarted(imageUri, view)
                    }
                })
        }

        init
        {
            if(binding != null) {
                // Makes the cell a square 119/360 of the window width; at 1080 px that is 1080 *
                // 119 / 360 = 357 px.
                setSquareForView(binding!!.container, 119)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun setSquareForView(view: View, width: Int) {
        view.layoutParams.height = setWidth(width)
        view.layoutParams.width = setWidth(width)
        view.requestLayout()
    }

    // Scales a size given for a 360-unit wide layout to the current window width
    private fun setWidth(ratioExpected: Int): Int {
        val widthScreen: Int
        val windowManager =
            activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            val bounds = windowMetrics.bounds
            // System bar insets are taken off the width. Multiplying before dividing keeps integer
            // precision.
            widthScreen = (bounds.width() - insets.left - insets.right) * ratioExpected / 360
        } else {
            @Suppress("DEPRECATION")
            val display = windowManager.defaultDisplay
            val size = DisplayMetrics()
            display.getMetrics(size)
            // Older APIs use the full display width with no inset subtraction.
            widthScreen = size.widthPixels * ratioExpected / 360
        }

        return widthScreen
    }
}
