package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obridex.androidservice.CEReportIssueActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.base.contact.ui.ContactUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    private ContactUsActivity screen;

    @Before
    public void openContactUs() {
        AndroidKeyStoreStandIn.install();
        screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
    }

    private Intent click(int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsWhatItNames() {
        // The web chat opens in the browser from the application context.
        screen.findViewById(R.id.web_chat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://www.service.example/support/chat/", chat.getDataString());

        Intent email = click(R.id.email_us);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@exampleco.example", email.getDataString());

        assertEquals(Intent.ACTION_DIAL, click(R.id.call_support).getAction());

        assertEquals(CEReportIssueActivity.class.getName(), click(R.id.report_issue).getComponent().getClassName());

        screen.findViewById(R.id.go_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
