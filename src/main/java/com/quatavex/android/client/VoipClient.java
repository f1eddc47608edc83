/*
 * Call the setters, then start, then register and dial. start resolves the server and runs a
 * receiving thread on the socket. Each registration and each call is a Leg with its own random
 * call number and sequence counters. The receiver matches full frames to the current call leg or
 * registration leg by destination call number, acknowledges each one and updates the call flags.
 * AUTHREQ is answered from the receiver thread, and ANSWER starts a voice thread that reads the
 * CallSession. Sequence fields are guarded by each leg's monitor, so the receiver's ACKs and the
 * caller's or voice thread's frames interleave safely. hangup closes the socket, so start must run
 * again before the next dial.
 */
package com.quatavex.android.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import android.os.Handler;
import android.os.Looper;

import com.quatavex.android.codec.Codec;
import com.quatavex.android.codec.speech.SpeechEncoder;
import com.quatavex.android.frame.DataFrame;
import com.quatavex.android.frame.DtmfFrame;
import com.quatavex.android.frame.Frame;
import com.quatavex.android.frame.VoiceFrame;
import com.quatavex.android.frame.control.ControlFrame;
import com.quatavex.android.frame.control.ControlSubclass;
import com.quatavex.android.protocol.frame.iax.IaxFrame;
import com.quatavex.android.protocol.frame.iax.IaxSubclass;
import com.quatavex.android.util.Logger;
import com.quatavex.audio.AudioException;
import com.quatavex.audio.AudioFrame;
import com.quatavex.audio.CallEventListener;
import com.quatavex.audio.CallSession;
import com.quatavex.audio.StampedAudioFrame;

/**
 * IAX2 (RFC 5456) client over UDP: registration, one outgoing call with MD5 authentication, DTMF,
 * GSM voice from a CallSession and hang-up. The server is the system property vephone.voip.server
 * (host or host:port, port 4569 by default) when set, else the address given to setServer. The
 * listener hears onEvent(2) when the call is answered and onEvent(1) when the server rejects or
 * ends it, on the main thread.
 */
public class VoipClient
{
   public static final String SERVER_PROPERTY = "vephone.voip.server";
   public static final int DEFAULT_PORT = 4569;
   public static final int EVENT_ENDED = 1;
   public static final int EVENT_ANSWERED = 2;

   private static final int AUTH_MD5 = 2;
   /**
    * Seconds the REGREQ asks the registration to last, sent as a 2-byte element.
    */
   private static final int REFRESH_SECONDS = 60;
   /**
    * How long register waits for a REGACK or REGREJ before giving up.
    */
   private static final long REGISTER_WAIT_MS = 2000;
   private static final int FRAME_MS = 20;
   /**
    * Samples in one 20 ms frame at 8 kHz: 8000 × 0.02 = 160.
    */
   private static final int SAMPLES = 160;

   // one IAX2 call leg: the call numbers, the sequence numbers and the start of its time field
   private static class Leg
   {
      /**
       * Our source call number, fixed for the leg; incoming full frames are matched against it.
       */
      final short local;
      /**
       * The server's call number, taken from each full frame received on the leg and written as
       * the destination of every frame sent on it.
       */
      short remote;
      /**
       * Next outgoing sequence number, kept to 8 bits.
       */
      int oSeq;
      /**
       * Next expected incoming sequence number, one past the last full frame received.
       */
      int iSeq;
      /**
       * Origin of time(): frame timestamps are milliseconds since the leg was created.
       */
      final long start = System.currentTimeMillis();
      /**
       * Null while waiting, then TRUE on REGACK or FALSE on REGREJ; set and waited on under the
       * leg's monitor.
       */
      Boolean registered;

      Leg(short local)
      {
         this.local = local;
      }

      long time()
      {
         return System.currentTimeMillis() - start;
      }
   }

   /**
    * Listener callbacks are posted to the main looper, so they never run on the receiving or voice
    * thread.
    */
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   private final Random random = new Random();
   private CallEventListener listener;
   private String server;
   private String phoneKey;
   private String offnetPin;
   private CallSession audio;
   /**
    * Written by the receiver thread on ACCEPT and read from other threads, hence volatile.
    */
   private volatile Codec codec = Codec.GSM;
   /**
    * Volatile because hangup clears it from another thread; transmit reads it once into a local.
    */
   private volatile DatagramSocket socket;
   private InetSocketAddress serverAddress;
   private volatile Leg call;
   private volatile Leg registration;
   private volatile boolean callUp;
   private volatile boolean ringing;
   private volatile boolean answered;


