/*
 * Tests BrowserActivity under Robolectric. It covers the error shown when the intent has no page,
 * page-load feedback, and the navigation buttons and back key over WebView history. It also checks
 * that non-local links go to other apps and that file URIs load through the content provider.
 * Find-in-page, the saved zoom choice, and the properties, console log and exit menu items are
 * tested too. Robolectric's WebView renders nothing, so the client callbacks are fired by hand
 * through ShadowWebView, and browse() opens each screen with a VIEW intent.
 */
package com.veltebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltebex.android.pianotoneslite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String PAGE = "file:///android_asset/help/play.html";

    /**
     * setup() runs the lifecycle up to visible, so the load of the intent's page has already been
     * requested when this returns.
     */
    private static ActivityController<BrowserActivity> browse(String page) {
        return Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup();
    }

    /**
     * A down then up at (1, 1) with metaState 0, so views that act on touch events rather than
     * clicks see a full press.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserWithoutPageShowsErrorThatFinishes() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_path_not_appointed_error), shadowOf(dialog).getMessage());
        // The OK handler's work runs through the looper, so idle() comes before checking
        // isFinishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserShowsLoadingNavigatesAndHandsWebLinksOn() {
        BrowserActivity activity = browse(PAGE).get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());

        // The page starts: cache cleared, progress shown, stop enabled.
        web.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        assertTrue(web.wasClearCacheCalled());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertTrue(activity.stopButton.isEnabled());
        assertFalse(activity.reloadButton.isEnabled());
        // Progress 40 goes to the progress bar and the received title to the progress text.
        web.getWebChromeClient().onProgressChanged(activity.webView, 40);
        web.getWebChromeClient().onReceivedTitle(activity.webView, "Playing");
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals("Playing", activity.progressText.getText().toString());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.reloadButton.isEnabled());

        // Reload and stop are forwarded to the WebView; stop also hides the progress text.
        activity.reloadButton.performClick();
        assertEquals(1, web.getReloadInvocations());
        activity.stopButton.performClick();
        assertEquals(View.GONE, activity.progressText.getVisibility());

        // Back and forward walk the history; back on the first page finishes.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("file:///android_asset/help/width.html");
        activity.backButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.forwardButton.performClick();
        assertEquals(1, web.getGoForwardInvocations());
        // A null event is enough for onKeyDown here; the first back key goes back a page, and the
        // second, with no earlier page left, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());

        // Web and market links go to another app; local pages stay.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "market://details?id=x"));
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, PAGE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void localFileIsLoadedThroughTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The space in the name makes the file URI percent-encoded, which checks that the encoded
        // URI still maps back to this file.
        File file = new File(context.getFilesDir(), "my page.html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<html>local</html>".getBytes("UTF-8"));
        }
        WebView webView = browse(Uri.fromFile(file).toString()).get().webView;
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("content", loaded.getScheme());
        // Reading the loaded content URI through the resolver shows it names this same file.
        try (InputStream in = new FileInputStream(
                context.getContentResolver().openFileDescriptor(loaded, "r").getFileDescriptor())) {
            assertEquals("<html>local</html>", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void findInPageOpensSearchesAndCloses() {
        BrowserActivity activity = browse(PAGE).get();
        View bar = activity.findViewById(R.id.search_layout);
        EditText text = activity.findViewById(R.id.search_text);
        View next = activity.findViewById(R.id.search_next_button);
        View prev = activity.findViewById(R.id.search_prev_button);
        NaviBarImageToggleButton search = activity.findViewById(R.id.search_button);

        tap(search);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Next and previous stay disabled until a query is submitted.
        assertFalse(next.isEnabled() || prev.isEnabled());
        text.append("piano");
        // The appended newline acts as submit: it is not kept in the text, and it enables next and
        // previous.
        text.append("\n");
        assertEquals("piano", text.getText().toString());
        assertTrue(next.isEnabled() && prev.isEnabled());

        // Nothing is found in this page: a toast says so.
        next.performClick();
        // searchHighlighted is set by a search even when nothing matches.
        assertTrue(activity.searchHighlighted);
        assertEquals(activity.getString(R.string.search_text_not_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The IME done action searches like next does; the toast record was reset, so the matching
        // toast must be new.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.search_text_not_found), ShadowToast.getTextOfLatestToast());

        tap(search);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(activity.searchHighlighted);
        // Menu item 5 toggles the same search bar and keeps the toggle button's checked state in
        // step.
        shadowOf(activity).clickMenuItem(5);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(search.isChecked());
        shadowOf(activity).clickMenuItem(5);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void zoomChoiceIsToastedSavedAndRestored() {
        ActivityController<BrowserActivity> controller = browse(PAGE);
        BrowserActivity activity = controller.get();
        assertTrue(activity.webView.getSettings().getBuiltInZoomControls());
        tap(activity.findViewById(R.id.scaling_button));
        assertFalse(activity.webView.getSettings().getBuiltInZoomControls());
        assertEquals(activity.getString(R.string.browser_scaling_off), ShadowToast.getTextOfLatestToast());
        // The first activity is destroyed before a new one starts, so the new one has to read the
        // stored zoom choice.
        controller.pause().stop().destroy();

        BrowserActivity next = browse(PAGE).get();
        assertFalse(((NaviBarImageToggleButton) next.findViewById(R.id.scaling_button)).isChecked());
        // The new activity restores both the button's unchecked state and the WebView's zoom
        // setting.
        assertFalse(next.webView.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void menuShowsPropertiesAndLogAndExits() {
        BrowserActivity activity = browse(PAGE).get();
        ShadowWebView web = shadowOf(activity.webView);
        // RoboMenu lets items be found by id: 6 for properties, 9 for the log and 99 for exit, as
        // used below.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 6 is disabled while a page is loading and enabled again once it finishes.
        web.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(6).isEnabled());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(6).isEnabled());

        shadowOf(activity).clickMenuItem(6);
        AlertDialog properties = (AlertDialog) ShadowDialog.getLatestDialog();
        // No title was received in this test, and both the title and path fields read "-".
        assertEquals("-", ((TextView) properties.findViewById(R.id.prop_title_detail_textview)).getText().toString());
        assertEquals("-", ((TextView) properties.findViewById(R.id.prop_path_detail_textview)).getText().toString());

        // A console message is logged as the message, " -- From line ", the line number, " of ",
        // the source, then a newline.
        web.getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hello", "play.html", 3, ConsoleMessage.MessageLevel.LOG));
        shadowOf(activity).clickMenuItem(9);
        AlertDialog log = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText logText = log.findViewById(R.id.log_edittext);
        assertEquals("hello -- From line 3 of play.html\n", logText.getText().toString());
        // The neutral button clears both the dialog's text and the activity's logBuffer.
        log.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("", logText.getText().toString());
        assertEquals(0, activity.logBuffer.length());

        // Item 99 exits by finishing the activity.
        shadowOf(activity).clickMenuItem(99);
        assertTrue(activity.isFinishing());
    }
}
