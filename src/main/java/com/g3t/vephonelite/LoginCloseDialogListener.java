/*
 * Login-screen dialog button handler that dismisses rather than cancels, so only dismiss listeners
 * run and the activity stays as it is.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class LoginCloseDialogListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginCloseDialogListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
