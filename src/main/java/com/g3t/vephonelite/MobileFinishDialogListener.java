/*
 * Ends the whole Mobile activity, not just the dialog, by calling finish when a dialog button is
 * pressed.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class MobileFinishDialogListener implements DialogInterface.OnClickListener {

    final Mobile mobile;

    MobileFinishDialogListener(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mobile.finish();
    }
}
