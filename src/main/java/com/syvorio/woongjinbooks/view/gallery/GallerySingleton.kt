/*
 * Holds the picked gallery items and a few counters in process-wide state, so they outlive each
 * CustomGalleryActivity instance. setListSelectedImage copies the entries into its own list, and
 * getListSelectedImage returns that same mutable list typed as read-only.
 */
package com.syvorio.woongjinbooks.view.gallery

import com.syvorio.woongjinbooks.data.CustomGallery

object GallerySingleton {
    var isVideoSelected = false

    private val selectedImages = mutableListOf<CustomGallery>()

    private var cntSelectedImg = 0
    private var totalSelectedImageSize: Long = 0L

    fun setListSelectedImage(list: List<CustomGallery>) {
        selectedImages.clear()

        for (data in list) {
            selectedImages.add(data)
        }
    }

    fun getListSelectedImage(): List<CustomGallery> {
        return selectedImages
    }

    fun listClear() {
        selectedImages.clear()
    }

    fun setCntSelectedImg(cnt: Int) {
        cntSelectedImg = cnt
    }

    fun getCntSelectedImg(): Int {
        return cntSelectedImg
    }

    fun setTotalSelectedImageSize(size: Long) {
        totalSelectedImageSize = size
    }

    fun getTotalSelectedImageSize(): Long {
        return totalSelectedImageSize
    }
}
