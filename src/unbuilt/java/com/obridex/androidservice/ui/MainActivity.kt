/*
 * Hosts the app's main Compose screen: on creation it logs a verbose message and renders
 * MainContent, passing the activity itself as its context.
 */
package com.obridex.androidservice.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import logging.Logger
import mainscreen.MainContent
import navigation.NavigationProvider
import preferences.SharedPreferenceRepository

@AndroidEntryPoint
internal class MainActivity : ComponentActivity() {

  /**
   * Hilt fills these lateinit fields during onCreate, so reading them before super.onCreate throws
   * UninitializedPropertyAccessException.
   */
  @Inject lateinit var appInfoProvider: NavigationProvider
  @Inject lateinit var sharedPreferenceRepository: SharedPreferenceRepository

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.v("MainActivity onCreate()")
    setContent { MainContent(context = this) }
  }
}
