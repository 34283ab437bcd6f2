/*
 * A ViewPager subclass that owns its own adapter. The private SwipeViewAdapter inflates one layout
 * per item, asks the outer class's getView to bind it, and keeps live page views keyed by item
 * index. As pages scroll, onPageScrolled works out which page is more than half on screen and
 * calls onEnterView each time that index changes. Swiping can be turned off, and nested pagers
 * inside a page get first claim on horizontal drags.
 */
package velrolor.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@Deprecated
public abstract class SwipeItemView<T> extends ViewPager
{
    /**
     * Index last reported to onEnterView; -1 means none yet, so the next scroll always reports.
     */
    int currentItem = -1;
    SwipeViewAdapter adapter;
    boolean swipeable = true;

    public SwipeItemView(Context context, int viewResource)
    {
	super(context);

	// Set through super.setAdapter, as the only adapter this pager uses.
	adapter = new SwipeViewAdapter(getContext(), viewResource, null);
	super.setAdapter(adapter);
    }

    public SwipeItemView(Context context, int viewResource, ArrayList<T> items)
    {
        super(context);

        adapter = new SwipeViewAdapter(getContext(), viewResource, items);
        super.setAdapter(adapter);
    }

    /**
     * Gets a list of the current items
     * @return ArrayList<T> of the items currently installed into the SwipeItemView's adapter
     */
    public ArrayList<T> getItems() {
        return adapter.items;
    }

    /**
     * Installs a list of items into the SwipeItemView adapter
     * @param items ArrayList of class <T> to be used in the SwipeItemView
     */
    public void setItems(ArrayList<T> items) {
        // Reset so the first scroll after the swap reports its page even if the index is
        // unchanged; setting the adapter again makes the pager rebuild its pages.
        currentItem = -1;
        adapter.setItems(items);
        setAdapter(adapter);
    }

    public void setSwipeable(boolean swipe)
    {
	this.swipeable = swipe;
    }

    /*
     * Override this to change the width of a page
     */
    public float overridePageWidth(int position)
    {
	// Returned to the adapter's getPageWidth as the fraction of the pager width one page takes; 1
	// is a full page.
	return 1;
    }

    public abstract void onEnterView(int currentItem, T item);

    public abstract View getView(View v, int position, T item);

    /*
     * Gets the view for the current index
     */
    public View getCurrentView()
    {
        return getViewAtPosition(currentItem);
    }

    /*
     * Gets the view for the given position
     */
    public View getViewAtPosition(int position)
    {
        return adapter.views.get(position);
    }

    protected void onPageScrolled(int position, float location, int offsetPixels)
    {
        super.onPageScrolled(position, location, offsetPixels);
        if (adapter.items != null && adapter.items.size() != 0)
        {
            // An offset past half counts as the next page: position 2 with offset 0.7 reports page
            // 3.
            if(location > 0.5f)
        	position += 1;
            else if(location < -0.5f)
        	position -= 1;

            if (position != currentItem)
            {
                currentItem = position;
                // Fires only when the index changes, so continued scrolling within one page does
                // not repeat the callback.
                onEnterView(currentItem, adapter.items.get(currentItem));
            }
        }
    }

    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
	// A ViewPager child other than this one is treated as able to scroll, so the drag goes to it
	// instead of turning this pager's page.
	return v != this && v instanceof ViewPager ? true : super.canScroll(v, checkV, dx, x, y);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
	// With swiping off, this pager neither handles nor intercepts touches, leaving them to the
	// page's own views and its parents.
	return this.swipeable ? super.onTouchEvent(event) : false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
	return this.swipeable ? super.onInterceptTouchEvent(event) : false;
    }

    private class SwipeViewAdapter extends PagerAdapter
    {
        ArrayList<T> items;
        SparseArray<View> views = new SparseArray<View>();
        int layoutResource;
        private LayoutInflater inflater;

        public SwipeViewAdapter(Context context, int layoutResource, ArrayList<T> items)
        {
            this.items = items;
            this.layoutResource = layoutResource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<T> items)
        {
            if (this.items != items)
            {
                this.items = items;
                notifyDataSetChanged();
            }
        }

	public float getPageWidth (int position)
	{
	    // Delegates to the outer view so subclasses set page widths there.
	    return SwipeItemView.this.overridePageWidth(position);
	}

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View v = inflater.inflate(layoutResource, null);
            v = SwipeItemView.this.getView(v, position, items.get(position));
            // Keyed by the raw pager position, which is also the item index here.
            views.append(position, v);
            container.addView(v);
            // The view itself serves as the page key, hence the identity test in isViewFromObject.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            views.remove(position);
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            {
                // Only views whose index still exists are rebound; views beyond a shrunken or
                // removed list are left for the pager to destroy.
                for (int i = 0; i < adapter.views.size(); i++)
                {
                    int key = adapter.views.keyAt(i);
                    if (adapter.items != null && adapter.items.size() > key)
                    {
                        View view = adapter.views.get(key);
                        T item = adapter.items.get(key);
                        SwipeItemView.this.getView(view, key, item);
                    }
                }
            }
        }
    }
}
