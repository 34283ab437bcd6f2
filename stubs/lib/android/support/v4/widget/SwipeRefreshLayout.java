// Stand-in for the support library's SwipeRefreshLayout (support-v4 r7 lacks it): holds one child;
// pulling down by 64dp while the child is scrolled to its top starts a refresh and calls the
// listener. No spinner is drawn.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    OnRefreshListener listener;
    boolean refreshing;
    float downY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        // This ignores isEnabled(), whereas the library's layout starts no pull while it is
        // disabled.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && getChildCount() > 0
                && !getChildAt(0).canScrollVertically(-1)
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
                && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            if (listener != null)
                listener.onRefresh();
        }
        return true;
    }
}
