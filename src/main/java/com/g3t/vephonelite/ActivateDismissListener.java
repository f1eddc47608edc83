/*
 * Dialog button handler for the Activate screen that cancels the dialog and otherwise leaves the
 * screen unchanged.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ActivateDismissListener implements DialogInterface.OnClickListener {
    final Activate activate;

    ActivateDismissListener(Activate activate) {
        this.activate = activate;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
