package com.quatavex.audio;

/**
 *
 * General callback mechanism for status events
 */

public interface SessionListener
{
  /**
   * message carries the state code raised by source.
   */
  void onSessionState(CallSession source, int message);
}
