/*
 * Shows the sign-up web page in a WebView and ties it to a SignUpViewModel. onCreate injects
 * dependencies, starts collecting the view model's sign-up status into a SignUpStatusObserver,
 * clears cookies and loads the page. The page URL and an optional Basic authorization header
 * depend on whether test APIs are on and whether the stored user is on the free account upgrade
 * path. Web messages from the page go to an IapWebMessageListener built on the view model. One
 * mainScope runs both the status collection and each page load, and onDestroy cancels it after
 * removing the message listener.
 */
package com.obridex.androidservice.iap.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import api.BackendUrl
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import com.obridex.androidservice.databinding.ActivitySignUpBinding
import app.coroutine.MainCoroutineDispatcherProvider
import timber.log.Timber
import javax.inject.Inject
import signup.SignUpStatusObserver
import signup.SignUpViewModel
import signup.SignUpViewModelFactory
import signup.UpgradePathProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.AnalyticsLogger
import dialog.StyledAlertDialogBuilder
import app.webview.ConsoleLogClient
import app.webview.SignUpWebViewClient
import app.preferences.PreferenceRepository
import app.preferences.UserPreferenceRepositoryProvider
import okhttp3.Credentials

class SignUpActivity : ComponentActivity() {
    @Inject
    lateinit var preferenceRepository: PreferenceRepository

    @Inject
    lateinit var analyticsProxy: AnalyticsLogger

    @Inject
    lateinit var userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider

    @Inject
    lateinit var styledAlertDialogBuilder: StyledAlertDialogBuilder

    @Inject
    lateinit var viewModelFactory: SignUpViewModelFactory

    @Inject
    lateinit var mainCoroutineDispatcherProvider: MainCoroutineDispatcherProvider

    /**
     * When true, onPause calls finish, so leaving the screen ends the activity instead of only
     * pausing it.
     */
    var shouldFinishOnPause = false
    /**
     * Lazy because viewModelFactory is only injected in onCreate; the first access, from the
     * status collection, creates or reuses the SignUpViewModel that ViewModelProvider keeps for
     * this activity.
     */
    @JvmField
    val viewModel: Lazy<SignUpViewModel> = lazy { ViewModelProvider(this, viewModelFactory)[SignUpViewModel::class.java] }

    // Lives until onDestroy: the page load and the collection of the sign-up status.
    private val mainScope by lazy { CoroutineScope(SupervisorJob() + mainCoroutineDispatcherProvider.dispatcher) }

    lateinit var activitySignUpBinding: ActivitySignUpBinding
    lateinit var webView: WebView

    /**
     * Returns the builder without showing it; setCancelable(false) stops back presses and outside
     * taps from dismissing the dialog, so it closes only through the buttons set on it.
     */
    fun buildAlertDialog(title: String?, message: String?): AlertDialog.Builder {
        val alertDialogBuilder: AlertDialog.Builder = styledAlertDialogBuilder.createBuilder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setCancelable(false)
        return alertDialogBuilder
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as CEApplication).appComponent.inject(this)
        Timber.d("SignUpActivity.onCreate()")

        // The collection suspends until mainScope is cancelled in onDestroy, and each status gets
        // a fresh SignUpStatusObserver bound to this activity.
        mainScope.launch {
            viewModel.value.statusRepository.signUpStatus.collect { status ->
                Timber.d("SignUpActivity.onCreate Observing IAP observeProcessStatus() - %s", status)
                SignUpStatusObserver(this@SignUpActivity).invoke(status)
            }
        }

        activitySignUpBinding = ActivitySignUpBinding.inflate(
            layoutInflater
        )
        setContentView(activitySignUpBinding.root)
        webView = activitySignUpBinding.webView

        // Remove any cookies that might have been present from a previously visited page.
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { }

        loadSignUpPage()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the WebView's history. On the bundled no-network error page, or with
        // no history, the default back handling runs instead.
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

    /**
     * Undoes the addWebMessageListener call from page loading, then cancels mainScope so the
     * status collection and any unfinished page load stop.
     */
    override fun onDestroy() {
        IapWebMessageListener.WebMessageListenerRemover.removeWebMessageListener(webView)
        mainScope.cancel()
        super.onDestroy()
    }

