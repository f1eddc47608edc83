package com.quatavex.android.frame;

/**
 * A DTMF digit: the subclass (timestamp) field carries the digit's ASCII value.
 */
public class DtmfFrame
   extends Frame
{
   protected DtmfFrame()
   {
      this((short) 0, (char) 0);
   }


   public DtmfFrame(short sourceCallNumber, char digit)
   {
      super(sourceCallNumber);
      super.setFrameType(FrameType.DTMF);
      // The char widens to its code; for example, '5' is stored as 53.
      setTimestamp(digit);
   }


   public char getDigit()
   {
      return (char) getTimestamp();
   }
}
