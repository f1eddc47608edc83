/*
 * Dismisses the login dialog first, then calls initLayout so the login activity sets up its screen
 * again.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class LoginReconnectListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginReconnectListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        loginActivity.initLayout();
    }
}
