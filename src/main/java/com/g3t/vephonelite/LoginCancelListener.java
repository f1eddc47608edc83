/*
 * Login-screen dialog button handler that cancels the dialog, running any cancel listener first,
 * and leaves the login activity unchanged.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginCancelListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
