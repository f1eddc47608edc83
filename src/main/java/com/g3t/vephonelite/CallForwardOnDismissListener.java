/*
 * Dialog button handler for the call-forward-on screen that cancels the dialog and leaves the
 * screen as it is.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOnDismissListener implements DialogInterface.OnClickListener {

    final Callforwardon activity;

    CallForwardOnDismissListener(Callforwardon cfonActivity) {
        activity = cfonActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
