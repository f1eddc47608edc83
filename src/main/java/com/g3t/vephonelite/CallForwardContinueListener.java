/*
 * Handles the setup screen's continue button. When the fragment recorded a connection, it reads
 * the stored encrypted credentials from the AppPrefrences store and authenticates. If
 * authentication succeeds, it checks whether the account is active and, if so, fetches the
 * call-forward status and opens one of the call-forward screens, passing the plain phone, the user
 * and the decrypted password as extras. An inactive account goes to the Activate screen instead.
 * With no connection, or with a reply that cannot be read, it shows an alert.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class CallForwardContinueListener implements View.OnClickListener {

    /**
     * Supplies the connection flag, the Activity used for preferences and dialogs, and
     * startActivity.
     */
    final CallForwardSetupFragment setupFragment;

    CallForwardContinueListener(CallForwardSetupFragment setupFragment) {
        this.setupFragment = setupFragment;
    }

    @Override
    public void onClick(View v) {

        // connected is the value the fragment captured in onActivityCreated, not a check made at
        // click time.
        if (setupFragment.connected) {
            api.ApiClient apiClient = new api.ApiClient();
            // These keys must match what LoginSubmitListener stores; a missing key yields the
            // default DNE, which is then sent as is.
            SharedPreferences prefs = setupFragment.getActivity().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
            String encryptedPhone = prefs.getString("EncPhoneKey", "DNE");
            String encryptedName = prefs.getString("EncUserKey", "DNE");
            String encryptedPass = prefs.getString("EncPassKey", "DNE");

            // apiClient is only given credentials; every request below goes through
            // apiClientCFCall, which takes the credentials as arguments on each call.
            apiClient.setCredentials(encryptedPhone, encryptedName, encryptedPass);

            api.ApiClient apiClientCFCall = null;

            apiClientCFCall = new api.ApiClient();

            JSONObject response = apiClientCFCall.authenticate(encryptedPhone, encryptedName, encryptedPass);

            String phone = prefs.getString("PhoneKey", "DNE");
            String user = prefs.getString("UserKey", "DNE");
            // The password extra comes from decrypting EncPassKey, so no plain password is read
            // from preferences.
            String pass = api.Encryptor.decrypt(encryptedPass, "DNE");

            try {
                // getString throws JSONException when the key is absent, so a reply without
                // success goes to the catch below.
                if (response.getString(CallForwardSetupFragment.successKey) != null) {
                    String result = response.getString(CallForwardSetupFragment.successKey);

                    // success must parse as an integer: 1 continues, any other number takes the
                    // error branch, and non-numeric text raises NumberFormatException.
                    if (Integer.parseInt(response.getString(CallForwardSetupFragment.successKey)) == 1) {

                        JSONObject verResponse = apiClientCFCall.getActiveStatus(encryptedPhone, encryptedName, encryptedPass);
                        String activeVal = verResponse.getString(CallForwardSetupFragment.activeKey);

                        if (verResponse.getString(CallForwardSetupFragment.activeKey) != null) {
                            // active equal to 1 leads to the call-forward lookup; any other number
                            // opens Activate.
                            if (Integer.parseInt(activeVal) == 1) {


                                JSONObject cforwardResponse = apiClientCFCall.getCallForwardStatus(encryptedPhone, encryptedName, encryptedPass);
                                if (cforwardResponse.getString(CallForwardSetupFragment.callForwardNoKey) != null) {


                                    String cfSetting = cforwardResponse.getString(CallForwardSetupFragment.callForwardSettingKey);
                                    String cfNumber = cforwardResponse.getString(CallForwardSetupFragment.callForwardNumberKey);

                                    // intern() maps equal strings to one shared instance, so ==
                                    // here compares content. Routing by setting and number: OFF
                                    // with a number opens Callforwardoff, ON with a number opens
                                    // Callforwardon, and NO/NO or OFF/NO opens Changeoff. For
                                    // example, setting OFF with number NO matches the fourth
                                    // branch. Any other pair, such as ON with NO, opens nothing.
                                    if (cfSetting.intern() == CallForwardSetupFragment.offValue.intern() && cfNumber.intern() != CallForwardSetupFragment.noNumber.intern()){
                                        Intent intent = new Intent(setupFragment.getActivity(), Callforwardoff.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("username", user);
                                        intent.putExtra("password", pass);
                                        intent.putExtra("callforward_setting", cfSetting);
                                        intent.putExtra("callforward_number", cfNumber);
                                        setupFragment.startActivity(intent);
                                    }else if (cfSetting.intern() == CallForwardSetupFragment.onValue.intern() && cfNumber.intern() != CallForwardSetupFragment.noNumber.intern()){
                                        Intent intent = new Intent(setupFragment.getActivity(), Callforwardon.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("username", user);
                                        intent.putExtra("password", pass);
                                        intent.putExtra("callforward_setting", cfSetting);
                                        intent.putExtra("callforward_number", cfNumber);
                                        setupFragment.startActivity(intent);
                                    } else if (cfSetting.intern() == CallForwardSetupFragment.noSetting.intern() && cfNumber.intern() == CallForwardSetupFragment.noNumber.intern()) {
                                        Intent intent = new Intent(setupFragment.getActivity(), Changeoff.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("username", user);
                                        intent.putExtra("password", pass);
                                        intent.putExtra("callforward_setting", cfSetting);
                                        intent.putExtra("callforward_number", cfNumber);
                                        setupFragment.startActivity(intent);
                                    } else if (cfSetting.intern() == CallForwardSetupFragment.offValue.intern() && cfNumber.intern() == CallForwardSetupFragment.noNumber.intern()){
                                        Intent intent = new Intent(setupFragment.getActivity(), Changeoff.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("username", user);
                                        intent.putExtra("password", pass);
                                        intent.putExtra("callforward_setting", cfSetting);
                                        intent.putExtra("callforward_number", cfNumber);
                                        setupFragment.startActivity(intent);
                                    }
                                }
                            } else {
                                // Activate receives cf_setting NULL and an empty cf_number, under
                                // different extra keys than the call-forward screens use.
                                Intent intent = new Intent(setupFragment.getActivity(), Activate.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("username", user);
                                intent.putExtra("password", pass);
                                intent.putExtra("cf_setting", "NULL");
                                intent.putExtra("cf_number", "");
                                setupFragment.startActivity(intent);
                            }
                        }
                    } else {
                        String error = response.getString(CallForwardSetupFragment.errorKey);
                        String errorMsg = response.getString(CallForwardSetupFragment.errorMessageKey);

                        if (Integer.parseInt(error) == 2) {
                        } else if (Integer.parseInt(error) == 3) {
                        } else if (Integer.parseInt(error) == 4) {
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // Both catch blocks show the same Server error alert, whose OK button only closes
                // it.
                e.printStackTrace();
                new AlertDialog.Builder(setupFragment.getActivity()).setTitle("Server error").setMessage("Please try again").setPositiveButton("OK", null).show();
            } catch (JSONException e) {
                e.printStackTrace();
                new AlertDialog.Builder(setupFragment.getActivity()).setTitle("Server error").setMessage("Please try again").setPositiveButton("OK", null).show();
            }

        } else { // don't try by making a API call if there isn't a connection
            // The OK listener only dismisses the alert; no retry is made.
            AlertDialog alert = new AlertDialog.Builder(setupFragment.getActivity()).create();
            alert.setTitle("Connectivity");
            alert.setMessage("No Internet connection");
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new NoConnectionDismissListener(this));
            alert.show();
        }
    }
}
