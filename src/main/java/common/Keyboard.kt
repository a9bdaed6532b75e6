package common

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Asks the input method to hide the soft keyboard shown for [view]'s window; [flags] are the
 * InputMethodManager.hideSoftInputFromWindow flags.
 */
fun hideKeyboard(activity: Activity, view: View, flags: Int) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, flags)
}
