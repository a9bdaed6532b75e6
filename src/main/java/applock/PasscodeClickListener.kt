package applock

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * The passcode screens' clicks. Id 0, the cancel button: the screen closes and the home screen
 * comes to the front, so a locked app behind the screen is not shown. Id 1, a tap on the passcode
 * field: the keyboard is shown for it.
 */
class PasscodeClickListener(private val activity: AbstractAppLockActivity, private val id: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {
            0 -> {
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(home)
                activity.finish()
            }
            else -> {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(activity.passcodeEntry, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
