package com.quatavex.android.codec;

/**
 * Turns one frame of 16-bit PCM samples into the codec's bytes.
 */
public interface FrameEncoder
{
   /**
    * How many samples pcm must hold is set by each implementing codec.
    */
   public byte[] encode(short[] pcm);
}
