/*
 * Handles the confirm button on the screen for changing the forward number while forwarding is
 * off. With Mobile or Other chosen, it encrypts the typed number and the login extras, asks the
 * server on a worker thread to set forwarding, and on success stores the number with a type letter
 * and opens Offchangemsg. The Cancel label asks for confirmation instead, and with no choice made
 * the user is asked to pick one.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import api.ApiClient;
import api.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeOffClickListener implements View.OnClickListener {

    final Changeoff activity;

    ChangeOffClickListener(Changeoff changeoffActivity) {
        activity = changeoffActivity;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.confirmButton.getText().toString().intern() == "Cancel") {
            activity.showYesNoDialog(arg0, "Are you sure you want to quit the process. ", "Confirmation ");
        } else {
            if (activity.mobileRadio.isChecked() || activity.otherRadio.isChecked()) {
                try {
                    Encryptor encryptor = new Encryptor();
                    // The typed number and the extras are encrypted and encoded without trimming.
                    // If any step throws, the trace is printed and the request uses the enc fields
                    // as they stood.
                    activity.encForwardNumber = Encryptor.encode(encryptor.encrypt(activity.mobileEdit.getText().toString()));
                    activity.encPhone = Encryptor.encode(encryptor.encrypt(activity.getIntent().getExtras().getString("phone")));
                    activity.encUsername = Encryptor.encode(encryptor.encrypt(activity.getIntent().getExtras().getString("username")));
                    activity.encPassword = Encryptor.encode(encryptor.encrypt(activity.getIntent().getExtras().getString("password")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiClient apiClient = new ApiClient();
                new Thread(() -> {
                    JSONObject apiResponseJson = apiClient.setCallForward(activity.encForwardNumber, activity.encPhone, activity.encUsername, activity.encPassword);
                    activity.runOnUiThread(() -> {
                        try {
                            // getString throws JSONException for a missing key rather than
                            // returning null. A reply without a success key therefore ends in the
                            // catch below with the Server error prompt.
                            if (apiResponseJson.getString(Changeoff.successKey) != null) {
                                if (Integer.parseInt(apiResponseJson.getString(Changeoff.successKey)) == 1) {
                                    Intent intentOffchangemsg = new Intent(activity.getApplicationContext(), Offchangemsg.class);
                                    // The Phone extra comes from the activity's phone field. The
                                    // forward number is read from the edit box at the time the
                                    // reply arrives.
                                    intentOffchangemsg.putExtra("Phone", activity.phone.toString());
                                    intentOffchangemsg.putExtra("forwardNumber", activity.mobileEdit.getText().toString());
                                    if (activity.mobileRadio.isChecked()) {
                                        // The stored value is the typed number plus a type letter.
                                        // For example, 0123456 with Mobile saves "0123456M", and
                                        // with Other saves "0123456L". "M" is the same letter
                                        // CallForwardOffClickListener compares against the
                                        // parseSetting result.
                                        String number = activity.mobileEdit.getText().toString() + "M";
                                        activity.saveData(number);
                                        intentOffchangemsg.putExtra("mobile", "MOBILE");
                                    } else {
                                        String number = activity.mobileEdit.getText().toString() + "L";
                                        activity.saveData(number);
                                        intentOffchangemsg.putExtra("mobile", "LANDLINE");
                                    }
                                    activity.startActivity(intentOffchangemsg);
                                    activity.finish();
                                } else {
                                    String errorCode = apiResponseJson.getString(Changeoff.errorKey);
                                    String errorMessage = apiResponseJson.getString(Changeoff.errorMsgKey);
                                    // Error codes 2 to 5 each get their own dialog title. Any
                                    // other code, including 1, is shown under "Invalid".
                                    if (Integer.parseInt(errorCode) == 2) {
                                        activity.showOkDialog(arg0, errorMessage, "Account-De-activated ");
                                    } else if (Integer.parseInt(errorCode) == 3) {
                                        activity.showOkDialog(arg0, errorMessage, "Not allowed !");
                                    } else if (Integer.parseInt(errorCode) == 4) {
                                        activity.showOkDialog(arg0, errorMessage, "Account Problem");
                                    } else if (Integer.parseInt(errorCode) == 5) {
                                        activity.showOkDialog(arg0, errorMessage, "Sorry");
                                    } else {
                                        activity.showOkDialog(arg0, errorMessage, "Invalid");
                                    }
                                }
                            } else {
                                activity.showOkDialog(arg0, "Please provide login details", "Oops... Empty");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.showOkDialog(arg0, "Please try again", "Server error");
                        }
                    });
                }).start();
            } else {
                activity.showOkDialog(arg0, "Please select an option", "");
            }
        }
    }
}
