/*
 * Ends the Onmsg activity with finish whenever the attached view is clicked.
 */
package com.g3t.vephonelite;

import android.view.View;

class OnmsgCloseListener implements View.OnClickListener {

    final Onmsg activity;

    OnmsgCloseListener(Onmsg activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
