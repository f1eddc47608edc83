/*
 * Shows the call-forwarding-off state: the user's phone, the forwarding number or "NUMBER NOT
 * SET", two check boxes and an activate button. Everything displayed comes from intent extras, so
 * the screen must be started with phone, username, password, callforward_setting and
 * callforward_number. The button and both check boxes hand events to listener objects built around
 * this activity, and the dialog helpers attach their buttons to further listener classes.
 * parseSetting splits a setting string, and readStoredData reads the private file vephone.data
 * that Changeoff and Changeon write.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Callforwardoff extends android.support.v4.app.FragmentActivity {
	static String successKey = "success", errorKey = "error", errorMsgKey = "error_msg";
	Button activateButton;
    CheckBox turnOnCheckBox;
    CheckBox changeCheckBox; 
	TextView titleView, infoView, infoSubView, phoneView, forwardPhoneView; 
	String phone, username, password , forwardNumber, encPhone, forwardSetting, encUsername, encPassword;
	String logTag = "VePhone MobileAvtivity : ";
	
	
	// returns "M" when the setting ends with "M" and the rest equals the given state, else "L"
	String parseSetting(String pSetting, String state){
		String goodSetting = "L";
		String extraSetting = "M";
		// pSetting needs at least one character, or substring throws
		// StringIndexOutOfBoundsException. With "ONM" and state "ON", onlyState is "M" and mobile
		// is "ON", so the result is "M"; with "ON" the split gives "N" and "O", and the result is
		// "L".
		String onlyState = pSetting.substring(pSetting.length() - extraSetting.length());
		String mobile = pSetting.substring(0,pSetting.length() - extraSetting.length());
		// intern() on both sides turns == into a content comparison.
		if((onlyState.intern() == extraSetting.intern()) && (mobile.intern() == state.intern())) {
			goodSetting = "M" ;
		}
		return goodSetting;
	}
	void showOkDialog(View param, String message, String title) {
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

		final SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);

		// An empty title or message is left out of the dialog; OK is the only button.
		if (!title.isEmpty()) {
			mDialogBuilder.setTitle(title);
		}
		if (!message.isEmpty()) {
			mDialogBuilder.setMessage(s);
		}

		mDialogBuilder.setPositiveButton("OK", new CallForwardOffCancelListener(Callforwardoff.this));

		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();

	}
	
	final void showYesNoDialog(View param, String message, String title) {
		final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
		final SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(s);
        mDialogBuilder.setNegativeButton("No", new CallForwardOffDismissListener(Callforwardoff.this));
        mDialogBuilder.setPositiveButton("Yes", new CallForwardOffExitListener(Callforwardoff.this));

		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();
	}

	/**
	 * Lines are joined with no separator, so a file holding "a" and "b" on two lines returns "ab".
	 * A missing file or a read error is printed and yields "", which callers cannot tell apart
	 * from an empty file.
	 */
	final String readStoredData() {
		String ret = "";

		try {
			InputStream inputStream = openFileInput("vephone.data");

			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String receiveString = "";

				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_callforwardoff);

		activateButton =(Button)findViewById(R.id.btnCFoffActivate);
		titleView =(TextView)findViewById(R.id.tvCFoffTitle);
		infoView =(TextView)findViewById(R.id.tvCFoffInfo);
		infoSubView =(TextView)findViewById(R.id.tvCFoffInfosub);
		phoneView =(TextView)findViewById(R.id.tvCFoffPhone);
		forwardPhoneView =(TextView)findViewById(R.id.tvCFoffForwardPhone);
		changeCheckBox =(CheckBox)findViewById(R.id.chkCFoffChange);
		turnOnCheckBox =(CheckBox)findViewById(R.id.chkCFoffTurnon);
		
		 // getExtras() returns null when the intent carries no extras, so starting this screen
		 // without them fails on these lines.
		 forwardSetting = getIntent().getExtras().getString("callforward_setting");
	     phone = getIntent().getExtras().getString("phone");
         username = getIntent().getExtras().getString("username");
		 password = getIntent().getExtras().getString("password");
		 forwardNumber = getIntent().getExtras().getString("callforward_number");
		 
		 phoneView.setText(phone);
		 // String literals are interned, so this matches exactly "NO"; the change box is then set
		 // GONE and takes no layout space.
		 if(forwardNumber.intern() == "NO") {
		 forwardPhoneView.setText("NUMBER NOT SET");
		 changeCheckBox.setVisibility(View.GONE);
		 }
		 else {
		 forwardPhoneView.setText(forwardNumber);
		 }
		activateButton.setOnClickListener(new CallForwardOffClickListener(Callforwardoff.this));
		// One listener instance serves both check boxes.
		CallForwardOffCheckListener onCheckedChangeListener = new CallForwardOffCheckListener(Callforwardoff.this);
		changeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		turnOnCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
	}
}
