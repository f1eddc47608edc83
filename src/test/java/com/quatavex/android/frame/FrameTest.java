/*
 * Checks that each frame class encodes to a fixed byte layout, and that decoding those bytes with
 * Frame.createFrame or decode gives an equal frame that re-encodes to the same bytes. It also
 * covers the edge cases: unknown frame types and subclasses, mini frames of different payload
 * sizes, IAX information elements, and reuse of the retransmit buffer.
 */
package com.quatavex.android.frame;

import static org.junit.Assert.*;

import com.quatavex.android.codec.Codec;
import com.quatavex.android.frame.control.ControlFrame;
import com.quatavex.android.frame.control.ControlSubclass;
import com.quatavex.android.protocol.frame.iax.IaxFrame;
import com.quatavex.android.protocol.frame.iax.IaxSubclass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Logger writes to android.util.Log, hence Robolectric
@RunWith(RobolectricTestRunner.class)
public class FrameTest
{
   private static byte[] bytes(int... values)
   {
      byte[] b = new byte[values.length];
      for (int i = 0; i < values.length; i++)
      {
         b[i] = (byte) values[i];
      }
      return b;
   }


   @Test
   public void fullFrameHasRfcLayoutAndRoundTrips()
   {
      ControlFrame frame = new ControlFrame((short) 0x1234, ControlSubclass.ANSWER);
      frame.setDestinationCallNumber((short) 7);
      frame.setValue(0x01020304L);
      frame.setOSeqNo((short) 1);
      frame.setISeqNo((short) 0xfe);
      frame.setRetransmitted(true);
      frame.setPayload(bytes(0xaa));

      byte[] encoded = frame.encode();
      // The leading 0x92 0x34 is the source call number 0x1234 with the full-frame bit set. The
      // 0x80 is the retransmit bit on top of destination 7, followed by the value 1,2,3,4 and the
      // sequence numbers 1 and 0xfe. The next two bytes hold the frame type and the ANSWER
      // subclass, and the payload 0xaa comes last.
      assertArrayEquals(bytes(0x92, 0x34, 0x80, 7, 1, 2, 3, 4, 1, 0xfe, 4, 4, 0xaa), encoded);

      ControlFrame decoded = (ControlFrame) Frame.createFrame(encoded);
      assertEquals(ControlSubclass.ANSWER, decoded.getSubClass());
      assertEquals(0x1234, decoded.getSourceCallNumber());
      assertEquals(0x01020304L, decoded.getValue());
      assertArrayEquals(encoded, decoded.encode());
   }


   @Test
   public void miniFrameHasRfcLayoutAndRoundTrips()
   {
      DataFrame frame = new DataFrame((short) 5);
      frame.setValue(0x12345L);
      frame.setPayload(bytes(9, 8, 7));

      byte[] encoded = frame.encode().clone();
      // F bit 0, call number 5, low 16 bits of the time, then the data
      assertArrayEquals(bytes(0, 5, 0x23, 0x45, 9, 8, 7), encoded);

      DataFrame decoded = new DataFrame();
      decoded.decode(encoded);
      assertEquals(5, decoded.getSourceCallNumber());
      // Only the low 16 bits of the value survive a mini frame: 0x12345 comes back as 0x2345.
      assertEquals(0x2345L, decoded.getValue());
      assertArrayEquals(encoded, decoded.encode());
   }


   @Test
   public void eachFrameTypeRoundTripsAndUnknownTypeGivesNull()
   {
      VoiceFrame voice = new VoiceFrame((short) 1, Codec.GSM);
      voice.setPayload(new byte[33]);
      TextFrame text = new TextFrame((short) 1);
      text.setText("hi");
      Frame[] frames = { new DtmfFrame((short) 1, '#'), voice, new ControlFrame((short) 1, ControlSubclass.RINGING),
         new IaxFrame((short) 1, IaxSubclass.PING), text };
      for (Frame frame : frames)
      {
         byte[] encoded = frame.encode();
         Frame decoded = Frame.createFrame(encoded);
         // Frame.createFrame has to choose the class from the type byte alone, so each decoded
         // frame must have the same class as the one encoded.
         assertEquals(frame.getClass(), decoded.getClass());
         assertArrayEquals(encoded, decoded.encode());
      }
      assertEquals('#', ((DtmfFrame) Frame.createFrame(frames[0].encode())).getDigit());
      assertEquals("hi", ((TextFrame) Frame.createFrame(text.encode())).getText());

      byte[] unknown = frames[0].encode();
      // Byte 10 holds the frame type; an unrecognised value makes createFrame return null rather
      // than throw.
      unknown[10] = 0x63;
      assertNull(Frame.createFrame(unknown));
      unknown[10] = (byte) FrameType.VIDEO.getValue();   // a known type without a class here
      assertNull(Frame.createFrame(unknown));
   }


