/*
 * Holds the passcode text typed on the locked-app screen in a private MutableStateFlow and exposes
 * it as a read-only StateFlow of AccessLockedAppState.
 */
package com.obridex.androidservice.ui.applock.viewmodel

import analytics.AnalyticsProxy
import android.text.TextUtils
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import applockstate.AccessLockedAppState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import preferences.SharedPreferenceRepository
import preferences.UserPreferenceRepositoryProvider

internal class AccessLockedAppViewModel(
    private val analyticsProxy: AnalyticsProxy,
    private val sharedPreferenceRepository: SharedPreferenceRepository,
    private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) : ViewModel() {

  private val mutableState: MutableStateFlow<AccessLockedAppState> =
      MutableStateFlow(AccessLockedAppState())
  val state: StateFlow<AccessLockedAppState> = mutableState.asStateFlow()

  /**
   * Drops any edit that would exceed four characters or contain a non-digit, so the previous value
   * stays. For example, "12a" or "12345" keeps the earlier input, while "" is accepted because
   * isDigitsOnly is true for an empty string.
   */
  fun onPasscodeInput(value: TextFieldValue) {
    if (
        value.text.length <= 4 &&
            TextUtils.isDigitsOnly(value.text)
    ) {
      mutableState.update { it.copy(passcodeInput = value) }
    }
  }
}
