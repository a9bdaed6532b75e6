/*
 * Describes one app by name, window title and its rectangle.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateAppMetadata(
    val name: String,
    val window_title: String,
    val appRect: ScreenstateRectMetadata
)
