package com.veltebex.android.util.webkit;

import android.webkit.WebView;

/**
 * Clears a WebView's cache; its history stays for back and forward.
 */
public final class WebViewCleaner {

	public static void clean(final WebView webView) {
		// Passing true drops the cached files on disk as well as those in memory.
		webView.clearCache(true);
	}
}
