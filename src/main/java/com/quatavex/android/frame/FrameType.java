/*
 * Pairs each frame type with its numeric code (1..10) and a display name: getValue gives the
 * number, getName the label, and toString prefixes the label with "frametype=" for logs.
 */
package com.quatavex.android.frame;

/**
 * IAX2 frame types (RFC 5456, 8.2), the value of a full frame's type byte.
 */
public enum FrameType
{
   DTMF(1, "DTMF"),
   VOICE(2, "Voice Data"),
   VIDEO(3, "Video Data"),
   CONTROL(4, "Control"),
   NULL(5, "Null"),
   IAX(6, "IAX Control"),
   TEXT(7, "Text"),
   IMAGE(8, "Image"),
   HTML(9, "HTML"),
   CNG(10, "Comfort Noise");

   private final int value;
   private final String name;


   private FrameType(int value, String name)
   {
      this.value = value;
      this.name = name;
   }


   public int getValue()
   {
      return value;
   }


   public String getName()
   {
      return name;
   }


   @Override
   public String toString()
   {
      // Prints the display name, not the constant, so CNG shows as "Comfort Noise".
      return "frametype=" + name;
   }
}
