/*
 * Dialog button handler for the call-forward-off screen that only cancels the dialog and keeps the
 * screen open.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOffCancelListener implements DialogInterface.OnClickListener {

    final Callforwardoff activity;

    CallForwardOffCancelListener(Callforwardoff cfoffActivity) {
        activity = cfoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
