/*
 * Carries a string as a UTF-8 payload, keeping the text and the payload bytes in step whichever of
 * the two is set.
 */
package com.quatavex.android.frame;

import java.io.UnsupportedEncodingException;

public class TextFrame
   extends Frame
{
   private String text;


   protected TextFrame()
   {
      this((short) 0);
   }


   public TextFrame(short sourceCallNumber)
   {
      super(sourceCallNumber);

      super.setFrameType(FrameType.TEXT);
      setTimestamp(0);
   }


   public String getText()
   {
      return text;
   }


   public void setText(String textValue)
   {
      text = textValue;

      // store the bytes for the payload too
      byte[] bytes;
      try
      {
         // textValue must not be null.
         bytes = textValue.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         // fall back to the platform default charset
         bytes = textValue.getBytes();
      }
      // Calls the base setter directly, because calling the override here would decode and call
      // setText again without end.
      super.setPayload(bytes);
   }


   @Override
   public void setPayload(byte[] payload)
   {
      String textValue;
      try
      {
         textValue = new String(payload, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         // fall back to the platform default charset
         textValue = new String(payload);
      }
      // The stored payload is the text re-encoded by setText, not the array passed in.
      setText(textValue);
   }
}
