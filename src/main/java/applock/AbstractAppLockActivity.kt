/*
 * Runs a four-digit passcode screen. It binds an entry field, four dot views, a main layout and a
 * cover view, and keeps a failure count and a lockout timestamp in user preferences. onCreate must
 * inject before anything reads userPreferenceRepository, and initViews must run before the dot,
 * cover or keyboard code touches the views it assigns. Five failures stamp the time, and for the
 * next 120 seconds the cover replaces the main layout and regaining focus hides the keyboard
 * instead of showing it. Concrete subclasses must implement afterTextChanged, the one TextWatcher
 * callback left open here.
 */
package applock

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import autofill.AutofillHelper
import clock.currentTimestamp
import com.obridex.androidservice.CEApplication
import com.obridex.androidservice.R
import common.hideKeyboard
import app.coroutine.AppCoroutineScopeProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.preferences.PreferenceRepository
import app.preferences.UserPreferences
import app.preferences.UserPreferenceRepositoryProvider
import app.di2.AndroidSdkVersionProvider
import app.timestamp.Timestamp

abstract class AbstractAppLockActivity : Activity(), TextWatcher {

    /**
     * Assigned only in initViews; it also serves as the TextWatcher target and the source of the
     * digit count for the dots.
     */
    lateinit var passcodeEntry: EditText

    private lateinit var mainLayout: View
    private lateinit var tooManyFailedAttemptsCover: View

    @Inject lateinit var userPreferenceRepositoryProvider: UserPreferenceRepositoryProvider
    @Inject lateinit var preferenceRepository: PreferenceRepository
    @Inject lateinit var appCoroutineScopeProvider: AppCoroutineScopeProvider
    @Inject lateinit var androidSdkVersionProvider: AndroidSdkVersionProvider

    lateinit var userPreferenceRepository: UserPreferences

    /**
     * Index i stands for the (i+1)th typed digit; updateEntryDots reads indices 0 through NUM_DOTS
     * - 1, so the list must hold at least four views.
     */
    lateinit var entryDots: List<View>

