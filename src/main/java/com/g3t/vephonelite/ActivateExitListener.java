/*
 * Dialog button handler that closes the whole Activate screen by finishing it, rather than only
 * dismissing the dialog.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ActivateExitListener implements DialogInterface.OnClickListener {
    final Activate activate;

    ActivateExitListener(Activate activate) {
        this.activate = activate;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activate.finish();
    }
}
