package com.g3t.vephonelite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import com.quatavex.android.client.VoipClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AccountService;
import standin.Pbx;

/**
 * Test helper: the account-service and PBX stand-ins on loopback (fresh for each test, so each
 * starts from stubs/accounts.csv), the app's sounds, and the screens as the system starts them.
 */
public abstract class AppTestBase {

    AccountService service;
    Pbx pbx;

    @Before
    public void startStandIns() throws Exception {
        service = AccountService.start(0);
        pbx = Pbx.start(0);
        System.setProperty("vephone.api.url", service.getUrl());
        System.setProperty(VoipClient.SERVER_PROPERTY, "127.0.0.1:" + pbx.getPort());
        // Every sound reports a 200 ms length and no preparation delay, so the app's players can
        // be prepared and started under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopStandIns() {
        service.stop();
        pbx.stop();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The next activity the app asked for, started; null when it asked for none. */
    static Activity next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // The started intent names its class; building it here runs its lifecycle to resumed,
            // as the system would.
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            // A class that does not load fails the test instead of returning null, which callers
            // read as "no screen asked for".
            throw new AssertionError(e);
        }
    }

    /** Types the details into the login form and presses Login; returns the login screen. */
    static activity_login login(String phone, String user, String pass) {
        activity_login login = start(activity_login.class, intent(activity_login.class).putExtra("CHANGE_USER", "NO"));
        ((EditText) login.findViewById(R.id.editTextPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextName)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPass)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in with the form and waits until the login has saved the PINs. */
    static void loginAndWait(String phone, String user, String pass) {
        login(phone, user, pass);
        // A voicemail_counter already present from earlier in the same test ends this wait at
        // once, so callers that log in twice clear the preferences first.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefrences", 0)
                .getString("voicemail_counter", null) != null);
    }

    /** Types the text into the field key by key, as a keyboard does. */
    static void type(TextView field, String text) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); LockSupport.parkNanos(10000000)) {
            // The deadline is checked before idling, so a condition that never holds fails here
            // rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    static AlertDialog dialog() {
        // This is the latest dialog from any screen, so callers compare it with one taken earlier
        // to tell that a new one appeared.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        // String.valueOf turns an untitled dialog into "null" rather than throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