   @Test
   public void iaxFrameElementsRoundTripInOrder()
   {
      IaxFrame frame = new IaxFrame((short) 3, IaxSubclass.NEW);
      frame.addElement(IaxFrame.IE_VERSION, 2, 2);
      frame.addElement(IaxFrame.IE_CALLED_NUMBER, "401");
      frame.addElement(IaxFrame.IE_CAPABILITY, (int) Codec.GSM.getValue(), 4);

      byte[] encoded = frame.encode();
      // Byte 11 is the subclass byte, here NEW. The information elements start at byte 12.
      assertEquals(1, encoded[11]);
      // Each element is written as an id byte, a length byte and then the value, in the order the
      // elements were added. The numbers go out big-endian in the given width: version 2 in two
      // bytes as 0,2, and capability 2 in four bytes as 0,0,0,2. Text such as "401" goes out as
      // its characters.
      assertArrayEquals(bytes(11, 2, 0, 2, 1, 3, '4', '0', '1', 8, 4, 0, 0, 0, 2),
         java.util.Arrays.copyOfRange(encoded, 12, encoded.length));

      IaxFrame decoded = (IaxFrame) Frame.createFrame(encoded);
      assertEquals(IaxSubclass.NEW, decoded.getSubclass());
      assertEquals("401", decoded.getElementString(IaxFrame.IE_CALLED_NUMBER));
      assertEquals(2L, decoded.getElementValue(IaxFrame.IE_CAPABILITY));
      // An absent element gives -1 from getElementValue and null from getElement.
      assertEquals(-1L, decoded.getElementValue(IaxFrame.IE_USERNAME));
      assertNull(decoded.getElement(IaxFrame.IE_USERNAME));
   }


   @Test
   public void subclassFieldUsesPowerOfTwoFromHex80()
   {
      VoiceFrame g729 = new VoiceFrame((short) 1, Codec.G729);
      // The codec value goes into the subclass byte as 0x80 plus its power of two, so G729 encodes
      // to 0x88 and LPC10 to 0x87.
      assertEquals((byte) 0x88, g729.encode()[11]);
      VoiceFrame lpc10 = new VoiceFrame((short) 1, Codec.LPC10);
      assertEquals((byte) 0x87, lpc10.encode()[11]);
      // Decoding turns subclass byte 0x87 back into 0x80, which is 2 to the 7th.
      assertEquals(0x80L, Frame.createFrame(lpc10.encode()).getTimestamp());
      // With the flag true, 0x7F comes back as 0xFF, so the high bit is set.
      assertEquals(0xFF, Frame.toUnsigned(true, (byte) 0x7F));
   }


   @Test
   public void unknownSubclassKeepsRawValue()
   {
      byte[] encoded = new ControlFrame((short) 1, ControlSubclass.HANGUP).encode();
      // 0x30 matches no control subclass. The frame still decodes, with a null subclass, and
      // describe shows the raw value as 48, which is 0x30, followed by "(?)".
      encoded[11] = 0x30;
      ControlFrame control = (ControlFrame) Frame.createFrame(encoded);
      assertNull(control.getSubClass());
      assertTrue(control.describe().endsWith("48(?)"));

      encoded[10] = (byte) FrameType.IAX.getValue();
      IaxFrame iax = (IaxFrame) Frame.createFrame(encoded);
      assertNull(iax.getSubclass());
      // The same unknown byte read as an IAX frame also gives a null subclass, while getTimestamp
      // keeps the raw 0x30.
      assertEquals(0x30, iax.getTimestamp());
   }


   @Test
   public void miniFramePayloadIsTheRestAndReusesSameSizedArray()
   {
      DataFrame frame = new DataFrame();
      // After the 4-byte mini-frame header, the rest of the input is the payload: 10 bytes in
      // gives 6 bytes of payload.
      frame.decode(bytes(0, 1, 0, 2, 1, 2, 3, 4, 5, 6));
      byte[] payload = frame.getPayload();
      assertEquals(6, payload.length);
      frame.decode(bytes(0, 1, 0, 3, 6, 5, 4, 3, 2, 1));
      // A payload of the same size is written into the same array, so any reference kept to the
      // old payload sees the new bytes.
      assertSame(payload, frame.getPayload());
      assertEquals(6, payload[0]);
      frame.decode(bytes(0, 1, 0, 3));
      // A 4-byte input is header only and gives an empty payload, not null.
      assertEquals(0, frame.getPayload().length);
   }


   @Test
   public void retransmitSetsRBitOnceAndKeepsEncoding()
   {
      IaxFrame frame = new IaxFrame((short) 1, IaxSubclass.REGREQ);
      byte[] first = frame.getRetransmitBuffer();
      // Until prepareRetransmit is called, getRetransmitBuffer hands back the same array, with the
      // retransmit bit in byte 2 clear.
      assertSame(first, frame.getRetransmitBuffer());
      assertEquals(0, first[2] & 0x80);
      frame.prepareRetransmit();
      byte[] retry = frame.getRetransmitBuffer();
      assertEquals(0x80, retry[2] & 0x80);
      frame.prepareRetransmit();
      // A second prepareRetransmit keeps the buffer, which already has the bit set, and the retry
      // count goes up once per call, reaching 2 here.
      assertSame(retry, frame.getRetransmitBuffer());
      assertEquals(2, frame.getRetries());
   }
}
