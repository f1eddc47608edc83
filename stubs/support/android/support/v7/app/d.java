// Stand-in for the support library's android.support.v7.app.d (ActionBar.Tab under its
// shortened name): hands on to the framework ActionBar.Tab.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.af;

public class d {

    final ActionBar.Tab tab;

    d(ActionBar.Tab tab) {
        this.tab = tab;
    }

    // getPosition
    public int a() {
        return tab.getPosition();
    }

    // setText
    public d a(CharSequence text) {
        tab.setText(text);
        return this;
    }

    // setTabListener
    public d a(final e listener) {
        tab.setTabListener(new ActionBar.TabListener() {
            public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.a(d.this, new af(ft));
            }

            public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.b(d.this, new af(ft));
            }

            public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
                listener.c(d.this, new af(ft));
            }
        });
        return this;
    }
}
