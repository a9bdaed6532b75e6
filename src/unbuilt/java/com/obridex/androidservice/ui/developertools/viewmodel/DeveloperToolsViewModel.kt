/*
 * Holds the developer tools state, seeded with the stored lastEnteredSDCode, and checks support
 * diagnostic codes. isValidSupportDiagnosticCode compares a candidate against codes derived from
 * three consecutive dates. markUnlocked sets the state's isUnlocked flag and checks nothing
 * itself, so checking and unlocking are separate calls.
 */
package com.obridex.androidservice.ui.developertools.viewmodel

import androidx.lifecycle.ViewModel
import b7.HealthCheckTelemetryPayloadBuilder
import b7.TelemetryUploadService
import b9.NavigationProvider
import c8.AppState
import d8.ScreenStateNextTimeUpdater
import e6.DefaultCoroutineDispatcherProvider
import i7.ExternalFilterResponseStats
import i7.ExternalFilterService
import java.math.BigInteger
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import p6.AnalyticsProxy
import q7.SingleJsonOnlyTransactionCreator
import s6.SharedPreferenceRepository
import s6.UserPreferenceRepositoryProvider
import u6.SupportDiagnosticCodeHelper
import v8.DeveloperToolsState
import w5.TimeProviders
import x7.SuggestionBuilder
import y5.AccessibilityEventInfo
import e8.VpnServiceClient

class DeveloperToolsViewModel(
    private val analyticsProxy: AnalyticsProxy,
    private val appState: AppState,
    private val defaultCoroutineDispatcherProvider: DefaultCoroutineDispatcherProvider,
    private val externalFilterResponseStats: ExternalFilterResponseStats,
    private val externalFilterService: ExternalFilterService,
    private val healthCheckTelemetryPayloadBuilder: HealthCheckTelemetryPayloadBuilder,
    private val navigationProvider: NavigationProvider,
    private val sharedPreferenceRepository: SharedPreferenceRepository,
    private val screenstateNextTimeUpdater: ScreenStateNextTimeUpdater,
    private val singleJsonOnlyTransactionCreator: SingleJsonOnlyTransactionCreator,
    private val suggestionBuilder: SuggestionBuilder,
    private val supportDiagnosticCodeHelper: SupportDiagnosticCodeHelper,
    private val telemetryUploadService: TelemetryUploadService,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
    private val vpnServiceClient: VpnServiceClient,
    private val accessibilityEventInfo: AccessibilityEventInfo
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        DeveloperToolsState(sharedPreferenceRepository.getString("lastEnteredSDCode"))
    )
    val uiState = _uiState.asStateFlow()

    /**
     * Checks the code against the support diagnostic codes derived from the dates of
     * yesterday, today and tomorrow.
     */
    fun isValidSupportDiagnosticCode(code: String): Boolean {
        // Inclusive window from one day before now to one day after it, so the loop runs three
        // times and a code for the previous or next day also matches.
        val now = TimeProviders.from(sharedPreferenceRepository).now()
        var day = now.minusDays(1L)
        val lastDay = now.plusDays(1L)
        while (!day.isAfter(lastDay)) {
            // Day and month are zero-padded to two digits and the year to four, giving eight
            // digits in day, month, year order.
            val formattedDate = String.format("%02d%02d%04d", day.dayOfMonth, day.monthValue, day.year)
            val saltedDate = "SD_SALT_PLACEHOLDER" + formattedDate + "SD_SALT_PLACEHOLDER"
            val digest = MessageDigest.getInstance("MD5").digest(saltedDate.toByteArray(Charsets.UTF_8))
            // BigInteger(1, digest) reads the MD5 bytes as a positive number, and %032x prints it
            // as 32 lowercase hex digits, keeping leading zeros.
            val hash = String.format("%032x", BigInteger(1, digest))
            val expectedCode = if (hash.length < 9) {
                "000-000-000"
            } else {
                // Hex letters are mapped onto digits so the code is numeric only
                val digits = hash.substring(0 until 9).map { c ->
                    when (c) {
                        in 'A'..'F' -> '0' + (c - 'A')
                        in 'a'..'f' -> '0' + (c - 'a')
                        else -> c
                    }
                }.toMutableList()
                // Inserting at 6 before 3 keeps the second position from shifting. Example: the
                // hex prefix 3a9f0c7b2 maps a to f onto 0 to 5, giving 309502712, then 309502-712,
                // then 309-502-712.
                digits.add(6, '-')
                digits.add(3, '-')
                digits.joinToString("")
            }
            // Returns on the first matching day; false comes only after all three days fail.
            if (expectedCode == code) {
                return true
            }
            day = day.plusDays(1L)
        }
        return false
    }

    /**
     * The copy keeps every other state field as it was.
     */
    fun markUnlocked() {
        _uiState.update { it.copy(isUnlocked = true) }
    }
}
