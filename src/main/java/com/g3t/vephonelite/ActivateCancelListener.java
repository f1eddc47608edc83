/*
 * Dialog button handler for the Activate screen that only cancels the dialog, leaving the screen
 * and its entered details in place.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ActivateCancelListener implements DialogInterface.OnClickListener {
    final Activate activate;

    ActivateCancelListener(Activate activate) {
        this.activate = activate;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