   public void setCallListener(CallEventListener listener)
   {
      this.listener = listener;
   }


   public void setServer(String server)
   {
      this.server = server;
   }


   public void setPhoneKey(String phoneKey)
   {
      this.phoneKey = phoneKey;
   }


   public void setOffnetPin(String offnetPin)
   {
      this.offnetPin = offnetPin;
   }


   public void setAudio(CallSession audio)
   {
      this.audio = audio;
   }


   // the negotiated codec (GSM until the server's ACCEPT names one)
   public String getCodecName()
   {
      return codec.getName();
   }


   // a call is up (accepted and not ended)
   public boolean isInCall()
   {
      return callUp;
   }


   // the call is ringing
   public boolean isRinging()
   {
      return ringing;
   }


   // the call is answered
   public boolean isAnswered()
   {
      return answered;
   }


   // opens the socket towards the server and starts the receiving thread
   public void start() throws IOException
   {
      // The system property takes precedence over setServer. With neither set, host stays null and
      // the lastIndexOf below throws NullPointerException.
      String host = System.getProperty(SERVER_PROPERTY);
      if (host == null || host.length() == 0)
      {
         host = server;
      }
      int port = DEFAULT_PORT;
      // "host:5000" gives port 5000 and host "host"; a bare host keeps 4569. A suffix that is not
      // a number throws NumberFormatException.
      final int colon = host.lastIndexOf(':');
      if (colon >= 0)
      {
         port = Integer.parseInt(host.substring(colon + 1));
         host = host.substring(0, colon);
      }
      serverAddress = new InetSocketAddress(InetAddress.getByName(host), port);
      // Bound to a local port chosen by the system; every send goes to serverAddress.
      final DatagramSocket s = new DatagramSocket();
      socket = s;
      // The thread gets this socket rather than the field, so it ends when this socket closes,
      // even after a later start.
      final Thread receiver = new Thread(new Runnable()
      {
         public void run()
         {
            receive(s);
         }
      }, "VoipClient-receiver");
      receiver.setDaemon(true);
      receiver.start();
   }


   // sends REGREQ for the phone key; true when the server answers REGACK within the wait
   public boolean register() throws IOException, InterruptedException
   {
      // A new leg replaces the earlier registration, so replies to an older REGREQ no longer match
      // and are dropped.
      final Leg leg = new Leg(newCallNumber());
      registration = leg;
      final IaxFrame frame = new IaxFrame(leg.local, IaxSubclass.REGREQ);
      frame.addElement(IaxFrame.IE_USERNAME, phoneKey);
      frame.addElement(IaxFrame.IE_REFRESH, REFRESH_SECONDS, 2);
      // The lock is held across the send and the wait; wait releases it, so the receiver can set
      // registered and notify.
      synchronized (leg)
      {
         sendFull(leg, frame, leg.time(), true);
         final long end = System.currentTimeMillis() + REGISTER_WAIT_MS;
         while (leg.registered == null && System.currentTimeMillis() < end)
         {
            // Waits for the time left, at least 1 ms, because wait(0) would wait without limit;
            // the loop also absorbs spurious wakeups.
            leg.wait(Math.max(1, end - System.currentTimeMillis()));
         }
      }
      // Only REGACK gives true; a timeout (still null) or REGREJ (FALSE) gives false.
      return Boolean.TRUE.equals(leg.registered);
   }


   // starts the audio session; true when microphone and speaker run
   public boolean initAudio()
   {
      if (audio == null)
      {
         return false;
      }
      audio.start();
      // start can fail and leave the session stopped, so the result is read back instead of
      // assumed.
      return audio.isRunning();
   }


   // sends NEW for the number; the server's AUTHREQ is answered with the off-net PIN as secret
   public void dial(String number, String user, String key) throws IOException
   {
      final Leg leg = new Leg(newCallNumber());
      // The old call's flags are cleared, and replacing call makes frames for the old call number
      // unmatched from here on.
      callUp = false;
      ringing = false;
      answered = false;
      call = leg;
      final IaxFrame frame = new IaxFrame(leg.local, IaxSubclass.NEW);
      frame.addElement(IaxFrame.IE_VERSION, 2, 2);
      frame.addElement(IaxFrame.IE_CALLED_NUMBER, number);
      frame.addElement(IaxFrame.IE_CALLING_NUMBER, key);
      frame.addElement(IaxFrame.IE_USERNAME, user);
      // Offers and asks for GSM only (value 0x2, as a 4-byte element), the one codec sendVoice
      // encodes.
      frame.addElement(IaxFrame.IE_CAPABILITY, (int) Codec.GSM.getValue(), 4);
      frame.addElement(IaxFrame.IE_FORMAT, (int) Codec.GSM.getValue(), 4);
      sendFull(leg, frame, leg.time(), true);
   }


