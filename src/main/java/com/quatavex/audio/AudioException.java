/*
 * Checked exception thrown by audio session reads, sends and seeks.
 */
package com.quatavex.audio;

public class AudioException extends Exception
{
  public AudioException() { super(); }

  public AudioException(String s) { super(s); }
}
