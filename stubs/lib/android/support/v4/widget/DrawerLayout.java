// Stand-in for the support library's DrawerLayout (support-v4 r7 lacks it): the first child is the
// content, each later child a drawer placed by its layout_gravity and shown only while open.
// No edge swipe, scrim or slide animation.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 1; i < getChildCount(); i++)
            closeDrawer(getChildAt(i));
    }

    /** Locking closed closes the drawers; opening them from code still works, as in the library. */
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED)
            onFinishInflate();
    }

    /**
     * Only LEFT or RIGHT match here. The library also takes START and END, and throws when no
     * drawer has the gravity.
     */
    public void openDrawer(int gravity) {
        for (int i = 1; i < getChildCount(); i++) {
            View drawer = getChildAt(i);
            int g = Gravity.getAbsoluteGravity(((LayoutParams) drawer.getLayoutParams()).gravity, getLayoutDirection());
            if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == gravity)
                drawer.setVisibility(VISIBLE);
        }
    }

    public void closeDrawer(View drawer) {
        drawer.setVisibility(INVISIBLE);
    }
}