   // sends one DTMF digit on the call in progress
   public void sendDtmf(String digit)
   {
      final Leg leg = call;
      if (leg == null || digit.length() == 0)
      {
         return;
      }
      try
      {
         // Only the first character is sent; an empty digit already returned above.
         sendFull(leg, new DtmfFrame(leg.local, digit.charAt(0)), leg.time(), true);
      }
      catch (IOException e)
      {
         Logger.getInstance().error("VoipClient.sendDtmf(): " + e);
      }
   }


   // sends HANGUP for a call in progress, stops the audio and closes the socket
   public void hangup()
   {
      final Leg leg = call;
      // endCall clears call first, so the voice loop and the receiver stop treating frames as this
      // call's; the leg kept in a local is still used to send HANGUP.
      endCall();
      final DatagramSocket s = socket;
      if (s == null)
      {
         return;
      }
      if (leg != null)
      {
         final IaxFrame frame = new IaxFrame(leg.local, IaxSubclass.HANGUP);
         frame.addElement(IaxFrame.IE_CAUSE, "Normal clearing");
         try
         {
            sendFull(leg, frame, leg.time(), true);
         }
         catch (IOException e)
         {
            Logger.getInstance().error("VoipClient.hangup(): " + e);
         }
      }
      // From here transmit throws "not started" until start runs again.
      socket = null;
      // Closing makes the receiver's blocked receive throw, and isClosed then ends its loop
      // without a warning.
      s.close();
   }


   private void endCall()
   {
      call = null;
      callUp = false;
      ringing = false;
      answered = false;
      if (audio != null)
      {
         audio.stop();
      }
   }


   private short newCallNumber()
   {
      // nextInt(0x7FFE) gives 0 to 32765, so the result is 1 to 32766 and never 0.
      return (short) (1 + random.nextInt(0x7FFE));
   }


   private void transmit(byte[] bytes) throws IOException
   {
      final DatagramSocket s = socket;
      if (s == null)
      {
         throw new IOException("not started");
      }
      s.send(new DatagramPacket(bytes, bytes.length, serverAddress));
   }


   // a full frame on the leg; every frame but an ACK takes the next outgoing sequence number
   private void sendFull(Leg leg, Frame frame, long time, boolean counted) throws IOException
   {
      // The leg lock keeps the fields read here and the increment together with the send, so two
      // threads cannot send the same sequence number.
      synchronized (leg)
      {
         frame.setDestinationCallNumber(leg.remote);
         frame.setValue(time);
         frame.setOSeqNo((short) leg.oSeq);
         frame.setISeqNo((short) leg.iSeq);
         if (counted)
         {
            // Wraps within 8 bits, so 255 is followed by 0. ACKs go out uncounted, carrying the
            // current number without consuming it.
            leg.oSeq = (leg.oSeq + 1) & 0xFF;
         }
         transmit(frame.encode());
      }
   }


   private void receive(DatagramSocket s)
   {
      // A datagram longer than 4096 bytes is cut off to the buffer.
      final byte[] buf = new byte[4096];
      final DatagramPacket packet = new DatagramPacket(buf, buf.length);
      while (!s.isClosed())
      {
         try
         {
            s.receive(packet);
            // Copied to the received length because the next receive reuses the packet's buffer.
            handle(Arrays.copyOf(packet.getData(), packet.getLength()));
         }
         catch (IOException e)
         {
            if (!s.isClosed())
            {
               Logger.getInstance().warn("VoipClient.receive(): " + e);
            }
         }
         catch (RuntimeException e)
         {
            // A malformed packet that throws while decoding is logged and skipped, which keeps the
            // thread alive.
            Logger.getInstance().error("VoipClient.receive(): " + e);
         }
      }
   }


