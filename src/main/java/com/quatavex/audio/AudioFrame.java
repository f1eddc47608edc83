/*
 * Contract for an audio buffer: fill copies a slice with a timestamp; the getters expose it.
 */
package com.quatavex.audio;

/**
 *
 * Container with audio detail
 */
public interface AudioFrame
{
  abstract void fill(byte[] data, int offset, int length, int stamp);

  public abstract byte[] getData();

  public abstract int getOffset();

  public abstract int getLength();

  public abstract int getStamp();
}
