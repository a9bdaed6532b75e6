package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the user over to the phone, to e-mail and to the Contact us screen.
 */
public final class SdCodeStore {

    private SdCodeStore() {
    }

    /** Opens the dialer with no number filled in. */
    public static void openDialer(Context context) {
        context.startActivity(new Intent(Intent.ACTION_DIAL));
    }

    /** Opens an e-mail draft to the given address. */
    public static void sendEmail(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * Opens the Contact us screen (by class name: ContactUsActivity is not in the build yet).
     */
    public static void openContactUs(Context context) {
        context.startActivity(new Intent().setClassName(context, "com.obridex.androidservice.base.contact.ui.ContactUsActivity"));
    }
}