   private void handle(byte[] bytes) throws IOException
   {
      // A set high bit on the first byte marks a full frame; a clear one marks a mini frame.
      if ((bytes[0] & 0x80) == 0)
      {
         // mini frame: voice of the call in progress
         final DataFrame mini = new DataFrame((short) 0);
         mini.decode(bytes);
         final Leg leg = call;
         // A mini frame carries only its source call number, so it is matched against the server's
         // number for the current call.
         if (leg != null && mini.getSourceCallNumber() == leg.remote)
         {
            play(mini.getPayload(), mini.getValue());
         }
         return;
      }
      final Frame frame = Frame.createFrame(bytes);
      // Null stands for a frame type that is not recognised; it is dropped without an ACK.
      if (frame == null)
      {
         return;
      }
      // Matched on destination call number: the call leg first, else the registration leg. A frame
      // for neither is dropped without an ACK.
      final Leg leg = (call != null && frame.getDestinationCallNumber() == call.local ? call
         : registration != null && frame.getDestinationCallNumber() == registration.local ? registration : null);
      if (leg == null)
      {
         return;
      }
      final IaxSubclass subclass = (frame instanceof IaxFrame ? ((IaxFrame) frame).getSubclass() : null);
      // ACKs get no ACK of their own and do not move iSeq.
      if (subclass == IaxSubclass.ACK)
      {
         return;
      }
      synchronized (leg)
      {
         // remote is refreshed from every full frame, so the first reply fixes the server's call
         // number for later sends.
         leg.remote = frame.getSourceCallNumber();
         // A frame with oseq 7 makes iSeq 8; oseq 255 makes it 0.
         leg.iSeq = (frame.getOSeqNo() + 1) & 0xFF;
         // The ACK echoes the received frame's timestamp and does not consume a sequence number.
         sendFull(leg, new IaxFrame(leg.local, IaxSubclass.ACK), frame.getValue(), false);
      }
      if (frame instanceof IaxFrame)
      {
         handleIax(leg, (IaxFrame) frame, subclass);
      }
      else if (frame instanceof ControlFrame && leg == call)
      {
         final ControlSubclass control = ((ControlFrame) frame).getSubClass();
         if (control == ControlSubclass.RINGING)
         {
            ringing = true;
         }
         else if (control == ControlSubclass.ANSWER)
         {
            ringing = false;
            answered = true;
            // Voice starts only on ANSWER; ACCEPT alone sets callUp but sends nothing.
            startVoice(leg);
            post(EVENT_ANSWERED, "answered");
         }
      }
      else if (frame instanceof VoiceFrame && leg == call)
      {
         // Full voice frames are played only for the call leg, never for the registration leg.
         play(frame.getPayload(), frame.getValue());
      }
   }


   private void handleIax(Leg leg, IaxFrame frame, IaxSubclass subclass) throws IOException
   {
      if (subclass == IaxSubclass.AUTHREQ)
      {
         final IaxFrame reply = new IaxFrame(leg.local, IaxSubclass.AUTHREP);
         // The reply is the MD5 of the challenge followed by the PIN, as 32 lowercase hex digits;
         // a null PIN appends the text "null".
         reply.addElement(IaxFrame.IE_MD5_RESULT, md5Hex(frame.getElementString(IaxFrame.IE_CHALLENGE) + offnetPin));
         sendFull(leg, reply, leg.time(), true);
      }
      else if (subclass == IaxSubclass.ACCEPT)
      {
         // When codecForValue gives null for the format value, the current codec is kept.
         final Codec accepted = VoiceFrame.codecForValue(frame.getElementValue(IaxFrame.IE_FORMAT));
         if (accepted != null)
         {
            codec = accepted;
         }
         callUp = true;
      }
      else if (subclass == IaxSubclass.REJECT || subclass == IaxSubclass.HANGUP)
      {
         // A REJECT or HANGUP on the registration leg ends nothing.
         if (leg == call)
         {
            endCall();
            post(EVENT_ENDED, frame.getElementString(IaxFrame.IE_CAUSE));
         }
      }
      else if (subclass == IaxSubclass.REGACK || subclass == IaxSubclass.REGREJ)
      {
         synchronized (leg)
         {
            // Wakes register, which is waiting on this same leg.
            leg.registered = (subclass == IaxSubclass.REGACK);
            leg.notifyAll();
         }
         if (subclass == IaxSubclass.REGREJ && listener != null)
         {
            final CallEventListener l = listener;
            final String cause = frame.getElementString(IaxFrame.IE_CAUSE);
            mainHandler.post(new Runnable()
            {
               public void run()
               {
                  l.onError("Registration refused: " + cause);
               }
            });
         }
      }
   }


