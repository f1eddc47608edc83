/*
 * Dialog button handler that logs in with saved credentials. It dismisses the dialog, reads the
 * plain phone and user, decrypts the stored encrypted password from AppPrefrences, and passes all
 * three to attemptLogin.
 */
package com.g3t.vephonelite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class LoginSavedCredentialsListener implements DialogInterface.OnClickListener {

    final activity_login loginActivity;

    LoginSavedCredentialsListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SharedPreferences prefs = loginActivity.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        String phone = prefs.getString("PhoneKey", "DNE");
        String user = prefs.getString("UserKey", "DNE");
        // The password comes only from EncPassKey; any key absent from preferences falls back to
        // DNE.
        String pass = api.Encryptor.decrypt(prefs.getString("EncPassKey", "DNE"), "DNE");
        String offNetPin = prefs.getString("offnet_pin", "DNE");
        String voiceMailPin = prefs.getString("voicemail_pin", "DNE");
        String voiceMailCounter = prefs.getString("voicemail_counter", "DNE");

        loginActivity.attemptLogin(phone, user, pass);
    }
}
