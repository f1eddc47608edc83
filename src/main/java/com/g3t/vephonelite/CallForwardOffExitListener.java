/*
 * Dialog button handler that closes the call-forward-off screen by finishing it, rather than only
 * dismissing the dialog.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOffExitListener implements DialogInterface.OnClickListener {

    final Callforwardoff activity;

    CallForwardOffExitListener(Callforwardoff cfoffActivity) {
        activity = cfoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
