/*
 * Dialog button handler that closes the call-forward-on screen by finishing it, rather than only
 * dismissing the dialog.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CallForwardOnExitListener implements DialogInterface.OnClickListener {

    final Callforwardon activity;

    CallForwardOnExitListener(Callforwardon cfonActivity) {
        activity = cfonActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
