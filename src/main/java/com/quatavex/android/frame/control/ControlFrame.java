/*
 * Control frame whose subclass value is carried in the inherited timestamp field. setSubClass
 * writes the subclass value into that field, and the setTimestamp override maps a raw value back
 * to a subclass, so a decoded frame gets its subclass when decode sets the timestamp. Values with
 * no matching subclass are kept raw, and describe and toString show them with a trailing (?).
 */
package com.quatavex.android.frame.control;

import com.quatavex.android.util.Logger;
import com.quatavex.android.frame.Frame;
import com.quatavex.android.frame.FrameType;

public class ControlFrame
   extends Frame
{
   private ControlSubclass subClass;


   public ControlFrame()
   {
      // Frame.createFrame builds control frames with this constructor and then decodes them, which
      // replaces RESERVED1 with the received subclass.
      this((short) 0, ControlSubclass.RESERVED1);
   }


   public ControlFrame(short sourceCallNumber, ControlSubclass subclass)
   {
      super(sourceCallNumber);
      super.setFrameType(FrameType.CONTROL);
      this.subClass = null;

      setSubClass(subclass);
   }


   // find the subclass with value == value
   public static ControlSubclass findSubclass(int value)
   {
      ControlSubclass subclassWithValue = null;
      final ControlSubclass[] allSubClasses = ControlSubclass.values();
      for (ControlSubclass curSubClass : allSubClasses)
      {
         if (value == curSubClass.getValue())
         {
            subclassWithValue = curSubClass;
            break;
         }
      }

      return subclassWithValue;
   }


   public ControlSubclass getSubClass()
   {
      return subClass;
   }


   public void setSubClass(ControlSubclass subclass)
   {
      subClass = subclass;
      if (subClass != null)
      {
         // sets the timestamp when the subClass value changes
         super.setTimestamp(subClass.getValue());
      }
   }


   @Override
   public void setTimestamp(long timestamp)
   {
      // The cast keeps only the low 32 bits of the value before the lookup.
      ControlSubclass subclass = findSubclass((int) timestamp);
      setSubClass(subclass);
      // On a match, setSubClass has already stored the subclass value, which equals timestamp. On
      // a miss, subClass is now null and the raw value is stored below.
      if (subclass == null)
      {
         Logger.getInstance().warn(this.getClass().getSimpleName() + ".setSubClass(): cannot find subclass with value " +
            timestamp);

         // only set the timestamp if no subclass was found that corresponds to that value
         super.setTimestamp(timestamp);
      }
   }


   @Override
   public boolean isFullFrame()
   {
      return true;
   }


   @Override
   public String describe()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(super.describe());

      buf.append(", ");

      if (subClass != null)
      {
         buf.append(subClass.getName());
      }
      else
      {
         buf.append(getTimestamp()).append("(?)");
      }

      return new String(buf);
   }


   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(super.toString());

      buf.append("\t ");
      if (subClass != null)
      {
         buf.append(subClass.toString());
      }
      else
      {
         buf.append("subclass=").append(getTimestamp()).append("(?)");
      }
      buf.append("\n");

      return buf.toString();
   }
}
