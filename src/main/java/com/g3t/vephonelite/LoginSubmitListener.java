/*
 * Handles the login button. It reads the three fields, rejects the attempt when all are blank, and
 * otherwise, if the activity recorded a connection, starts a background thread. That thread
 * encrypts and encodes the fields, authenticates, and stores the plain phone and user along with
 * the encrypted values. On success it opens the post-login screen, then fetches the pins and
 * stores them decoded. Failure codes and unreadable replies are reported through showMessage,
 * posted back to the UI thread.
 */
package com.g3t.vephonelite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class LoginSubmitListener implements View.OnClickListener {

    final activity_login loginActivity;

    LoginSubmitListener(activity_login loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        String phone = loginActivity.phoneField.getText().toString();
        String user = loginActivity.nameField.getText().toString();
        String pass = loginActivity.passField.getText().toString();

        // Rejected only when all three fields are blank after trimming; one filled field is enough
        // to go on.
        if (phone.trim().equals("") && user.trim().equals("") && pass.trim().equals("")) {
            loginActivity.showMessage(v, "Please provide user details", "Oops...empty !");
        } else if (loginActivity.connected) {

            // The service calls run on a background thread; dialogs are shown on the UI thread.
            new Thread(() -> {
                try {
                    api.Encryptor dataEncryptor = new api.Encryptor();
                    // Each value is encrypted, then encoded, and kept on the activity for reuse by
                    // later requests. If a step throws, the exception is only printed and
                    // authentication still runs with whatever those activity fields hold.
                    loginActivity.encryptedPhone = api.Encryptor.encode(dataEncryptor.encrypt(phone));
                    loginActivity.encryptedName = api.Encryptor.encode(dataEncryptor.encrypt(user));
                    loginActivity.encryptedPass = api.Encryptor.encode(dataEncryptor.encrypt(pass));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                api.ApiClient apiClient = new api.ApiClient();
                JSONObject response = apiClient.authenticate(loginActivity.encryptedPhone, loginActivity.encryptedName, loginActivity.encryptedPass);

                try {
                    // getString throws JSONException if success is missing, and the outer catch
                    // turns that into a Server error message.
                    if (response.getString(activity_login.SUCCESS_KEY) != null) {
                        String result = response.getString(activity_login.SUCCESS_KEY);
                        // Credentials are saved before the success code is examined, so they are
                        // written even when the server reports an error.
                        SharedPreferences.Editor editor = loginActivity.prefs.edit();

                        editor.putString("PhoneKey", phone);
                        editor.putString("UserKey", user);
                        editor.remove("PassKey"); // the password is kept only encrypted, under EncPassKey
                        editor.putString("EncPhoneKey", loginActivity.encryptedPhone);
                        editor.putString("EncUserKey", loginActivity.encryptedName);
                        editor.putString("EncPassKey", loginActivity.encryptedPass);
                        // commit writes synchronously; this code already runs on the background
                        // thread.
                        editor.commit();

                        SharedPreferences sharedPreferences = loginActivity.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
                        String userPhone = sharedPreferences.getString("PhoneKey", sharedPreferences.toString());

                        // The data file is created with D only when it does not yet exist, so an
                        // existing file is left untouched.
                        if (!loginActivity.getBaseContext().getFileStreamPath(loginActivity.dataFileName).exists()) {
                            loginActivity.saveToFile("D");
                        }

                        // A success value of 1 proceeds; any other integer reads error and
                        // error_msg, and non-numeric text raises NumberFormatException.
                        if (Integer.parseInt(result) == 1) {
                            JSONObject pinsResponse = apiClient.getPins(loginActivity.encryptedPhone, loginActivity.encryptedName, loginActivity.encryptedPass);
                            String pinResult = pinsResponse.getString(activity_login.SUCCESS_KEY);

                            // The post-login screen starts before the pins reply is inspected, so
                            // a failed pin fetch does not stop navigation.
                            Intent intent = new Intent(loginActivity.getApplicationContext(), activity_postlogin.class);
                            loginActivity.startActivity(intent);

                            if (pinsResponse.getString(activity_login.SUCCESS_KEY) != null) {
                                if (Integer.parseInt(pinResult) == 1) {

                                    try {
                                        // Each pin is Base64 text decoded as UTF-8; a missing key
                                        // throws JSONException and shows Server error after
                                        // navigation has already happened. The same editor is
                                        // reused, so this second commit adds the pins to the
                                        // values saved above.
                                        byte[] offNetPinData = Base64.decode(pinsResponse.getString("RMOP"), Base64.DEFAULT);
                                        String offNetPin = new String(offNetPinData, "UTF-8");
                                        byte[] voiceMailPinData = Base64.decode(pinsResponse.getString("RMVP"), Base64.DEFAULT);
                                        String voiceMailPin = new String(voiceMailPinData, "UTF-8");
                                        byte[] voiceMailCounterData = Base64.decode(pinsResponse.getString("RMVC"), Base64.DEFAULT);
                                        String voiceMailCounter = new String(voiceMailCounterData, "UTF-8");

                                        editor.putString("offnet_pin", offNetPin);
                                        editor.putString("voicemail_pin", voiceMailPin);
                                        editor.putString("voicemail_counter", voiceMailCounter);
                                        editor.commit();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            String error = response.getString(activity_login.ERROR_KEY);
                            String errorMsg = response.getString(activity_login.ERROR_MSG_KEY);

                            // Codes 2, 3 and 4 choose the dialog title, and any other code gets
                            // the same title as 4; the server's error_msg is the message in every
                            // case.
                            if (Integer.parseInt(error) == 2) {
                                loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, errorMsg, "Oops...!"));
                            } else if (Integer.parseInt(error) == 3) {
                                loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, errorMsg, "Account De-activated"));
                            } else if (Integer.parseInt(error) == 4) {
                                loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, errorMsg, "Oops...empty !"));
                            } else {
                                loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, errorMsg, "Oops...empty !"));
                            }
                        }
                    } else {
                        loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, "Please provide user details", "Oops...empty !"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, "Please try again", "Server error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginActivity.runOnUiThread(() -> loginActivity.showMessage(v, "Please try again", "Server error"));
                }
            }).start();
        } else {
            // No request is made here, and since this branch is still on the UI thread the message
            // is shown directly.
            loginActivity.showMessage(v, "No Internet Connection", "Connectivity");
        }
    }
}
