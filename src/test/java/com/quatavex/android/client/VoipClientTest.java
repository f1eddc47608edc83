/*
 * Runs a VoipClient with an AndroidCallSession against a PBX server on loopback. Each test checks
 * the outcome both through the client's own state and through the text lines the server logs.
 * Every test starts a fresh server and points the client at it with a system property. It
 * configures the client through connect, in a fixed order, and then waits with await, which polls
 * for up to five seconds while running the main looper. Event types from the call listener are
 * collected in a shared list that the tests wait on.
 */
package com.quatavex.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.quatavex.android.audio.AndroidCallSession;
import com.quatavex.audio.CallEventListener;
import com.quatavex.audio.CallSession;

import standin.Pbx;

/**
 * VoipClient with AndroidCallSession, joined as IncallView and voicemailCallView join them, calling
 * the PBX stand-in on loopback (accounts from stubs/accounts.csv).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoipClientTest {

    private static final String ALICE = "0771234567";
    private Pbx pbx;
    private final VoipClient client = new VoipClient();
    private final CallSession session = new AndroidCallSession();
    /**
     * Only the type of each listener event is kept. The tests wait for 2 before checking
     * isAnswered, and for 1 before checking a rejection.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started with port 0; the port it actually listens on is read back through getPort.
        pbx = Pbx.start(0);
        // connect passes a different server to setServer, so this property is what makes the calls
        // reach the local server.
        System.setProperty(VoipClient.SERVER_PROPERTY, "127.0.0.1:" + pbx.getPort());
        client.setCallListener(new CallEventListener() {
            public void onEvent(int type, String detail) {
                events.add(type);
            }
            public void onMessage(String message) {
            }
            public void onError(String error) {
            }
        });
    }

    @After
    public void tearDown() {
        // Hangs up even after tests that already hung up, then stops the server. Clearing the
        // property keeps it from leaking into other test classes.
        client.hangup();
        pbx.stop();
        System.clearProperty(VoipClient.SERVER_PROPERTY);
    }

    // the screens' order: server, phone key, off-net PIN, audio, start
    private void connect(String phone, String offnetPin) throws Exception {
        client.setServer("203.0.113.10");
        client.setPhoneKey(phone);
        client.setOffnetPin(offnetPin);
        session.seek(2L, 0);
        client.setAudio(session);
        client.start();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The main looper has to be idled between checks, since events posted to the main thread
        // would otherwise never run under Robolectric. If the condition is still false after 5000
        // ms, the assert below fails the test.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean pbxSaw(String text) {
        // A substring match against every logged line, so the text only has to appear somewhere in
        // one event.
        return pbx.events().stream().anyMatch(e -> e.contains(text));
    }

    @Test
    public void callIsAuthenticatedRingsIsAnsweredCarriesDigitsAndVoiceAndHangsUp() throws Exception {
        connect(ALICE, "4321");
        assertEquals("GSM", client.getCodecName());
        assertTrue(client.initAudio());
        client.dial("0779876543", ALICE, ALICE);
        // While ringing the call is already counted as in call but not yet answered.
        await(client::isRinging);
        assertTrue(client.isInCall());
        assertFalse(client.isAnswered());
        await(() -> events.contains(2));
        assertTrue(client.isAnswered());
        client.sendDtmf("5");
        client.sendDtmf("#");
        await(() -> pbxSaw("digit 5 from " + ALICE) && pbxSaw("digit # from " + ALICE));
        // 33 bytes is the size of one GSM 06.10 frame, matching the GSM codec checked above.
        await(() -> pbxSaw("voice 3 from " + ALICE + ": 33 bytes GSM d"));
        assertTrue(session.getCounters()[0] >= 3);
        client.hangup();
        assertFalse(client.isInCall());
        await(() -> pbxSaw("hangup by " + ALICE + " -> 0779876543"));
        // Hanging up must also stop the audio session given to setAudio.
        assertFalse(session.isRunning());
    }

    @Test
    public void wrongOffnetPinIsRejected() throws Exception {
        // "0000" is not the PIN used in the calls that get through, so the server refuses the call
        // and the client never enters a call.
        connect(ALICE, "0000");
        client.initAudio();
        client.dial("0779876543", ALICE, ALICE);
        await(() -> events.contains(1));
        assertTrue(pbxSaw("REJECT 0779876543: Authentication failed"));
        assertFalse(client.isInCall());
    }

    @Test
    public void voicemailPinOpensTheBox() throws Exception {
        connect(ALICE, "4321");
        assertTrue(client.register());
        client.initAudio();
        // The "401" prefix on the account's own number reaches its voicemail box. The PIN digits
        // are sent one DTMF each, only after the call is answered.
        client.dial("401" + ALICE, ALICE, ALICE);
        await(client::isAnswered);
        for (char digit : "1234".toCharArray()) {
            client.sendDtmf(String.valueOf(digit));
        }
        await(() -> pbxSaw("voicemail box " + ALICE + " opened: 3 messages"));
    }

    @Test
    public void unknownPhoneRegistrationIsRefused() throws Exception {
        // A phone number not held by the server makes register return false, and the server logs
        // REGREJ for it.
        connect("0700000000", "4321");
        assertFalse(client.register());
        assertTrue(pbxSaw("REGREJ 0700000000"));
    }
}
