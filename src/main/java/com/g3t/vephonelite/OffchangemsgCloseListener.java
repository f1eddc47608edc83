/*
 * Button handler that ends the Offchangemsg activity through finish; the clicked view is not
 * inspected.
 */
package com.g3t.vephonelite;

import android.view.View;

class OffchangemsgCloseListener implements View.OnClickListener {

    final Offchangemsg activity;

    OffchangemsgCloseListener(Offchangemsg activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
