package com.quatavex.audio;

/**
 *
 * General callback mechanism for status events
 *
 */
public interface CallEventListener
{
  /**
   * type identifies the event; detail is its free text.
   */
  public void onEvent(int type, String detail);
  public void onMessage(String message);
  public void onError(String error);
}
