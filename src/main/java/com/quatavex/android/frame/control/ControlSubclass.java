/*
 * Pairs each control subclass with its numeric code and a display name; getValue gives the number,
 * and toString prefixes the name with "subclass=" for logs.
 */
package com.quatavex.android.frame.control;

/**
 * Control frame subclasses (RFC 5456, 8.3), reserved values included.
 */
public enum ControlSubclass
{
   HANGUP(0x01, "Hangup"),
   /**
    * Reserved codes get constants of their own, so every code 0x01..0x11 has one, but they all
    * share the name "Reserved", so getName cannot tell them apart.
    */
   RESERVED1(0x02, "Reserved"),
   RINGING(0x03, "Ringing"),
   ANSWER(0x04, "Answer"),
   BUSY(0x05, "Busy"),
   RESERVED2(0x06, "Reserved"),
   RESERVED3(0x07, "Reserved"),
   CONGESTION(0x08, "Congestion"),
   FLASH_HOOK(0x09, "Flash Hook"),
   RESERVED4(0x0a, "Reserved"),
   OPTION(0x0b, "Option"),
   KEY_RADIO(0x0c, "Key Radio"),
   UNKEY_RADIO(0x0d, "Unkey Radio"),
   CALL_PROGRESS(0x0e, "Call Progress"),
   CALL_PROCEEDING(0x0f, "Call Proceeding"),
   HOLD(0x10, "Hold"),
   UNHOLD(0x11, "Unhold");

   private final int value;
   private final String name;


   private ControlSubclass(int value, String name)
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
      return "subclass=" + name;
   }
}
