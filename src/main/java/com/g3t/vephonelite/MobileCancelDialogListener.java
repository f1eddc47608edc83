/*
 * Cancels the Mobile screen's dialog when its button is pressed, running any cancel listener while
 * the Mobile activity stays open.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class MobileCancelDialogListener implements DialogInterface.OnClickListener {

    final Mobile mobile;

    MobileCancelDialogListener(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
