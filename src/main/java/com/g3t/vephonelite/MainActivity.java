package com.g3t.vephonelite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.af;
import android.support.v4.view.ViewPager;
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.support.v7.app.f;
import android.view.Menu;

/**
 * Launch entry point that immediately opens the login screen and also acts as the tab listener for
 * the view pager.
 */
public class MainActivity extends f implements e {

	ViewPager viewPager;

	@Override
	public void a(d tab, af transaction) {
		// Switches the pager page to match the selected tab's position.
		viewPager.setCurrentItem(tab.a());
	}

	@Override
	public void b(d tab, af transaction) {

	}

	@Override

	public void c(d tab, af transaction) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Intent Login_Activity = new Intent(getApplicationContext(),
				activity_login.class);
		// "NO" tells the login screen this launch is not a change of user.
		Login_Activity.putExtra("CHANGE_USER", "NO".toString());
		startActivity(Login_Activity);

		g().b(2);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

}
