package com.quatavex.android.frame;

import com.quatavex.android.util.BitUtils;

/**
 * What full and mini frames share: the F bit and 15-bit source call number (16 bits), the time
 * field (value), the payload, and the encoding kept for retransmission.
 */
public abstract class BaseFrame
{
   /**
    * The cached encoding stays valid only while call number, time and payload are unchanged. Each
    * of them resets it.
    */
   private boolean fullFrame;
   private short sourceCallNumber;
   private long value;
   private byte[] payload;
   private byte[] retransmitBuffer;
   private int retries;


   protected BaseFrame(boolean fullFrame, short sourceCallNumber)
   {
      this.fullFrame = fullFrame;
      this.sourceCallNumber = sourceCallNumber;
      this.value = 0;
      this.payload = null;
      this.retransmitBuffer = null;
      this.retries = 0;
   }


   public abstract byte[] encode();


   public abstract void decode(byte[] frameBytes);


   // reads the F bit and the source call number; returns the position after them (16)
   protected int readHeader(byte[] frameBytes)
   {
      fullFrame = (BitUtils.readBit(frameBytes, 0) == 1);
      final short callNumber = BitUtils.readBits(frameBytes, 1, 15);
      // A different call number makes the cached encoding stale.
      if (callNumber != sourceCallNumber)
      {
         resetRetransmitBuffer();
      }
      sourceCallNumber = callNumber;

      return 16;
   }


   // writes the F bit and the source call number; returns the position after them (16)
   protected int writeHeader(byte[] frameBytes)
   {
      // The F bit is only set here, never cleared, so frameBytes must start with bit 0 clear.
      if (fullFrame)
      {
         BitUtils.setBit(frameBytes, 0);
      }

      return BitUtils.writeBits(sourceCallNumber, 15, frameBytes, 1);
   }


   // reads the unsigned time field of the given width into value; returns the position after it
   protected int readTime(byte[] frameBytes, int pos, int width)
   {
      long time = 0;
      for (int i = 0; i < width; i++)
      {
         // Read unsigned into a long, so 32 one-bits give 4294967295, not -1.
         time = (time << 1) | BitUtils.readBit(frameBytes, pos + i);
      }
      setValue(time);

      return pos + width;
   }


   // writes the low width bits of value; returns the position after them
   protected int writeTime(int width, byte[] frameBytes, int pos)
   {
      return BitUtils.writeBits(value, width, frameBytes, pos);
   }


   // everything from the byte at pos to the end is payload; returns the position after it
   protected int readPayload(byte[] frameBytes, int pos)
   {
      // pos is taken in whole bytes. If pos/8 equals the length, the payload is an empty array,
      // not null.
      final int payloadSize = frameBytes.length - (pos / 8);
      final byte[] payloadBytes = new byte[payloadSize];
      System.arraycopy(frameBytes, pos / 8, payloadBytes, 0, payloadSize);
      setPayload(payloadBytes);

      return pos + (payloadSize * 8);
   }


   // copies the payload (if any) to the byte at pos; returns the position after it
   protected int writePayload(byte[] frameBytes, int pos)
   {
      if (payload == null)
      {
         return pos;
      }
      // frameBytes must have payload.length bytes free from pos/8.
      System.arraycopy(payload, 0, frameBytes, pos / 8, payload.length);

      return pos + (payload.length * 8);
   }


   // the time field: 32 bits in full frames, the low 16 bits in mini frames
   public void setValue(long value)
   {
      // reset the retrans buffer if value is changing
      if (value != this.value)
      {
         resetRetransmitBuffer();
      }
      this.value = value;
   }


   public long getValue()
   {
      return value;
   }


   public short getSourceCallNumber()
   {
      return sourceCallNumber;
   }


   public byte[] getPayload()
   {
      return payload;
   }


   public void setPayload(byte[] payload)
   {
      // reset the retrans buffer if value is changing
      if (payload != this.payload)
      {
         resetRetransmitBuffer();
      }
      this.payload = payload;
   }


   // frames with the F bit are sequenced (oSeq/iSeq); mini frames override this
   public boolean isSequenced()
   {
      return true;
   }


   // the encoded bytes to (re)send, encoded once and kept until a field changes
   public byte[] getRetransmitBuffer()
   {
      if (retransmitBuffer == null)
      {
         // Encoded at most once until a field change resets the cache.
         retransmitBuffer = encode();
      }

      return retransmitBuffer;
   }


   protected void resetRetransmitBuffer()
   {
      retransmitBuffer = null;
   }


   // counts one more sending of this frame after the first
   public void prepareRetransmit()
   {
      // Field changes do not reset this count.
      retries++;
   }


   public int getRetries()
   {
      return retries;
   }


   // one line for the log
   public String describe()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(this.getClass().getSimpleName());
      buf.append(" scall=").append(sourceCallNumber);
      buf.append(", time=").append(value);
      buf.append(", payload=").append(payload == null ? 0 : payload.length);

      return new String(buf);
   }


   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(this.getClass().getSimpleName()).append("\n");
      buf.append("\t isFullFrame=").append(this.fullFrame).append("\n");
      buf.append("\t sourceCallNumber=").append(this.sourceCallNumber).append("\n");
      buf.append("\t value=").append(this.value).append("\n");
      buf.append("\t payloadLength=").append(payload == null ? 0 : payload.length).append("\n");

      return buf.toString();
   }
}
