/*
 * Screen showing the user's phone, two radio buttons, a number field and a confirm button that
 * starts out labelled "Cancel". Phone, username and password arrive as intent extras. Button
 * clicks and key presses in the number field are passed to listener objects built around this
 * activity. saveData writes text to the private file vephone.data, which
 * Callforwardoff.readStoredData reads back.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class Changeoff extends android.support.v4.app.FragmentActivity {

	static String successKey = "success", errorKey = "error", errorMsgKey = "error_msg";
	TextView titleView, infoView, infoSubView, mobileNoView;
	Button confirmButton;
	EditText mobileEdit;
	RadioButton mobileRadio, otherRadio;
	String phone,encForwardNumber, username, password, encUsername, encPhone, encPassword;
	String logTag = "VePhone MobileAvtivity : ";
	
	/**
	 * An empty title or message is omitted; the single OK button goes to ChangeOffCancelListener.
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

		mDialogBuilder.setPositiveButton("OK", new ChangeOffCancelListener(Changeoff.this));

		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();

	}
	
	/**
	 * MODE_PRIVATE replaces any existing content, so vephone.data holds only the text from the
	 * latest call. The inner finally closes the writer even if write throws, and any IOException
	 * from opening, writing or closing is logged rather than passed to the caller.
	 */
	void saveData(String newData) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("vephone.data", Context.MODE_PRIVATE));
			try {
				outputStreamWriter.write(newData);
			} finally {
				outputStreamWriter.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e("WRITE-ERROR", "File write failed: " + e.toString());
		} 
	}

	/**
	 * Message web addresses become links; No and Yes each go to their own listener bound to this
	 * activity.
	 */
	final void showYesNoDialog(View param, String message, String title) {
		final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
		final SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(s);
		
        mDialogBuilder.setNegativeButton("No", new ChangeOffDismissListener(Changeoff.this));
        mDialogBuilder.setPositiveButton("Yes", new ChangeOffExitListener(Changeoff.this));

		AlertDialog mDialog = mDialogBuilder.create();
		mDialog.show();
	
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_changeoff);
		titleView =(TextView)findViewById(R.id.tvOnOffTitle);
		infoView =(TextView)findViewById(R.id.tvOnOffInfo);
		infoSubView =(TextView)findViewById(R.id.tvOnOffInfosub);
		mobileNoView =(TextView)findViewById(R.id.tvOnOffMobileno);
		mobileRadio =(RadioButton)findViewById(R.id.radioBoxOnOffMobile);
		otherRadio =(RadioButton)findViewById(R.id.radioBoxOnOffOther);
		mobileEdit =(EditText)findViewById(R.id.editTextOnOffMobile);
		confirmButton =(Button)findViewById(R.id.btnOnOffConfirm);

		// These extras must be present, since getExtras() returns null for an intent without any.
		phone = getIntent().getExtras().getString("phone");
        username = getIntent().getExtras().getString("username");
        password = getIntent().getExtras().getString("password");
        
        mobileNoView.setText(phone);
		// The label starts as "Cancel"; what a press does is left to ChangeOffClickListener.
		confirmButton.setText("Cancel");
		confirmButton.setOnClickListener(new ChangeOffClickListener(Changeoff.this));
		// Key events in the number field go to ChangeOffKeyListener, which receives this activity.
		mobileEdit.setOnKeyListener(new ChangeOffKeyListener(Changeoff.this));
	}

}
