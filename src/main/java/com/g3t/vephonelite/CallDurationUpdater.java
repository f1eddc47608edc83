package com.g3t.vephonelite;

import android.util.Log;
import android.widget.TextView;

/**
 * Advances the call duration display by one second per run and rolls the counters over like a
 * clock.
 */
class CallDurationUpdater implements Runnable {

    final voicemailCallView view;

    CallDurationUpdater(voicemailCallView view) {
        this.view = view;
    }

    public void run() {
        // The view is looked up again on every tick rather than cached once.
        view.statusText=(TextView)view.findViewById(R.id.texViewCallDutarionTime);

        Log.e("Voicemail Timer", "voicemail");
        view.attemptCount++;
        // attemptCount holds seconds, digitCount minutes and pressCount hours; for example 59
        // seconds plus one tick gives 00 seconds and one more minute.
        if (view.attemptCount > 59) {
            view.attemptCount = 0;
            view.digitCount++;
        }
        if (view.digitCount > 59) {
            view.digitCount = 0;
            view.pressCount++;
        }
        // Hours are shown only after the first full hour, so 1 hour 2 minutes 5 seconds reads
        // 01:02:05 and 2 minutes 5 seconds reads 02:05.
        if (view.pressCount < 1) {
            view.statusText.setText(String.format("%02d", view.digitCount) + ":" + String.format("%02d", view.attemptCount));
        } else {
            view.statusText.setText(String.format("%02d", view.pressCount) + ":" + String.format("%02d", view.digitCount) + ":" + String.format("%02d", view.attemptCount));
        }
    }
}
