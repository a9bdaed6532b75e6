package com.obridex.androidservice.ui.iap

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.asLiveData
import com.obridex.androidservice.R
import com.obridex.androidservice.databinding.ActivitySignUpBinding
import e6.MainCoroutineDispatcherProvider
import ek.d_2
import javax.inject.Inject
import k7.SignUpProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import p6.AnalyticsProxy
import q9.StyledAlertDialogBuilder
import r9.CeWebChromeClient
import r9.CeWebViewClient
import s6.SharedPreferenceRepository
import s6.UserPreferenceRepositoryProvider
import u6.CommunicationsHelper
import y5.BaseActivity

class SignUpActivity : BaseActivity(5) {
    @Inject
    lateinit var sharedPreferenceRepository: SharedPreferenceRepository

    @Inject
    lateinit var analyticsProxy: AnalyticsProxy

    @Inject
    lateinit var communicationsHelper: CommunicationsHelper

    @Inject
    lateinit var userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider

    @Inject
    lateinit var styledAlertDialogBuilder: StyledAlertDialogBuilder

    @Inject
    lateinit var signUpProcessor: SignUpProcessor

    @Inject
    lateinit var mainCoroutineDispatcherProvider: MainCoroutineDispatcherProvider

    var shouldFinishOnPause = false
    private val memberSignUpViewModel: MemberSignUpViewModel by viewModels()

    private lateinit var activitySignUpBinding: ActivitySignUpBinding
    private lateinit var webView: WebView

    fun createAlertDialogBuilder(title: String?, message: String?): AlertDialog.Builder {
        val alertDialogBuilder: AlertDialog.Builder = styledAlertDialogBuilder.create(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setCancelable(false)
        return alertDialogBuilder
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        d_2.a.b("SignUpActivity.onCreate()")

        memberSignUpViewModel.memberSignUpProcessStatusRepository.processStatus.asLiveData().observe(this) { status ->
            d_2.a.b("SignUpActivity.onCreate Observing IAP observeProcessStatus() - %s", status)
        }

        activitySignUpBinding = ActivitySignUpBinding.inflate(
            layoutInflater
        )
        setContentView(activitySignUpBinding.root)
        webView = activitySignUpBinding.webView

        // Remove any cookies that might have been present from a previously visited page.
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { }

        startSignUpFlow()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            val pageUrl = webView.url
            if (!"file:///android_asset/html/no_network_error.html".equals(pageUrl)) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        if (shouldFinishOnPause)
            finish()
    }

    private fun isFreeAccountUpgrade(): Boolean =
        if (sharedPreferenceRepository.getCurrentUser().isBlank()) false
        else (userPreferenceRepositoryProvider.forUser(sharedPreferenceRepository.getCurrentUser())).getString("memberUpgradePath") == "free_account_upgrade"

    private fun startSignUpFlow() {
        (activitySignUpBinding.statusText as TextView).visibility = View.INVISIBLE
        mainCoroutineDispatcherProvider.launch {
            loadSignUpPage(webView)
        }
    }

    private suspend fun loadSignUpPage(webView: WebView) {
        webView.settings.javaScriptEnabled = true

        val signUpUrl = if (sharedPreferenceRepository.isStagingEnvironment()) {
            if (isFreeAccountUpgrade()) "https://staging.signup.example/signup-v2/explain-upgrade-free-account?use_google_iap_billing=true"
            else "https://staging.signup.example/signup-v2/?use_google_iap_billing=true"
        } else if (isFreeAccountUpgrade()) {
            "https://signup.example/signup-v2/explain-upgrade-free-account?use_google_iap_billing=true"
        } else {
            "https://signup.example/signup-v2/?use_google_iap_billing=true"
        }

        webView.loadUrl(signUpUrl, getAuthorizationResult())
        webView.isClickable = false
        webView.webViewClient = CeWebViewClient(this, communicationsHelper, activitySignUpBinding.loadingSpinner)
        webView.webChromeClient = CeWebChromeClient()
    }

    /**
     * Populates the Authorization header in requests to complete Free Account Upgrades
     * or returns emptyMap()
     */
    private suspend fun getAuthorizationResult(): Map<String, String?> {
        if (!isFreeAccountUpgrade()) {
            return emptyMap()
        }
        val model = memberSignUpViewModel
        val authorization =
            if (model.getMemberPreferences()?.getString("memberUpgradePath") == "free_account_upgrade")
                withContext(Dispatchers.IO) { model.authenticationService.getAuthorizationHeader() }
            else null
        return mapOf("authorization" to authorization)
    }
}
