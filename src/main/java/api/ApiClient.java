package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of the provider's account web service. Every call POSTs its (encrypted, encoded) fields
 * with a "tag" naming the call to the service URL, the system property vephone.api.url, and
 * returns the JSON answer; a failed request gives an empty JSONObject.
 */
public class ApiClient {

    private static final String DEFAULT_URL = "http://203.0.113.10/api/";

    private String phone, user, pass;

    public void setCredentials(String phone, String user, String pass) {
        this.phone = phone;
        this.user = user;
        this.pass = pass;
    }

    public JSONObject authenticate(String phone, String user, String pass) {
        return post("authenticate", "phone", phone, "username", user, "password", pass);
    }

    public JSONObject getPins(String phone, String user, String pass) {
        return post("getPins", "phone", phone, "username", user, "password", pass);
    }

    public JSONObject getActiveStatus(String phone, String user, String pass) {
        return post("getActiveStatus", "phone", phone, "username", user, "password", pass);
    }

    public JSONObject getCallForwardStatus(String phone, String user, String pass) {
        return post("getCallForwardStatus", "phone", phone, "username", user, "password", pass);
    }

    public JSONObject activate(String phone, String user, String pass) {
        return post("activate", "phone", phone, "username", user, "password", pass);
    }

    /** Turns call forwarding on (asked from the "forwarding is off" screen). */
    public JSONObject checkCallForwardOff(String phone, String user, String pass) {
        return post("checkCallForwardOff", "phone", phone, "username", user, "password", pass);
    }

    /** Turns call forwarding off (asked from the "forwarding is on" screen). */
    public JSONObject checkCallForwardOn(String forwardNumber, String phone, String user) {
        return post("checkCallForwardOn", "forward_number", forwardNumber, "phone", phone, "username", user);
    }

    /** Sets the forward number and turns forwarding on. */
    public JSONObject setCallForward(String number, String phone, String user, String pass) {
        return post("setCallForward", "forward_number", number, "phone", phone, "username", user,
                "password", pass);
    }

    /**
     * Fields come in name, value pairs after the tag. An odd count or a null value throws inside
     * the try, and the caller gets an empty JSONObject.
     */
    private JSONObject post(String tag, String... fields) {
        try {
            StringBuilder body = new StringBuilder("tag=").append(tag);
            for (int i = 0; i < fields.length; i += 2) {
                // Only values are URL-encoded, so names must already be form-safe. A space in a
                // value goes out as "+".
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // When the system property is set, it overrides the built-in URL for every call.
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    System.getProperty("vephone.api.url", DEFAULT_URL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes getInputStream throw, which also ends in an empty
            // JSONObject.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            // A body that is not a JSON object throws here and gives the same empty result.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
