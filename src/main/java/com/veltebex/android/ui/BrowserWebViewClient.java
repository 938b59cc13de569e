/*
 * Keeps the browser activity's toolbar and progress widgets in step with page loads in its
 * WebView, and hands http, https and market links to other apps. onPageStarted clears find
 * highlighting, shows the progress widgets and disables navigation. onPageFinished hides those
 * widgets and restores the buttons, enabling forward only when the WebView has forward history.
 * Both callbacks write the activity's fields directly, so the activity must create its widgets
 * before this client is attached.
 */
package com.veltebex.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltebex.android.util.webkit.WebViewCleaner;

final class BrowserWebViewClient extends WebViewClient {
    final BrowserActivity activity;

    BrowserWebViewClient(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        activity.progressText.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.reloadButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
        activity.backButton.setEnabled(true);
        activity.forwardButton.setEnabled(activity.webView.canGoForward());
        activity.propertyDisabled = false;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url,
            final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Searching for searchMarker and clearing searchHighlighted make the next find press on
        // the new page start again with findAll instead of findNext.
        activity.webView.findAll(activity.searchMarker);
        activity.searchHighlighted = false;

        // propertyDisabled stays raised from here until onPageFinished clears it.
        activity.propertyDisabled = true;
        activity.progressText.setText("");
        activity.progressBar.setProgress(0);
        activity.progressText.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.reloadButton.setEnabled(false);
        activity.stopButton.setEnabled(true);
        activity.backButton.setEnabled(false);
        activity.forwardButton.setEnabled(false);

        WebViewCleaner.clean(activity.webView);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view,
            final String url) {
        // A matching URL goes to an external ACTION_VIEW activity, and returning true stops the
        // WebView loading it. If parsing or starting the activity throws, the error is dropped and
        // the default handling decides.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) ||
                url.startsWith("market://")) {
            try {
                final Uri parsedUri = Uri.parse(url);
                final Intent webIntent =
                        new Intent(Intent.ACTION_VIEW, parsedUri);
                activity.startActivity(webIntent);
                return true;
            } catch (final Throwable t) {
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
