/*
 * Drives the call-forward screens Callforwardoff, Callforwardon, Changeon and Changeoff and their
 * result screens against the service. The tests check which screen each choice opens, the dialogs
 * for refusals and quitting, and what the next CallForwardStart routing reports. Tests that read
 * the outcome back log in first, then start a screen through route with the same five extras the
 * routing sends. Success paths wait for the screen to finish, take the result screen from next,
 * and often route again to confirm the service kept the change.
 */
package com.g3t.vephonelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallForwardChangeTest extends AppTestBase {

    /**
     * Rows are in the order route reads them: phone, user name, password, callforward_setting,
     * callforward_number. ALICE starts with forwarding OFF and DAVE with it ON.
     */
    static final String[] ALICE = {"0771234567", "alice", "secret1", "OFF", "0779876543"},
            DAVE = {"0774567890", "dave", "secret4", "ON", "0112223334"};

    /** Starts the screen with the extras the call-forward routing sends for this account row. */
    static <T extends Activity> T route(Class<T> type, String... a) {
        // Indexes 0 to 4 map to the five extras, so every row passed here needs all five entries
        // or the call throws ArrayIndexOutOfBoundsException.
        return start(type, intent(type).putExtra("phone", a[0]).putExtra("username", a[1]).putExtra("password", a[2])
                .putExtra("callforward_setting", a[3]).putExtra("callforward_number", a[4]));
    }

    /** Logs in as the account and keeps vephone.data as Mobile leaves it (null: as the login leaves it). */
    static void loginWithEntry(String[] a, String entry) throws Exception {
        loginAndWait(a[0], a[1], a[2]);
        // Takes the post-login screen that the login opened, so the next call to next in a test
        // returns the screen under test.
        next();
        // The entry replaces the whole file, because mode 0 is MODE_PRIVATE, which overwrites. Its
        // final letter picks the icon: 0779876543M gives the mobile drawable on Onmsg, while a
        // saved L gives the landline one.
        if (entry != null) {
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("vephone.data", 0)) {
                out.write(entry.getBytes());
            }
        }
    }

    static int image(Drawable d) {
        // Reads the resource id the drawable was created from, so assertions can compare it with
        // R.drawable constants rather than drawable instances.
        return shadowOf(d).getCreatedFromResId();
    }

    /** The next routing the service's state gives (CallForwardStart). */
    static Activity routing() {
        // CallForwardStart forwards straight to the screen that matches the service's current
        // state, and next returns that screen.
        start(CallForwardStart.class, intent(CallForwardStart.class));
        return next();
    }

    static void press(AlertDialog d, int button) {
        // The click only queues its handler; idle lets it run so that isFinishing is settled
        // before the caller asserts.
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void turningForwardingOnShowsOnmsgAndTheNextRoutingShowsItOn() throws Exception {
        loginWithEntry(ALICE, "0779876543M");
        Callforwardoff off = route(Callforwardoff.class, ALICE);
        // Ticking turn-on switches the button label to Apply; with the box cleared it reads
        // Cancel.
        off.turnOnCheckBox.performClick();
        assertEquals("Apply", off.activateButton.getText().toString());
        off.activateButton.performClick();
        // The service is asked off the UI thread, so the test polls for the screen to finish
        // instead of asserting at once.
        waitFor(off::isFinishing);
        Onmsg msg = (Onmsg) next();
        assertEquals("0771234567", msg.vephoneTitleView.getText().toString());
        assertEquals("0779876543", msg.forwardNumberView.getText().toString());
        assertEquals(R.drawable.mobile, image(msg.mobileIcon.getDrawable()));
        msg.homeButton.performClick();
        assertTrue(msg.isFinishing());
        // Routing again shows the service now reports forwarding ON to the same number.
        Activity next = routing();
        assertEquals(Callforwardon.class, next.getClass());
        assertEquals("0779876543", next.getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void callforwardoffOtherChoices() throws Exception {
        loginWithEntry(ALICE, null); // no entry from Mobile: the number shows as a landline
        Callforwardoff off = route(Callforwardoff.class, ALICE);
        off.turnOnCheckBox.performClick();
        off.activateButton.performClick();
        waitFor(off::isFinishing);
        assertEquals(R.drawable.landline, image(((Onmsg) next()).mobileIcon.getDrawable()));

        // Ticking change also ticks turn-on. The button then opens Changeoff with the credentials
        // and closes this screen, without asking the service.
        off = route(Callforwardoff.class, ALICE);
        off.changeCheckBox.performClick();
        assertTrue(off.turnOnCheckBox.isChecked());
        off.activateButton.performClick();
        Activity change = next();
        assertEquals(Changeoff.class, change.getClass());
        assertEquals("alice", change.getIntent().getStringExtra("username"));
        assertTrue(off.isFinishing());

        // With nothing ticked, the button opens Mobile and leaves this screen open behind it.
        off = route(Callforwardoff.class, ALICE);
        off.activateButton.performClick();
        assertEquals(Mobile.class, next().getClass());
        assertFalse(off.isFinishing());

        // Ticking and unticking brings the label back to Cancel. Cancel asks for confirmation: the
        // negative button keeps the screen and the positive button closes it.
        off.turnOnCheckBox.performClick();
        off.turnOnCheckBox.performClick();
        assertEquals("Cancel", off.activateButton.getText().toString());
        off.activateButton.performClick();
        assertEquals("Confirmation ", title(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(off.isFinishing());
        off.activateButton.performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(off.isFinishing());

        // A wrong password makes the service refuse, so only the Oops dialog appears and no screen
        // opens.
        off = route(Callforwardoff.class, "0771234567", "alice", "wrong", "OFF", "0779876543");
        off.turnOnCheckBox.performClick();
        off.activateButton.performClick();
        waitFor(() -> dialog().isShowing());
        assertEquals("Oops... ", title(dialog()));
        assertEquals(null, next());
    }

    @Test
    public void turningForwardingOffShowsOffmsgAndTheNextRoutingShowsItOff() throws Exception {
        // DAVE starts with forwarding ON, so the turn-off path applies.
        loginWithEntry(DAVE, null);
        Callforwardon on = route(Callforwardon.class, DAVE);
        on.turnOffCheckBox.performClick();
        on.confirmButton.performClick();
        waitFor(on::isFinishing);
        Offmsg msg = (Offmsg) next();
        msg.loginButton.performClick();
        assertTrue(msg.isFinishing());
        // After turn-off, routing reaches Callforwardoff while the service still holds the
        // previous forward number.
        Activity next = routing();
        assertEquals(Callforwardoff.class, next.getClass());
        assertEquals("0112223334", next.getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void callforwardonOtherChoices() {
        // This test never logs in; every path here takes its credentials from the extras.
        Callforwardon on = route(Callforwardon.class, DAVE);
        // Confirming with no box ticked gives a message-only dialog and opens nothing.
        on.confirmButton.performClick();
        assertEquals("Please select an option ", String.valueOf(shadowOf(dialog()).getMessage()));
        assertEquals(null, next());

        on.changeCheckBox.performClick();
        on.confirmButton.performClick();
        Activity change = next();
        assertEquals(Changeon.class, change.getClass());
        // Changeon receives the current number under forward_number, a different key from the
        // callforward_number extra that the routing sends.
        assertEquals("0112223334", change.getIntent().getStringExtra("forward_number"));
        assertTrue(on.isFinishing());

        // This row differs from DAVE only in the forward number, and that alone makes the turn-off
        // request fail.
        on = route(Callforwardon.class, "0774567890", "dave", "secret4", "ON", "0999999999");
        on.turnOffCheckBox.performClick();
        // The earlier message dialog may still be the latest one, so the test waits for a
        // different instance: the dialog raised by the service's answer.
        AlertDialog before = dialog();
        on.confirmButton.performClick();
        waitFor(() -> dialog() != before);
        assertEquals("Oops... ", title(dialog()));
        assertEquals(null, next());
    }

    @Test
    public void changeonTypesANumberAndOnchangemsgShowsIt() throws Exception {
        loginWithEntry(DAVE, null);
        Callforwardon on = route(Callforwardon.class, DAVE);
        on.changeCheckBox.performClick();
        on.confirmButton.performClick();
        Changeon change = (Changeon) next();
        // The heading shows the account's phone, not the forward number.
        assertEquals("0774567890", change.mobileNoView.getText().toString());
        // The label tracks the typed length: 0112 gives Cancel, 01129 gives Apply, and deleting
        // back to 0112 gives Cancel again.
        type(change.mobileEdit, "0112");
        assertEquals("Cancel", change.confirmButton.getText().toString());
        type(change.mobileEdit, "9");
        assertEquals("Apply", change.confirmButton.getText().toString());
        change.mobileEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("Cancel", change.confirmButton.getText().toString());
        type(change.mobileEdit, "98765");
        // Choosing other saves the number with an L suffix and shows the landline icon, as the
        // next assertions read back.
        change.otherRadio.performClick();
        change.confirmButton.performClick();
        waitFor(change::isFinishing);
        Onchangemsg msg = (Onchangemsg) next();
        assertEquals("0774567890", msg.vephoneTitleView.getText().toString());
        assertEquals("011298765", msg.forwardNumberView.getText().toString());
        assertEquals(R.drawable.landline, image(msg.mobileIcon.getDrawable()));
        assertEquals("011298765L", new String(Files.readAllBytes(msg.getFileStreamPath("vephone.data").toPath())));
        msg.homeButton.performClick();
        assertTrue(msg.isFinishing());
        // The new number is what the service now returns to the routing.
        assertEquals("011298765", routing().getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void changeoffTypesANumberAndOffchangemsgShowsIt() throws Exception {
        // A row with both setting and number NO is the state in which routing opens Changeoff.
        String[] erin = {"0775678901", "erin", "secret5", "NO", "NO"};
        loginWithEntry(erin, null);
        Changeoff change = route(Changeoff.class, erin);
        type(change.mobileEdit, "0781112223");
        change.mobileRadio.performClick();
        change.confirmButton.performClick();
        assertFalse(change.isFinishing()); // the service is asked off the UI thread; the answer comes later
        waitFor(change::isFinishing);
        Offchangemsg msg = (Offchangemsg) next();
        assertEquals("0775678901", msg.vephoneTitleView.getText().toString());
        assertEquals("0781112223", msg.forwardNumberView.getText().toString());
        // Offchangemsg puts the icon in the view background rather than the image drawable, so the
        // background is read here.
        assertEquals(R.drawable.mobile, image(msg.mobileIcon.getBackground()));
        assertEquals("0781112223M", new String(Files.readAllBytes(msg.getFileStreamPath("vephone.data").toPath())));
        msg.homeButton.performClick();
        assertTrue(msg.isFinishing());
        Activity next = routing();
        assertEquals(Callforwardon.class, next.getClass());
        assertEquals("0781112223", next.getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void changeScreensShowTheServiceRefusalsAndAskBeforeQuitting() {
        // account row, number typed, radio chosen, dialog title (message when untitled)
        Object[][] cases = {
                {new String[] {"0772345678", "bob", "secret2", "NO", "NO"}, "0781112223", true, "Account-De-activated "},
                {ALICE, "0771234567", true, "Not allowed !"},
                {new String[] {"0771234567", "alice", "wrong", "OFF", "NO"}, "0781112223", true, "Account Problem"},
                {ALICE, "12-34", true, "Sorry"},
                {ALICE, "0781112223", false, "Please select an option"}};
        // Both change screens run the same table. Their fields differ, so the views are found by
        // per-screen ids.
        for (Class<? extends Activity> type : java.util.Arrays.asList(Changeon.class, Changeoff.class)) {
            boolean isOn = type == Changeon.class;
            for (Object[] c : cases) {
                Activity screen = route(type, (String[]) c[0]);
                type(screen.findViewById(isOn ? R.id.editTextOnMobile : R.id.editTextOnOffMobile), (String) c[1]);
                // c[2] says whether to pick the mobile radio. Without a radio the screen refuses
                // on its own with an untitled dialog, so the message is compared instead of the
                // title.
                if ((Boolean) c[2]) {
                    screen.findViewById(isOn ? R.id.radioBoxOnMobile : R.id.radioBoxOnOffMobile).performClick();
                }
                // Keeping the previous dialog lets the wait tell the refusal's new dialog apart
                // from one left over from the last case.
                AlertDialog before = dialog();
                screen.findViewById(isOn ? R.id.btnOnConfirm : R.id.btnOnOffConfirm).performClick();
                waitFor(() -> dialog() != before);
                AlertDialog d = dialog();
                assertEquals(c[3], c[2] == Boolean.TRUE ? title(d) : String.valueOf(shadowOf(d).getMessage()));
                press(d, AlertDialog.BUTTON_POSITIVE);
                // After OK on a refusal the screen stays open and nothing new is started.
                assertFalse(d.isShowing() || screen.isFinishing());
                assertEquals(null, next());
            }
            // Confirming with an empty field asks Confirmation before quitting. The negative
            // button keeps the screen and the positive button finishes it.
            Activity screen = route(type, ALICE);
            screen.findViewById(isOn ? R.id.btnOnConfirm : R.id.btnOnOffConfirm).performClick();
            assertEquals("Confirmation ", title(dialog()));
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
            assertFalse(screen.isFinishing());
            screen.findViewById(isOn ? R.id.btnOnConfirm : R.id.btnOnOffConfirm).performClick();
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());
        }
    }
}
