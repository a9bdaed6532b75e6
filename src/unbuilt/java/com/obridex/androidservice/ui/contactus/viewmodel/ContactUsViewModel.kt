/*
 * Holds three dependencies as public properties and adds no behaviour beyond ViewModel.
 */
package com.obridex.androidservice.ui.contactus.viewmodel

import androidx.lifecycle.ViewModel
import b9.NavigationProvider
import p6.AnalyticsProxy
import u6.CommunicationsHelper

class ContactUsViewModel(val analyticsProxy: AnalyticsProxy, val communicationsHelper: CommunicationsHelper, val navigationProvider: NavigationProvider) : ViewModel()
