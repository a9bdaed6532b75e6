/*
 * Declares a settings screen ViewModel that only keeps five injected dependencies as private
 * properties, with no state or methods of its own.
 */
package com.obridex.androidservice.ui.settings.viewmodel

import androidx.lifecycle.ViewModel
import a6.AppInfoListProvider
import b9.NavigationProvider
import d7.UninstallUserInterfaceHelper
import p6.AnalyticsProxy
import s6.SharedPreferenceRepository

public class SettingsViewModel public constructor(
  private val analyticsProxy: AnalyticsProxy,
  private val navigationProvider: NavigationProvider,
  private val sharedPreferenceRepository: SharedPreferenceRepository,
  private val uninstallUserInterfaceHelper: UninstallUserInterfaceHelper,
  private val appInfoListProvider: AppInfoListProvider,
) : ViewModel()
