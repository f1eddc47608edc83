/*
 * Dialog button handler for the change-forward screen that cancels the dialog and leaves the
 * screen as it is.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ChangeOffDismissListener implements DialogInterface.OnClickListener {

    final Changeoff activity;

    ChangeOffDismissListener(Changeoff changeoffActivity) {
        activity = changeoffActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
