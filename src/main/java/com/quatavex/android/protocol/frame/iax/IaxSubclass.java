/*
 * Pairs each IAX subclass code (0x01..0x11, no gaps) with its name; IaxFrame.findSubclass scans
 * these constants for a matching getValue and returns null when none matches.
 */
package com.quatavex.android.protocol.frame.iax;

/**
 * IAX frame subclasses (RFC 5456, 8.4).
 */
public enum IaxSubclass
{
   NEW(0x01, "NEW"),
   PING(0x02, "PING"),
   PONG(0x03, "PONG"),
   ACK(0x04, "ACK"),
   HANGUP(0x05, "HANGUP"),
   REJECT(0x06, "REJECT"),
   ACCEPT(0x07, "ACCEPT"),
   AUTHREQ(0x08, "AUTHREQ"),
   AUTHREP(0x09, "AUTHREP"),
   INVAL(0x0a, "INVAL"),
   LAGRQ(0x0b, "LAGRQ"),
   LAGRP(0x0c, "LAGRP"),
   REGREQ(0x0d, "REGREQ"),
   REGAUTH(0x0e, "REGAUTH"),
   REGACK(0x0f, "REGACK"),
   REGREJ(0x10, "REGREJ"),
   REGREL(0x11, "REGREL");

   private final int value;
   private final String name;


   private IaxSubclass(int value, String name)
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
      // Uses the same "subclass=" prefix as ControlSubclass, so a log line alone does not show
      // which enum it came from.
      return "subclass=" + name;
   }
}
