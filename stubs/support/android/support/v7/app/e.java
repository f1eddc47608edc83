// Stand-in for the support library's android.support.v7.app.e (ActionBar.TabListener under its
// shortened name).
package android.support.v7.app;

import android.support.v4.app.af;

public interface e {

    // onTabSelected
    void a(d tab, af transaction);

    // onTabUnselected
    void b(d tab, af transaction);

    // onTabReselected
    void c(d tab, af transaction);
}
