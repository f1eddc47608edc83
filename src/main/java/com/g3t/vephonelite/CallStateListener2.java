package com.g3t.vephonelite;

import android.util.Log;

import com.quatavex.android.client.VoipClient;
import com.quatavex.audio.CallEventListener;

/**
 * Receives call events from the audio library for the voicemail call view.
 */
class CallStateListener2 implements CallEventListener {

    final voicemailCallView view;

    CallStateListener2(voicemailCallView view) {
        this.view = view;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onEvent(int event, String detail) {
        view.lastEvent = event;

        if (view.lastEvent == VoipClient.EVENT_ENDED) {
            Log.e("whatChanged:", event + ",");
            view.endCall();
        }
        if (view.lastEvent == VoipClient.EVENT_ANSWERED) {
            Log.e("whatChanged:", event + ",");
        }
    }

    @Override
    public void onError(String errorMessage) {
    }

}
