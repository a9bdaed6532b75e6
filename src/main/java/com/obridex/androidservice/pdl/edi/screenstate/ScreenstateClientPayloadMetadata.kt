/*
 * Wraps a single device record as the client payload's only field.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateClientPayloadMetadata(
    val device: ScreenstateClientPayloadDeviceMetadata
)
