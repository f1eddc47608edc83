/*
 * Voice frame whose codec value lives in the inherited timestamp field, so encode writes it and
 * decode recovers the codec through the setTimestamp override.
 */
package com.quatavex.android.frame;

import com.quatavex.android.codec.Codec;

public class VoiceFrame
   extends Frame
{
   private Codec codec;


   protected VoiceFrame()
   {
      this((short) 0, null);
   }


   public VoiceFrame(short sourceCallNumber, Codec voiceCodec)
   {
      super(sourceCallNumber);
      this.codec = null;

      super.setFrameType(FrameType.VOICE);
      setCodec(voiceCodec);
   }


   public static Codec codecForValue(long codecValue)
   {
      Codec codec = null;
      final Codec[] allCodecs = Codec.values();
      for (Codec curCodec : allCodecs)
      {
         if (codecValue == curCodec.getValue())
         {
            codec = curCodec;
            break;
         }
      }

      return codec;
   }


   public void setCodec(Codec codecValue)
   {
      this.codec = codecValue;
      // A null codec leaves the timestamp untouched, so a frame built without a codec keeps
      // timestamp 0.
      if (codec != null)
      {
         // sets the timestamp when the codec value changes
         super.setTimestamp(codec.getValue());
      }
   }


   @Override
   public void setTimestamp(long timestamp)
   {
      // An unknown value sets codec to null and leaves the timestamp unchanged.
      setCodec(codecForValue(timestamp));
   }
}
