// Stand-in for the support library's android.support.v7.app.a (ActionBar under its shortened
// name, here a_2): hands on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a_2 {

    final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    // setNavigationMode (2 = NAVIGATION_MODE_TABS)
    public void b(int mode) {
        bar.setNavigationMode(mode);
    }

    // newTab
    public d b() {
        return new d(bar.newTab());
    }

    // addTab
    public void a(d tab) {
        bar.addTab(tab.tab);
    }

    // setSelectedNavigationItem
    public void a(int position) {
        bar.setSelectedNavigationItem(position);
    }
}
