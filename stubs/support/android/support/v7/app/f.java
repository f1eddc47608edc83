// Stand-in for the support library's android.support.v7.app.f (ActionBarActivity under its
// shortened name): the framework Activity, with its action bar and fragment manager handed on.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.t;

public class f extends Activity {

    private a_2 actionBar;

    // The action bar (getSupportActionBar).
    public a_2 g() {
        if (actionBar == null) {
            actionBar = new a_2(getActionBar());
        }
        return actionBar;
    }

    // The fragment manager (getSupportFragmentManager).
    public t f() {
        return new t(getFragmentManager());
    }
}
