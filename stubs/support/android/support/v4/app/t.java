// Stand-in for the support library's android.support.v4.app.t (FragmentManager under its
// shortened name): wraps the framework FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class t {

    public final FragmentManager manager;

    public t(FragmentManager manager) {
        this.manager = manager;
    }
}
