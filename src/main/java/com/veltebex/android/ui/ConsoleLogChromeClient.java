/*
 * Chrome client that appends each page console message to the activity's log buffer as one
 * newline-terminated line, and feeds load progress into the progress bar and page titles into the
 * progress text. It uses the older console callback, which passes the message, line number and
 * source separately.
 */
package com.veltebex.android.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ConsoleLogChromeClient extends WebChromeClient {
    final BrowserActivity activity;

    ConsoleLogChromeClient(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onConsoleMessage(final String message,
            final int lineNumber,
            final String sourceID) {
        activity.logBuffer.append(message + " -- From line "
        + lineNumber + " of " + sourceID + "\n");
    }

    @Override
    public final void onProgressChanged(final WebView view,
            final int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public final void onReceivedTitle(final WebView view, final String title) {
        activity.progressText.setText(title);
    }
}
