/*
 * Dialog button handler for the change-forward screen that only cancels the dialog and keeps the
 * screen open.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ChangeOffCancelListener implements DialogInterface.OnClickListener {

    final Changeoff activity;

    ChangeOffCancelListener(Changeoff changeoffActivity) {
        activity = changeoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
