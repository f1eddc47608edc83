/*
 * Handles the confirm button of the Activate screen. When the button reads Cancel, it asks the
 * user to confirm quitting. Otherwise it encrypts the phone, username and password passed to the
 * screen into the activity's fields and sends an activation request on a new thread. The JSON
 * reply is handled on the UI thread. A success value of 1 opens the Mobile screen with the plain
 * values and the server's activation fields, then finishes this screen; any other outcome shows a
 * dialog.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.Encryptor;

class ActivateClickListener implements View.OnClickListener {
    final Activate activity;
    ActivateClickListener(Activate activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {

        // intern() returns the pooled copy of the label, and string literals are pooled, so ==
        // compares the text here; only the exact label Cancel takes this branch.
        if(activity.confirmButton.getText().toString().intern() == "Cancel") {

            activity.showYesNoDialog(view, "Are you sure you want to quit the process. ", "Confirmation ");

        }

        else{
            try {
                // The plain values are kept in the pending fields because, on success, the reply
                // handler passes them on to the next screen.
                activity.pendingPhone =   activity.getIntent().getExtras().getString("phone");
                activity.pendingUser =   activity.getIntent().getExtras().getString("username");
                activity.pendingPass =   activity.getIntent().getExtras().getString("password");
                Encryptor  encObj = new Encryptor();
                // Each value is trimmed, encrypted and encoded; if anything fails, the failure is
                // only printed and the request still goes out with the previous encrypted values.
                activity.encPhone = Encryptor.encode(encObj.encrypt(activity.pendingPhone.trim()));
                activity.encUsername = Encryptor.encode(encObj.encrypt(activity.pendingUser.trim()));
                activity.encPassword = Encryptor.encode(encObj.encrypt(activity.pendingPass.trim()));

            }catch(Exception excp){
                excp.printStackTrace();
            }
            new Thread(() -> {
                JSONObject json;

                json = new ApiClient().activate(activity.encPhone, activity.encUsername, activity.encPassword);
                // Dialogs and activity changes must happen on the UI thread, so the reply is
                // handled there rather than on the request thread.
                activity.runOnUiThread(() -> {

                    try {

                        // check for activation response

                        if (json.optString(Activate.successKey, null) != null) {

                            // optString with a null fallback gives null only when the success key
                            // is absent; such a reply shows the login details dialog below.
                            int successint = Integer.parseInt(json.getString(Activate.successKey));

                            // Example: a success value of 1 moves on to the Mobile screen, while 0
                            // reads the error fields instead.
                            if(successint ==  1) {

                                Intent profileIntent = new Intent(activity.getApplicationContext(), Mobile.class);

                                profileIntent.putExtra("phone", activity.pendingPhone.toString());

                                profileIntent.putExtra("username", activity.pendingUser.toString());

                                profileIntent.putExtra("password", activity.pendingPass.toString());

                                // getString throws JSONException when a key is missing, so a
                                // success reply without these fields shows the Server error dialog
                                // and the screen stays open.
                                profileIntent.putExtra("Activated", json.getString(Activate.activateKey));

                                profileIntent.putExtra("ActivatedMSG", json.getString(Activate.successMsgKey));

                                activity.startActivity(profileIntent);

                                activity.finish();

                            }else {// Error reported by the server

                                String errorMsg = json.getString(Activate.errorKey);

                                String errormsgstr = json.getString(Activate.errorMsgKey);

                                // Only an error value of 1 shows the server's message; any other
                                // error value shows no dialog at all.
                                int errorint = Integer.parseInt(errorMsg);

                                if (errorint == 1) {

                                    activity.showOkDialog(view, errormsgstr, "Oops... ");

                                }
                            }
                        } else {

                            activity.showOkDialog(view, "Please provide login details", "Error");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.showOkDialog(view, "Please try again", "Server error");

                    }
                });
            }).start();

        }

    }

}
