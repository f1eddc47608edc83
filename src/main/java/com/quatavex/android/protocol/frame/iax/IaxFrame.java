package com.quatavex.android.protocol.frame.iax;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.quatavex.android.frame.Frame;
import com.quatavex.android.frame.FrameType;
import com.quatavex.android.util.Logger;

/**
 * An IAX-type full frame. The timestamp field carries the IAX subclass; the payload holds the
 * information elements (RFC 5456, 8.6) in order, each as a 1-byte id, a 1-byte length and the data.
 */
public class IaxFrame
   extends Frame
{
   public static final int IE_CALLED_NUMBER = 1;
   public static final int IE_CALLING_NUMBER = 2;
   public static final int IE_USERNAME = 6;
   public static final int IE_CAPABILITY = 8;
   public static final int IE_FORMAT = 9;
   public static final int IE_VERSION = 11;
   public static final int IE_AUTHMETHODS = 14;
   public static final int IE_CHALLENGE = 15;
   public static final int IE_MD5_RESULT = 16;
   public static final int IE_REFRESH = 19;
   public static final int IE_CAUSE = 22;

   private IaxSubclass subclass;


   public IaxFrame(short sourceCallNumber, IaxSubclass subclass)
   {
      super(sourceCallNumber);
      super.setFrameType(FrameType.IAX);
      this.subclass = subclass;
      if (subclass != null)
      {
         super.setTimestamp(subclass.getValue());
      }
   }


   // builds the frame for the subclass in the bytes; Frame.createFrame then decodes the bytes into it
   public static IaxFrame createIaxFrame(byte[] frameBytes)
   {
      // The subclass comes from the timestamp field of the raw bytes. An unknown value gives a
      // null subclass.
      return new IaxFrame((short) 0, findSubclass(readTimestamp(frameBytes)));
   }


   // returns null (and logs) when no subclass has the value
   public static IaxSubclass findSubclass(long value)
   {
      for (IaxSubclass curSubclass : IaxSubclass.values())
      {
         if (value == curSubclass.getValue())
         {
            return curSubclass;
         }
      }
      Logger.getInstance().warn(IaxFrame.class.getSimpleName() + ".findSubclass(): cannot find subclass with value " + value);

      return null;
   }


   public IaxSubclass getSubclass()
   {
      return subclass;
   }


   // an unknown value leaves the subclass null but is kept as the raw timestamp
   @Override
   public void setTimestamp(long timestamp)
   {
      subclass = findSubclass(timestamp);
      super.setTimestamp(timestamp);
   }


   // appends the element at the end of the payload
   public void addElement(int ie, byte[] value)
   {
      final byte[] oldPayload = getPayload();
      final int oldLength = (oldPayload == null ? 0 : oldPayload.length);
      // value must be at most 255 bytes, because its length has to fit the single length byte.
      final byte[] newPayload = new byte[oldLength + 2 + value.length];

      if (oldPayload != null)
      {
         System.arraycopy(oldPayload, 0, newPayload, 0, oldLength);
      }
      newPayload[oldLength] = (byte) ie;
      // The length is written as a signed byte and read back with & 0xFF. For example, 200 is
      // stored as -56 and reads as 200.
      newPayload[oldLength + 1] = (byte) value.length;
      System.arraycopy(value, 0, newPayload, oldLength + 2, value.length);
      // The new array makes setPayload reset the cached encoding.
      setPayload(newPayload);
   }


   public void addElement(int ie, String value)
   {
      addElement(ie, value.getBytes(StandardCharsets.US_ASCII));
   }


   // value big-endian in width (1, 2 or 4) bytes
   public void addElement(int ie, int value, int width)
   {
      final byte[] bytes = new byte[width];
      for (int i = 0; i < width; i++)
      {
         // For example, 0x1234 with width 2 gives 0x12, 0x34. Width 1 keeps only 0x34.
         bytes[i] = (byte) (value >> (8 * (width - 1 - i)));
      }
      addElement(ie, bytes);
   }


   // the data of the first element with this id, or null
   public byte[] getElement(int ie)
   {
      final byte[] payload = getPayload();
      int pos = 0;
      // The loop stops when fewer than 2 bytes remain, so a trailing single byte is ignored.
      while (payload != null && pos + 2 <= payload.length)
      {
         final int length = payload[pos + 1] & 0xFF;
         // With duplicate ids, the first element wins.
         if ((payload[pos] & 0xFF) == ie)
         {
            // If the length runs past the payload end, copyOfRange pads the result with zero
            // bytes.
            return Arrays.copyOfRange(payload, pos + 2, pos + 2 + length);
         }
         pos += 2 + length;
      }

      return null;
   }


   public String getElementString(int ie)
   {
      final byte[] value = getElement(ie);
      return (value == null ? null : new String(value, StandardCharsets.US_ASCII));
   }


   // the element read as a big-endian unsigned number, or -1
   public long getElementValue(int ie)
   {
      final byte[] value = getElement(ie);
      if (value == null)
      {
         // -1 marks a missing element. An empty element gives 0.
         return -1;
      }
      long result = 0;
      for (byte b : value)
      {
         // For example, bytes 0x01 0x00 give 256.
         result = (result << 8) | (b & 0xFF);
      }

      return result;
   }


   @Override
   public String describe()
   {
      return super.describe() + ", " + (subclass != null ? subclass.getName() : getTimestamp() + "(?)");
   }
}
