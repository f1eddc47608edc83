package com.g3t.vephonelite;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

class PostLoginPageListener extends ViewPager.SimpleOnPageChangeListener {

    final activity_postlogin postLoginActivity;
    final ActionBar delegate;

    PostLoginPageListener(activity_postlogin postLoginActivity, ActionBar delegate) {
        this.postLoginActivity = postLoginActivity;
        this.delegate = delegate;
    }

    @Override
    public void onPageSelected(int position) {
        delegate.setSelectedNavigationItem(position);
    }
}
