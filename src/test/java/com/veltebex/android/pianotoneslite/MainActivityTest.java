/*
 * Exercises MainActivity and its PlayView under Robolectric on a 640 by 360 dp landscape screen.
 * It covers start-up sound loading, multi-touch play on both keyboard rows, and dragging and
 * saving the keyboard width. It also covers the volume keys, settings that rewrite the static MIDI
 * template, ads, help topics, error dialogs and release on destroy. Most tests begin with start(),
 * which runs the lifecycle, joins PlayView's load thread and drains the main looper, since sounds
 * load off the main thread and report back through it. Private fields are read with
 * ReflectionHelpers.
 */
package com.veltebex.android.pianotoneslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.veltebex.android.ui.BrowserActivity;
import com.veltebex.android.ui.HelpListActivity;
import com.veltebex.android.ui.ads.AdsView;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainActivityTest {

    /**
     * setup() runs create, start, postCreate, resume and visible; the controller is returned so
     * tests can drive later lifecycle steps themselves.
     */
    private static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishLoading(controller.get());
        return controller;
    }

    /**
     * Requires loadThread to be set, since it is joined without a null check; idling afterwards
     * runs anything the load posted, such as dismissing the loading dialog, before the caller
     * asserts.
     */
    private static void finishLoading(MainActivity activity) throws InterruptedException {
        activity.playView.loadThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch with one finger a pair of coordinates; finger i has pointer id i. */
    private static MotionEvent touch(int action, float... xy) {
        // A trailing odd coordinate is dropped by integer division; for example four floats make
        // two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A one-finger down then up at (1, 1), near the top-left corner, so views that act on touch
     * events see a complete press.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    }

    /**
     * Each key's sound is the file midi<key>.mid in the app's private files directory; the shadow
     * SoundPool records which paths were played.
     */
    private static boolean played(MainActivity activity, int key) {
        String path = activity.getFileStreamPath("midi" + key + ".mid").getAbsolutePath();
        return shadowOf(activity.playView.soundPool).wasPathPlayed(path);
    }

    /**
     * The view is rendered at its laid-out size, so it must already be measured; a zero size would
     * make createBitmap throw.
     */
    private static Bitmap picture(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /**
     * The positive button's handler may post work, so the looper is idled before the caller checks
     * the effect.
     */
    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsLoadingAndLoads26Sounds() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Captured right after setup and before the load is awaited, so the dialog's later
        // dismissal can be checked.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        finishLoading(activity);

        assertFalse(loading.isShowing());
        assertNotNull(activity.playView.soundPool);
        // Collecting the ids into a set checks both that each is positive and that the 26 loads
        // produced 26 distinct ids.
        Set<Integer> ids = new HashSet<>();
        for (int id : activity.playView.soundIds) {
            assertTrue(id > 0);
            ids.add(id);
        }
        assertEquals(26, ids.size());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void touchesPlayAndStopKeysOnBothRows() throws InterruptedException {
        MainActivity activity = start().get();
        PlayView view = activity.playView;
        // keyWidth and rowHeight are private ints, read by reflection and widened to floats for
        // computing touch points.
        float key = ReflectionHelpers.<Integer>getField(view, "keyWidth");
        float row = ReflectionHelpers.<Integer>getField(view, "rowHeight");
        // Three quarters down a row is used for the white-key touches; the black-key touch further
        // down uses row / 4 instead.
        float lower = row * 0.75f;

        // Top row's first white key, then a second finger on the bottom row's first white key.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, key / 2, lower));
        // Key numbers count semitones: 0 is the top row's first white key, 1 the black key after
        // it, and the bottom row starts at 12.
        assertTrue(view.keyPressed[0] && played(activity, 0));
        // Pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, marking the
        // second finger as the one going down; both fingers' coordinates are sent.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                key / 2, lower, key / 2, row + lower));
        assertTrue(view.keyPressed[0] && view.keyPressed[12] && played(activity, 12));

        // The second finger slides onto the next white key, then lifts.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, key / 2, lower, key * 1.5f, row + lower));
        // Sliding releases the old key and presses the new one: x = key * 1.5 lies in the second
        // white key, semitone 14 (12 + 2) on the bottom row.
        assertFalse(view.keyPressed[12]);
        assertTrue(view.keyPressed[14] && played(activity, 14));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                key / 2, lower, key * 1.5f, row + lower));
        // Lifting pointer 1 releases only its own key; pointer 0 still holds key 0.
        assertFalse(view.keyPressed[14]);
        assertTrue(view.keyPressed[0]);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, key / 2, lower));
        assertFalse(view.keyPressed[0]);

        // A black key in the top row's upper half, then a cancel.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, key + 1, row / 4));
        // x = key + 1 is just past the first white key's right edge, in the upper part where black
        // key 1 is hit.
        assertTrue(view.keyPressed[1] && played(activity, 1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, key + 1, row / 4));
        assertFalse(view.keyPressed[1]);
        // Besides releasing the key, the cancel must leave no pointer tracked.
        assertTrue(view.activePointers.isEmpty());
    }

    @Test
    public void keyboardWidthIsDraggedWithinBoundsSavedAndRestored() throws InterruptedException {
        MainActivity activity = start().get();
        View ratioButton = activity.findViewById(R.id.ratio_w_button);
        PlayView view = activity.playView;
        float y = view.getHeight() / 4f;

        // The first tap turns width mode on, so the drags below resize the keyboard instead of
        // playing keys.
        tap(ratioButton);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, y));
        // A 200-pixel drag to the left, from x 500 to 300, leaves the keyboard 440 pixels wide.
        assertEquals(440, (int) ReflectionHelpers.<Integer>getField(view, "keyboardPixelWidth"));
        // Narrower than half the row's height scale is refused.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, y));
        assertEquals(440, (int) ReflectionHelpers.<Integer>getField(view, "keyboardPixelWidth"));
        // The second tap leaves width mode, after which the width is expected to be stored.
        tap(ratioButton);

        // The width is stored as a fraction in the "stores" preferences: 440 / 1280 = 0.34375,
        // compared within 1e-6.
        float saved = activity.getSharedPreferences("stores", Context.MODE_PRIVATE).getFloat("keyboard_ratio_w", 0);
        assertEquals(440 / 1280f, saved, 1e-6);
        // A fresh activity must turn the stored fraction back into the same 440 pixels.
        MainActivity next = start().get();
        assertEquals(440, (int) ReflectionHelpers.<Integer>getField(next.playView, "keyboardPixelWidth"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widthButtonShowsItsWordAndStateAndTheKeyboardShowsTheWidthFrame() throws InterruptedException {
        MainActivity activity = start().get();
        View ratioButton = activity.findViewById(R.id.ratio_w_button);
        Bitmap off = picture(ratioButton);
        // The off-state picture is scanned for any near-white pixel, meaning every channel above
        // 224, which stands for the button's word.
        boolean word = false;
        for (int x = 0; x < off.getWidth(); x++) {
            for (int y = 0; y < off.getHeight(); y++) {
                int c = off.getPixel(x, y);
                word |= Color.red(c) > 224 && Color.green(c) > 224 && Color.blue(c) > 224;
            }
        }
        assertTrue(word);

        tap(ratioButton);
        // Toggling on must change the corner pixel, so the checked state is drawn differently from
        // the off state.
        assertNotEquals(off.getPixel(1, 1), picture(ratioButton).getPixel(1, 1));
        PlayView view = activity.playView;
        // Inside the frame, beside the width picture: not the keyboard's white.
        assertNotEquals(Color.WHITE, picture(view).getPixel(view.getWidth() / 2 - 60, view.getHeight() / 2));
    }

    @Test
    public void volumeKeysMoveTheMusicVolumeOnBothScreens() throws InterruptedException {
        MainActivity activity = start().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so each key press can be checked as one step up or down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // SettingActivity is checked against the same music stream, going from 5 down to 4 and
        // back up.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Leaves the main screen for the settings screen, changes them there, and comes back. */
    private static void changeSettings(ActivityController<MainActivity> main, Intent intent,
            java.util.function.Consumer<SettingActivity> change) throws InterruptedException {
        // After restart().resume() a new load starts, so finishLoading waits for sounds built from
        // the changed settings.
        main.pause().stop();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        change.accept(settings.get());
        // The settings screen is paused, stopped and destroyed before main restarts, so main reads
        // the settings only after that screen has closed.
        settings.pause().stop().destroy();
        main.restart().resume();
        finishLoading(main.get());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsReloadTheSoundsWithToneOctaveAndPercussion() throws InterruptedException {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // midiTemplate is static and shared; with default settings the program byte at index 62 is
        // 0 and the last key's note at index 101 is 85.
        assertEquals(0, PlayView.midiTemplate[62]);
        assertEquals(85, PlayView.midiTemplate[101]);

        activity.findViewById(R.id.settings_button).performClick();
        // The settings button's recorded intent is reused below to build SettingActivity, which
        // Robolectric does not start on its own.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        changeSettings(controller, intent, settings -> {
            ((ListPreference) settings.findPreference(settings.getString(R.string.setting_list_tone_key))).setValue("3");
            ((ListPreference) settings.findPreference(settings.getString(R.string.setting_list_octave_key))).setValue("2");
        });

        // Program 3 is written as 2, on channel 0; the last key of octave 2 is note 61.
        assertEquals(2, PlayView.midiTemplate[62]);
        // 0x90 is a MIDI note-on status byte, and its low nibble 0 is the channel.
        assertEquals((byte) 0x90, PlayView.midiTemplate[64]);
        assertEquals(61, PlayView.midiTemplate[101]);

        changeSettings(controller, intent, settings ->
                ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.setting_check_percussion_key))).setChecked(true));
        // With percussion on, the channel becomes 9: note-on 0x99 at indexes 64 and 100, and
        // control-change 0xB9 at index 68.
        assertEquals((byte) 0x99, PlayView.midiTemplate[64]);
        assertEquals((byte) 0x99, PlayView.midiTemplate[100]);
        assertEquals((byte) 0xB9, PlayView.midiTemplate[68]);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void adsShowTheHouseAdWhenNoAdCameAndOpenItsUrl() throws InterruptedException {
        MainActivity activity = start().get();
        AdsView houseAd = activity.findViewById(R.id.adsview1);
        assertSame(activity.findViewById(R.id.ads_top_linearlayout), activity.adView.getParent());
        activity.adView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so 90 is the height the AdView asks for on this
        // 1280 dp wide screen.
        assertEquals(90, activity.adView.getMeasuredHeight());

        // No ad network is reached: the AdView goes and the house ad stays.
        assertEquals(View.GONE, activity.adView.getVisibility());
        // The house ad's private alternate flag goes from false to true once onReceiveAd has run.
        assertFalse(ReflectionHelpers.<Boolean>getField(houseAd, "alternate"));
        activity.onReceiveAd();
        // Idling runs anything onReceiveAd posted before visibility and the flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertTrue(ReflectionHelpers.<Boolean>getField(houseAd, "alternate"));

        houseAd.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        houseAd.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        // The intent is read from the application's shadow; a tap on the house ad must open ad_url
        // with ACTION_VIEW.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.ad_url)), intent.getData());
    }

    @Test
    public void helpButtonListsTopicsThatOpenTheirPagesInTheBrowser() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.help_button).performClick();
        // Robolectric records started activities without launching them, so the help list is built
        // from the recorded intent.
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        ListView topics = list.getListView();
        String[] paths = list.getResources().getStringArray(R.array.help_html_paths);
        // There is one row per title, and each listed path is opened from assets; read() > 0 fails
        // on an empty file (-1) or a leading zero byte.
        assertEquals(list.getResources().getStringArray(R.array.help_item_titles).length, topics.getCount());
        for (String path : paths) {
            try (InputStream page = list.getAssets().open(list.getString(R.string.help_path_base) + path)) {
                assertTrue(page.read() > 0);
            }
        }
        shadowOf(topics).performItemClick(1);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.parse("file:///android_asset/help/" + paths[1]), page.getData());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(page.getDataString(), shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // Filtered down to "Settings", the first row opens the settings page.
        topics.setFilterText("Set");
        // Filtering is asynchronous, so the test polls up to 500 times at 10 ms apart, about 5
        // seconds, idling the looper until a single row remains.
        for (int i = 0; i < 500 && topics.getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(topics).performItemClick(0);
        // The one filtered row maps to paths[2] in the unfiltered order.
        assertEquals(Uri.parse("file:///android_asset/help/" + paths[2]), shadowOf(list).getNextStartedActivity().getData());

        list.findViewById(R.id.navibar_left_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void missingPermissionShowsErrorThatFinishes() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // With no requested permissions in the package info, startup shows the permission error
        // dialog and never creates the AdView.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[0];
        MainActivity activity = start().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.unjust_permission_error), shadowOf(dialog).getMessage());
        assertNull(activity.adView);
        clickOk(dialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundLoadFailureShowsErrorThatReleasesAndFinishes() throws InterruptedException {
        MainActivity activity = start().get();
        // An empty Message, with what 0 and no data, is treated by PlayView's handler as a failed
        // load.
        activity.playView.handler.sendMessage(new Message());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sound_file_access_error_dialog_description), shadowOf(dialog).getMessage());
        clickOk(dialog);
        assertNull(activity.playView.soundPool);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeLoadsAgainAndDestroyReleasesAdAndSounds() throws InterruptedException {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        int sound = activity.playView.soundIds[0];
        controller.pause().stop();
        // Stop leaves no load thread, so finishLoading, which joins it, must not be called until
        // resume has started a new one.
        assertNull(activity.playView.loadThread);

        // The load runs again; with the settings unchanged it keeps the loaded sounds.
        controller.restart().resume();
        assertNotNull(activity.playView.loadThread);
        finishLoading(activity);
        assertNotNull(activity.playView.soundPool);
        assertEquals(sound, activity.playView.soundIds[0]);

        controller.pause().stop().destroy();
        assertNull(activity.adView);
        assertNull(activity.playView.soundPool);
    }
}
