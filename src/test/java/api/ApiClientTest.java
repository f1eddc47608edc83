package api;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.AccountService;

/** ApiClient calls with Encryptor-encoded fields, as the app makes them, against the account-service stand-in. */
public class ApiClientTest {

    private static AccountService service;
    private final ApiClient api = new ApiClient();

    @BeforeClass
    public static void startService() throws Exception {
        service = AccountService.start(0);
        System.setProperty("vephone.api.url", service.getUrl());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
        // Cleared so the URL of the stopped service does not reach later test classes.
        System.clearProperty("vephone.api.url");
    }

    /**
     * Encrypts with Encryptor, then turns the result into text with Encryptor.encode.
     */
    private static String enc(String s) throws Exception {
        return Encryptor.encode(new Encryptor().encrypt(s));
    }

    /**
     * PIN fields come back Base64-encoded; this decodes them to UTF-8 text for comparison.
     */
    private static String pin(JSONObject json, String key) throws Exception {
        return new String(Base64.getDecoder().decode(json.getString(key)), "UTF-8");
    }

    @Test
    public void rightLoginGivesSuccessAndPins() throws Exception {
        assertEquals("1", api.authenticate(enc("0771234567"), enc("alice"), enc("secret1")).getString("success"));
        JSONObject pins = api.getPins(enc("0771234567"), enc("alice"), enc("secret1"));
        assertEquals("1", pins.getString("success"));
        assertEquals("4321", pin(pins, "RMOP"));
        assertEquals("1234", pin(pins, "RMVP"));
        assertEquals("3", pin(pins, "RMVC"));
    }

    @Test
    public void loginErrors() throws Exception {
        // A wrong password gives success "0" with error "2"; carol's own details give error "3"
        // and an empty user name gives "4".
        JSONObject wrong = api.authenticate(enc("0771234567"), enc("alice"), enc("nope"));
        assertEquals("0", wrong.getString("success"));
        assertEquals("2", wrong.getString("error"));
        assertEquals("3", api.authenticate(enc("0773456789"), enc("carol"), enc("secret3")).getString("error"));
        assertEquals("4", api.authenticate(enc("0771234567"), enc(""), enc("secret1")).getString("error"));
    }

    @Test
    public void activateThenSetNumberShowsForwardingOn() throws Exception {
        String phone = enc("0772345678"), user = enc("bob"), pass = enc("secret2");
        // Checked first to show bob starts inactive; a bad password then gives error "1" before
        // the real activation.
        assertEquals("0", api.getActiveStatus(phone, user, pass).getString("active"));
        assertEquals("1", api.activate(enc("0772345678"), enc("bob"), enc("bad")).getString("error"));
        JSONObject act = api.activate(phone, user, pass);
        assertEquals("1", act.getString("success"));
        assertEquals("1", act.getString("activate"));
        assertEquals("1", api.getActiveStatus(phone, user, pass).getString("active"));
        assertEquals("1", api.setCallForward(enc("07112233445"), phone, user, pass).getString("success"));
        JSONObject status = api.getCallForwardStatus(phone, user, pass);
        assertEquals("ON", status.getString("callforward_setting"));
        assertEquals("07112233445", status.getString("callforward_number"));
    }

    @Test
    public void turnForwardingOffAndOnAgain() throws Exception {
        String phone = enc("0774567890"), user = enc("dave"), pass = enc("secret4");
        // These calls take no password; an unknown forwarding number gives error "1", while
        // 0112223334 is accepted.
        assertEquals("1", api.checkCallForwardOn(enc("0999999999"), phone, user).getString("error"));
        assertEquals("1", api.checkCallForwardOn(enc("0112223334"), phone, user).getString("success"));
        assertEquals("OFF", api.getCallForwardStatus(phone, user, pass).getString("callforward_setting"));
        assertEquals("1", api.checkCallForwardOff(phone, user, pass).getString("success"));
        assertEquals("ON", api.getCallForwardStatus(phone, user, pass).getString("callforward_setting"));
    }

    @Test
    public void setCallForwardErrors() throws Exception {
        String phone = enc("0775678901"), user = enc("erin"), pass = enc("secret5");
        // Error codes by case: "2" for carol's account, "3" when forwarding to the account's own
        // number, "4" for a wrong password.
        assertEquals("2", api.setCallForward(enc("07112233445"), enc("0773456789"), enc("carol"), enc("secret3")).getString("error"));
        assertEquals("3", api.setCallForward(enc("0775678901"), phone, user, pass).getString("error"));
        assertEquals("4", api.setCallForward(enc("07112233445"), phone, user, enc("bad")).getString("error"));
        JSONObject shortNo = api.setCallForward(enc("123"), phone, user, pass);
        assertEquals("5", shortNo.getString("error"));
        // The rejected short number leaves no forwarding number stored, which reads back as "NO".
        assertEquals("NO", api.getCallForwardStatus(phone, user, pass).getString("callforward_number"));
    }

    @Test
    public void failedRequestGivesEmptyJson() {
        // Nothing is expected to listen on loopback port 1, so the request fails and ApiClient
        // must return an empty JSONObject rather than throw; finally restores the real URL for the
        // tests after it.
        System.setProperty("vephone.api.url", "http://127.0.0.1:1/");
        try {
            assertEquals(0, api.authenticate("a", "b", "c").length());
        } finally {
            System.setProperty("vephone.api.url", service.getUrl());
        }
    }
}
