/*
 * Button handler that ends the Onchangemsg activity through finish; the clicked view is not
 * inspected.
 */
package com.g3t.vephonelite;

import android.view.View;

class OnchangemsgCloseListener implements View.OnClickListener {

    final Onchangemsg activity;

    OnchangemsgCloseListener(Onchangemsg activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
