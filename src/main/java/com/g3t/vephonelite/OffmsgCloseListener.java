/*
 * Ends the Offmsg activity with finish whenever the attached view is clicked.
 */
package com.g3t.vephonelite;

import android.view.View;

class OffmsgCloseListener implements View.OnClickListener {

    final Offmsg activity;

    OffmsgCloseListener(Offmsg activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
