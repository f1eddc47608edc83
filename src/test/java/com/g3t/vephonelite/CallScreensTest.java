/*
 * Places real calls from the in-call and voicemail screens and checks both the screens and the
 * event lines that pbx records. Each test logs in, starts IncallView or voicemailCallView with the
 * number in the NTD extra, then waits on events such as ringing, hangup or a rejection, because
 * the call runs off the UI thread. The paths covered are ringback and DTMF playback, the call
 * timer, the keypad panel, and hanging up by button, by back key or by tearing down the screen.
 * Setup failure and the no-connection dialog are checked as well.
 */
package com.g3t.vephonelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.quatavex.android.client.VoipClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** In-call and voicemail screens: real IAX2 calls to the PBX stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest extends AppTestBase {

    private static final String ALICE = "0771234567";

    @Test
    public void dialerCallRingsAnswersTimesSendsDigitsAndHangsUp() throws Exception {
        loginAndWait(ALICE, "alice", "secret1");
        Activity post = next();
        ((TextView) post.findViewById(R.id.editText_dialpad)).setText(" 0112223334 ");
        post.findViewById(R.id.imageButton_dialpad_call).performClick();
        IncallView in = (IncallView) next();
        assertEquals("Calling", text(in, R.id.texViewCallDutarion));
        assertEquals("0112223334", text(in, R.id.texViewNumberToDial));

        waitFor(() -> in.phoneClient.isRinging());
        // A timer tick during ringing must leave the ringback playing; it ends only once the call
        // is answered.
        in.scheduleUiUpdate(); // a call-timer tick while the PBX rings
        idle();
        ShadowMediaPlayer ringback = shadowOf(in.dtmfPlayer);
        assertEquals(R.raw.ringback, ringback.getSourceResId());
        assertEquals(State.STARTED, ringback.getState());
        waitFor(() -> in.callActive);
        assertEquals(State.END, ringback.getState());
        assertTrue(pbxSaw("authenticated " + ALICE + ", calling 0112223334"));

        // Only the first sight of each mm:ss value is recorded, and Calling is skipped. The list
        // must therefore be exactly 00:01 then 00:02, with no 00:00 and no skipped second.
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            String t = text(in, R.id.texViewCallDutarionTime);
            if (t.matches("\\d\\d:\\d\\d") && !shown.contains(t)) {
                shown.add(t);
            }
            return t.equals("00:02");
        });
        assertEquals(Arrays.asList("00:01", "00:02"), shown);

        // The keypad button swaps the hang-up panel for the number pad.
        in.findViewById(R.id.imageButton_dialpad_keypad).performClick();
        assertEquals(View.VISIBLE, in.findViewById(R.id.InCallNumPadView).getVisibility());
        assertEquals(View.GONE, in.findViewById(R.id.InCallHangupView).getVisibility());
        in.findViewById(R.id.imageButton_dialpad_5).performClick();
        assertEquals(R.raw.dtmfsound, shadowOf(in.dtmfPlayer).getSourceResId());
        assertEquals(State.STARTED, shadowOf(in.dtmfPlayer).getState());
        // The hardware pound key adds # after its down and up events, following the 5 from the pad
        // click, so the field reads 5#.
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POUND));
        assertEquals("5#", text(in, R.id.editText_dialpad));
        // Each digit also reaches the PBX as its own event.
        waitFor(() -> pbxSaw("digit 5 from " + ALICE) && pbxSaw("digit # from " + ALICE));
        in.findViewById(R.id.imageButton_dialpad_back).performClick();
        assertEquals(View.GONE, in.findViewById(R.id.InCallNumPadView).getVisibility());
        assertEquals(View.VISIBLE, in.findViewById(R.id.InCallHangupView).getVisibility());

        in.findViewById(R.id.imageButton_dialpad_incall).performClick();
        assertTrue(in.isFinishing());
        waitFor(() -> pbxSaw("hangup by " + ALICE + " -> 0112223334"));
    }

    @Test
    public void backKeyWhileRingingEndsTheCall() throws Exception {
        IncallView in = call("0112223334");
        waitFor(() -> in.phoneClient.isRinging());
        // The call ends on key up only; key down alone leaves the screen open.
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(in.isFinishing());
        in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(in.isFinishing());
        waitFor(() -> pbxSaw("hangup by " + ALICE + " -> 0112223334"));
    }

    @Test
    public void callRejectedForWrongOffnetPinClosesTheScreen() throws Exception {
        loginAndWait(ALICE, "alice", "secret1");
        // A wrong offnet pin saved after login makes the PBX reject the call before any ringing,
        // and the screen closes itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefrences", 0).edit()
                .putString("offnet_pin", "0000").commit();
        IncallView in = start(IncallView.class, intent(IncallView.class).putExtra("NTD", "0112223334"));
        waitFor(in::isFinishing);
        assertTrue(pbxSaw("REJECT 0112223334: Authentication failed"));
        assertFalse(pbxSaw("ringing"));
    }

    @Test
    public void callIsPlacedAfterTheScreenOpensAndEndsWithTheScreen() throws Exception {
        loginAndWait(ALICE, "alice", "secret1");
        ActivityController<IncallView> screen = Robolectric.buildActivity(IncallView.class,
                intent(IncallView.class).putExtra("NTD", "0112223334"));
        synchronized (screen.get().callSession) { // the phone's audio is busy: the call waits, the screen opens
            // Holding callSession's monitor keeps the call from starting while setup completes. No
            // NEW event within 300 ms shows the screen opened without waiting for the call.
            screen.setup();
            Thread.sleep(300);
            assertFalse(pbxSaw("NEW"));
        }
        waitFor(() -> pbxSaw("ringing 0112223334"));
        screen.pause().stop().destroy(); // e.g. the screen is rotated
        waitFor(() -> pbxSaw("hangup by " + ALICE + " -> 0112223334"));
    }

    @Test
    public void callSetupFailureClosesTheScreens() throws Exception {
        loginAndWait(ALICE, "alice", "secret1");
        System.setProperty(VoipClient.SERVER_PROPERTY, "pbx.invalid"); // a server name that does not resolve
        // Both screens close themselves when the call cannot be set up.
        IncallView in = start(IncallView.class, intent(IncallView.class).putExtra("NTD", "0112223334"));
        waitFor(in::isFinishing);
        // The voicemail number is 401 followed by the account phone.
        voicemailCallView vm = start(voicemailCallView.class, intent(voicemailCallView.class).putExtra("NTD", "401" + ALICE));
        waitFor(vm::isFinishing);
    }

    @Test
    public void voicemailTabCallsTheBoxWithTheSavedPin() throws Exception {
        Activity post = voicemailTab(true);
        assertEquals(ALICE, text(post, R.id.tvVoicemailVePhone));
        post.findViewById(R.id.btnVoicemail).performClick();
        voicemailCallView vm = (voicemailCallView) next();
        assertEquals("Voice Mail", text(vm, R.id.texViewNumberToDial));
        assertFalse(vm.connected); // the screen is up before the call is set up
        // Registration, the call to 401 plus the phone, and the box opening are all seen by the
        // PBX.
        waitFor(() -> pbxSaw("NEW " + ALICE + " -> 401" + ALICE));
        assertTrue(pbxSaw("REGACK " + ALICE));
        waitFor(() -> pbxSaw("voicemail box " + ALICE + " opened: 3 messages"));
        waitFor(() -> text(vm, R.id.texViewCallDutarionTime).equals("00:01"));

        vm.findViewById(R.id.imageButton_dialpad_incall).performClick();
        assertTrue(vm.isFinishing());
        waitFor(() -> pbxSaw("hangup by " + ALICE + " -> 401" + ALICE));
    }

    @Test
    public void voicemailWithoutConnectionShowsDialog() throws Exception {
        Activity post = voicemailTab(false);
        post.findViewById(R.id.btnVoicemail).performClick();
        AlertDialog dialog = dialog();
        assertEquals("Connectivity", title(dialog));
        assertEquals("No Internet connection", String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(next());
        // No event at all reaches the PBX when the connection check fails.
        assertTrue(pbx.events().isEmpty());
    }

    /**
     * Tab index 2 holds the voicemail controls. When offline, the network is removed before the
     * post-login screen is read, so only the tab sees no connection.
     */
    private Activity voicemailTab(boolean online) {
        loginAndWait(ALICE, "alice", "secret1");
        if (!online) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                    .setActiveNetworkInfo(null);
        }
        Activity post = next();
        post.getActionBar().getTabAt(2).select();
        idle();
        return post;
    }

    private IncallView call(String number) {
        loginAndWait(ALICE, "alice", "secret1");
        return start(IncallView.class, intent(IncallView.class).putExtra("NTD", number));
    }

    private boolean pbxSaw(String prefix) {
        // Matches by prefix because events carry detail after the part a test checks.
        return pbx.events().stream().anyMatch(e -> e.startsWith(prefix));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
