/*
 * Dismisses the login screen's dialog when a button is pressed; the button id in which is ignored,
 * so every button behaves the same.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginDismissListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
