package app.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import t8.j_2;

public final class ConsoleLogClient
extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        j_2.e("consoleMessage", (Object)consoleMessage);
        da.a_2.a.c("JavaScript Console Message: %s, line: %s, source: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        // Logs every message, then leaves the return value to the platform default.
        return super.onConsoleMessage(consoleMessage);
    }
}