    /**
     * Waits briefly, then focuses the passcode entry and asks the input method to show the
     * keyboard for it.
     */
    private suspend fun showKeyboardDelayed() {
        // This is called on the main dispatcher from onWindowFocusChanged, so the delay suspends
        // rather than blocking the UI thread.
        delay(400L)
        passcodeEntry.requestFocus()
        val focusView = this.passcodeEntry
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            Logger.log(
                "Trying to show keyboard for editText: isActive=%s, isInputMethodTarget=%s",
                imm.isActive(passcodeEntry),
                passcodeEntry.isInputMethodTarget
            )

            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Indicates whether the Android Lockdown has been triggered or not.
     * @return True if the Android Lockdown is in effect, false otherwise.
     */
    fun isAppLockedOut() : Boolean {
        // A stamp that is not positive means no lockout has been recorded, so the method returns
        // false at once.
        val stamp = userPreferenceRepository.getTimestamp(0L, "tooManyAppLockFailedAttempts")
        if (stamp.isPositive) {
            val coolDownDuration = 120000L
            val unlockTime = stamp.plusMillis(coolDownDuration)
            val currentTime = currentTimestamp(preferenceRepository)
            // The comparison is strict: with a stamp at 1,000,000 ms the unlock time is 1,120,000,
            // so 1,119,999 is still locked out and 1,120,000 is not.
            if (unlockTime > currentTime) {
                return true
            }
        }
        return false
    }

    /**
     * Call this to record a failed AppLock passcode entry attempt.
     */
    fun recordFailedPasscodeAttempt() {
        val pr = userPreferenceRepository
        pr.setInt("failedAppLockPasscodeCount", pr.getInt(
            "failedAppLockPasscodeCount") + 1)
        val count = userPreferenceRepository.getInt("failedAppLockPasscodeCount")
        Logger.appLogger.info("App Lock invalid code entry attempt #: %d", count)
        val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
        findViewById<View>(R.id.passcode_dots).startAnimation(shake)
        val h = Handler(Looper.getMainLooper())
        // When the posted call runs, the dots are redrawn from the entry's text length at that
        // moment.
        h.postDelayed(this::updateEntryDots, 750L)

        // Check to see if we have too many failures
        if (userPreferenceRepository.getInt("failedAppLockPasscodeCount") >= 5) {
            pr.setTimestamp("tooManyAppLockFailedAttempts", currentTimestamp(preferenceRepository))
            updateTooManyAttemptsCover()
        }
    }

    /**
     * Checks our lockout status and correspondingly shows/hides the too many failed attempts cover view.
     */
    fun updateTooManyAttemptsCover() {
        // With no recorded stamp, both views keep whatever visibility they already have.
        if (userPreferenceRepository.getTimestamp(0L, "tooManyAppLockFailedAttempts").isPositive) {
            if (isAppLockedOut()) {
                tooManyFailedAttemptsCover.visibility = View.VISIBLE
                mainLayout.visibility = View.GONE
            } else {
                // The recorded lockout has run out: the stamp and the count are cleared and the
                // cover lifts, whether it is showing (the 120 s ran out on this screen) or not (a
                // new screen after the lockout).
                userPreferenceRepository.setTimestamp("tooManyAppLockFailedAttempts", Timestamp.ZERO)
                userPreferenceRepository.setInt("failedAppLockPasscodeCount", 0)
                tooManyFailedAttemptsCover.visibility = View.GONE
                mainLayout.visibility = View.VISIBLE
            }
        }
    }

    fun updateEntryDots() {
        val numDigits = passcodeEntry.text.length
        // The text length must not exceed NUM_DOTS, or entryDots[i] goes out of range; with two
        // digits, dots 0 and 1 are filled and dots 2 and 3 stay open.
        for (i in 0 until numDigits) {
            entryDots[i].background = ContextCompat.getDrawable(baseContext, R.drawable.cyan_oval)
        }
        for (i in numDigits until NUM_DOTS) {
            entryDots[i].background = ContextCompat.getDrawable(baseContext, R.drawable.open_dark_cyan_oval)
        }
    }

    fun initViews() {
        entryDots = listOf(
            findViewById(R.id.passcode_dot_1),
            findViewById(R.id.passcode_dot_2),
            findViewById(R.id.passcode_dot_3),
            findViewById(R.id.passcode_dot_4)
        )

        findViewById<View>(R.id.cancel_button).setOnClickListener(PasscodeClickListener(this, 0))
        passcodeEntry = findViewById<EditText>(R.id.passcode_entry).apply {
            addTextChangedListener(this@AbstractAppLockActivity)
            setOnClickListener(PasscodeClickListener(this@AbstractAppLockActivity, 1))
            // The autofill opt-out applies only from Android O upward; older versions skip it.
            if (androidSdkVersionProvider.isAtLeastO()) {
                AutofillHelper.disableAutofill(this)
            }
        }

        mainLayout = findViewById(R.id.main_layout)
        tooManyFailedAttemptsCover = findViewById(R.id.too_many_failed_attempts_cover)
        findViewById<TextView>(R.id.forgot_password_link).apply {
            // LinkMovementMethod makes the links in the text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as CEApplication).appComponent.inject(this)
        // This needs the injected provider, so it must come after inject and before any lockout or
        // count check.
        userPreferenceRepository = userPreferenceRepositoryProvider.userPreferenceRepository
    }

    private var lastFocusChangeTime: Long = 0
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Focus events within 500 ms of the last handled one are logged and dropped, including the
        // super call. For example, with one handled at 1000, an event at 1400 is ignored and one
        // at 1501 is handled.
        if (System.currentTimeMillis() > lastFocusChangeTime + 500) {
            Logger.appLogger.debug("AppLock: onWindowFocusChanged('%s') - starting", hasFocus)
            lastFocusChangeTime = System.currentTimeMillis()
            super.onWindowFocusChanged(hasFocus)
            if (hasFocus) {
                if (!isAppLockedOut()) {
                    Logger.appLogger.debug("AppLock: Calling showKeyboardDelayed() (before coroutine)")
                    // The coroutine starts in the app-wide scope and then switches to Main,
                    // because showKeyboardDelayed touches views and the input method.
                    appCoroutineScopeProvider.scope.launch {
                        withContext(Dispatchers.Main) {
                            showKeyboardDelayed()
                        }
                    }
                } else {
                    Logger.appLogger.debug("AppLock: Calling CECommon.hideKeyboard()")
                    hideKeyboard(this, passcodeEntry, 0)
                }
            }
        } else {
            Logger.appLogger.debug("AppLock: onWindowFocusChanged('%s') - delaying", hasFocus)
        }
    }

    /**
     * Only the TextWatcher contract needs these two; neither callback does any work.
     */
    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    companion object {
        private const val NUM_DOTS = 4
    }
}
