package velrolor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.velrolor.R;

/**
 * A view, which can be used in order to display and swipe between a set of views
 * <p/>
 * Example of using the view per xml:
 * <p/>
 * <pre>
 * {@code
 * <velrolor.views.IDSwipeView
 *          android:layout_width="match_parent"
 *          android:layout_height="300dp" />
 * }
 * </pre>
 */
public class IDSwipeView extends ViewPager {
    IDSwipeViewAdapter swipeAdapter;
    int currentItem = -1;
    boolean swipeable = true;
    boolean continuous = false;

    public IDSwipeView(Context context) {
        super(context);
    }

    public IDSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set if the list should be continuous
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IDSwipeView);
        // This attribute is only read in the two-argument constructor; the one-argument one keeps
        // false.
        continuous = a.getBoolean(R.styleable.IDSwipeView_continuous, false);
        a.recycle();
    }


    /**
     * Set if the user can still swipe the view or not
     *
     * @param swipe
     */
    public void setSwipeable(boolean swipe) {
        swipeable = swipe;
    }

    /**
     * Set the adapter that should be used by the swipe view
     *
     * @param adapter
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Check if the adapter is a IDSwipeViewAdapter
        if (adapter instanceof IDSwipeViewAdapter) {
            swipeAdapter = (IDSwipeViewAdapter) adapter;
            swipeAdapter.continuous = continuous;
        } else {
            swipeAdapter = null;
        }
        super.setAdapter(adapter);
    }

    /**
     * Overrides onPageScrolled in order to set IDSwipeViewAdapter's onEnter view method
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);

        // If the adapter is not an IDSwipeViewAdapter, ignore the rest of the method
        if (swipeAdapter == null) {
            return;
        }

        // If the list is continuous, correctly set the internal position
        if (continuous) {
            // Near either end of the repeated range the pager jumps back to the matching page in
            // the middle copy without animation.
            if ((offset == 0 && position < swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS)
                    || position > swipeAdapter.getCount() - swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS) {
                position = position % (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS);
                this.setCurrentItem(position + swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS, false);

                // By returning here, we can assert that no inflation of a entered view has been made and only re-setting
                // of the current item that should not cause such inconvenience
                return;
            } else {
                if (swipeAdapter.getCount() != 0) {
                    // The raw pager position is reduced to a real item index across the repeated
                    // copies.
                    position = position % (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS);
                }

            }
        }

        // Make sure that we don't divide by 0
        if (swipeAdapter.getCount() == 0)
            return;

        // Set the correct position based on the offset
        int pos = position;
        // More than half-way through a swipe counts as having entered the next page.
        if (offset > 0.5f) {
            pos++;
        } else if (offset < -0.5f) {
            pos--;
        }


        if (continuous) {
            // In continuous mode the index wraps, so stepping before the first item gives the
            // last one.
            if (pos < 0) {
                pos = (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS) - 1;
            } else if (pos >= (swipeAdapter.getCount() / IDSwipeViewAdapter.CONTINUOUS_MODULUS)) {
                pos = 0;
            }
        }

        if (pos != currentItem) {

            currentItem = pos;
            // Fires only when the rounded position changes, so onEnterView runs once per page
            // entered.
            swipeAdapter.onEnterView(currentItem, swipeAdapter.getItemAtPosition(currentItem));
        }
    }

    /**
     * Overrided canScroll, in order to allow events to be sent to child ViewPager#IDSwipeViews
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        if (v != this && v instanceof ViewPager) {
            // Any nested ViewPager is reported as scrollable, so this pager passes horizontal
            // drags to it.
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Overrides onTouchEvent in order to allow turning on/off swipe
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, touches are neither handled nor intercepted, so children still get
        // them.
        return swipeable ? super.onTouchEvent(ev) : false;
    }

    /**
     * Overrides onInterceptTouchEvent in order to allow turning on/off swipe
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable ? super.onInterceptTouchEvent(ev) : false;
    }

}
