/*
 * Handles the Changeon submit button. When the button reads Cancel, it asks the user to confirm
 * quitting. Otherwise, once a forwarding type is chosen, it encrypts the forward number and the
 * phone, username and password from the intent extras, stores them on the owner and sends them to
 * the call-forward API on a background thread. The JSON reply is handled on the UI thread. On
 * success it saves the number with an M or L suffix and opens Onchangemsg; on failure it shows an
 * error dialog titled by the error code.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import api.ApiClient;
import api.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

class ChangeonSubmitListener implements View.OnClickListener {
	final Changeon owner;
	ChangeonSubmitListener(Changeon owner) {
		this.owner = owner;
	}

	public void onClick(View view) {
		// intern() returns the pooled string, so this identity check matches only when the button
		// text equals the literal Cancel.
		if (owner.confirmButton.getText().toString().intern() == "Cancel") {
			owner.showYesNoDialog(view,
					"Are you sure you want to quit the process. ",
					"Confirmation ");

		} else {
			if (owner.mobileRadio.isChecked() == true
					|| owner.otherRadio.isChecked() == true) {
				try {
					Encryptor e = new Encryptor();
					owner.encForwardNumber = Encryptor.encode(e.encrypt(owner.mobileEdit
							.getText().toString()));
					owner.encPhone = Encryptor.encode(e.encrypt(owner.getIntent()
							.getExtras().getString("phone")));
					owner.encUsername = Encryptor.encode(e.encrypt(owner.getIntent()
							.getExtras().getString("username")));
					owner.encPassword = Encryptor.encode(e.encrypt(owner.getIntent()
							.getExtras().getString("password")));
				} catch (Exception e) {
					e.printStackTrace();
				}

				ApiClient api = new ApiClient();
				new Thread(() -> {
					JSONObject json = api.setCallForward(owner.encForwardNumber, owner.encPhone,
							owner.encUsername, owner.encPassword);
					// The reply touches views and starts an activity, so it is handled back on the
					// UI thread.
					owner.runOnUiThread(() -> {

						try {
							if (json.getString(Changeon.successKey) != null) {
								if (Integer.parseInt(json.getString(Changeon.successKey)) == 1) {
									Intent intent = new Intent(
											owner.getApplicationContext(), Onchangemsg.class);
									intent.putExtra("Phone", owner.phone.toString());
									intent.putExtra("forwardNumber", owner.mobileEdit
											.getText().toString());
									// The suffix records the chosen type: 5551234 becomes 5551234M
									// for mobile, or 5551234L otherwise.
									if (owner.mobileRadio.isChecked() == true) {
										String forwardNumber = owner.mobileEdit
												.getText().toString()
												+ "M";
								
										owner.saveData(forwardNumber);
								
										intent.putExtra("mobile", "MOBILE");
									} else {
										String forwardNumber = owner.mobileEdit
												.getText().toString()
												+ "L";
								
										owner.saveData(forwardNumber);								
										intent.putExtra("mobile", "LANDLINE");
									}
									owner.startActivity(intent);
									owner.finish();
								}  else {
									String error = json.getString(Changeon.errorKey);
									String errorMessage = json.getString(Changeon.errorMsgKey);
									// Codes 2 to 5 each get their own title; any other code, for
									// example 7, shows the server message under Invalid.
									if (Integer.parseInt(error) == 2) {

										owner.showOkDialog(view, errorMessage,
												"Account-De-activated ");
									} else if (Integer.parseInt(error) == 3) {
										owner.showOkDialog(view, errorMessage, "Not allowed !");
									}
									else if (Integer.parseInt(error) == 4) {
										owner.showOkDialog(view, errorMessage, "Account Problem");
									}
									else if (Integer.parseInt(error) == 5) {
										owner.showOkDialog(view, errorMessage, "Sorry");
									} else{
										owner.showOkDialog(view, errorMessage, "Invalid");
									}					
								}

							} else {
								owner.showOkDialog(view,
										"Please provide login details",
										"Oops... Empty");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							owner.showOkDialog(view, "Please try again", "Server error");
						}
					});
				}).start();

			}

			else {
				owner.showOkDialog(view, "Please select an option", "");
			}
		}
	}
}