    /** Opened to upgrade the signed-in account (MainActivityTask sends "isForUpgrade"). */
    fun isForUpgrade(): Boolean = intent.getBooleanExtra("isForUpgrade", false)

    /**
     * False with no stored user; otherwise true only when that user's upgrade path property equals
     * free_account_upgrade, reread from preferences on every call.
     */
    private fun isFreeAccountUpgrade(): Boolean =
        if (preferenceRepository.getUser().isBlank()) false
        else UpgradePathProperty.INSTANCE.get(userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(preferenceRepository.getUser())) == "free_account_upgrade"

    /**
     * Loads the sign-up page, also again from the purchase dialogs: the progress the status
     * observer put in the page's place goes, and the page's message listener is added again.
     */
    fun loadSignUpPage() {
        (activitySignUpBinding.statusText as TextView).visibility = View.INVISIBLE
        // GONE rather than INVISIBLE, so the progress area stops taking space while the status
        // text keeps its slot.
        activitySignUpBinding.progressContainer.visibility = View.GONE
        // Launched in mainScope because building the headers suspends to read credentials on the
        // IO dispatcher.
        mainScope.launch {
            loadSignUpPage(webView)
        }
    }

    private suspend fun loadSignUpPage(webView: WebView) {
        webView.settings.javaScriptEnabled = true

        // Four choices: test APIs pick the staging host, and a free account upgrade picks the
        // explain-upgrade page. For example, test APIs plus a free upgrade give the staging
        // explain-upgrade URL.
        val signUpUrl = if (preferenceRepository.isUseTestApis()) {
            if (isFreeAccountUpgrade()) BackendUrl.get("https://staging.signup.example/signup-v2/explain-upgrade-free-account?use_google_iap_billing=true").toString()
            else BackendUrl.get("https://staging.signup.example/signup-v2/?use_google_iap_billing=true").toString()
        } else if (isFreeAccountUpgrade()) {
            BackendUrl.get("https://signup.example/signup-v2/explain-upgrade-free-account?use_google_iap_billing=true").toString()
        } else {
            BackendUrl.get("https://signup.example/signup-v2/?use_google_iap_billing=true").toString()
        }

        // The page posts user_credentials, request_payment and cancel_signup_flow to "googleIap".
        if (!IapWebMessageListener.listenerRegistered && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(webView, "googleIap", IapWebMessageListener.allowedOrigins, IapWebMessageListener(viewModel.value))
            IapWebMessageListener.listenerRegistered = true
        }
        webView.loadUrl(signUpUrl, getAuthorizationResult())
        webView.isClickable = false
        webView.webViewClient = SignUpWebViewClient(this, activitySignUpBinding.loadingSpinner)
        webView.webChromeClient = ConsoleLogClient()
    }

    /**
     * Populates the Authorization header in requests to complete Free Account Upgrades
     * or returns emptyMap()
     */
    private suspend fun getAuthorizationResult(): Map<String, String?> {
        // Any user not on the free account upgrade path gets no extra headers at all.
        if (!isFreeAccountUpgrade()) {
            return emptyMap()
        }
        val authorization =
            if (isFreeAccountUpgrade())
                // The stored credentials are decrypted on the IO dispatcher, off the main thread.
                withContext(Dispatchers.IO) { getAuthorizationHeader() }
            else null
        return mapOf("authorization" to authorization)
    }

    /**
     * Basic authorization with the signed-in user's key and secret as stored at sign-in, or null
     * when they are missing.
     */
    private fun getAuthorizationHeader(): String? {
        val memberPreferences = userPreferenceRepositoryProvider.getUserPreferenceRepositoryFor(preferenceRepository.getUser())
        val userKey = memberPreferences.getDecryptedString("encryptedUserKey") {}
        val userSecret = memberPreferences.getDecryptedString("encryptedUserSecret") {}
        // Credentials.basic encodes key:secret in ISO-8859-1 as a Basic header value; a blank key
        // or secret gives null instead.
        return if (userKey.isBlank() || userSecret.isBlank()) null else Credentials.basic(userKey, userSecret, Charsets.ISO_8859_1)
    }
}
