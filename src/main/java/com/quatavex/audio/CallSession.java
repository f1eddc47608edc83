/*
 * Contract for an audio source: lifecycle calls, frame read, send and receive, a state listener,
 * counters, and seek and duration positioning. readFrame, sendFrame and seek may throw
 * AudioException.
 */
package com.quatavex.audio;

/**
 * The <code>CallSession</code> interface abstracts the
 * reads/writes to/from the audio source.
 */
public interface CallSession
{
  public void start();

  public void stop();

  public void pause();

  public void resume();

  public void close();

  public void setListener(SessionListener listener);

  public AudioFrame readFrame() throws AudioException;

  public void sendFrame(AudioFrame frame) throws AudioException;

  public void receiveFrame(AudioFrame frame);

  public AudioFrame getPlayingFrame();

  public boolean isRunning();

  public long[] getCounters();

  public String getAddress();

  /**
   * whence picks the reference point, as SEEK_SET does in the call screen.
   */
  void seek(long offset, int whence) throws AudioException;

  long getDuration();
}
