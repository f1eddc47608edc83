/*
 * Shows the result screen of a call-forwarding change. It displays the phone and forward number
 * taken from the intent, shows a mobile or landline icon chosen by the mobile extra, and gives the
 * home button a close listener bound to this activity.
 */
package com.g3t.vephonelite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Offchangemsg  extends FragmentActivity {
	TextView          vephoneTitleView,   forwardNumberView;
	String  phone,    forwardNumber,   mobileType;
	String    logTag =   "VePhone Offchangemsg : ";
	ImageView  mobileIcon;
	Button          homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_offchangemsg);
		this.vephoneTitleView = (TextView) this
				.findViewById(R.id.tvOffchangemsgVephone);
		this.forwardNumberView = (TextView) this
				.findViewById(R.id.tvOffchangemsgFinishCFnumber);
		this.phone = this.getIntent().getExtras().getString("Phone");
		this.forwardNumber = this.getIntent().getExtras()
				.getString("forwardNumber");
		this.vephoneTitleView.setText(this.phone);

		this.forwardNumberView.setText(this.forwardNumber);
		this.mobileIcon = (ImageView) this.findViewById(R.id.imageMobile);

        mobileType = this.getIntent().getExtras()
                .getString("mobile");
        // intern() returns the pooled string and literals are pooled, so == matches exactly the
        // text MOBILE; any other value picks the landline icon.
        if(this.mobileType.intern() == "MOBILE"){
            mobileIcon.setVisibility(android.view.View.VISIBLE);
            // The icon is set as the view background here, not as its image.
            mobileIcon.setBackgroundResource(R.drawable.mobile);
        }
        else{
            mobileIcon.setBackgroundResource(R.drawable.landline);
            mobileIcon.setVisibility(android.view.View.VISIBLE);
        }
		
		this.homeButton = (Button) this.findViewById(R.id.btnHome);
		
		homeButton.setOnClickListener(new OffchangemsgCloseListener(this));
		
	}
	
}
