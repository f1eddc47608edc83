/*
 * Dialog button handler that cancels its dialog, which runs any cancel listener before the dialog
 * closes.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final Mobile mobile;

    CancelDialogListener(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
