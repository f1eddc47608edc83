/*
 * Keeps the action bar's navigation selection in step with the ViewPager: when a page is selected,
 * the navigation item at the same index is selected too.
 */
package com.g3t.vephonelite;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

class PostLoginPageListener extends ViewPager.SimpleOnPageChangeListener {

    final activity_postlogin postLoginActivity;
    final ActionBar actionBar;

    PostLoginPageListener(activity_postlogin postLoginActivity, ActionBar actionBar) {
        this.postLoginActivity = postLoginActivity;
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // Page positions and navigation items must line up one to one, so a position is used
        // directly as the item index.
        actionBar.setSelectedNavigationItem(position);
    }
}
