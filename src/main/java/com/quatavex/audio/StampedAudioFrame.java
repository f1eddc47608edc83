/*
 * Audio frame that keeps its own copy of the filled bytes, starting at index 0, plus a timestamp.
 * Every method is synchronized on the instance, so fill and the getters never interleave.
 */
package com.quatavex.audio;

/**
 * Container with audio detail and timestamp
 *
 *
 */
public class StampedAudioFrame implements AudioFrame
{
  private byte[] data;
  private int length;
  private int stamp;

  public synchronized void fill(byte[] data, int offset, int length, int stamp)
  {
    this.length = length;
    this.stamp = stamp;

    // Resize
    if (this.data == null || this.data.length != length)
       this.data = new byte[this.length];

    // Copy selected portion
    System.arraycopy(data, offset, this.data, 0, this.length);
  }

  public synchronized byte[] getData()
  {
    // Returns the internal array itself, which the next fill of the same length overwrites.
    return data;
  }

  public synchronized int getOffset()
  {
    // Always 0, because fill copies the slice to the start of the buffer.
    return 0;
  }

  public synchronized int getLength() { return length; }

  public synchronized int getStamp() { return stamp; }

  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer("StampedAudio: ");
    sb.append("offset=").append(0);
    sb.append(", length=").append(length).append(" (bytes)");
    sb.append(", stamp=").append(stamp);
    return sb.toString();
  }
}
