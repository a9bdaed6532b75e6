/*
 * Drives the sign-up WebView. It hides the page behind a progress bar while loading, swaps in a
 * bundled offline page when a load fails, and decides which links may open inside the WebView.
 * shouldOverrideUrlLoading hands phone and mail links to SdCodeStore and sends one exact host back
 * to MainActivity. It blocks any http or https host that is neither an own domain or its subdomain
 * nor an exact third-party host. The constructor only logs the installed WebView package, and a
 * failure there is logged, not thrown.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.obridex.androidservice.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.util.SdCodeStore;

import timber.log.Timber;

public final class SignUpWebViewClient
extends WebViewClientCompat {
    /**
     * Each entry matches itself and any subdomain of itself.
     */
    public static final List<String> ownDomains = CollectionsKt.listOf(new String[]{"vendor.example", "vendorapi.example"});
    /**
     * Each entry is compared against the whole host string only.
     */
    public static final List<String> thirdPartyHosts = CollectionsKt.listOf(new String[]{"cornerstone.cc", "stripe.com", "stripe.network", "hotjar.com", "google-analytics.com", "comm100.com"});
    public final Context context;
    /**
     * Must not be null, because both page callbacks call setVisibility on it without a check.
     */
    public final View progressBar;

    public SignUpWebViewClient(Context context, ProgressBar progressBar) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.progressBar = progressBar;
        try {
            // Null when the WebView package can't be determined; then nothing is logged.
            PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(context);
            if (packageInfo != null) {
                Timber.i("CEWebViewClient: WebView %s, version: %s", packageInfo.packageName, packageInfo.versionName);
            }
        }
        catch (Exception exception) {
            Timber.e(exception, "Couldn't determine WebView version");
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The WebView was hidden in onPageStarted and is shown again only here, so the user sees
        // the bar instead of a half-drawn page.
        this.progressBar.setVisibility(View.GONE);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        this.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceErrorCompat webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // Each field is read only when the installed WebView supports it. Otherwise -1 and unknown
        // are logged in its place.
        int errorCode = WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE") ? webResourceError.getErrorCode() : -1;
        String description = WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION") ? webResourceError.getDescription().toString() : "unknown";
        Timber.e("Error loading Sign Up WebView: code='%s', desc='%s'", errorCode, description);
        // The bundled error page is loaded for every error code.
        webView.loadUrl("file:///android_asset/html/no_network_error.html");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri uri = request.getUrl();
        // A request with no URL is consumed and nothing is loaded.
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        if (scheme == null) return super.shouldOverrideUrlLoading(webView, request);
        // Schemes not listed get default handling.
        switch (scheme) {
            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
            case "tel": {
                SdCodeStore.openDialer(this.context);
                return true;
            }
            // Only http and https fall through to the host checks below.
            case "http": {
                break;
            }
            case "https": {
                break;
            }
            case "mailto": {
                SdCodeStore.sendEmail(this.context, "support@vendor.example");
                return true;
            }
        }
        String host = uri.getHost();
        // An http or https URL with no host is blocked.
        if (host == null) return true;
        // The match is exact, so a subdomain of this host goes on to the domain checks instead.
        // The flags start MainActivity in a new, cleared task that keeps no history entry for it.
        if (Intrinsics.areEqual(host, "my.vendor.example")) {
            Context activityContext = this.context;
            Intrinsics.checkNotNullParameter(activityContext, "context");
            Intent intent = new Intent(activityContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activityContext.startActivity(intent);
            return true;
        }
        // Only whether this list is empty is used. An own domain matches itself and its subdomains
        // (a host that merely ends with the same letters does not). The third-party list is matched
        // exactly, so a subdomain such as js.stripe.com is not covered by it.
        ArrayList list = new ArrayList();
        Iterator<String> iterator = ownDomains.iterator();
        while (iterator.hasNext()) {
            String domain = iterator.next();
            // Both checks are case-sensitive because the ignore-case argument is false. The dot
            // prefix is what makes sub.d match the domain d.
            if (host.equals(domain) || StringsKt.endsWith(host, "." + domain, false)) {
                list.add(domain);
            }
        }
        // Hosts outside the own domains and the allowed third parties are not loaded
        if (list.isEmpty() && !thirdPartyHosts.contains(host)) {
            return true;
        }
        // Returning false lets the WebView load the URL itself, while every true above means it is
        // not loaded here.
        return false;
    }
}
