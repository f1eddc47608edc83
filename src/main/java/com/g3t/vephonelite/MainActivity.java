/*
 * Starts the login screen as soon as it is created, passing CHANGE_USER set to NO, and puts its
 * action bar into tab navigation. Choosing a tab moves the view pager to that tab's position,
 * while unselecting or reselecting does nothing.
 */
package com.g3t.vephonelite;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

	ViewPager viewPager;

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	@Override

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Intent Login_Activity = new Intent(getApplicationContext(),
				activity_login.class);
		Login_Activity.putExtra("CHANGE_USER", "NO");
		// startActivity only queues the login screen, so the lines below still run and this
		// activity stays beneath it in the back stack.
		startActivity(Login_Activity);

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

}
