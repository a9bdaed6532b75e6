/*
 * Runs the sign-up WebView. It sets the visibility of a progress bar and the WebView around page
 * loads, loads a bundled error page when a load fails, and decides which links the WebView may
 * open itself. The constructor tries several lookups for the installed WebView package only to log
 * its name and version, and a failure in any of them does not stop construction.
 * shouldOverrideUrlLoading gives tel and mailto links to SdCodeStore and sends one exact host to
 * MainActivity. It blocks an http or https host that matches no own domain and is not in the
 * third-party list.
 */
package app.webview;

import a8.o_2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.webkit.WebViewClientCompat;

import com.obridex.androidservice.MainActivity;

import webview.d;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t8.j_2;

import util.SdCodeStore;

public final class SignUpWebViewClient
extends WebViewClientCompat {
    /**
     * Each entry is tested against the host with z8.j_2.R0 and a false third argument.
     */
    public static final List<String> ownDomains = p5.b_2.T(new String[]{"vendor.example", "vendorapi.example"});
    /**
     * Compared with the whole host through contains, so only exact hosts match.
     */
    public static final List<String> thirdPartyHosts = p5.b_2.T(new String[]{"cornerstone.cc", "stripe.com", "stripe.network", "hotjar.com", "google-analytics.com", "comm100.com"});
    public final Context context;
    /**
     * Must not be null, since both page callbacks call setVisibility on it without a check.
     */
    public final View progressBar;

    public SignUpWebViewClient(Context context, ProgressBar progressBar) {
        j_2.e("context", (Object)context);
        super();
        this.context = context;
        this.progressBar = progressBar;
        try {
            int ignored = d.a;
            int sdkInt = Build.VERSION.SDK_INT;
            PackageInfo packageInfo = null;
            PackageInfo loadedPackageInfo;
            // From SDK 26 the package comes from e1.d.a(). Below that it comes from d.a(), where
            // any of the four listed reflection exceptions yields null.
            if (sdkInt >= 26) {
                loadedPackageInfo = e1.d.a();
            } else {
                try {
                    loadedPackageInfo = d.a();
                }
                catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
                    loadedPackageInfo = null;
                }
            }
            // When that gave nothing, the package name is read by reflection from the static
            // getCurrentWebViewPackageName and then resolved through PackageManager. Each failure
            // here leaves packageInfo null.
            if (loadedPackageInfo != null) {
                packageInfo = loadedPackageInfo;
            } else {
                String packageName = null;
                try {
                    packageName = (String)Class.forName("android.webkit.WebViewUpdateService").getMethod("getCurrentWebViewPackageName").invoke(null);
                }
                catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
                    // the WebView package stays unknown
                }
                if (packageName != null) {
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        packageInfo = packageManager.getPackageInfo(packageName, 0);
                    }
                    catch (PackageManager.NameNotFoundException exception) {
                        // the WebView package stays unknown
                    }
                }
            }
            // Logs only when some lookup found a package. Any other exception from these steps is
            // caught below and logged.
            if (packageInfo != null) {
                da.a_2.a.j("CEWebViewClient: WebView %s, version: %s", packageInfo.packageName, packageInfo.versionName);
            }
        }
        catch (Exception exception) {
            da.a_2.a.f(exception, "Couldn't determine WebView version");
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String string) {
        this.progressBar.setVisibility(8);
        if (webView != null) {
            webView.setVisibility(0);
        }
        super.onPageFinished(webView, string);
    }

    @Override
    public final void onPageStarted(WebView webView, String string, Bitmap bitmap) {
        // The WebView's visibility is set only when it is non-null, while progressBar is always
        // set.
        if (webView != null) {
            webView.setVisibility(4);
        }
        this.progressBar.setVisibility(0);
        super.onPageStarted(webView, string, bitmap);
    }

    @Override
    public final void a(WebView webView, WebResourceRequest webResourceRequest, o_2 webResourceError) {
        j_2.e("view", webView);
        j_2.e("request", webResourceRequest);
        // Each field is read only when d5.a_2.B returns true for its name. Otherwise -1 and
        // unknown are logged in its place.
        int errorCode = d5.a_2.B("WEB_RESOURCE_ERROR_GET_CODE") ? webResourceError.k() : -1;
        String description = d5.a_2.B("WEB_RESOURCE_ERROR_GET_DESCRIPTION") ? webResourceError.i().toString() : "unknown";
        da.a_2.a.e("Error loading Sign Up WebView: code='%s', desc='%s'", errorCode, description);
        // The bundled error page is loaded for every error code.
        webView.loadUrl("file:///android_asset/html/no_network_error.html");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        j_2.e("view", webView);
        j_2.e("request", request);
        Uri uri = request.getUrl();
        // A request with no URL is consumed and nothing is loaded.
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        if (scheme == null) return super.shouldOverrideUrlLoading(webView, request);
        // Each case confirms the scheme with equals because different strings can share a hash
        // code. A collision or any unlisted scheme gets default handling.
        switch (scheme.hashCode()) {
            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
            case 114715: {
                if (!scheme.equals("tel")) return super.shouldOverrideUrlLoading(webView, request);
                SdCodeStore.openDialer(this.context);
                return true;
            }
            case 3213448: {
                if (!scheme.equals("http")) return super.shouldOverrideUrlLoading(webView, request);
                // http and https go on to the host checks below.
                break;
            }
            case 99617003: {
                if (!scheme.equals("https")) return super.shouldOverrideUrlLoading(webView, request);
                break;
            }
            case -1081572750: {
                if (!scheme.equals("mailto")) return super.shouldOverrideUrlLoading(webView, request);
                SdCodeStore.sendEmail(this.context, "support@vendor.example");
                return true;
            }
        }
        String host = uri.getHost();
        // An http or https URL without a host is blocked.
        if (host == null) return true;
        // The match is exact only. This host opens MainActivity with the five flags below instead
        // of loading in the WebView.
        if (j_2.a(host, "my.vendor.example")) {
            Context activityContext = this.context;
            j_2.e("context", activityContext);
            Intent intent = new Intent(activityContext, MainActivity.class);
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            intent.addFlags(536870912);
            intent.addFlags(32768);
            intent.addFlags(1073741824);
            activityContext.startActivity(intent);
            return true;
        }
        ArrayList list = new ArrayList();
        Iterator<String> iterator = ownDomains.iterator();
        while (iterator.hasNext()) {
            String domain = iterator.next();
            if (z8.j_2.R0(host, domain, false)) {
                list.add(domain);
            }
        }
        // Hosts outside the own domains and the allowed third parties are not loaded
        if (list.isEmpty() && !thirdPartyHosts.contains(host)) {
            return true;
        }
        // Returning false lets the WebView load the URL itself, while every true above keeps it
        // from loading here.
        return false;
    }
}
