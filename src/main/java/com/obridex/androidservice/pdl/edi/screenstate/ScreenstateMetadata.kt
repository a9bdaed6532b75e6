/*
 * Records one screen-state snapshot: user, creation time, UTC offset, image and app lists, and the
 * client device payload. Equality and hashing are overridden because generated data-class versions
 * compare arrays by reference, and both methods use the same five fields, so equal objects always
 * hash alike.
 */
package com.obridex.androidservice.pdl.edi.screenstate

data class ScreenstateMetadata(
    val schemaVersion: String = "2.0.0",
    val urlSafeUsername: String,
    val datetime_created: String,
    val local_utc_offset: String,
    val images: Array<ScreenstateImageMetadata>,
    val apps: Array<ScreenstateAppMetadata>,
    val clientPayload: ScreenstateClientPayloadMetadata
) {
    // Arrays are compared by content; creation time and UTC offset are not part of equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScreenstateMetadata

        if (schemaVersion != other.schemaVersion) return false
        if (urlSafeUsername != other.urlSafeUsername) return false
        if (!images.contentEquals(other.images)) return false
        if (!apps.contentEquals(other.apps)) return false
        if (clientPayload != other.clientPayload) return false

        return true
    }

    override fun hashCode(): Int {
        var result = schemaVersion.hashCode()
        result = 31 * result + urlSafeUsername.hashCode()
        // contentHashCode hashes elements in order, matching contentEquals above; an
        // identity-based array hash would make equal snapshots land in different HashMap buckets.
        result = 31 * result + images.contentHashCode()
        result = 31 * result + apps.contentHashCode()
        result = 31 * result + clientPayload.hashCode()
        return result
    }
}
