/*
 * Exercises the login flow: MainActivity handing over to activity_login, form logins and their
 * error dialogs, automatic login from details saved in AppPrefrences, the no-connection path, and
 * the Change user menu. Success is checked by the activity_postlogin screen that opens next and by
 * the keys written to preferences. Failure is checked by the dialog's title and message and by no
 * new screen opening. save writes details as a saved login would, so activity_login started with
 * CHANGE_USER NO can log in without the form.
 */
package com.g3t.vephonelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.Encryptor;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
    }

    static void save(String phone, String user, String pass) throws Exception {
        // The password is kept only under EncPassKey, encrypted then encoded, matching a form
        // login, which leaves PassKey empty.
        prefs().edit().putString("PhoneKey", phone).putString("UserKey", user)
                .putString("EncPassKey", Encryptor.encode(new Encryptor().encrypt(pass))).commit();
    }

    static void assertDialog(String title, String message) {
        // The dialog can appear after the service answers and an earlier one may still be current,
        // so the wait requires both texts to match.
        waitFor(() -> dialog() != null && title.equals(title(dialog()))
                && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals(title, title(d));
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
    }

    static boolean showsForm(Activity a) {
        // btnLogin exists only once the form layout is shown; the screen can be up without it.
        return a.findViewById(R.id.btnLogin) != null;
    }

    @Test
    public void startOpensTheLoginForm() {
        start(MainActivity.class, intent(MainActivity.class));
        // Peeking reads the started intent without taking it, so next still returns the login
        // screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(activity_login.class.getName(), next.getComponent().getClassName());
        assertEquals("NO", next.getStringExtra("CHANGE_USER"));
        assertTrue(showsForm(next()));
        assertTrue(showsForm(start(activity_login.class, intent(activity_login.class))));
    }

    @Test
    public void loginLeavesTheScreenFreeWhileTheServiceAnswers() throws Exception {
        // The socket accepts the request but never replies, so a click that blocked on the service
        // would not return before the 5-second close. Closing the socket afterwards makes the
        // request fail, which ends in a dialog.
        ServerSocket silent = new ServerSocket(0); // takes the login request and never answers
        System.setProperty("vephone.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> {
            try {
                silent.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        login("0771234567", "alice", "secret1");
        assertFalse("the click waited for the service", silent.isClosed());
        silent.close();
        waitFor(() -> dialog() != null);
    }

    @Test
    public void loginSavesDetailsAndPinsAndOpensPostLogin() {
        loginAndWait("0771234567", "alice", "secret1");
        assertTrue(next() instanceof activity_postlogin);
        SharedPreferences p = prefs();
        assertEquals("0771234567", p.getString("PhoneKey", null));
        assertEquals("alice", p.getString("UserKey", null));
        assertNull(p.getString("PassKey", null));
        // EncPhoneKey must differ from the plain phone kept under PhoneKey.
        assertNotEquals("0771234567", p.getString("EncPhoneKey", "0771234567"));
        assertNotNull(p.getString("EncUserKey", null));
        assertNotNull(p.getString("EncPassKey", null));
        // The login also stores the offnet and voicemail pins and the voicemail counter.
        assertEquals("4321", p.getString("offnet_pin", null));
        assertEquals("1234", p.getString("voicemail_pin", null));
        assertEquals("3", p.getString("voicemail_counter", null));
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        // A blank phone with empty fields and a single missing field give different empty-field
        // messages. No attempt opens a screen or saves pins.
        login(" ", "", "");
        assertDialog("Oops...empty !", "Please provide user details");
        login("0771234567", "alice", "wrong");
        assertDialog("Oops...!", "Incorrect phone number, user name or password");
        login("0773456789", "carol", "secret3");
        assertDialog("Account De-activated", "This account has been de-activated");
        login("0771234567", "", "secret1");
        assertDialog("Oops...empty !", "Please provide the phone number, user name and password");
        assertNull(next());
        assertNull(prefs().getString("offnet_pin", null));
    }

    @Test
    public void savedDetailsLogInAtStart() throws Exception {
        save("0774567890", "dave", "secret4");
        // With saved details and CHANGE_USER NO, the screen logs in without the form and finishes.
        activity_login login = start(activity_login.class, intent(activity_login.class).putExtra("CHANGE_USER", "NO"));
        waitFor(login::isFinishing);
        assertTrue(next() instanceof activity_postlogin);
    }

    @Test
    public void savedDetailsThatFailShowTheFormAndAlert() throws Exception {
        // Saved details the service rejects bring up the form together with a generic Alert
        // dialog.
        save("0774567890", "dave", "wrong");
        activity_login login = start(activity_login.class, intent(activity_login.class).putExtra("CHANGE_USER", "NO"));
        assertTrue(showsForm(login));
        assertDialog("Alert", "Alert message to be shown");
        assertNull(next());
    }

    @Test
    public void noConnectionShowsDialogThenForm() throws Exception {
        // Without a network, saved details are never tried: the connectivity dialog comes first
        // with no form, and its neutral button shows the form. A form login then repeats the check
        // with a differently capitalised message.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save("0774567890", "dave", "secret4");
        activity_login login = start(activity_login.class, intent(activity_login.class).putExtra("CHANGE_USER", "NO"));
        assertDialog("Connectivity", "No Internet connection");
        assertNull(login.findViewById(R.id.btnLogin));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(showsForm(login));
        login.phoneField.setText("0774567890");
        login.findViewById(R.id.btnLogin).performClick();
        assertDialog("Connectivity", "No Internet Connection");
        assertNull(next());
    }

    @Test
    public void changeUserYesShowsTheForm() {
        activity_login login = changeUser();
        // In this dialog the negative button, labelled YES, shows the form.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(showsForm(login));
        assertNull(next());
    }

    @Test
    public void changeUserNoLogsInAgain() {
        activity_login login = changeUser();
        // The positive button keeps the saved user and logs in again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
        assertTrue(next() instanceof activity_postlogin);
    }

    /** Logs in as alice, picks Change user in the menu and returns the login screen it opens. */
    private activity_login changeUser() {
        loginAndWait("0771234567", "alice", "secret1");
        Activity post = next();
        // The menu item restarts activity_login with CHANGE_USER YES, which asks before showing
        // the form.
        shadowOf(post).clickMenuItem(R.id.menu_changeuser);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("YES", next.getStringExtra("CHANGE_USER"));
        activity_login login = (activity_login) next();
        assertDialog("Change User Details", "Are you sure you want to change VePhone User details?");
        assertEquals("YES", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(login.findViewById(R.id.btnLogin));
        return login;
    }
}
