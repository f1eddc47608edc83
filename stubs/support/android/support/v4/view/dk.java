// Stand-in for the support library's android.support.v4.view.dk (ViewPager's
// SimpleOnPageChangeListener under its shortened name).
package android.support.v4.view;

public class dk {

    // onPageSelected
    public void a(int position) {
    }
}
