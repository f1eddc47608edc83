/*
 * Dialog button handler that closes the change-forward screen by finishing it, rather than only
 * dismissing the dialog.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ChangeOffExitListener implements DialogInterface.OnClickListener {

    final Changeoff activity;

    ChangeOffExitListener(Changeoff changeoffActivity) {
        activity = changeoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
