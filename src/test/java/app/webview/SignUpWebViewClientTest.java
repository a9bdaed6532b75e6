/*
 * Tests SignUpWebViewClient's URL handling: which hosts the sign-up page may load, how tel, mailto
 * and account links are handed to activities, and what loads after an error. A true result from
 * shouldOverrideUrlLoading means the WebView does not load the URL itself.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.webkit.WebResourceErrorCompat;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Where the sign-up page may go: the allow-list, phone and e-mail links, and the offline page. */
@RunWith(RobolectricTestRunner.class)
public class SignUpWebViewClientTest {
    private Activity activity;
    private WebView webView;
    private SignUpWebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        client = new SignUpWebViewClient(activity, new ProgressBar(activity));
    }

    private boolean blocks(String url) {
        return client.shouldOverrideUrlLoading(webView, request(url));
    }

    private static WebResourceRequest request(String url) {
        // A minimal request: a main-frame GET with a user gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void ownDomainsAndListedThirdPartiesLoadAndOthersAreBlocked() {
        // Allowed hosts match on whole domain labels. evilvendor.example is blocked even though
        // its name ends in vendor.example. The listed third-party host matches only exactly, so
        // its js. subdomain is blocked.
        assertFalse(blocks("https://vendor.example/plans"));
        assertFalse(blocks("https://pay.vendorapi.example/checkout"));
        assertFalse(blocks("https://stripe.com/pay"));
        assertTrue(blocks("https://evilvendor.example/phish"));
        assertTrue(blocks("https://js.stripe.com/v3"));
        assertTrue(blocks("https://elsewhere.example/"));
        // Blocked URLs start no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneMailAndAccountLinksLeaveThePage() {
        assertTrue(blocks("tel:+15550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // Any mailto link opens mail to the support address, not the address that was clicked.
        assertTrue(blocks("mailto:someone@elsewhere.example"));
        assertEquals(Uri.parse("mailto:support@vendor.example"), shadowOf(activity).getNextStartedActivity().getData());
        // The account page is not loaded here; it opens the app's main activity instead.
        assertTrue(blocks("https://my.vendor.example/#/account"));
        assertEquals("com.obridex.androidservice.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoadErrorShowsTheOfflinePage() {
        client.onReceivedError(webView, request("https://vendor.example/plans"), new WebResourceErrorCompat() {
            // -2 is the platform's host-lookup error code.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The offline asset page is loaded into the same WebView.
        assertEquals("file:///android_asset/html/no_network_error.html", shadowOf(webView).getLastLoadedUrl());
    }
}
