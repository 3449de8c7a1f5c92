/*
 * One gallery entry: path, optional order label, selection and video flags, and modified date, all
 * with defaults.
 */
package com.syvorio.woongjinbooks.data

data class CustomGallery(
    var sdcardPath: String = "",
    var orderSelected: String? = null,
    var isSelected: Boolean = false,
    var isVideo: Boolean = false,
    var dateModified: String = ""
)
