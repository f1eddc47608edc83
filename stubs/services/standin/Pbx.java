/*
 * A loopback UDP IAX2 server that decodes each datagram with the library's frame classes on a
 * daemon receiver thread and keeps each call or registration leg in a map keyed by a random local
 * call number. A single daemon timer thread sends the delayed answers. Both threads send through
 * the same per-leg lock, which keeps that leg's sequence counters in step. Every step is printed
 * and added to a synchronized list, which events() copies.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.quatavex.android.client.VoipClient;
import com.quatavex.android.codec.Codec;
import com.quatavex.android.frame.DataFrame;
import com.quatavex.android.frame.DtmfFrame;
import com.quatavex.android.frame.Frame;
import com.quatavex.android.frame.VoiceFrame;
import com.quatavex.android.frame.control.ControlFrame;
import com.quatavex.android.frame.control.ControlSubclass;
import com.quatavex.android.protocol.frame.iax.IaxFrame;
import com.quatavex.android.protocol.frame.iax.IaxSubclass;

/**
 * STAND-IN for the provider's PBX that VoipClient calls (IAX2, RFC 5456), which can't be had here.
 * A small IAX2 server on 127.0.0.1 UDP only, built on the library's frames. It reads the accounts
 * data file (system property vephone.accounts, default stubs/accounts.csv): REGREQ from a known,
 * enabled phone gets REGACK, else REGREJ; NEW gets an MD5 AUTHREQ, and an AUTHREP matching
 * md5(challenge + the caller's off-net PIN) gets ACCEPT (GSM), RINGING and, a second later, ANSWER,
 * else REJECT. 401+phone is that account's voicemail: its voicemail PIN typed as DTMF opens the box
 * (the message count is printed), a wrong PIN ends the call. Full frames are ACKed, PING gets PONG.
 * Each event is printed and kept in events(). Run: java standin.Pbx [port] (default 4569).
 */
public class Pbx {

    static final long ANSWER_DELAY_MS = 1000;
    static final String VOICEMAIL_PREFIX = "401";

    // one call (or registration) leg with a client
    private static class Call {
        final short local;
        final short remote;
        final SocketAddress peer;
        final long start = System.currentTimeMillis();
        int oSeq, iSeq;
        Map<String, String> caller, box;
        String number, challenge;
        volatile boolean answered;
        boolean boxOpen;
        final StringBuilder digits = new StringBuilder();
        int voice;

