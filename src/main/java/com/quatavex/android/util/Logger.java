/*
 * Sends messages at info, warning or error level to android.util.Log, all under one fixed tag,
 * through a single shared instance.
 */
package com.quatavex.android.util;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under one tag.
 */
public class Logger
{
   private static final String TAG = "quatavex";
   /**
    * Created when the class loads; the private constructor keeps it the only instance.
    */
   private static final Logger instance = new Logger();


   private Logger()
   {
   }


   public static Logger getInstance()
   {
      return instance;
   }


   public void log(String message)
   {
      Log.i(TAG, message);
   }


   public void warn(String message)
   {
      Log.w(TAG, message);
   }


   public void error(String message)
   {
      Log.e(TAG, message);
   }
}
