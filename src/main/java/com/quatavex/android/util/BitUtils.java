package com.quatavex.android.util;

/**
 * Bit access in network order: bit 0 is the msb of byte 0, bit 8 the msb of byte 1.
 */
public class BitUtils
{
   private BitUtils()
   {
   }


   // returns 1 or 0
   public static int readBit(byte[] bytes, int pos)
   {
      // pos must not be negative, and pos/8 must be inside bytes.
      return (bytes[pos / 8] >> (7 - (pos % 8))) & 1;
   }


   // reads count bits (at most 16) starting at pos, msb first
   public static short readBits(byte[] bytes, int pos, int count)
   {
      int value = 0;
      for (int i = 0; i < count; i++)
      {
         value = (value << 1) | readBit(bytes, pos + i);
      }

      // With 16 bits the top bit becomes the sign. For example, 0xFFFF reads as -1, and more than
      // 16 bits keeps only the low 16.
      return (short) value;
   }


   public static void setBit(byte[] bytes, int pos)
   {
      bytes[pos / 8] |= (byte) (0x80 >> (pos % 8));
   }


   // writes the low count bits of value at pos, msb first; returns the position after them
   public static int writeBits(long value, int count, byte[] bytes, int pos)
   {
      for (int i = 0; i < count; i++)
      {
         // For example, pos 10 is byte 1 with mask 0x20. Unlike setBit, a 0 bit clears the target
         // bit.
         final int mask = 0x80 >> ((pos + i) % 8);
         if (((value >> (count - 1 - i)) & 1) == 1)
         {
            bytes[(pos + i) / 8] |= (byte) mask;
         }
         else
         {
            bytes[(pos + i) / 8] &= (byte) ~mask;
         }
      }

      return pos + count;
   }


   // the integer (floor) base-2 logarithm of a positive value: 256 gives 8, 300 gives 8
   public static int log2(long value)
   {
      // 0 gives -1. Negative values give 63.
      return 63 - Long.numberOfLeadingZeros(value);
   }
}