        Call(short local, short remote, SocketAddress peer) {
            this.local = local;
            this.remote = remote;
            this.peer = peer;
        }
    }

    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final Map<Short, Call> calls = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Pbx-timer");
        t.setDaemon(true);
        return t;
    });
    private final DatagramSocket socket;
    private final Thread receiver;

    private Pbx(int port) throws IOException {
        String[] columns = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("vephone.accounts", "stubs/accounts.csv")))) {
            String text = line.startsWith("#") ? line.substring(1).trim() : line.trim();
            if (columns == null && text.startsWith("phone,")) {
                columns = text.split(",");
            } else if (columns != null && !line.startsWith("#") && !text.isEmpty()) {
                String[] values = text.split(",", -1);
                Map<String, String> account = new HashMap<>();
                for (int i = 0; i < columns.length && i < values.length; i++) {
                    account.put(columns[i], values[i]);
                }
                accounts.put(account.get("phone"), account);
            }
        }
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        receiver = new Thread(this::receive, "Pbx-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static Pbx start(int port) throws IOException {
        return new Pbx(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
        timer.shutdownNow();
    }

    // the events so far, oldest first
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void main(String[] args) throws Exception {
        Pbx pbx = start(args.length > 0 ? Integer.parseInt(args[0]) : VoipClient.DEFAULT_PORT);
        System.out.println("PBX on 127.0.0.1:" + pbx.getPort());
        pbx.receiver.join();
    }

    private void event(String text) {
        events.add(text);
        System.out.println("PBX: " + text);
    }

    private void receive() {
        byte[] buf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.out.println("PBX: error " + e);
                }
            }
        }
    }

    private void handle(byte[] bytes, SocketAddress from) throws IOException {
        if ((bytes[0] & 0x80) == 0) {
            DataFrame mini = new DataFrame((short) 0);
            mini.decode(bytes);
            for (Call call : calls.values()) {
                if (call.peer.equals(from) && call.remote == mini.getSourceCallNumber()) {
                    voice(call, mini.getPayload());
                }
            }
            return;
        }
        Frame frame = Frame.createFrame(bytes);
        if (frame == null) {
            return;
        }
        IaxSubclass subclass = frame instanceof IaxFrame ? ((IaxFrame) frame).getSubclass() : null;
        Call call = calls.get(frame.getDestinationCallNumber());
        if (call == null && (subclass == IaxSubclass.NEW || subclass == IaxSubclass.REGREQ)) {
            short local;
            do {
                local = (short) (1 + random.nextInt(0x7FFE));
            } while (calls.containsKey(local));
            call = new Call(local, frame.getSourceCallNumber(), from);
            calls.put(local, call);
        }
        if (call == null || subclass == IaxSubclass.ACK) {
            return;
        }
        synchronized (call) {
            // The next expected inbound number is taken from whatever full frame arrives, with no
            // check that it is in order or already seen; RFC 5456 has out-of-order full frames
            // dropped and duplicates only acknowledged, so here a retransmitted NEW or AUTHREP is
            // handled again.
            call.iSeq = (frame.getOSeqNo() + 1) & 0xFF;
            // This server sends each full frame once and never waits for its ACK, unlike RFC 5456,
            // which has a peer retransmit unacknowledged full frames; inbound ACKs are simply
            // discarded above.
            send(call, new IaxFrame(call.local, IaxSubclass.ACK), frame.getValue(), false);
        }
        if (frame instanceof IaxFrame) {
            handleIax(call, (IaxFrame) frame, subclass);
        } else if (frame instanceof DtmfFrame) {
            digit(call, ((DtmfFrame) frame).getDigit());
        } else if (frame instanceof VoiceFrame) {
            voice(call, frame.getPayload());
        }
    }

    private void handleIax(Call call, IaxFrame frame, IaxSubclass subclass) throws IOException {
        if (subclass == IaxSubclass.REGREQ) {
            String phone = frame.getElementString(IaxFrame.IE_USERNAME);
            Map<String, String> account = accounts.get(phone);
            calls.remove(call.local);
            if (account != null && "1".equals(account.get("enabled"))) {
                IaxFrame reply = new IaxFrame(call.local, IaxSubclass.REGACK);
                reply.addElement(IaxFrame.IE_USERNAME, phone);
                long refresh = frame.getElementValue(IaxFrame.IE_REFRESH);
                reply.addElement(IaxFrame.IE_REFRESH, (int) (refresh > 0 ? refresh : 60), 2);
                send(call, reply);
                event("REGACK " + phone + " at " + call.peer);
            } else {
                IaxFrame reply = new IaxFrame(call.local, IaxSubclass.REGREJ);
                reply.addElement(IaxFrame.IE_CAUSE, account == null ? "Unknown phone" : "Account disabled");
                send(call, reply);
                event("REGREJ " + phone);
            }
        } else if (subclass == IaxSubclass.NEW) {
            String user = frame.getElementString(IaxFrame.IE_USERNAME);
            call.number = frame.getElementString(IaxFrame.IE_CALLED_NUMBER);
            call.caller = accounts.get(user);
            event("NEW " + user + " -> " + call.number);
            long formats = Math.max(0, frame.getElementValue(IaxFrame.IE_CAPABILITY)) | Math.max(0, frame.getElementValue(IaxFrame.IE_FORMAT));
            if (call.caller == null || (formats & Codec.GSM.getValue()) == 0) {
                reject(call, call.caller == null ? "Unknown user" : "No common codec");
                return;
            }
            if (call.number != null && call.number.startsWith(VOICEMAIL_PREFIX)) {
                call.box = accounts.get(call.number.substring(VOICEMAIL_PREFIX.length()));
            }
            call.challenge = String.valueOf(100000000 + random.nextInt(900000000));
            IaxFrame reply = new IaxFrame(call.local, IaxSubclass.AUTHREQ);
            // Only MD5 (bit value 2 of the authentication-methods mask) is offered, so the client
            // must answer with an MD5 result; plaintext and RSA are never offered.
            reply.addElement(IaxFrame.IE_AUTHMETHODS, 2, 2);
            reply.addElement(IaxFrame.IE_CHALLENGE, call.challenge);
            reply.addElement(IaxFrame.IE_USERNAME, user);
            send(call, reply);
        } else if (subclass == IaxSubclass.AUTHREP && call.challenge != null) {
            String expected = md5Hex(call.challenge + call.caller.get("offnet_pin"));
            if (!expected.equals(frame.getElementString(IaxFrame.IE_MD5_RESULT))) {
                reject(call, "Authentication failed");
                return;
            }
            call.challenge = null;
            event("authenticated " + call.caller.get("phone") + ", calling " + call.number);
            IaxFrame accept = new IaxFrame(call.local, IaxSubclass.ACCEPT);
            accept.addElement(IaxFrame.IE_FORMAT, (int) Codec.GSM.getValue(), 4);
            send(call, accept);
            send(call, new ControlFrame(call.local, ControlSubclass.RINGING));
            event("ringing " + call.number);
            timer.schedule(() -> answer(call), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        } else if (subclass == IaxSubclass.HANGUP) {
            calls.remove(call.local);
            event("hangup by " + (call.caller == null ? "?" : call.caller.get("phone")) + " -> " + call.number
                    + " after " + call.voice + " voice frames (" + frame.getElementString(IaxFrame.IE_CAUSE) + ")");
        } else if (subclass == IaxSubclass.PING) {
            send(call, new IaxFrame(call.local, IaxSubclass.PONG));
            event("PING -> PONG");
        }
    }

    private void answer(Call call) {
        if (!calls.containsKey(call.local)) {
            return;
        }
        try {
            send(call, new ControlFrame(call.local, ControlSubclass.ANSWER));
            call.answered = true;
            event("answered " + call.number + (call.box != null ? " (voicemail of " + call.box.get("phone") + ", PIN asked)" : ""));
        } catch (IOException e) {
            System.out.println("PBX: error " + e);
        }
    }

    private void digit(Call call, char digit) throws IOException {
        event("digit " + digit + " from " + call.caller.get("phone"));
        if (call.box == null || !call.answered || call.boxOpen) {
            return;
        }
        call.digits.append(digit);
        String pin = call.box.get("voicemail_pin");
        if (call.digits.length() < pin.length()) {
            return;
        }
        if (call.digits.toString().equals(pin)) {
            call.boxOpen = true;
            event("voicemail box " + call.box.get("phone") + " opened: " + call.box.get("voicemail_count") + " messages");
        } else {
            calls.remove(call.local);
            IaxFrame hangup = new IaxFrame(call.local, IaxSubclass.HANGUP);
            hangup.addElement(IaxFrame.IE_CAUSE, "Wrong voicemail PIN");
            send(call, hangup);
            event("wrong voicemail PIN for box " + call.box.get("phone") + ", hung up");
        }
    }

    private void voice(Call call, byte[] payload) {
        call.voice++;
        StringBuilder hex = new StringBuilder();
        for (byte b : payload) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        event("voice " + call.voice + " from " + call.caller.get("phone") + ": " + payload.length + " bytes GSM " + hex);
    }

    private void reject(Call call, String cause) throws IOException {
        calls.remove(call.local);
        IaxFrame reject = new IaxFrame(call.local, IaxSubclass.REJECT);
        reject.addElement(IaxFrame.IE_CAUSE, cause);
        send(call, reject);
        event("REJECT " + call.number + ": " + cause);
    }

    private void send(Call call, Frame frame) throws IOException {
        send(call, frame, System.currentTimeMillis() - call.start, true);
    }

    // a full frame to the client; every frame but an ACK takes the next outgoing sequence number
    private void send(Call call, Frame frame, long time, boolean counted) throws IOException {
        synchronized (call) {
            frame.setDestinationCallNumber(call.remote);
            frame.setValue(time);
            frame.setOSeqNo((short) call.oSeq);
            frame.setISeqNo((short) call.iSeq);
            if (counted) {
                call.oSeq = (call.oSeq + 1) & 0xFF;
            }
            byte[] bytes = frame.encode();
            socket.send(new DatagramPacket(bytes, bytes.length, call.peer));
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
