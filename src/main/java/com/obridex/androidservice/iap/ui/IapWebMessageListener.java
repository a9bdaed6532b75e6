package com.obridex.androidservice.iap.ui;

import android.net.Uri;
import android.webkit.WebView;

import compat.JsonUtils;

import helpers.ResultFactory;

import signup.SignUpViewModel;

import java.util.Set;

/**
 * Passes string payloads posted from the WebView page to the sign-up message processor.
 */
public final class IapWebMessageListener implements d1.d.b_2 {

    public final SignUpViewModel jsMessageHandler;

    public IapWebMessageListener(SignUpViewModel jsMessageHandler) {
        this.jsMessageHandler = jsMessageHandler;
    }

    @Override
    public final void a(WebView view, d1.b_2 contentBundle, Uri sourceOrigin, e1.j_2 replyProxy) {
        String str = contentBundle.b;
        // Messages without a string payload are dropped silently.
        if (str != null) {
            da.a_2.a.c("Received incoming JavaScript message : %s", str);
            SignUpViewModel signUpViewModel = jsMessageHandler;
            signUpViewModel.incomingMessageProcessor.process(str);
        }
    }

    public static final class WebMessageListenerRemover {

        /**
         * Does nothing unless a listener is marked registered and the WebView supports
         * WEB_MESSAGE_LISTENER. It throws UnsupportedOperationException if the framework and
         * WebView APK cannot remove listeners.
         */
        public static void removeWebMessageListener(final WebView webView) {
            if (listenerRegistered && JsonUtils.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                int i = d1.d.a;
                if (!e1.p_2.e.d()) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                e1.q_2.b_2.a.createWebView(webView).removeWebMessageListener("googleIap");
                // The flag is cleared only after removal succeeded, so a throw leaves it set.
                listenerRegistered = false;
            }
        }
    }

    /**
     * Entries use WebView origin-rule syntax, where "*." matches subdomains of the host that
     * follows.
     */
    public static final Set<String> allowedOrigins = ResultFactory.setOf(new String[]{"https://accountability.example", "https://*.accountability.example", "https://*.filter-cdn.example"});

    /**
     * Static, so the flag is shared by every WebView in the process.
     */
    public static boolean listenerRegistered;
}
