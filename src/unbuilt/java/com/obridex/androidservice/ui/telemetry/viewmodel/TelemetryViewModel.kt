/*
 * Holds the telemetry screen's UI state in a ViewModel and shares one 12-hour time formatter
 * across all instances.
 */
package com.obridex.androidservice.ui.telemetry.viewmodel

import androidx.lifecycle.ViewModel

import healthcheck.HealthCheckTelemetryPayloadBuilder

import java.time.LocalTime
import java.time.format.DateTimeFormatter

import mode.TelemetryMode

import state.TelemetryUiState

import ri.n0_2

import preferences.SharedPreferenceRepository

class TelemetryViewModel(
    private val healthCheckTelemetryPayloadBuilder: HealthCheckTelemetryPayloadBuilder,
    private val sharedPreferenceRepository: SharedPreferenceRepository
) : ViewModel() {

    // Initial state: default mode, midnight, empty texts
    private val _state = n0_2.b(TelemetryUiState(TelemetryMode.DEFAULT, LocalTime.of(0, 0), "", "", null))
    /**
     * Refers to the very object held in _state; no copy or wrapper is made here.
     */
    val state = _state

    companion object {
        /**
         * Hours print as 1–12 without padding, plus an AM/PM marker, so LocalTime.of(21, 5)
         * becomes 9:05 PM and midnight becomes 12:00 AM.
         */
        val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a")
    }
}
