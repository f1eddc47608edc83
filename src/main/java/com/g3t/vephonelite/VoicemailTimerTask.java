/*
 * Timer task that passes each tick to the voicemail call view; it runs on the Timer's own thread.
 */
package com.g3t.vephonelite;

import java.util.TimerTask;

class VoicemailTimerTask extends TimerTask {

    final voicemailCallView view;

    VoicemailTimerTask(voicemailCallView view) {
        this.view = view;
    }

    public void run() {
        view.onTimerTick();
    }
}
