/*
 * Exercises the post-login screen under Robolectric after logging in with a test account. The
 * tests check that the action-bar tabs and the view pager follow each other, and that each menu
 * item opens a dialog with its own title and text. They also check that the dialer keys edit the
 * number field, that the call key starts the in-call screen only for a non-blank number, and that
 * dialing with no network shows a dialog instead. The last test runs the numpad activity on its
 * own and drives it with both buttons and hardware keys. Page visibility is judged by shown(),
 * which draws the window before looking.
 */
package com.g3t.vephonelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PostLoginTest extends AppTestBase {

    /**
     * Logs in with a fixed test account. The cast then fails with a ClassCastException if the next
     * started activity is not activity_postlogin.
     */
    static activity_postlogin loggedIn() {
        loginAndWait("0771234567", "alice", "secret1");
        return (activity_postlogin) next();
    }

    /**
     * Whether the view is on screen once the pager has scrolled to its page (the pages beside it
     * are laid out off screen). The pager scrolls as it is drawn, so the screen is drawn here.
     */
    static boolean shown(Activity a, int id) {
        // Advances the paused main looper by one second, so tasks posted or delayed by the tab or
        // pager change have run before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        View view = a.findViewById(id);
        // isShown also checks every ancestor's visibility. getGlobalVisibleRect is false for a
        // page the pager keeps laid out but entirely off screen, which is why the neighbouring
        // pages count as not shown.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    static String text(Activity a) {
        // Works on both activity_postlogin and NumpadView, since both hold editText_dialpad; an
        // activity without it gives a NullPointerException here.
        return ((EditText) a.findViewById(R.id.editText_dialpad)).getText().toString();
    }

    /**
     * Clicks in the order given, so the ids spell out the digits typed; an id not in the layout
     * throws a NullPointerException.
     */
    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        activity_postlogin post = loggedIn();
        ActionBar bar = post.getActionBar();
        // Tab order matters below: index 0 is the dialer, 1 call forwarding (checked through
        // btnContinue) and 2 voicemail.
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(3, bar.getTabCount());
        assertEquals("Dialer", bar.getTabAt(0).getText());
        assertEquals("Call Forward", bar.getTabAt(1).getText());
        assertEquals("Voicemail", bar.getTabAt(2).getText());
        assertTrue(shown(post, R.id.editText_dialpad));

        // Tab to pager: selecting a tab must move the pager to the matching page.
        bar.getTabAt(2).select();
        assertTrue(shown(post, R.id.tvVoicemailVePhone));
        assertFalse(shown(post, R.id.editText_dialpad));

        // Pager to tab: changing the page directly must move the selected tab, the opposite
        // direction to the step above.
        post.pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(shown(post, R.id.btnContinue));
        assertFalse(shown(post, R.id.tvVoicemailVePhone));

        bar.getTabAt(0).select();
        assertTrue(shown(post, R.id.editText_dialpad));
        assertFalse(shown(post, R.id.btnContinue));

        // a swipe to the left over the dialer's keys moves one page on, and the tab with it
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time. The finger moves from x 250 to x 60, 190
        // pixels to the left in 40 ms, which the pager has to treat as a swipe to the next page.
        post.pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 200, 0));
        post.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
        post.pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 200, 0));
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertTrue(shown(post, R.id.btnContinue));
        assertFalse(shown(post, R.id.editText_dialpad));
    }

    @Test
    public void menuDialogsShowTheirText() {
        activity_postlogin post = loggedIn();
        // items and shows are parallel arrays: shows[i] holds the title and the start of the
        // message expected for items[i].
        int[] items = {R.id.menu_vephoneVersion, R.id.menu_VePhoneHelp, R.id.menu_VePhoneTopUp,
                R.id.menu_VePhoneDialHelp, R.id.menu_myVephoneno};
        String[][] shows = {{"VePhone Lite", "VePhone Lite Version : 1.0.0"},
                {"VePhone Lite - General Info", "Q1: What is VePhone Lite ?"},
                {"VePhone Lite - Top-up Help", "Q1: Why do I need to Top-up ?"},
                {"VePhone Lite - Dial Help", "Q1 : Making a call to a UK number ?"},
                {"My VePhone No.", "              0771234567\n"}};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem is true only when the activity handled the item, so an unhandled menu
            // id fails here before any dialog is looked for.
            assertTrue(shadowOf(post).clickMenuItem(items[i]));
            AlertDialog d = dialog();
            assertEquals(shows[i][0], title(d));
            // Only the start of the message is compared. The last entry shows the logged-in
            // account's number after leading spaces and ends in a newline.
            assertTrue(String.valueOf(shadowOf(d).getMessage()).startsWith(shows[i][1]));
            // The neutral button has to close the dialog; idle lets the dismissal run before
            // isShowing is checked.
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void dialerKeysArrowAndCall() {
        // The listener is set before login, so every MediaPlayer the app creates is captured.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity_postlogin post = loggedIn();
        click(post, R.id.imageButton_dialpad_0, R.id.imageButton_dialpad_7, R.id.imageButton_dialpad_star,
                R.id.imageButton_dialpad_pound, R.id.imageButton_dialpad_9);
        assertEquals("07*#9", text(post));
        // After five key presses exactly one of the captured players is still in STARTED state.
        assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());

        click(post, R.id.imageButton_dialpad_arrow);
        assertEquals("07*#", text(post));
        assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
        // The one playing player is the most recently created one.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // A long press on the arrow clears the whole field, while a click removes only the last
        // character.
        post.findViewById(R.id.imageButton_dialpad_arrow).performLongClick();
        assertEquals("", text(post));

        ((EditText) post.findViewById(R.id.editText_dialpad)).setText("   ");
        // A number made only of spaces starts no activity at all.
        click(post, R.id.imageButton_dialpad_call);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) post.findViewById(R.id.editText_dialpad)).setText(" 0771234567  ");
        // Surrounding spaces are trimmed before the number goes into the NTD extra, so "
        // 0771234567  " arrives as "0771234567".
        click(post, R.id.imageButton_dialpad_call);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncallView.class.getName(), call.getComponent().getClassName());
        assertEquals("0771234567", call.getStringExtra("NTD"));
    }

    @Test
    public void dialerWithoutConnectionShowsDialog() throws Exception {
        LoginTest.save("0771234567", "alice", "secret1");
        // With the active network set to null, the connectivity manager reports no connection for
        // the screen started next.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity_postlogin post = start(activity_postlogin.class, intent(activity_postlogin.class));
        // A digit is typed first so the number is not blank; the missing connection is then what
        // stops the call.
        click(post, R.id.imageButton_dialpad_5, R.id.imageButton_dialpad_call);
        AlertDialog d = dialog();
        assertEquals("Connectivity", title(d));
        assertEquals("No Internet connection", String.valueOf(shadowOf(d).getMessage()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void numpadButtonsAndHardwareKeysFillItsField() {
        NumpadView pad = start(NumpadView.class, intent(NumpadView.class));
        click(pad, R.id.imageButton_dialpad_1, R.id.imageButton_dialpad_star, R.id.imageButton_dialpad_0);
        assertEquals("1*0", text(pad));

        View eight = pad.findViewById(R.id.imageButton_dialpad_8);
        // Key down only presses the matching button's view and adds no text. The digit is added on
        // key up, as the "1*08#" check below shows.
        assertTrue(pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8)));
        assertTrue(eight.isPressed());
        assertEquals("1*0", text(pad));
        assertTrue(pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8)));
        assertFalse(eight.isPressed());
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POUND));
        assertEquals("1*08#", text(pad));
        // The back button removes only the last character, "1*08#" becoming "1*08".
        click(pad, R.id.imageButton_dialpad_back);
        assertEquals("1*08", text(pad));
    }
}
