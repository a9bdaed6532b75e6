/*
 * Drives the screen that sets, confirms and checks the app-lock passcode. A private
 * MutableStateFlow, seeded from the stored app-lock state, is combined with the locked-apps flow
 * to form the public state, where each device app is marked locked or not. submitPasscode reads
 * that public state and branches on the step: SETTING_INITIAL moves to CONFIRMING, CONFIRMING
 * saves the passcode, and EDITING compares against the stored one, counting failures and starting
 * a lockout from the fifth.
 */
package com.obridex.androidservice.ui.applock.viewmodel

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obridex.androidservice.R
import analytics.AnalyticsProxy
import appinfo.AppInfoListProvider
import applockstate.AppLockStep
import applockstate.AppLockUiState
import clock.currentTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import logging.Logger
import preferences.PreferenceDefaults
import preferences.SharedPreferenceRepository
import preferences.UserPreferenceRepositoryProvider

internal class AppLockViewModel(
    private val analyticsProxy: AnalyticsProxy,
    private val appInfoListProvider: AppInfoListProvider,
    private val sharedPreferenceRepository: SharedPreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) : ViewModel() {
  /**
   * The constructor properties are assigned before this initializer runs, so isLockedOut() can
   * read them here. The first step is EDITING when app lock is already enabled, otherwise
   * SETTING_INITIAL.
   */
  private val mutableState =
      userPreferenceRepositoryProvider.getAppLockState().let { appLockState ->
        MutableStateFlow(
            AppLockUiState(
                isPasscodeSet = appLockState.isEnabled,
                isLockedOut = isLockedOut(),
                mode =
                    if (appLockState.isEnabled)
                        AppLockStep.EDITING
                    else AppLockStep.SETTING_INITIAL,
                isAppLockUnlocked = appLockState.isUnlocked,
                isAppLockPasscodeFailed = appLockState.isPasscodeFailed,
            ))
      }

  /**
   * Each device app whose packageId matches a locked entry's appId gets isLocked true and that
   * entry's lockedUntil. Unmatched apps, or all apps when the list is null, get false and 0.
   * Sharing stops 5 seconds after the last subscriber leaves.
   */
  val state: StateFlow<AppLockUiState> =
      combine(
              userPreferenceRepositoryProvider.appLockAppsFlow.map { lockedApps ->
                appInfoListProvider.getDeviceAppsList().map { app ->
                  val matchingApp = lockedApps?.find { it.appId == app.packageId }
                  app.copy(
                      isLocked = matchingApp != null,
                      lockedUntil = matchingApp?.lockedUntil ?: 0L)
                }
              },
              mutableState,
          ) { appInfoList, uiState ->
            uiState.copy(appInfoList = appInfoList)
          }
          .stateIn(
              scope = viewModelScope,
              started = SharingStarted.WhileSubscribed(5_000),
              initialValue = AppLockUiState(),
          )

  fun submitPasscode(): Unit {
    // Both values come from the combined state. While nothing collects it, they stay at the
    // default AppLockUiState rather than following mutableState.
    val value: String = state.value.passcodeInput.text
    val currentStep = state.value.mode

    when (currentStep) {
      AppLockStep.SETTING_INITIAL -> {
        // Shorter input is ignored. Four digits are kept as confirmPasscode, and the field is
        // cleared so the same code can be typed again.
        if (value.length == 4) {
          mutableState.update { it.copy(confirmPasscode = value) }
          mutableState.update {
            it.copy(
                mode = AppLockStep.CONFIRMING,
                passcodeInput = TextFieldValue(text = ""),
                headerResId = R.string.app_lock_confirm_passcode_header,
                headerMessage = null,
            )
          }
        }
      }
      AppLockStep.CONFIRMING -> {
        // On a mismatch the step stays CONFIRMING, and the typed text is left in the field.
        if (value == state.value.confirmPasscode) {
          userPreferenceRepositoryProvider.preferenceStore.putString("appLockPasscode", value)
          userPreferenceRepositoryProvider.preferenceStore.apply {
            setBoolean("appLockEnabled", true)
            changeNotifier.publish(changeKey)
          }
          showSuccess()
        }
      }
      AppLockStep.EDITING -> {
        if (value ==
            userPreferenceRepositoryProvider.preferenceStore.getString(
                "appLockPasscode", PreferenceDefaults.DEFAULT_APP_LOCK_PASSCODE)) {
          userPreferenceRepositoryProvider.preferenceStore.setFailedPasscodeCount(0)
          showSuccess()
        } else {
          userPreferenceRepositoryProvider.preferenceStore.apply {
            // The count is read, incremented and written back. Five wrong entries in a row,
            // counting 1 to 5, reach the threshold checked below.
            setFailedPasscodeCount(getInt("failedAppLockPasscodeCount") + 1)
          }
          Logger.logFormatted(
              "App Lock invalid code entry attempt #: %d",
              userPreferenceRepositoryProvider.preferenceStore.getInt(
                  "failedAppLockPasscodeCount"))
          analyticsProxy.logEvent("ce_ui_settings_app_lock_invalid_code_attempt")
          clearPasscodeEntry()

          // From the fifth failure on, each further wrong entry rewrites the lockout timestamp
          // with the current time.
          if (userPreferenceRepositoryProvider.preferenceStore.getInt(
              "failedAppLockPasscodeCount") >= 5) {
            userPreferenceRepositoryProvider.preferenceStore.putLong(
                "tooManyAppLockFailedAttempts", sharedPreferenceRepository.currentTime)
            if (userPreferenceRepositoryProvider.preferenceStore
                .getLockoutTimer(0L, "tooManyAppLockFailedAttempts")
                .isActive) {
              if (isLockedOut()) {
                // Lockout has actually started
                setLockedOut(true)
              } else if (!state.value.isLockedOut) {
                // Lockout has not actually started or UI has not been updated
                userPreferenceRepositoryProvider.preferenceStore.apply {
                  // Zeroes the timestamp and its "_offset" companion in SharedPreferences, unless
                  // the store is in-memory only, and in the cache. The failure count is then
                  // reset, so counting restarts at one. Editor.apply writes asynchronously, while
                  // the cache changes at once.
                  val offsetKey = "tooManyAppLockFailedAttempts" + "_offset"
                  if (!inMemoryOnly) {
                    val editor = sharedPreferences.edit()
                    editor.putLong("tooManyAppLockFailedAttempts", 0L)
                    editor.putLong(offsetKey, 0L)
                    editor.apply()
                  }
                  cache["tooManyAppLockFailedAttempts"] = 0L
                  cache[offsetKey] = 0L
                }
                userPreferenceRepositoryProvider.preferenceStore.setFailedPasscodeCount(0)
                setLockedOut(false)
              }
            }
          }
        }
      }
    }
  }

  /**
   * clearPasscodeEntry reuses this filter to empty the field, and an empty string passes it.
   */
  @VisibleForTesting
  internal fun updatePasscodeInput(value: TextFieldValue) {
    if (
        value.text.length <= 4 &&
            TextUtils.isDigitsOnly(value.text)
    ) {
      mutableState.update { it.copy(passcodeInput = value) }
    }
  }

  /**
   * True only when the timer is active and, with a 120 000 ms duration, remainingMillis at the
   * current time is above zero.
   */
  private fun isLockedOut(): Boolean {
    return with(
        userPreferenceRepositoryProvider.preferenceStore.getLockoutTimer(
            0L, "tooManyAppLockFailedAttempts")) {
      isActive &&
          withDuration(durationMs = 120_000L)
              .remainingMillis(sharedPreferenceRepository.currentTime) > 0
    }
  }

  private fun clearPasscodeEntry() {
    setPasscodeError(hasError = true)
    updatePasscodeInput(TextFieldValue(text = ""))
    mutableState.update { it.copy(passcodeFailed = true) }
  }

  private fun setLockedOut(isLockedOut: Boolean) {
    mutableState.update { it.copy(isLockedOut = isLockedOut) }
  }

  /**
   * Called after a new passcode is confirmed and after a correct entry in EDITING.
   */
  private fun showSuccess() {
    mutableState.update { it.copy(isPasscodeSet = true, isUnlocked = true) }
  }

  private fun setPasscodeError(hasError: Boolean) {
    mutableState.update { it.copy(passcodeError = hasError) }
  }
}
