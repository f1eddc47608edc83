/*
 * Shows the call-forwarding-on state: the user's phone, the current forwarding number, two check
 * boxes and a confirm button. Its values come from intent extras supplied by whichever activity
 * starts it. Button clicks and check changes go to listener objects built around this activity.
 * The dialog helpers make web addresses in the message clickable and attach OK, Yes and No to
 * separate listener classes.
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

public class Callforwardon extends android.support.v4.app.FragmentActivity {
	static String successKey = "success", errorKey = "error", errorMsgKey = "error_msg";
	Button confirmButton;
	TextView titleView, infoView, infoSubView, phoneView, forwardPhoneView; 
	CheckBox turnOffCheckBox, changeCheckBox;
	String phone, username, password, forwardNumber,cfSetting, encUsername, encPhone;
	String logTag = "VePhone MobileAvtivity : ";
	
	/**
	 * An empty title or message is left out of the dialog; OK is the only button.
	 */
	void showOkDialog(View param, String message, String title) {
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

		final SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);

		if (!title.isEmpty()) {
			mDialogBuilder.setTitle(title);
		}
		if (!message.isEmpty()) {
			mDialogBuilder.setMessage(s);
		}

		mDialogBuilder.setPositiveButton("OK", new CallForwardOnCancelListener(Callforwardon.this));

		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();

	}
	final void showYesNoDialog(View param, String message, String title) {
		final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
		final SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(s);
        mDialogBuilder.setNegativeButton("No", new CallForwardOnDismissListener(Callforwardon.this));
        mDialogBuilder.setPositiveButton("Yes", new CallForwardOnExitListener(Callforwardon.this));


		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_callforwardon);
		titleView =(TextView)findViewById(R.id.tvCFonTitle);
		infoView =(TextView)findViewById(R.id.tvCFonInfo);
		infoSubView =(TextView)findViewById(R.id.tvCFonInfosub);
		phoneView =(TextView)findViewById(R.id.tvCFonPhone);
		forwardPhoneView =(TextView)findViewById(R.id.tvCFonForwardPhone);
		changeCheckBox =(CheckBox)findViewById(R.id.chkCFonChange);
		turnOffCheckBox =(CheckBox)findViewById(R.id.chkCFonTurnoff);
		confirmButton =(Button)findViewById(R.id.btnCFonConfirm);

        // getExtras() is null when the intent has no extras, so each of these lines needs the
        // starting intent to supply them.
        cfSetting = getIntent().getExtras().getString("cf_setting");
        phone = getIntent().getExtras().getString("phone");
        username = getIntent().getExtras().getString("username");
        password = getIntent().getExtras().getString("password");
        forwardNumber = getIntent().getExtras().getString("callforward_number");
        phoneView.setText(phone);
        // The number is shown exactly as received, with no "NO" check, so a "NO" value is
        // displayed literally.
        forwardPhoneView.setText(forwardNumber);
        
        confirmButton.setOnClickListener(new CallForwardOnClickListener(Callforwardon.this));
	    // A single listener instance handles both check boxes.
	    CallForwardOnCheckListener onCheckedChangeListener = new CallForwardOnCheckListener(Callforwardon.this);
	    changeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
	    turnOffCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
}

}
