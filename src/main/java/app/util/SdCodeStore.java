package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obridex.androidservice.base.contact.ui.ContactUsActivity;

/**
 * Hands the user over to other apps (the browser, the dialer, the e-mail app) and to Contact us. Callers often pass
 * the application context, so each intent starts a new task.
 */
public final class SdCodeStore {
    private SdCodeStore() {
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the dialer with no number filled in. */
    public static void openDialer(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a new e-mail to the address. */
    public static void sendEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the Contact us screen. */
    public static void openContactUs(Context context) {
        context.startActivity(new Intent(context, ContactUsActivity.class));
    }

    /**
     * Hides the soft keyboard shown for the view; flags are hideSoftInputFromWindow's. The main
     * screen passes the focused view, which is null while nothing has focus: then no keyboard shows.
     */
    public static void hideKeyboard(Activity activity, View view, int flags) {
        if (view != null) {
            common.KeyboardKt.hideKeyboard(activity, view, flags);
        }
    }
}
