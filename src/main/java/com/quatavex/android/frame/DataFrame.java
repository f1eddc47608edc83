/*
 * Reads and writes a frame whose 32-bit header is the BaseFrame header plus a 16-bit time field,
 * with all remaining bytes as payload. decode reads the header, the time and the payload in that
 * order, and encode writes them into a buffer of 4 bytes plus the payload length.
 */
package com.quatavex.android.frame;

import com.quatavex.android.util.Logger;

public class DataFrame
   extends BaseFrame
{
   /**
    * The buffer is reused across encode calls and returned as is, so a later encode can overwrite
    * an array returned earlier.
    */
   private byte[] data;


   protected DataFrame()
   {
      this((short) 0);
   }


   public DataFrame(short sourceCallNumber)
   {
      super(false, sourceCallNumber);
   }


   @Override
   public void setValue(long dValue)
   {
      super.setValue(dValue);
   }


   @Override
   protected int readPayload(byte[] frameBytes, int pos)
   {
      // read the payload
      final byte payloadBytes[];
      // pos counts bits. With a 10-byte frame and pos 32, the payload is bytes 4 to 9, and the
      // method returns 32 + 6 * 8 = 80.
      final int payloadSize = (frameBytes.length - (pos / 8));

      if (getPayload() != null && getPayload().length == payloadSize)
      {
         payloadBytes = getPayload();
      }
      else
      {
         payloadBytes = new byte[payloadSize];
      }
      
      if (payloadSize > 0)
      {
         System.arraycopy(frameBytes, (pos / 8), payloadBytes, 0, payloadSize);
      }
      
      setPayload(payloadBytes);
   
      // compute the size
      final int size = pos + (payloadSize * 8);
      return size;
   }


   @Override
   public void decode(byte[] frameBytes)
   {
      // read the header
      int pos;

      pos = super.readHeader(frameBytes);

      // read the 16 bit time field
      pos = super.readTime(frameBytes, pos, 16);

      final int HEADER_SIZE = 32;
      // A mismatch is only logged, and the payload is still read from the actual pos.
      if (pos != HEADER_SIZE)
      {
         Logger.getInstance().error(this.getClass().getSimpleName() + ".writeFrame(): pos=" + pos + ", header=" + HEADER_SIZE);
      }

      readPayload(frameBytes, pos);
   }


   @Override
   public boolean isSequenced()
   {
      return false;
   }


   // returns bytes which represent this IAX Frame
   @Override
   public byte[] encode()
   {
      int pos = 0;
      final int HEADER_SIZE;

      final int size = (getPayload() == null ? 4 : 4 + getPayload().length);
      if (data == null || data.length != size)
      {
         data = new byte[size];
      }
      else
      {
         // clear the reused buffer before writing into it
         for (int i = 0; i < data.length; i++)
         {
            data[i] = 0;
         }
      }

      // write the header
      pos = super.writeHeader(data);

      // write the 16 bit time field
      pos = super.writeTime(16, data, pos);

      // write the payload
      HEADER_SIZE = 32;
      if (pos != HEADER_SIZE)
      {
         Logger.getInstance().error(this.getClass().getSimpleName() + ".writeFrame(): pos=" + pos + ", header=" + HEADER_SIZE);
      }

      super.writePayload(data, pos);

      return data;
   }
}
