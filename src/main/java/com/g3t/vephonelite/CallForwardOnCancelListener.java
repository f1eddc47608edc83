/*
 * Dialog button handler for the call-forward-on screen that only cancels the dialog and keeps the
 * screen open.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOnCancelListener implements DialogInterface.OnClickListener {

    final Callforwardon activity;

    CallForwardOnCancelListener(Callforwardon cfonActivity) {
        activity = cfonActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
