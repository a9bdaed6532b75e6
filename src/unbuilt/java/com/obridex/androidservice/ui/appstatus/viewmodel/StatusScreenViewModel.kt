/*
 * Exposes the status screen's state as a read-only StateFlow, starting from a StatusScreenState
 * built on an empty ArrayList.
 */
package com.obridex.androidservice.ui.appstatus.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import m8.StatusScreenStateProvider
import o8.StatusScreenState

class StatusScreenViewModel(
    private val statusScreenStateProvider: StatusScreenStateProvider
) : ViewModel() {
    private val _stateFlow = MutableStateFlow(StatusScreenState(ArrayList()))
    val uiState = _stateFlow.asStateFlow()
}
