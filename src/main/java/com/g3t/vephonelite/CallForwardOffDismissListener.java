/*
 * Dialog button handler for the call-forward-off screen that cancels the dialog and leaves the
 * screen as it is.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOffDismissListener implements DialogInterface.OnClickListener {

    final Callforwardoff activity;

    CallForwardOffDismissListener(Callforwardoff cfoffActivity) {
        activity = cfoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
