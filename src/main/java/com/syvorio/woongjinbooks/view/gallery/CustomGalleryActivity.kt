/*
 * Shows device media in a three-column grid and lets the user pick photos under a count limit and
 * a combined 50 MB size limit, then hands the picks back through GallerySingleton. onCreate reads
 * how many items the caller already holds, and initView sets the pick limit and wires the
 * adapter's click listener. getGallery fills the images list from MediaStore once, before that
 * list goes to the adapter. The click listener keeps totalFileSize in step with the adapter's
 * selection, and finishing copies the adapter's selectedList into the singleton and returns
 * RESULT_OK.
 */
package com.syvorio.woongjinbooks.view.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.loader.content.CursorLoader
import androidx.recyclerview.widget.GridLayoutManager
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.data.CustomGallery
import com.syvorio.woongjinbooks.databinding.ActivityCustomGalleryBinding
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL

class CustomGalleryActivity : AppCompatActivity() {
    lateinit var binding: ActivityCustomGalleryBinding
    /**
     * Running byte total of the picked files; it goes up and down with each toggle in the click
     * listener and starts at zero on every launch.
     */
    private var totalFileSize: Long = 0L
    /**
     * Count of media the caller already holds, read from the SELECTED_IMAGE_CNT extra and 0 when
     * the extra is absent.
     */
    private var currentNumberMedia = 0
    private var mediaCountNumber = 0

    /**
     * Rows are only ever appended here, by getGallery, and the list is then handed to the adapter;
     * nothing in this class clears it.
     */
    private val images = mutableListOf<CustomGallery>()
    private lateinit var imageListRecyclerAdapter: ImageListRecyclerAdapter

    companion object {
        const val SELECTED_IMAGE_CNT = "SELECTED_IMAGE_CNT"

        // 50메가바이트
        const val MAXIMUM_FILE_SIZE: Int = (50 * 1024 * 1024)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        WindowCompat.setDecorFitsSystemWindows(window, true)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_custom_gallery)
        binding.activity = this

