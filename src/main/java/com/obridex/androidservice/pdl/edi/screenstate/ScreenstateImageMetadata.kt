/*
 * Pairs an image filename with its screen rectangle in pixels.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateImageMetadata(
    val filename: String,
    val screenRect: ScreenstateRectMetadata
)
