package com.quatavex.android.frame;

import com.quatavex.android.protocol.frame.iax.IaxFrame;
import com.quatavex.android.util.BitUtils;
import com.quatavex.android.util.Logger;
import com.quatavex.android.frame.control.ControlFrame;

/**
 * A full frame: after the base header come the retransmit flag, a 15-bit destination call number,
 * a 32-bit time, oSeq, iSeq, the frame type and a 1+7 bit timestamp. That makes a 96-bit (12-byte)
 * header, followed by the payload.
 */
public class Frame
   extends BaseFrame
{
   private boolean retransmitted;
   private short destinationCallNumber;
   private short oSeqNo;
   private short iSeqNo;
   private FrameType frameType;
   private long timestamp;


   protected Frame(short sourceCallNumber)
   {
      super(true, sourceCallNumber);

      this.retransmitted = false;
      this.destinationCallNumber = 0;
      this.oSeqNo = 0;
      this.iSeqNo = 0;
      this.frameType = null;
      this.timestamp = 0;
   }


   /**
    * Decodes the 8-bit timestamp field. With msb set, the 7 bits are a power-of-two exponent (3
    * gives 8), and 0x7F stands for 0xFF. Without msb they are the value itself (20 gives 20).
    */
   protected static long toUnsigned(boolean msb, byte value)
   {
      long returnValue;

      if (msb)
      {
         if (value == 0x7F)
         {
            // 0x7F is a special value which stands for 0xFF
            // instead of shifting, hard code the result
            returnValue = 0xFF;
         }
         else
         {
            returnValue = 1L << value;
         }
      }
      else
      {
         returnValue = value;
      }

      return returnValue;
   }


   /**
    * Returns null when no FrameType has this value.
    */
   private static FrameType findFrameType(int frameTypeValue)
   {
      FrameType frameType = null;
      FrameType[] allFrameTypes = FrameType.values();
      for (FrameType curFrameType : allFrameTypes)
      {
         if (frameTypeValue == curFrameType.getValue())
         {
            frameType = curFrameType;
            break;
         }
      }

      return frameType;
   }


   /**
    * Reads the timestamp from its fixed place in the full-frame header: bit 88 is the msb flag and
    * bits 89-95 are the 7-bit value. It needs only the raw bytes, not a decoded frame.
    */
   public static long readTimestamp(byte[] frameBytes)
   {
      boolean msb = (BitUtils.readBit(frameBytes, 88) == 1);
      byte payload = (byte) BitUtils.readBits(frameBytes, 89, 7);
      final long timestamp = toUnsigned(msb, payload);

      return timestamp;
   }


   // creates the frame class matching the frame type read from the bytes
   // and decodes the bytes into it
   public static Frame createFrame(byte[] frameBytes)
   {
      // The type byte is read from bits 80-87. Returns null when that byte matches no FrameType,
      // or when the type has no class here; both cases are only logged.
      Frame frame;

      // read the frame type from the frame
      short frameTypeValue = BitUtils.readBits(frameBytes, 80, 8);

      // find the frametype enum from the value
      FrameType frameType = findFrameType(frameTypeValue);
      if (frameType != null)
      {
         frame = null;

         // create the frame class matching the frametype
         switch (frameType)
         {
            case DTMF:
               frame = new DtmfFrame();
               break;
            case VOICE:
               frame = new VoiceFrame();
               break;
            case CONTROL:
               frame = new ControlFrame();
               break;
            case IAX:
               // IaxFrame builds its frame from the bytes, but the result still goes through
               // decode below like the others.
               frame = IaxFrame.createIaxFrame(frameBytes);
               break;
            case TEXT:
               frame = new TextFrame();
               break;
            default:
               break;
         }

         if (frame == null)
         {
            Logger.getInstance().error(Frame.class.getSimpleName() + ".createFrame(): frameType " + frameType.getName() +
               " is not supported.");
         }
         else
         {
            // decode replaces the defaults set by the no-argument constructors, including the
            // timestamp that subclasses map to a codec or a subclass.
            frame.decode(frameBytes);
         }
      }
      else
      {
         Logger.getInstance().error(Frame.class.getSimpleName() + ".createFrame(): cannot find frametype with value " +
            frameTypeValue);
         frame = null;
      }

      return frame;
   }


   public void setFrameType(FrameType frameType)
   {
      // reset the retrans buffer if value is changing
      if (frameType != this.frameType)
      {
         resetRetransmitBuffer();
      }
      this.frameType = frameType;
   }


   public void setDestinationCallNumber(short destinationCallNumber)
   {
      // reset the retrans buffer if value is changing
      if (destinationCallNumber != this.destinationCallNumber)
      {
         resetRetransmitBuffer();
      }
      this.destinationCallNumber = destinationCallNumber;
   }


   public void setRetransmitted(boolean retransmitted)
   {
      // reset the retrans buffer if value is changing
      if (retransmitted != this.retransmitted)
      {
         resetRetransmitBuffer();
      }
      this.retransmitted = retransmitted;
   }


   public void setTimestamp(long timestamp)
   {
      // reset the retrans buffer if value is changing
      if (timestamp != this.timestamp)
      {
         resetRetransmitBuffer();
      }
      this.timestamp = timestamp;
   }


   public void setOSeqNo(short oSeqNo)
   {
      // reset the retrans buffer if value is changing
      if (oSeqNo != this.oSeqNo)
      {
         resetRetransmitBuffer();
      }
      this.oSeqNo = oSeqNo;
   }


   /**
    * The parameter is spelled iSeqno, so the bare iSeqNo in the comparison is the field.
    */
   public void setISeqNo(short iSeqno)
   {
      // reset the retrans buffer if value is changing
      if (iSeqno != iSeqNo)
      {
         resetRetransmitBuffer();
      }
      this.iSeqNo = iSeqno;
   }


   @Override
   public void decode(byte[] frameBytes)
   {
      // Field order and widths must match encode exactly: 1 + 15 + 32 + 8 + 8 + 8 + 1 + 7 bits
      // after the base header. The check below expects the total to be 96.
      int pos = super.readHeader(frameBytes);

      // read retransmitted flag
      setRetransmitted(BitUtils.readBit(frameBytes, pos) == 1);
      pos += 1;

      // read dest call number
      setDestinationCallNumber(BitUtils.readBits(frameBytes, pos, 15));
      pos += 15;

      // read the 32 bit time field
      pos = super.readTime(frameBytes, pos, 32);

      // read oSeq
      setOSeqNo(BitUtils.readBits(frameBytes, pos, 8));
      pos += 8;

      // read iSeq
      setISeqNo(BitUtils.readBits(frameBytes, pos, 8));
      pos += 8;

      // skip the frame type
      pos += 8;

      // The frame type byte is not applied because the subclass constructor already fixed the
      // type. The timestamp is read by absolute bit position, so pos is only advanced past it.
      // Subclasses turn this value into their codec or subclass through setTimestamp.
      setTimestamp(readTimestamp(frameBytes));
      pos += 1 + 7;

      final int HEADER_SIZE = 96;
      // A size mismatch is only logged; the payload is still read from pos.
      if (pos != HEADER_SIZE)
      {
         Logger.getInstance().error(this.getClass().getSimpleName() + ".writeFrame(): pos=" + pos + ", header=" + HEADER_SIZE);
      }

      super.readPayload(frameBytes, pos);
   }


   @Override
   public void prepareRetransmit()
   {
      super.prepareRetransmit();

      // mark the frame as retransmitted once it has been retried
      if (getRetries() > 0)
      {
         // Only the first retry changes the flag, so only that retry resets the retransmit buffer.
         setRetransmitted(true);
      }
   }


   // returns bytes which represent this IAX Frame
   @Override
   public byte[] encode()
   {
      int pos = 0;
      final int HEADER_SIZE;

      // 12 bytes is the 96-bit header; a null payload gives a header-only frame. frameType must be
      // set before encoding.
      final int size = (getPayload() == null ? 12 : 12 + getPayload().length);
      byte[] frameBytes = new byte[size];

      // write the header
      pos = super.writeHeader(frameBytes);

      // A new array starts zeroed, so single bits are set only when true.
      if (retransmitted)
      {
         BitUtils.setBit(frameBytes, pos);
      }
      pos += 1;

      // write dest call number
      pos = BitUtils.writeBits(destinationCallNumber, 15, frameBytes, pos);

      // write the 32 bit time field
      pos = super.writeTime(32, frameBytes, pos);

      // write oSeq
      pos = BitUtils.writeBits(oSeqNo, 8, frameBytes, pos);

      // write iSeq
      pos = BitUtils.writeBits(iSeqNo, 8, frameBytes, pos);

      // write the frametype
      pos = BitUtils.writeBits(frameType.getValue(), 8, frameBytes, pos);

      // write the msb of the timestamp
      final byte timestampLsb;
      boolean timestampMsb;

      // Values of 0x80 and above are sent as msb plus a log2 exponent, the inverse of toUnsigned. For
      // example, 256 is sent as msb 1 and value 8, and decodes as 1 << 8 = 256. Other values go
      // directly into the 7 bits.
      if (timestamp >= 0x80)
      {
         timestampMsb = true;
         timestampLsb = (byte) BitUtils.log2(timestamp);
      }
      else
      {
         timestampMsb = false;
         timestampLsb = (byte) timestamp;
      }

      // the buffer is new, so the msb only has to be set when true
      if (timestampMsb)
      {
         BitUtils.setBit(frameBytes, pos);
      }
      pos += 1;

      // write the timestamp lsb
      pos = BitUtils.writeBits(timestampLsb, 7, frameBytes, pos);

      // write the payload
      HEADER_SIZE = 96;
      // As in decode, a mismatch is only logged and encoding continues.
      if (pos != HEADER_SIZE)
      {
         Logger.getInstance().error(this.getClass().getSimpleName() + ".writeFrame(): pos=" + pos + ", header=" + HEADER_SIZE);
      }

      super.writePayload(frameBytes, pos);

      return frameBytes;
   }


   @Override
   public String describe()
   {
      // After the base description, adds the frame type name and, once the frame has been retried,
      // the retry count.
      StringBuffer buf = new StringBuffer();

      // supers describe must print at the front of this describe
      buf.append(super.describe());

      buf.append(", ");

      if (frameType != null)
      {
         buf.append(frameType.getName());
      }

      if (getRetries() > 0)
      {
         buf.append(" (retries=").append(getRetries()).append(")");
      }

      return new String(buf);
   }


   public short getDestinationCallNumber()
   {
      return destinationCallNumber;
   }


   public short getOSeqNo()
   {
      return oSeqNo;
   }


   public short getISeqNo()
   {
      return iSeqNo;
   }


   public FrameType getFrameType()
   {
      return frameType;
   }


   public long getTimestamp()
   {
      return timestamp;
   }


   public boolean isFullFrame()
   {
      return true;
   }


   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(super.toString());

      buf.append("\t isRetransmitted=").append(this.retransmitted).append("\n");
      buf.append("\t destinationCallNumber=").append(this.destinationCallNumber).append("\n");
      buf.append("\t oSeqNo=").append(this.oSeqNo).append("\n");
      buf.append("\t iSeqNo=").append(this.iSeqNo).append("\n");

      buf.append("\t ");
      if (frameType != null)
      {
         buf.append(this.frameType.toString());
      }
      else
      {
         buf.append("frametype=null");
      }
      buf.append("\n");

      return buf.toString();
   }
}
