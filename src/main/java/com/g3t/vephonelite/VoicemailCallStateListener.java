/*
 * Receives VoIP client events for the voicemail call screen. It records each event code, ends the
 * screen's call when the client reports the call ended, and ignores messages and errors.
 */
package com.g3t.vephonelite;

import android.util.Log;

import com.quatavex.android.client.VoipClient;
import com.quatavex.audio.CallEventListener;

class VoicemailCallStateListener implements CallEventListener {

    final voicemailCallView view;

    VoicemailCallStateListener(voicemailCallView view) {
        this.view = view;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onEvent(int whatChanged, String detail) {
        // The code is stored before the checks, so lastEvent holds the latest event even when it
        // is neither ended nor answered.
        view.lastEvent = whatChanged;

        if (view.lastEvent == VoipClient.EVENT_ENDED) {
            Log.e("whatChanged:", whatChanged + ",");
            view.endCall();
        }
        if (view.lastEvent == VoipClient.EVENT_ANSWERED) {
            Log.e("whatChanged:", whatChanged + ",");
        }
    }

    @Override
    public void onError(String errorMessage) {
    }

}
