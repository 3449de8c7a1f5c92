/*
 * Shows a swipeable pager of images whose URLs arrive as one comma-separated intent extra, with a
 * dot indicator bound to the pager. onCreate sets the layout and system-bar padding, then initView
 * turns the extra into ImageModel items, gives them to ImageZoomAdapter and binds the indicator.
 * The close button and the back press both finish the activity.
 */
package com.syvorio.woongjinbooks.view.image_zoom

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.ImageModel
import com.syvorio.woongjinbooks.databinding.ActivityImageZoomBinding
import com.syvorio.woongjinbooks.utils.my.UL

class ImageZoomActivity : AppCompatActivity() {
    private lateinit var binding: ActivityImageZoomBinding
    
    private lateinit var viewAdapter: ImageZoomAdapter
    
    /**
     * Filled only in initView, which clears it first so each URL is added once.
     */
    private val imageUrlList = mutableListOf<ImageModel>()

    companion object {
        // The value under this key is a single string of image URLs joined by commas.
        const val KEY_IMAGE_URL = "imageUrl"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        WindowCompat.setDecorFitsSystemWindows(window, true)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_zoom)
        
        enableEdgeToEdge()
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The container is padded by the system bar sizes so content stays clear of them, and
            // the insets are returned unconsumed.
            binding.clContainer.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        initView()

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    private fun initView() {
        binding.btnClose.setOnClickListener {
            finish()
        } // setOnClickListener

        val imageUrl = intent.getStringExtra(KEY_IMAGE_URL)
        // If the extra is missing or empty, no adapter is set and the pager stays blank.
        if ((imageUrl != null) && (imageUrl.isNotEmpty())) {
            imageUrlList.clear()
            // For example, "a.jpg,b.jpg" gives ImageModel("a.jpg", 0) and ImageModel("b.jpg", 1);
            // split keeps empty pieces, so "a.jpg," also adds an item with an empty string.
            imageUrl.split(",").forEachIndexed { index, s ->
                UL.d("ImageZoomActivity image url : $s")
                imageUrlList.add(ImageModel(s, index))
            } // forEach

            viewAdapter = ImageZoomAdapter(this, imageUrlList)
            binding.zoomPager.adapter = viewAdapter // ViewPager에 Adapter 설정
            // The adapter must already be set when the indicator is bound, so the indicator can
            // read the page count.
            // setViewPager also registers the indicator's own observer on the adapter.
            binding.dotsIndicator.setViewPager(binding.zoomPager) // DotsIndicator에 ViewPager 설정

        } // if
    } // initView
}
