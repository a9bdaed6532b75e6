/*
 * Runs the sign-in screen's state. A private SignInState holds the inputs, status, error and API
 * label, and uiStateFlow lays the signed-in flag from preferences over it. An authentication
 * helper turns the authenticator's outcome into an AuthError, where null means success. A special
 * username and password pair switches between test and production APIs, then either returns to the
 * initial sign-in route or refreshes and passes the result to handleAuthResult. handleAuthResult
 * turns each AuthError into a StatusType and clears the fields where needed.
 */
package com.obridex.androidservice.ui.signin.viewmodel

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import b9.NavigationProvider
import c8.AppMonitor
import c8.AppMonitorState
import com.obridex.androidservice.R
import com.obridex.androidservice.base.auth.AuthenticationCredentials
import d6.AuthError
import d6.CommonAuthenticator
import d6.RefreshLogicProvider
import d7.UninstallUserInterfaceHelper
import ek.d_2
import l9.ApiSwitchMode
import l9.SignInState
import p6.AnalyticsProxy
import p8.StatusType
import q6.SignedOutNotification
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import s6.SharedPreferenceRepository
import s6.UserPreferenceRepositoryProvider
import t5.AuthOutcome
import u6.CommunicationsHelper
import kotlinx.coroutines.flow.update

public class SignInViewModel public constructor(
  private val analyticsProxy: AnalyticsProxy,
  private val appMonitor: AppMonitor,
  private val appMonitorState: AppMonitorState,
  private val commonAuthenticator: CommonAuthenticator,
  communicationsHelper: CommunicationsHelper,
  private val navigationProvider: NavigationProvider,
  private val sharedPreferenceRepository: SharedPreferenceRepository,
  private val refreshLogicProvider: RefreshLogicProvider,
  private val signedOutNotification: SignedOutNotification,
  private val uninstallUserInterfaceHelper: UninstallUserInterfaceHelper,
  userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) : ViewModel() {
  /**
   * The editable state; its isSignedIn is always replaced in uiStateFlow by the preference value.
   */
  private val uiState: MutableStateFlow<SignInState> = MutableStateFlow(SignInState())

  /**
   * combine emits only after both sources have; until then collectors see SignInState(), and
   * upstream stays active five seconds after the last collector.
   */
  public val uiStateFlow: StateFlow<SignInState> =
    combine(
      userPreferenceRepositoryProvider.userPreferences.map { preferences -> preferences.isSignedIn },
      uiState,
    ) { isSignedIn, signInState -> signInState.copy(isSignedIn = isSignedIn) }
      .stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(5000), initialValue = SignInState())

  /**
   * Returns null on success and the outcome's error otherwise.
   */
  private suspend fun authenticate(
    credentials: AuthenticationCredentials
  ): AuthError? {
    var authError: AuthError? = null

    d_2.a.b("About to call commonAuthenticator.invoke() from sign in")

    val outcome = when (val result = commonAuthenticator.authenticate(credentials)) {
      is AuthOutcome.Success -> {
        // Notification id 7 is cancelled only when the stored hasAuthenticationError flag is
        // false.
        if (!sharedPreferenceRepository.getBoolean("hasAuthenticationError", false)) {
          signedOutNotification.notificationManager.cancel(7)
        }

        AuthOutcome.Success(Unit)
      }

      is AuthOutcome.Error -> result
    }

    when (outcome) {
      is AuthOutcome.Success -> { }
      is AuthOutcome.Error -> authError = outcome.error
    }

    return authError
  }

  /**
   * Returns true only when a switch happened. For example, username "testAPImode" with password
   * "do API switch" and hasApiPreference() false sets useTestApis to true, shows the label "[TEST
   * API]" and gives TO_TEST. The production branch instead needs hasApiPreference() to be true.
   */
  private suspend fun handleApiSwitch(
    context: Context,
    credentials: AuthenticationCredentials,
  ): Boolean {
    val usernameInput: String = credentials.username
    val passwordInput: String = credentials.password

    val apiSwitchMode: ApiSwitchMode =
      if ("prodAPImode" == usernameInput && "do API switch" == passwordInput && sharedPreferenceRepository.hasApiPreference()) {
        sharedPreferenceRepository.putBoolean("useTestApis", false)

        // The flag is written while holding appMonitorState's monitor, so readers that lock the
        // same object see the new value.
        synchronized(appMonitorState) {
          appMonitorState.apiModeSwitched = true
        }

        setApiModeLabel("")
        ApiSwitchMode.TO_PRODUCTION
      } else if ("testAPImode" == usernameInput && "do API switch" == passwordInput && !sharedPreferenceRepository.hasApiPreference()) {
        sharedPreferenceRepository.putBoolean("useTestApis", true)

        synchronized(appMonitorState) {
          appMonitorState.apiModeSwitched = true
        }

        setApiModeLabel("[TEST API]")
        ApiSwitchMode.TO_TEST
      } else {
        ApiSwitchMode.NO_TOGGLE
      }

    return if (apiSwitchMode == ApiSwitchMode.NO_TOGGLE) {
      false
    } else {
      // With no stored username or password there is nothing to refresh with, so it navigates to
      // the initial sign-in route; otherwise the refresh result goes through the normal status
      // mapping.
      if (sharedPreferenceRepository.storedUsername().length == 0 || sharedPreferenceRepository.storedPassword().length == 0) {
        navigationProvider.navigate("sign_in_initial")
      } else {
        handleAuthResult(credentials, refreshLogicProvider.refresh())
      }

      if (apiSwitchMode == ApiSwitchMode.TO_PRODUCTION) {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, R.string.switched_api_mode_production, 0).show()
      } else if (apiSwitchMode == ApiSwitchMode.TO_TEST) {
        Toast.makeText(context, R.string.switched_api_mode_test, 0).show()
      }

      true
    }
  }

  /**
   * This makes two separate state updates, one for each field.
   */
  public fun resetFields() {
    setUsernameInput(value = TextFieldValue(
      text = "",
    ))

    setPasswordInput(value = TextFieldValue(
      text = "",
    ))
  }

  public fun clearErrorMessage() {
    uiState.update { signInState: SignInState ->
      signInState.copy(errorMessage = null)
    }
  }

  public fun resetStatus() {
    uiState.update { signInState: SignInState ->
      signInState.copy(status = StatusType.DEFAULT)
    }
  }

  /**
   * Turns the error into a status. A null error and any error not listed leave the state
   * unchanged. TIMEOUT and NO_CONNECTION give the same status, and password and GET_VICTORY errors
   * also clear both inputs.
   */
  public fun handleAuthResult(
    credentials: AuthenticationCredentials,
    authError: AuthError?,
  ) {
    when (authError) {
      AuthError.INVALID_PASSWORD,
      AuthError.WRONG_PASSWORD,
      -> {
        setStatus(StatusType.WRONG_PASSWORD)
        resetFields()
      }

      AuthError.TIMEOUT ->
        setStatus(StatusType.NO_CONNECTION)

      AuthError.USER_CAN_UPGRADE -> {
        // The entered credentials are stored before the status changes, so they are already in
        // preferences when observers react to USER_CAN_UPGRADE.
        sharedPreferenceRepository.putString(
          "mostRecentSignUpUsername",
          credentials.username,
        )

        sharedPreferenceRepository.putString(
          "mostRecentSignUpPassword",
          credentials.password,
        )

        setStatus(StatusType.USER_CAN_UPGRADE)
      }

      AuthError.GET_VICTORY,
      AuthError.VICTORY_ERROR,
      -> {
        setStatus(StatusType.GET_VICTORY)
        resetFields()
      }

      AuthError.NO_CONNECTION ->
        setStatus(StatusType.NO_CONNECTION)

      else -> { }
    }
  }

  public fun setPasswordInput(value: TextFieldValue) {
    uiState.update { signInState: SignInState ->
      signInState.copy(passwordInput = value)
    }
  }

  /**
   * The production switch passes an empty string here, which removes the test label.
   */
  public fun setApiModeLabel(label: String) {
    uiState.update { signInState: SignInState ->
      signInState.copy(apiModeLabel = label)
    }
  }

  public fun setStatus(statusType: StatusType) {
    uiState.update { signInState: SignInState ->
      signInState.copy(status = statusType)
    }
  }

  public fun setUsernameInput(value: TextFieldValue) {
    uiState.update { signInState: SignInState ->
      signInState.copy(usernameInput = value)
    }
  }
}
