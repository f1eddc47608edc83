/*
 * Handles the confirm button on the call-forward-on screen. The Cancel label asks for
 * confirmation. A checked turn-off box encrypts the login and the forward number, asks the server
 * on a worker thread to turn forwarding off, and opens Offmsg on success. A checked change box
 * opens Changeon with the plain values, and with neither box checked the user is asked to pick an
 * option.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import api.ApiClient;
import api.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

class CallForwardOnClickListener implements View.OnClickListener {

    final Callforwardon activity;

    CallForwardOnClickListener(Callforwardon cfonActivity) {
        activity = cfonActivity;
    }

    @Override
    public void onClick(View arg0) {

        // intern() with == matches any label whose text equals "Cancel", because string literals
        // are pooled.
        if (activity.confirmButton.getText().toString().intern() == "Cancel") {
            activity.showYesNoDialog(arg0, "Are you sure you want to quit the process. ", "Confirmation ");
        } else {
            // Turn-off is tested before change, so it wins if both boxes are ever checked.
            if (activity.turnOffCheckBox.isChecked()) {
                try {
                    activity.phone = activity.getIntent().getExtras().getString("phone");
                    activity.username = activity.getIntent().getExtras().getString("username");
                    activity.forwardNumber = activity.getIntent().getExtras().getString("callforward_number");
                    Encryptor encryptor = new Encryptor();
                    activity.encPhone = Encryptor.encode(encryptor.encrypt(activity.phone.trim()));
                    activity.encUsername = Encryptor.encode(encryptor.encrypt(activity.username.trim()));
                    // The forward number field is overwritten with its encrypted, encoded form
                    // instead of being kept in a separate field, so after this the activity no
                    // longer holds the plain number.
                    activity.forwardNumber = Encryptor.encode(encryptor.encrypt(activity.forwardNumber.trim()));
                } catch (Exception e) {
                    // If encryption throws, the trace is printed and the request still goes out
                    // with the fields as they stood.
                    e.printStackTrace();
                }
                ApiClient apiClient = new ApiClient();
                new Thread(() -> {
                    JSONObject apiResponseJson = apiClient.checkCallForwardOn(activity.forwardNumber, activity.encPhone, activity.encUsername);
                    activity.runOnUiThread(() -> {
                        try {
                            // A missing key gives null from optString and reaches the else branch.
                            if (apiResponseJson.optString(Callforwardon.successKey, null) != null) {
                                // Only a parsed value of 1 counts as success. Offmsg is opened
                                // without extras, and this screen is finished.
                                if (Integer.parseInt(apiResponseJson.getString(Callforwardon.successKey)) == 1) {
                                    Intent intentOffmsg = new Intent(activity.getApplicationContext(), Offmsg.class);
                                    activity.startActivity(intentOffmsg);
                                    activity.finish();
                                } else {
                                    String errorCode = apiResponseJson.getString(Callforwardon.errorKey);
                                    String errorMessage = apiResponseJson.getString(Callforwardon.errorMsgKey);
                                    // Error codes other than 1 show no dialog.
                                    if (Integer.parseInt(errorCode) == 1) {
                                        activity.showOkDialog(arg0, errorMessage, "Oops... ");
                                    }
                                }
                            } else {
                                activity.showOkDialog(arg0, "Please provide login details", "Oops... Empty");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply missing a key read with getString, such as the error keys,
                            // lands here with a retry prompt.
                            activity.showOkDialog(arg0, "Please try again", "Server error");
                        }
                    });
                }).start();
            }
            else if (activity.changeCheckBox.isChecked()) {
                // The extras are copied into fields and passed on in plain form. Changeon also
                // receives the forward number, and this screen finishes.
                activity.cfSetting = activity.getIntent().getExtras().getString("cf_setting");
                activity.phone = activity.getIntent().getExtras().getString("phone");
                activity.username = activity.getIntent().getExtras().getString("username");
                activity.password = activity.getIntent().getExtras().getString("password");
                activity.forwardNumber = activity.getIntent().getExtras().getString("callforward_number");
                Intent intentChange = new Intent(activity.getApplicationContext(), Changeon.class);
                intentChange.putExtra("phone", activity.phone.toString());
                intentChange.putExtra("username", activity.username.toString());
                intentChange.putExtra("password", activity.password.toString());
                intentChange.putExtra("forward_number", activity.forwardNumber.toString());
                activity.startActivity(intentChange);
                activity.finish();
            } else {
                activity.showOkDialog(arg0, "Please select an option ", "");
            }
        }
    }
}
