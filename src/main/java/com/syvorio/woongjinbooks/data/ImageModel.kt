/*
 * Pairs an image URL with an integer id; both fields are read-only.
 */
package com.syvorio.woongjinbooks.data

data class ImageModel(
    val imageUrl: String,
    val id: Int
)
