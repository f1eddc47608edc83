/*
 * Shows a fixed message screen whose only control, the login button, gets a close listener bound
 * to this activity.
 */
package com.g3t.vephonelite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

public class Offmsg extends FragmentActivity {
	Button loginButton;
	String logTag = "VePhone FinishAvtivity : ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.activity_offmsg);
		this.loginButton = (Button) this.findViewById(R.id.btnToLoginscreen);
		
		loginButton.setOnClickListener(new OffmsgCloseListener(this));
	}
}
