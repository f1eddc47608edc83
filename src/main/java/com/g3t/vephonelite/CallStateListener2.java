package com.g3t.vephonelite;

import android.util.Log;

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
    public void onMessage(String whatChanged) {
    }

    @Override
    public void onEvent(int whatChanged, String arg1) {
        view.retryCount = whatChanged;

        if (view.retryCount == 1) /*call end*/ {
            Log.e("whatChanged:", whatChanged + ",");
            view.endCall();
        }
        if (view.retryCount == 2) {
            Log.e("whatChanged:", whatChanged + ",");
        }
    }

    @Override
    public void onError(String errorMessage) {
    }

}
