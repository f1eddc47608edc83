/*
 * Drives the call-forward form on the Mobile screen. A tap on the confirm button either asks for
 * confirmation when the button reads Cancel, or, once a radio option is picked, encrypts the
 * forward number and the login values held in the intent. It then sends them to the server on a
 * new thread and handles the JSON reply back on the UI thread. A reply of 1 stores the number with
 * a type letter and opens the next screen; any other reply shows a dialog chosen by its error
 * code. Every value it uses is read from, or written to, fields of the Mobile instance.
 */
package com.g3t.vephonelite;

import android.content.Intent;
import android.view.View;

import api.Encryptor;
import api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; everything it reads and writes lives on the Mobile screen passed in.
 */
class ForwardClickListener implements android.view.View.OnClickListener {

	//To allow use of Mobile methods:
	final Mobile mobile;
	
	ForwardClickListener(Mobile mob) {
		mobile = mob;
	}
	
    public void onClick(View v) {                       
    	// Both values are read again from the launching intent on every tap, so Mobile always
    	// holds what the intent carries at that moment.
    	mobile.activated = mobile.getIntent().getExtras().getString("Activated");
    	// This assumes the intent has extras; the phone, username and password read later come
    	// from the same bundle.
    	mobile.activatedMsg = mobile.getIntent().getExtras().getString("ActivatedMSG");
         // When cancel is clicked,                                                               
         if(mobile.confirmButton.getText().toString().intern()=="Cancel")
         {
             //Confrimation dialog
        	 mobile.showConfirmDialog(v, "Are you sure you want to quit the process. ", "Confirmation ");
              
         }
         else 
         {
              // At least one of the two radio buttons must be checked before anything is sent;
              // otherwise the else branch asks the user to pick one.
              if(mobile.mobileRadio.isChecked() || mobile.otherRadio.isChecked())
              {
                    // Each value is passed through encrypt and then encode, in that order, and the
                    // result is stored on Mobile for the worker thread to read.
                    try {
                         Encryptor e2 = new Encryptor();
                         // The forward number comes from the text box; the other three come from
                         // the intent extras "phone", "username" and "password".
                         mobile.encForwardNumber = Encryptor.encode(e2.encrypt(mobile.mobileInput.getText().toString()));
                         mobile.encPhone = Encryptor.encode(e2.encrypt(mobile.getIntent().getExtras().getString("phone")));
                         mobile.encUsername = Encryptor.encode(e2.encrypt(mobile.getIntent().getExtras().getString("username")));
                         mobile.encPassword = Encryptor.encode(e2.encrypt(mobile.getIntent().getExtras().getString("password")));
                    } catch (Exception e) {
                         // A failure here is only printed, and the request thread below is still
                         // started.
                         e.printStackTrace();
                    }
                    // The fields are assigned before start() runs, so the new thread sees them,
                    // because Thread.start happens-before the thread body.
                    new Thread(() -> {
                         // The server call runs off the UI thread so that network work does not
                         // block the screen; its JSONObject reply is captured for the UI step.
                         final JSONObject json = new ApiClient().setCallForward(mobile.encForwardNumber, mobile.encPhone, mobile.encUsername, mobile.encPassword);
                         // Dialogs, starting an activity and finish() must all happen on the UI
                         // thread, so the reply is handled inside runOnUiThread.
                         mobile.runOnUiThread(() -> {
                              try {
                                   // getString throws a JSONException when the key is missing, so
                                   // a reply without a success field goes to the catch below.
                                   if( json.getString(mobile.KEY_SUCCESS) != null) {
                                        String res = json.getString(mobile.KEY_SUCCESS);
                                        // The success field is text and is parsed as an integer;
                                        // only the value 1 counts as success.
                                        if(Integer.parseInt(res) == 1){
                                             // The phone is read again from the intent rather than
                                             // reused from the encrypted field, because the next
                                             // screen needs it in plain form.
                                             mobile.phoneNumber = mobile.getIntent().getExtras().getString("phone");
                                             // The next screen gets the phone, the forward number
                                             // as typed, and a "mobile" extra that names the
                                             // chosen type.
                                             Intent in = new Intent(mobile.getApplicationContext(),Onchangemsg.class);
                                             in.putExtra("Phone", mobile.phoneNumber.toString());
                                             in.putExtra("forwardNumber", mobile.mobileInput.getText().toString());
                                           //make a mobile number input string
                                             String inpPhn=null;
                                           //Condition for radio button if cell is chosen or not
                                             if(mobile.mobileRadio.isChecked())
                                             {
                                                  //This will show the mobile chosed
                                                  inpPhn = mobile.mobileInput.getText().toString()+"M";
                                                  // The stored value is the typed number with a type
                                                  // letter added, for example "123" becomes "123M"
                                                  // when the mobile option is checked.
                                                  mobile. saveData(inpPhn);
                                                  in.putExtra("mobile", "MOBILE");
                                             }
                                             else
                                             {
                                                  //This will show the landline chosen
                                                  inpPhn = mobile.mobileInput.getText().toString()+"L";
                                                  // Any case other than the mobile option, including
                                                  // the other radio, is stored with "L" and labelled
                                                  // LANDLINE, for example "123L".
                                                  mobile. saveData(inpPhn);
                                                  in.putExtra("mobile", "LANDLINE");
                                             }
                                             // The next screen is started before finish(), and
                                             // finishing removes this form, so Back from that
                                             // screen does not return here.
                                             mobile.startActivity(in);
                                             mobile.finish();
                                        }
                                        else
                                        { 
                                             //On request response from the server
                                             String errorMsg1 = json.getString(mobile.KEY_ERROR);
                                   
                                             // Both error fields must be present in the reply; if
                                             // either is missing, the JSONException sends control
                                             // to the Server error dialog.
                                             String hide = json.getString(mobile.KEY_ERROR_MSG);
                                             // The error code picks only the dialog title, while
                                             // the body always shows the server's message text;
                                             // codes 2 to 5 have their own titles.
                                             if(Integer.parseInt(errorMsg1)==2)
                                             {
                                                  mobile. showMessageDialog(v,hide,"Account-De-activated ");
                                                  // Each return leaves only the UI Runnable; the
                                                  // worker thread has already finished its single
                                                  // request.
                                                  return;
                                             }
                                             else if(Integer.parseInt(errorMsg1)==3)
                                             {
                                                  mobile. showMessageDialog(v,hide,"Not allowed !");
                                                  return;
                                             }
                                             else if(Integer.parseInt(errorMsg1)==4)
                                             {
                                                  mobile. showMessageDialog(v,hide,"Account Problem");
                                                  return;
                                             }
                                             else if(Integer.parseInt(errorMsg1)==5)
                                             {
                                                  mobile. showMessageDialog(v,hide,"Sorry");
                                                  return;
                                             }
                                             else
                                             {
                                                  // Any code outside 2 to 5, such as 1 or 9, falls
                                                  // here and is titled Invalid.
                                                  mobile. showMessageDialog(v,hide,"Invalid");
                                                  return;
                                             }
                                        }
                                   }
                                   else {
                                        //When login detail is empty.
                                        mobile. showMessageDialog(v,"Please provide login details","Oops... Empty");
                                        return;
                                   }
                              } catch (JSONException e1) {
                                   e1.printStackTrace();
                                   // Any JSON lookup failure above ends in this one generic
                                   // dialog, after the stack trace is printed.
                                   mobile.showMessageDialog(v, "Please try again", "Server error");
                              }
                         });
                    }).start();
                    
              }
              else
              {
                   //Select the radio button with error dialog
                   mobile. showMessageDialog(v,"Please select an option","");
                   return;
              }
         }
    }
}
