/*
 * Each constant pairs a single-bit IAX2 format value with a display name, so values can be OR-ed
 * into a capability mask. VoipClient offers GSM's 0x2 and shows names through getName.
 */
package com.quatavex.android.codec;

/**
 * IAX2 media formats (RFC 5456, 8.7) with their bit values.
 */
public enum Codec
{
   G723_1(0x1, "G.723.1"),
   GSM(0x2, "GSM"),
   ULAW(0x4, "G.711 u-law"),
   ALAW(0x8, "G.711 a-law"),
   G726(0x10, "G.726"),
   ADPCM(0x20, "IMA ADPCM"),
   SLINEAR(0x40, "16-bit linear"),
   LPC10(0x80, "LPC10"),
   G729(0x100, "G.729"),
   SPEEX(0x200, "Speex"),
   ILBC(0x400, "iLBC"),
   G726_AAL2(0x800, "G.726 AAL2"),
   G722(0x1000, "G.722"),
   AMR(0x2000, "AMR"),
   /**
    * Values jump from 0x2000 to 0x10000; the bits in between have no constants here.
    */
   JPEG(0x10000, "JPEG"),
   PNG(0x20000, "PNG"),
   H261(0x40000, "H.261"),
   H263(0x80000, "H.263"),
   H263P(0x100000, "H.263+"),
   H264(0x200000, "H.264");

   private final long value;
   private final String name;


   private Codec(long value, String name)
   {
      this.value = value;
      this.name = name;
   }


   public long getValue()
   {
      return value;
   }


   public String getName()
   {
      return name;
   }
}
