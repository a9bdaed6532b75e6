/*
 * Stores a rectangle as top, left, width and height in pixels.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateRectMetadata(
    val originalTopPixels: Int,
    val originalLeftPixels: Int,
    val originalWidthPixels: Int,
    val originalHeightPixels: Int
)
