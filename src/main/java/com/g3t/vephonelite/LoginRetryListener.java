/*
 * Retries from a login dialog: the dialog is dismissed, then initLayout re-runs the login
 * activity's setup so the user can try again.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class LoginRetryListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginRetryListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        loginActivity.initLayout();
    }
}