   private void post(final int type, final String detail)
   {
      // Taken once so a concurrent setListener cannot clear it before the post.
      final CallEventListener l = listener;
      if (l != null)
      {
         mainHandler.post(new Runnable()
         {
            public void run()
            {
               l.onEvent(type, detail);
            }
         });
      }
   }


   private void play(byte[] payload, long time)
   {
      // Without a session or a payload, the frame is dropped.
      if (audio != null && payload != null)
      {
         final StampedAudioFrame frame = new StampedAudioFrame();
         // The frame's time value becomes the stamp; for a mini frame that is only its 16-bit
         // value.
         frame.fill(payload, 0, payload.length, (int) time);
         audio.receiveFrame(frame);
      }
   }


   private void startVoice(final Leg leg)
   {
      final Thread sender = new Thread(new Runnable()
      {
         public void run()
         {
            sendVoice(leg);
         }
      }, "VoipClient-voice");
      sender.setDaemon(true);
      sender.start();
   }


   // reads 160-sample frames from the audio, encodes them to GSM and sends them every 20 ms: a
   // full VOICE frame first (and whenever the 16-bit mini frame time wraps), mini frames between
   private void sendVoice(Leg leg)
   {
      final SpeechEncoder encoder = new SpeechEncoder();
      final short[] pcm = new short[SAMPLES];
      // Leg time at the moment of answer; send times count from here in 20 ms steps.
      final long first = leg.time();
      long count = 0;
      try
      {
         // Runs until hangup or the server's REJECT or HANGUP replaces call or clears answered, or
         // until readFrame fails.
         while (call == leg && answered && audio != null)
         {
            final AudioFrame frame = audio.readFrame();
            final byte[] data = frame.getData();
            final int offset = frame.getOffset();
            for (int i = 0; i < SAMPLES; i++)
            {
               // Little-endian PCM: the low byte is masked unsigned and the high byte keeps its
               // sign. Bytes 0x34, 0x12 give 4660, and bytes 0x00, 0xFF give -256.
               pcm[i] = (short) ((data[offset + 2 * i] & 0xFF) | (data[offset + 2 * i + 1] << 8));
            }
            final byte[] gsm = encoder.encode(pcm);
            // Frame n is due at first + 20 × n ms; frame 3 after first = 1000 is due at 1060.
            final long time = first + count * FRAME_MS;
            // If 1050 ms have passed since the leg started and the frame is due at 1060, this
            // sleeps 10 ms, so frames never go out early.
            final long wait = leg.start + time - System.currentTimeMillis();
            if (wait > 0)
            {
               Thread.sleep(wait);
            }
            // Checked again after the sleep, so no voice goes out for a call that was hung up in
            // the meantime.
            if (call != leg)
            {
               break;
            }
            // A mini frame holds only the low 16 bits of time, so a full frame goes out first and
            // whenever those bits wrap below 20. Time 65540 leaves 4, so that frame is sent full.
            if (count == 0 || (time & 0xFFFF) < FRAME_MS)
            {
               final VoiceFrame full = new VoiceFrame(leg.local, Codec.GSM);
               full.setPayload(gsm);
               sendFull(leg, full, time, true);
            }
            else
            {
               final DataFrame mini = new DataFrame(leg.local);
               mini.setValue(time & 0xFFFF);
               mini.setPayload(gsm);
               // Mini frames carry no sequence numbers, so they skip sendFull and its leg lock.
               transmit(mini.encode());
            }
            count++;
         }
      }
      catch (AudioException e)
      {
         Logger.getInstance().warn("VoipClient: audio ended: " + e.getMessage());
      }
      catch (IOException e)
      {
         Logger.getInstance().warn("VoipClient: voice not sent: " + e);
      }
      catch (InterruptedException e)
      {
         // the call ended
      }
   }


   private static String md5Hex(String text)
   {
      try
      {
         // A character of the challenge or PIN with no US-ASCII mapping is encoded as '?'.
         final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII));
         final StringBuilder hex = new StringBuilder();
         for (byte b : digest)
         {
            hex.append(String.format("%02x", b & 0xFF));
         }
         return hex.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
         // Every Java platform must provide MD5, so this path is not expected to run.
         throw new IllegalStateException(e);
      }
   }
}
