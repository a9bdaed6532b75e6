/*
 * Writes each JavaScript console message from a WebView to the debug log, with its text, line
 * number and source. The return value is left to the default WebChromeClient handling.
 */
package app.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class ConsoleLogClient
extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Intrinsics.checkNotNullParameter(consoleMessage, "consoleMessage");
        Timber.d("JavaScript Console Message: %s, line: %s, source: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }
}
