/*
 * Holds three memory figures, all in bytes: total, free and available.
 */
package com.obridex.androidservice.base.metrics

data class MemoryInfo(
        val totalMemoryBytes: Long,
        val freeMemoryBytes: Long,
        val availableMemoryBytes: Long
)
