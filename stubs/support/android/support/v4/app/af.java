// Stand-in for the support library's android.support.v4.app.af (FragmentTransaction under its
// shortened name): wraps the framework FragmentTransaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class af {

    final FragmentTransaction transaction;

    public af(FragmentTransaction transaction) {
        this.transaction = transaction;
    }
}
