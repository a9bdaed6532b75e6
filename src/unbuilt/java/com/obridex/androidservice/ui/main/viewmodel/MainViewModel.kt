/*
 * Keeps the main screen's state as two read-only flows, each made by laying outside data over a
 * private mutable state. statusFlow takes the MainState edited by the four setters and swaps in
 * suggestions built from the user preferences. refreshFlow takes a ConfigState and fills in the
 * sign-in flag from preferences and the monitoring flag from the app monitor state. Both flows are
 * shared in viewModelScope and stay live only while they are collected, plus a short grace period.
 * mainStatus passes the repository's status flow through as LiveData.
 */
package com.obridex.androidservice.ui.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import b9.NavigationProvider
import d6.AuthError
import d6.RefreshLogicProvider
import d7.UninstallUserInterfaceHelper
import p6.AnalyticsProxy
import p8.StatusType
import s6.SharedPreferenceRepository
import s6.UserPreferenceRepositoryProvider
import a9.ConfigState
import a9.MainState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import x7.SuggestionBuilder
import q7.SingleJsonOnlyTransactionCreator
import c8.AppMonitorState
import u6.CommunicationsHelper
import t6.MainStatusRepository
import z5.AndroidSdkVersionProvider

public class MainViewModel public constructor(
  private val analyticsProxy: AnalyticsProxy,
  private val androidSdkVersionProvider: AndroidSdkVersionProvider,
  appMonitorState: AppMonitorState,
  communicationsHelper: CommunicationsHelper,
  mainStatusRepository: MainStatusRepository,
  private val navigationProvider: NavigationProvider,
  private val sharedPreferenceRepository: SharedPreferenceRepository,
  private val refreshLogicProvider: RefreshLogicProvider,
  private val suggestionBuilder: SuggestionBuilder,
  private val singleJsonOnlyTransactionCreator: SingleJsonOnlyTransactionCreator,
  private val uninstallUserInterfaceHelper: UninstallUserInterfaceHelper,
  private val userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider,
) : ViewModel() {
  /**
   * The setters write here; the suggestions field is overwritten by statusFlow, so a value set
   * here never reaches collectors.
   */
  private val mutableState: MutableStateFlow<MainState> = MutableStateFlow(MainState())

  /**
   * Base config for refreshFlow; its isSignedIn and isMonitoring fields are always replaced by the
   * combined values.
   */
  private val configState: MutableStateFlow<ConfigState> = MutableStateFlow(ConfigState())

  public val mainStatus: LiveData<AuthError?> = mainStatusRepository.mainStatus.asLiveData()

  /**
   * combine waits until both sources have emitted, so collectors see MainState() first;
   * WhileSubscribed(1000) keeps upstream running one second after the last collector leaves.
   */
  public val statusFlow: StateFlow<MainState> =
    combine(
      userPreferenceRepositoryProvider.userPreferences.map { preferences -> suggestionBuilder.build(preferences) },
      mutableState,
    ) { suggestions, mainState -> mainState.copy(suggestions = suggestions) }
      .stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(1000), initialValue = MainState())

  /**
   * Needs one emission from each of the three sources before its first combined value; it has a
   * five second grace period after the last collector.
   */
  public val refreshFlow: StateFlow<ConfigState> =
    combine(
      userPreferenceRepositoryProvider.userPreferences.map { preferences -> preferences.isSignedIn },
      configState,
      appMonitorState.state.map { state -> state.isMonitoring },
    ) { isSignedIn, config, isMonitoring ->
      config.copy(isSignedIn = isSignedIn, isMonitoring = isMonitoring)
    }
      .stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(5000), initialValue = ConfigState())

  public fun clearMessage() {
    mutableState.update { mainState: MainState -> mainState.copy(error = null) }
  }

  /**
   * update retries its compare-and-set, so calls from different threads do not drop each other's
   * field changes.
   */
  public fun resetStatus() {
    mutableState.update { mainState: MainState -> mainState.copy(status = StatusType.DEFAULT) }
  }

  public fun setError(authError: AuthError?) {
    mutableState.update { mainState: MainState -> mainState.copy(error = authError) }
  }

  public fun setStatus(statusType: StatusType) {
    mutableState.update { mainState: MainState -> mainState.copy(status = statusType) }
  }
}
