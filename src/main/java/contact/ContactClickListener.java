package contact;

import android.content.Intent;
import android.view.View;

import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.base.contact.ui.ContactUsActivity;

import app.util.SdCodeStore;

/**
 * The Contact Us buttons: 0 back, 1 web chat, 2 e-mail, 3 call, 4 report an issue.
 */
public final class ContactClickListener implements View.OnClickListener {
    /** Support's web chat page. */
    public static final String WEB_CHAT_URL = "https://www.service.example/support/chat/";
    /** The support address issue reports go to. */
    public static final String SUPPORT_EMAIL = "support@exampleco.example";

    public final ContactUsActivity activity;
    public final int index;

    public ContactClickListener(ContactUsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.analytics.logEvent("ce_ui_contact_us_web_chat");
                SdCodeStore.openUrl(activity.getApplicationContext(), WEB_CHAT_URL);
                return;
            case 2:
                activity.analytics.logEvent("ce_ui_contact_us_email");
                SdCodeStore.sendEmail(activity, SUPPORT_EMAIL);
                return;
            case 3:
                activity.analytics.logEvent("ce_ui_contact_us_call");
                SdCodeStore.openDialer(activity);
                return;
            default:
                activity.analytics.logEvent("ce_ui_contact_us_report_issue");
                activity.startActivity(new Intent(activity, CEReportIssueActivity.class));
                return;
        }
    }
}
