/*
 * Shows a call-forwarding result screen. It fills the phone and forward number from the intent,
 * picks a mobile or landline image from the mobile extra, and binds the home button to a close
 * listener for this activity.
 */
package com.g3t.vephonelite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Onmsg extends FragmentActivity {
	TextView vephoneTitleView, forwardNumberView;
	String phone, forwardNumber, mobileType;
	String logTag = "VePhone FinishAvtivity : ";
	ImageView mobileIcon;
	Button homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_onmsg);
		this.vephoneTitleView = (TextView) this.findViewById(R.id.tvOnmsgVephone);
		this.forwardNumberView = (TextView) this
				.findViewById(R.id.tvOnmsgFinishCFnumber);
		this.phone = this.getIntent().getExtras()
				.getString("Phone");
		this.forwardNumber = this.getIntent().getExtras()
				.getString("forwardNumber");
		this.vephoneTitleView.setText(this.phone);
		this.forwardNumberView.setText(this.forwardNumber);
		this.mobileIcon = (ImageView) this.findViewById(R.id.imageMobile);
		this.mobileType = this.getIntent().getExtras()
				.getString("mobile");
		
		// Setting resource 0 removes any image before the chosen one is applied.
		this.mobileIcon.setImageResource(0);
		
		// intern() makes == compare content, so only the exact text MOBILE selects the mobile
		// image; other values select the landline one.
		if(this.mobileType.intern() == "MOBILE"){
			mobileIcon.setVisibility(android.view.View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.mobile);
		}
		else {
			mobileIcon.setVisibility(android.view.View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.landline);
		}
		
		this.homeButton = (Button) this.findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new OnmsgCloseListener(this));
			
	}
}