        enableEdgeToEdge()
        // Pads llContainer rather than the root by the system bar insets, so content stays clear
        // of the bars once edge-to-edge is on; returning the insets unconsumed leaves them visible
        // to child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.llContainer.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        intent?.let { intent ->
            currentNumberMedia = intent.getIntExtra(SELECTED_IMAGE_CNT, 0)
        }

        initView()
    }

    private fun initView() {
        // Example: with 1 item passed in and 2 entries already in GallerySingleton, the limit is 4
        // - 1 + 2 = 5 entries in selectedList.
        mediaCountNumber = 4 - currentNumberMedia + GallerySingleton.getListSelectedImage().size

        imageListRecyclerAdapter = ImageListRecyclerAdapter(this).apply {
            setTotalFileSize(totalFileSize)

            setEventListener(object : ImageListRecyclerAdapter.EventListener {
                override fun onItemClickListener(pos: Int, v: ImageListRecyclerAdapter.VerticalItemHolder) {
                    // Tapping an item that is already selected deselects it, clears the shared
                    // video flag if it was a video, and takes its size back off the total.
                    if (imageListRecyclerAdapter.getItems().size > pos
                        && imageListRecyclerAdapter.getItem(pos).isSelected) {

                        if (imageListRecyclerAdapter.getItem(pos).isVideo) {
                            GallerySingleton.isVideoSelected = false
                        }

                        imageListRecyclerAdapter.changeSelection(v, pos)

                        // Reads fileSelectedSize after changeSelection has run for this position.
                        totalFileSize -= imageListRecyclerAdapter.fileSelectedSize
                    } else {
                        if (imageListRecyclerAdapter.getItem(pos).isVideo) {
                            U.toast("영상은 업로드 불가능 합니다")
                        } else {
                            // A new pick needs fewer than 4 media from the caller, a total still
                            // under MAXIMUM_FILE_SIZE, and room left under mediaCountNumber.
                            if (currentNumberMedia < 4 && totalFileSize < MAXIMUM_FILE_SIZE) {
                                if (imageListRecyclerAdapter.selectedList.size < mediaCountNumber) {
                                    imageListRecyclerAdapter.changeSelection(v, pos)
                                    totalFileSize += imageListRecyclerAdapter.fileSelectedSize

                                    // Example: 45 MB already picked plus an 8 MB photo gives 53
                                    // MB, over the 52,428,800-byte cap, so changeSelection runs
                                    // again on the same position and the size is subtracted,
                                    // bringing the total back to 45 MB before the size toast.
                                    if (totalFileSize > MAXIMUM_FILE_SIZE) {
                                        imageListRecyclerAdapter.changeSelection(v, pos)
                                        totalFileSize -= imageListRecyclerAdapter.fileSelectedSize

                                        U.toast("사진은 최대 50MB까지 업로드가 가능합니다. 다시 한번 확인해주세요.")
                                    }
                                } else {
                                    // When a limit blocks the pick, reChangeClickAble is called
                                    // and the toast shows the size message only if the total is
                                    // over the cap; otherwise it shows the count message.
                                    imageListRecyclerAdapter.reChangeClickAble()
                                    if (totalFileSize > MAXIMUM_FILE_SIZE) {
                                        U.toast("사진은 최대 50MB까지 업로드가 가능합니다. 다시 한번 확인해주세요.")
                                    } else {
                                        U.toast("사진은 최대 4개까지 선택이 가능합니다.")
                                    }
                                }
                            } else {
                                imageListRecyclerAdapter.reChangeClickAble()

                                if (totalFileSize > MAXIMUM_FILE_SIZE) {
                                    U.toast("사진은 최대 50MB까지 업로드가 가능합니다. 다시 한번 확인해주세요.")
                                } else {
                                    U.toast("사진은 최대 4개까지 선택이 가능합니다.")
                                }
                            }
                        }
                    }
                }
            })
        }

        binding.rvImage.apply {
            layoutManager = GridLayoutManager(applicationContext, 3)
            setHasFixedSize(true)
            adapter = imageListRecyclerAdapter
        }

        updateImageForGallery()
    }

    private fun updateImageForGallery() {
        getGallery()
        imageListRecyclerAdapter.updateGalleryItem(images)
    }

    private fun getGallery() {
        try {
            val columns = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE
            )

            val orderBy = MediaStore.Files.FileColumns.DATE_ADDED + " DESC"

            val uri = MediaStore.Files.getContentUri("external")
            // Queries the external Files table for rows whose media_type column equals 1, newest
            // DATE_ADDED first; loadInBackground is called directly, so it runs on the calling
            // thread, here onCreate's.
            val cursorLoader = CursorLoader(this, uri, columns, "media_type=1", null, orderBy)
            val cursor = cursorLoader.loadInBackground()

            // use closes the cursor however the loop ends.
            if (cursor != null) cursor.use { if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val data = CustomGallery()

                    data.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))

                    // Matching sdcardPath against the shared list carries over the selected flag
                    // and order, so items picked on an earlier visit show as picked.
                    for (singleData in GallerySingleton.getListSelectedImage()) {
                        if (singleData.sdcardPath == data.sdcardPath) {
                            data.isSelected = singleData.isSelected
                            data.orderSelected = singleData.orderSelected
                        }
                    }

                    images.add(data)
                }
            } }
        } catch (e: Exception) {
            // Any exception is only logged, so the grid shows whatever rows were added before the
            // failure.
            UL.d("getGallery Exception : ${e.message}")
        }
    }

    private fun onSelectedImageFinish() {
        // Replaces the shared list with the adapter's selection. Closing via btn_close skips this
        // step, so the shared list stays as it was and the caller gets the default cancelled
        // result.
        GallerySingleton.setListSelectedImage(imageListRecyclerAdapter.selectedList)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Bound from the layout through binding.activity; ids other than the two buttons are ignored.
     */
    fun onClick(v: View) {
        when(v.id) {
            R.id.btn_close -> {
                finish()
            }
            R.id.btn_finish -> {
                onSelectedImageFinish()
            }
        }
    }
}
