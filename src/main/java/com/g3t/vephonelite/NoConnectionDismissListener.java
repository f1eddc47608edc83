/*
 * OK handler for the no-connection alert shown by CallForwardContinueListener; it only dismisses
 * the alert and does not check the connection again.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class NoConnectionDismissListener implements DialogInterface.OnClickListener {

    final CallForwardContinueListener continueListener;

    NoConnectionDismissListener(CallForwardContinueListener continueListener) {
        this.continueListener = continueListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
