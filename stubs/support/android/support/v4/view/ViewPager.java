// Stand-in for the support library's android.support.v4.view.ViewPager: shows the adapter's
// fragment for the current item in this frame (which needs a view id) through the adapter's
// fragment manager, keeping the pages made so far, and tells its listener of page changes.
// A horizontal drag or fling past the touch slop moves one page (no animation).
package android.support.v4.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private aa adapter;
    private Fragment[] pages;
    private int current = -1;
    private dk listener;
    private float downX;
    private float downY;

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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    // Keeps where a touch began; on a horizontal move past the slop it takes the gesture, and
    // on its end moves one page the other way, within the adapter's bounds.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        float dx = event.getX() - downX;
        boolean swipe = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && Math.abs(dx) > Math.abs(event.getY() - downY);
        int item = current + (dx < 0 ? 1 : -1);
        if (swipe && event.getActionMasked() == MotionEvent.ACTION_UP && item >= 0 && item < pages.length) {
            setCurrentItem(item);
        }
        return swipe;
    }
}
