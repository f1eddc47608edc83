/*
 * Checks how the app picks a call-forward screen from the service's state. The post-login Call
 * Forward tab and CallForwardStart each open Activate, Changeoff, Callforwardoff or Callforwardon
 * with the account's credentials as extras. The tests then walk Activate into Mobile, where a
 * number and a radio choice go to the service and the result is saved to vephone.data with an M or
 * L suffix. Both screens' refusal and quit dialogs are checked too. The helpers clear saved
 * preferences, log in through the form and can drop the network before the post-login screen
 * opens.
 */
package com.g3t.vephonelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallForwardRoutingTest extends AppTestBase {

    /** Logs in through the form (the credentials are saved); returns the post-login screen. */
    static Activity loggedIn(String phone, String user, String pass) {
        return loggedIn(phone, user, pass, true);
    }

    /** Logs in; the network is gone before the post-login screen (and its pages) opens when not online. */
    static Activity loggedIn(String phone, String user, String pass, boolean online) {
        // Each call starts from empty saved preferences, so in the routing loop one row's saved
        // details are gone before the next row logs in.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefrences", 0).edit().clear().commit();
        loginAndWait(phone, user, pass);
        // The network is removed after the login succeeds but before next reads the post-login
        // screen, so only that screen and its tabs see no connection.
        if (!online) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        return next();
    }

    /** Logs in, opens the Call Forward tab and presses Continue; returns the post-login screen. */
    static Activity continueFromTab(String phone, String user, String pass, boolean online) {
        Activity post = loggedIn(phone, user, pass, online);
        // Tab index 1 holds the Continue button; idle runs what its click queued before the caller
        // reads next.
        post.getActionBar().selectTab(post.getActionBar().getTabAt(1));
        post.findViewById(R.id.btnContinue).performClick();
        idle();
        return post;
    }

    @Test
    public void callForwardTabOpensTheScreenForTheServiceState() {
        // Each row holds phone, user, password and the simple class name that account's state
        // should route to.
        String[][] routes = {
                {"0772345678", "bob", "secret2", "Activate"},
                {"0775678901", "erin", "secret5", "Changeoff"},
                {"0771234567", "alice", "secret1", "Callforwardoff"},
                {"0774567890", "dave", "secret4", "Callforwardon"}};
        for (String[] r : routes) {
            continueFromTab(r[0], r[1], r[2], true);
            Activity screen = next();
            assertEquals(r[3], screen.getClass().getSimpleName());
            assertEquals(r[0], screen.getIntent().getStringExtra("phone"));
            assertEquals(r[1], screen.getIntent().getStringExtra("username"));
            assertEquals(r[2], screen.getIntent().getStringExtra("password"));
        }
    }

    @Test
    public void callForwardStartOpensTheScreenForTheServiceState() {
        loggedIn("0772345678", "bob", "secret2");
        // The intent has no extras, yet the routed screen carries the logged-in account's phone
        // and forward number.
        start(CallForwardStart.class, intent(CallForwardStart.class));
        assertEquals(Activate.class, next().getClass());
        loggedIn("0771234567", "alice", "secret1");
        start(CallForwardStart.class, intent(CallForwardStart.class));
        Activity screen = next();
        assertEquals(Callforwardoff.class, screen.getClass());
        assertEquals("0771234567", screen.getIntent().getStringExtra("phone"));
        assertEquals("0779876543", screen.getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void callForwardTabWithoutConnectionShowsDialog() {
        continueFromTab("0771234567", "alice", "secret1", false);
        assertEquals("No Internet connection", shadowOf(dialog()).getMessage().toString());
        assertEquals(null, next());
    }

    @Test
    public void activateThenSetMobileNumber() throws Exception {
        continueFromTab("0772345678", "bob", "secret2", true);
        Activate activate = (Activate) next();
        ((CheckBox) activate.findViewById(R.id.tvcheActivatCFFeature)).performClick();
        assertEquals("Activate Call Forward", activate.confirmButton.getText().toString());
        activate.confirmButton.performClick();
        waitFor(activate::isFinishing);
        Mobile mobile = (Mobile) next();
        assertEquals("0772345678", ((TextView) mobile.findViewById(R.id.tvMobileno)).getText().toString());

        // Four digits leave the label at Cancel; six digits give Apply.
        type(mobile.mobileInput, "0712");
        assertEquals("Cancel", mobile.confirmButton.getText().toString());
        type(mobile.mobileInput, "34");
        assertEquals("Apply", mobile.confirmButton.getText().toString());
        mobile.mobileRadio.performClick();
        mobile.confirmButton.performClick();
        waitFor(mobile::isFinishing);
        Onchangemsg done = (Onchangemsg) next();
        assertEquals("0772345678", done.vephoneTitleView.getText().toString());
        assertEquals("071234", done.forwardNumberView.getText().toString());
        assertEquals(R.drawable.mobile, shadowOf(((ImageView) done.findViewById(R.id.imageMobile)).getDrawable()).getCreatedFromResId());
        // The entry is the number with an M suffix because the mobile radio was chosen. The
        // landline case at the end of this file gives L.
        assertEquals("071234M", new String(Files.readAllBytes(mobile.getFileStreamPath("vephone.data").toPath())));
        done.homeButton.performClick();
        assertTrue(done.isFinishing());

        // Routing afterwards reaches Callforwardon with the number that was just set.
        start(CallForwardStart.class, intent(CallForwardStart.class));
        Activity on = next();
        assertEquals(Callforwardon.class, on.getClass());
        assertEquals("071234", on.getIntent().getStringExtra("callforward_number"));
    }

    @Test
    public void activateCancelAsksToQuit() {
        continueFromTab("0772345678", "bob", "secret2", true);
        Activate activate = (Activate) next();
        CheckBox box = activate.findViewById(R.id.tvcheActivatCFFeature);
        // Ticking twice leaves the box clear, so the button reads Cancel and leads to the quit
        // confirmation.
        box.performClick();
        box.performClick();
        assertEquals("Cancel", activate.confirmButton.getText().toString());
        activate.confirmButton.performClick();
        AlertDialog quit = dialog();
        assertEquals("Confirmation ", title(quit));
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activate.isFinishing());
        assertEquals(null, next());

        // a refused activation's OK opens Mobile with the credentials under the keys it reads
        activate = start(Activate.class, intent(Activate.class).putExtra("phone", "0772345678").putExtra("username", "bob")
                .putExtra("password", "wrong"));
        ((CheckBox) activate.findViewById(R.id.tvcheActivatCFFeature)).performClick();
        activate.confirmButton.performClick();
        // The refusal arrives from the service later, so the test polls for the Oops title.
        waitFor(() -> "Oops... ".equals(title(dialog())));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("wrong", next().getIntent().getStringExtra("password"));
    }

    static Mobile mobile(String phone, String user, String pass) {
        // Opens Mobile directly with the three credential extras it reads, skipping Activate.
        return start(Mobile.class, intent(Mobile.class).putExtra("phone", phone).putExtra("username", user)
                .putExtra("password", pass));
    }

    static String refusal(Mobile mobile, String number) {
        // Clears the field, types the number, picks other and returns the title of the new dialog
        // raised by the service's answer. Keeping the previous dialog tells that answer apart from
        // an earlier one.
        mobile.mobileInput.setText("");
        type(mobile.mobileInput, number);
        mobile.otherRadio.performClick();
        AlertDialog before = dialog();
        mobile.confirmButton.performClick();
        waitFor(() -> dialog() != before);
        return title(dialog());
    }

    @Test
    public void mobileShowsTheServiceRefusals() throws Exception {
        Mobile mobile = mobile("0771234567", "alice", "secret1");
        // An empty field makes the button a Cancel that asks for confirmation; the negative answer
        // keeps Mobile open.
        mobile.confirmButton.performClick();
        AlertDialog quit = dialog();
        assertEquals("Confirmation ", title(quit));
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(false, mobile.isFinishing());

        type(mobile.mobileInput, "12345");
        assertEquals("Apply", mobile.confirmButton.getText().toString());
        // With a number typed but no radio picked, the screen refuses on its own with an untitled
        // dialog.
        mobile.confirmButton.performClick();
        assertEquals("Please select an option", shadowOf(dialog()).getMessage().toString());
        mobile.mobileInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("Cancel", mobile.confirmButton.getText().toString());

        // Three cases are each refused with their own title: the account's own phone as the
        // target, a malformed number, and a de-activated account opened in a second Mobile.
        assertEquals("Not allowed !", refusal(mobile, "0771234567"));
        assertEquals("Sorry", refusal(mobile, "12-34"));
        assertEquals("Account-De-activated ", refusal(mobile("0772345678", "bob", "secret2"), "0112223334"));
        assertEquals(null, next());

        // The other radio picked during the first two refusals is still selected, so this confirm
        // goes out as other and is stored with L.
        mobile.mobileInput.setText("");
        type(mobile.mobileInput, "0115556667");
        mobile.confirmButton.performClick();
        waitFor(mobile::isFinishing);
        Onchangemsg done = (Onchangemsg) next();
        assertEquals(R.drawable.landline, shadowOf(((ImageView) done.findViewById(R.id.imageMobile)).getDrawable()).getCreatedFromResId());
        assertEquals("0115556667L", new String(Files.readAllBytes(mobile.getFileStreamPath("vephone.data").toPath())));
    }
}
