// Stand-in for the support library's android.support.v4.app.aa (FragmentPagerAdapter under its
// shortened name): the pages' fragments go through the fragment manager it is given.
package android.support.v4.app;

public abstract class aa {

    public final t fragmentManager;

    public aa(t fm) {
        fragmentManager = fm;
    }

    // getItem
    public abstract Fragment a(int position);

    // getCount
    public abstract int b();

    // getPageTitle
    public CharSequence c(int position) {
        return null;
    }
}
