/*
 * Handles the action button on the call-forward-off screen, choosing a path from the button label
 * and the two option boxes. The Cancel label asks for confirmation. Both boxes checked opens the
 * Changeoff screen. Turn-on alone encrypts the login values, asks the server on a worker thread,
 * and opens Onmsg on success. No box checked opens the Mobile screen. The phone, username,
 * password and forward number come from the extras of the intent that started this activity.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import api.ApiClient;
import api.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

class CallForwardOffClickListener implements View.OnClickListener {

    final Callforwardoff activity;

    CallForwardOffClickListener(Callforwardoff cfoffActivity) {
        activity = cfoffActivity;
    }

    @Override
    public void onClick(View arg0) {
        // intern() returns the pooled copy of the text, and string literals are pooled, so ==
        // matches any label whose text equals "Cancel".
        if (activity.activateButton.getText().toString().intern() == "Cancel") {
            activity.showYesNoDialog(arg0, "Are you sure you want to quit the process. ", "Confirmation ");
        } else {
            // Both boxes checked is tested first, because the turn-on-only branch below would also
            // match that case.
            if (activity.turnOnCheckBox.isChecked() && activity.changeCheckBox.isChecked()) {
                activity.forwardSetting = activity.getIntent().getExtras().getString("cf_setting");
                activity.phone = activity.getIntent().getExtras().getString("phone");
                activity.username = activity.getIntent().getExtras().getString("username");
                activity.password = activity.getIntent().getExtras().getString("password");
                activity.forwardNumber = activity.getIntent().getExtras().getString("callforward_number");
                Intent intentChange = new Intent(activity.getApplicationContext(), Changeoff.class);
                intentChange.putExtra("phone", activity.phone.toString());
                intentChange.putExtra("username", activity.username.toString());
                intentChange.putExtra("password", activity.password.toString());
                activity.startActivity(intentChange);
                // Finishing after starting Changeoff takes this screen off the back stack.
                activity.finish();
            } else if (activity.turnOnCheckBox.isChecked()) {
                try {
                    activity.phone = activity.getIntent().getExtras().getString("phone");
                    activity.username = activity.getIntent().getExtras().getString("username");
                    Encryptor encryptor = new Encryptor();
                    // Each value is trimmed, encrypted and then encoded. If any step throws, the
                    // trace is printed and the request still runs with whatever the enc fields
                    // held before.
                    activity.encPhone = Encryptor.encode(encryptor.encrypt(activity.phone.trim()));
                    activity.encUsername = Encryptor.encode(encryptor.encrypt(activity.username.trim()));
                    activity.encPassword = Encryptor.encode(encryptor.encrypt(activity.password.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiClient apiClient = new ApiClient();
                new Thread(() -> {
                    // Asked on a background thread; the answer is handled on the UI thread.
                    JSONObject apiResponseJson = apiClient.checkCallForwardOff(activity.encPhone, activity.encUsername, activity.encPassword);
                    activity.runOnUiThread(() -> {
                        try {
                            // A missing key gives null from optString and reaches the else branch.
                            if (apiResponseJson.optString(Callforwardoff.successKey, null) != null) {
                                // The success value is parsed as an integer, and only 1 counts as
                                // success.
                                if (Integer.parseInt(apiResponseJson.getString(Callforwardoff.successKey)) == 1) {
                                    String number = activity.readStoredData();
                                    Intent intentOnmsg = new Intent(activity.getApplicationContext(), Onmsg.class);
                                    intentOnmsg.putExtra("Phone", activity.getIntent().getExtras().getString("phone"));
                                    intentOnmsg.putExtra("forwardNumber", activity.getIntent().getExtras().getString("callforward_number"));
                                    // The stored setting and the forward number go through
                                    // parseSetting. An answer of "M" tags the Onmsg screen as
                                    // MOBILE, and any other answer tags it as LANDLINE.
                                    if (activity.parseSetting(number, activity.forwardNumber).intern() == "M") {
                                        intentOnmsg.putExtra("mobile", "MOBILE");
                                    } else {
                                        intentOnmsg.putExtra("mobile", "LANDLINE");
                                    }
                                    activity.startActivity(intentOnmsg);
                                    activity.finish();
                                } else {
                                    String errorCode = apiResponseJson.getString(Callforwardoff.errorKey);
                                    String errorMessage = apiResponseJson.getString(Callforwardoff.errorMsgKey);
                                    // On failure only error code 1 shows the server's message; any
                                    // other code leaves the screen with no dialog.
                                    if (Integer.parseInt(errorCode) == 1) {
                                        activity.showOkDialog(arg0, errorMessage, "Oops... ");
                                    }
                                }
                            } else {
                                activity.showOkDialog(arg0, "Please provide login details", "Oops... Empty");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is incomplete also ends here with a retry prompt, for
                            // example one with a success key of 0 but no error key.
                            activity.showOkDialog(arg0, "Please try again", "Server error");
                        }
                    });
                }).start();
            } else {
                activity.forwardSetting = activity.getIntent().getExtras().getString("cf_setting");
                activity.phone = activity.getIntent().getExtras().getString("phone");
                activity.username = activity.getIntent().getExtras().getString("username");
                activity.password = activity.getIntent().getExtras().getString("password");
                activity.forwardNumber = activity.getIntent().getExtras().getString("callforward_number");
                // Unlike the other two paths, this one does not finish, so Back from Mobile
                // returns to this screen.
                Intent intenMobile = new Intent(activity.getApplicationContext(), Mobile.class);
                intenMobile.putExtra("phone", activity.phone.toString());
                intenMobile.putExtra("username", activity.username.toString());
                intenMobile.putExtra("password", activity.password.toString());
                activity.startActivity(intenMobile);
            }
        }
    }
}
