package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.Encryptor;

/**
 * STAND-IN for the provider's account web service (the server api.ApiClient talks to), which can't
 * be had here. A small HTTP server on 127.0.0.1 only: it takes ApiClient's form POSTs ("tag" names
 * the call), decrypts the hex fields with Encryptor.decrypt, finds the account in the
 * accounts data file (system property vephone.accounts, default stubs/accounts.csv) and answers
 * with the JSON the app reads. Changes (activation, forward setting/number) are kept in memory
 * while it runs. Run: java standin.AccountService [port]
 */
public class AccountService {

    // columns of the accounts data file
    private static final int PHONE = 0, USER = 1, PASS = 2, ENABLED = 3, ACTIVE = 4, SETTING = 5,
            NUMBER = 6, OFFNET_PIN = 7, VOICEMAIL_PIN = 8, VOICEMAIL_COUNT = 9;

    private final List<String[]> accounts = new ArrayList<>();
    private final HttpServer server;

    private AccountService(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("vephone.accounts", "stubs/accounts.csv")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                accounts.add(line.trim().split(",", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AccountService start(int port) throws IOException {
        return new AccountService(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            // a field the app did not encrypt is taken as empty
            fields.put(kv[0], kv[0].equals("tag") ? value : Encryptor.decrypt(value, ""));
        }
        String answer = answer(fields.getOrDefault("tag", ""), fields.getOrDefault("phone", ""),
                fields.getOrDefault("username", ""), fields.getOrDefault("password", ""), fields.getOrDefault("forward_number", ""));
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(answer == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        System.out.println("account service: " + fields.get("tag") + " " + fields.get("phone") + " -> " + answer);
    }

    private String answer(String tag, String phone, String user, String pass, String number) {
        String[] account = find(phone, user, pass);
        switch (tag) {
            case "authenticate":
            case "getPins":
                if (phone.isEmpty() || user.isEmpty() || pass.isEmpty()) {
                    return error(4, "Please provide the phone number, user name and password");
                } else if (account == null) {
                    return error(2, "Incorrect phone number, user name or password");
                } else if (!account[ENABLED].equals("1")) {
                    return error(3, "This account has been de-activated");
                } else if (tag.equals("authenticate")) {
                    return json("success", "1");
                }
                return json("success", "1", "RMOP", b64(account[OFFNET_PIN]), "RMVP", b64(account[VOICEMAIL_PIN]),
                        "RMVC", b64(account[VOICEMAIL_COUNT]));
            case "getActiveStatus":
                return account == null ? error(1, "Incorrect account details") : json("success", "1", "active", account[ACTIVE]);
            case "getCallForwardStatus":
                return account == null ? error(1, "Incorrect account details")
                        : json("success", "1", "callforwardno", account[PHONE], "callforward_setting", account[SETTING],
                                "callforward_number", account[NUMBER]);
            case "activate":
                if (account == null) {
                    return error(1, "Incorrect account details");
                }
                account[ACTIVE] = "1";
                return json("success", "1", "activate", account[ACTIVE], "success_msg",
                        "Call forwarding is activated for " + account[PHONE]);
            case "checkCallForwardOff":
                if (account == null || !account[ACTIVE].equals("1") || account[NUMBER].equals("NO")) {
                    return error(1, account == null ? "Incorrect account details" : "Call forwarding is not set up");
                }
                account[SETTING] = "ON";
                return json("success", "1", "success_msg", "Calls are forwarded to " + account[NUMBER]);
            case "checkCallForwardOn":
                account = find(phone, user, null);
                if (account == null || !account[NUMBER].equals(number)) {
                    return error(1, "Call forward details do not match");
                }
                account[SETTING] = "OFF";
                return json("success", "1", "success_msg", "Call forwarding is off");
            case "setCallForward":
                if (account == null) {
                    return error(4, "Incorrect account details");
                } else if (!account[ACTIVE].equals("1")) {
                    return error(2, "Call forwarding is not activated on this account");
                } else if (number.equals(account[PHONE])) {
                    return error(3, "Calls can't be forwarded to the account's own number");
                } else if (!number.matches("[0-9]{5,}")) {
                    return error(5, "The forward number needs at least 5 digits");
                }
                account[NUMBER] = number;
                account[SETTING] = "ON";
                return json("success", "1", "success_msg", "Calls are forwarded to " + number);
            default:
                return null;
        }
    }

    /** The account with these details (any password when pass is null), or null. */
    private String[] find(String phone, String user, String pass) {
        for (String[] account : accounts) {
            if (!phone.isEmpty() && account[PHONE].equals(phone) && account[USER].equals(user) && (pass == null || account[PASS].equals(pass))) {
                return account;
            }
        }
        return null;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String error(int code, String msg) {
        return json("success", "0", "error", String.valueOf(code), "error_msg", msg);
    }

    private static String json(String... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            s.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":\"")
                    .append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }
}
