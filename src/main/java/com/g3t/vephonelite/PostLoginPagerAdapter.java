/*
 * Feeds the post-login pager three fixed pages: the dialer, call-forward setup and voicemail. Page
 * titles come from the hosting activity's string resources, and the shown code uses the activity
 * reference only for those titles.
 */
package com.g3t.vephonelite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.Locale;

/**
 * Pager adapter that provides the fragments and titles for the
 * sections shown after login.
 */
public class PostLoginPagerAdapter extends FragmentPagerAdapter {

    final activity_postlogin activity;

    public PostLoginPagerAdapter(activity_postlogin activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    // Creates the fragment for the given page.
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no saved fragment for the position. Any
        // position outside 0 to 2 falls back to a new dialer.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new DialerFragment();
                Log.e("Call", "case:" + position);
                break;
            case 1:
                fragment = new CallForwardSetupFragment();
                break;
            case 2:
                fragment = new VoicemailFragment();
                Log.e("voicemail000000", "case:" + position);
                break;
            default:
                fragment = new DialerFragment();
                Log.e("default", "case:" + position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    // Title of the given page.
    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        // For any position outside 0 to 2 the title stays null.
        String title = null;
        switch (position) {
            case 0:
                title = activity.getString(R.string.title_section1);
                break;
            case 1:
                title = activity.getString(R.string.title_section2);
                break;
            case 2:
                title = activity.getString(R.string.title_section3);
                break;
        }
        return title;
    }

}
