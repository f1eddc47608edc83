/*
 * Handles one tick of the call timer: it advances the voicemail call view's elapsed seconds,
 * carries overflow into minutes and hours, and writes the result to the duration label.
 */
package com.g3t.vephonelite;

import android.util.Log;
import android.widget.TextView;

class CallDurationUpdater implements Runnable {

    final voicemailCallView view;

    CallDurationUpdater(voicemailCallView view) {
        this.view = view;
    }

    public void run() {
        // The label is looked up again on every tick, and because it is a view this runnable has
        // to run on the UI thread.
        view.statusText=(TextView)view.findViewById(R.id.texViewCallDutarionTime);

        Log.e("Voicemail Timer", "voicemail");
        view.elapsedSeconds++;
        // Each counter rolls over at 60 into the next; for example 59
        // seconds plus one tick gives 00 seconds and one more minute.
        if (view.elapsedSeconds > 59) {
            view.elapsedSeconds = 0;
            view.elapsedMinutes++;
        }
        if (view.elapsedMinutes > 59) {
            view.elapsedMinutes = 0;
            view.elapsedHours++;
        }
        // Under one hour the label reads MM:SS. For example, 59:59 plus one tick rolls seconds and
        // minutes to 0 and hours to 1, and the label then shows 01:00:00.
        if (view.elapsedHours < 1) {
            view.statusText.setText(String.format("%02d", view.elapsedMinutes) + ":" + String.format("%02d", view.elapsedSeconds));
        } else {
            view.statusText.setText(String.format("%02d", view.elapsedHours) + ":" + String.format("%02d", view.elapsedMinutes) + ":" + String.format("%02d", view.elapsedSeconds));
        }
    }
}
