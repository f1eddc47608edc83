// Stand-in for the support library's android.support.v4.view.ViewPager: shows the adapter's
// fragment for the current item in this frame (which needs a view id) through the adapter's
// fragment manager, keeping the pages made so far, and tells its listener of page changes.
package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private aa adapter;
    private Fragment[] pages;
    private int current = -1;
    private dk listener;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(aa adapter) {
        this.adapter = adapter;
        pages = new Fragment[adapter.b()];
        setCurrentItem(0);
    }

    public void setOnPageChangeListener(dk listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (item == current) {
            return;
        }
        FragmentTransaction ft = adapter.fragmentManager.manager.beginTransaction();
        if (current >= 0) {
            ft.hide(pages[current]);
        }
        if (pages[item] == null) {
            pages[item] = adapter.a(item);
            ft.add(getId(), pages[item]);
        } else {
            ft.show(pages[item]);
        }
        ft.commit();
        adapter.fragmentManager.manager.executePendingTransactions();
        current = item;
        if (listener != null) {
            listener.a(item);
        }
    }
}
