package com.veltebex.android.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ConsoleMessageChromeClient extends WebChromeClient {
    final BrowserActivity activity;

    ConsoleMessageChromeClient(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage cm) {
        activity.logBuffer.append(cm.message() + " -- From line "
                + cm.lineNumber() + " of " + cm.sourceId() + "\n");
        // Returning true tells the WebView this client has handled the message.
        return true;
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
