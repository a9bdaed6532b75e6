package autofill

import android.view.View

/** Keeps the autofill service away from a view, such as the App Lock passcode field. */
object AutofillHelper {
    /** The view and everything under it are left out of autofill (API 26+). */
    fun disableAutofill(view: View) {
        view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }
}
