/*
 * Bridges JavaScript in a web page to the sign-up flow: string messages posted through the
 * androidx WebMessageListener go to the incoming message processor of SignUpViewModel. A static
 * registration flag is shared with the nested remover, which unregisters the "googleIap" object
 * only while that flag is set.
 */
package com.obridex.androidservice.iap.ui;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import kotlin.collections.SetsKt;

import signup.SignUpViewModel;

import timber.log.Timber;

import java.util.Set;

public final class IapWebMessageListener implements WebViewCompat.WebMessageListener {

    public final SignUpViewModel jsMessageHandler;

    public IapWebMessageListener(SignUpViewModel jsMessageHandler) {
        this.jsMessageHandler = jsMessageHandler;
    }

    @Override
    public final void onPostMessage(WebView view, WebMessageCompat contentBundle, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        String str = contentBundle.getType() == WebMessageCompat.TYPE_STRING ? contentBundle.getData() : null;
        if (str != null) {
            Timber.d("Received incoming JavaScript message : %s", str);
            SignUpViewModel signUpViewModel = jsMessageHandler;
            signUpViewModel.incomingMessageProcessor.handleMessage(str);
        }
    }

    public static final class WebMessageListenerRemover {

        public static void removeWebMessageListener(final WebView webView) {
            // Needs WEB_MESSAGE_LISTENER support as well as the flag; removal clears the flag, so
            // a second call does nothing.
            if (listenerRegistered && WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                WebViewCompat.removeWebMessageListener(webView, "googleIap");
                listenerRegistered = false;
            }
        }
    }

    /**
     * Three https origin patterns, two of which match any subdomain through a wildcard.
     */
    public static final Set<String> allowedOrigins = SetsKt.setOf(new String[]{"https://accountability.example", "https://*.accountability.example", "https://*.filter-cdn.example"});

    public static boolean listenerRegistered;
}
