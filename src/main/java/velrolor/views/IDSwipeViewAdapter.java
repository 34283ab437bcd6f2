/*
 * Adapts a list of items to pager pages: it inflates a layout per page, lets the subclass bind it
 * through getView, and keeps each live page view in a sparse array keyed by item index. In
 * continuous mode the page count is the list size times CONTINUOUS_MODULUS. Every pager position
 * is folded back onto an item index with the remainder, so the list repeats. notifyDataSetChanged
 * rebinds the cached views in place instead of waiting for the pager to recreate them.
 */
package velrolor.views;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class IDSwipeViewAdapter<T> extends PagerAdapter
{
    /**
     * Number of times the list is repeated in continuous mode; with 3 items the pager sees 303
     * pages.
     */
    protected static int CONTINUOUS_MODULUS = 101;

    ArrayList<T> items;
    /**
     * Live page views keyed by item index (the folded index in continuous mode), filled by
     * instantiateItem and emptied by destroyItem.
     */
    SparseArray<View> views = new SparseArray<>();
    int layoutResource;
    protected boolean continuous = false;

    public IDSwipeViewAdapter()
    {
    }

    public IDSwipeViewAdapter(int layoutResource)
    {
        this.layoutResource = layoutResource;
    }

    public IDSwipeViewAdapter(int layoutResource, ArrayList<T> items)
    {
        this.items = items;
        this.layoutResource = layoutResource;
    }

    public IDSwipeViewAdapter(ArrayList<T> items)
    {
        this.items = items;
    }

    /*
     * Override this if using multiple layouts
     */
    public int getLayoutResourceForPosition(int position)
    {
        // Receives the folded index in continuous mode, so the layout choice repeats with the
        // list.
        return layoutResource;
    }

    public abstract void onEnterView(int currentItem, T item);

    public abstract View getView(View v, int position, T item);

    /*
     * Gets the view for the given position
     */
    public View getViewAtPosition(int position)
    {
        return views.get(position);
    }

    public void setItems(ArrayList<T> items)
    {
        if (this.items != items)
        {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (continuous)
            position = position % items.size();
        View v = View.inflate(container.getContext(), getLayoutResourceForPosition(position), null);
        v = getView(v, position, getItemAtPosition(position));
        views.append(position, v);
        container.addView(v);
        // The view itself is the page key object, which is why isViewFromObject compares by
        // identity.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if (continuous)
            position = position % items.size();
        views.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        if (items == null)
            return 0;

        // A null list counts as no pages in either mode.
        return continuous ? items.size() * CONTINUOUS_MODULUS : items.size();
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
            for (int i = views.size() - 1; i >= 0; i--)
            {
                // Walks from the last entry down, so an entry that destroyItem removes shifts only
                // the entries already visited.
                int key = views.keyAt(i);
                View view = views.get(key);

                // Views whose index no longer exists in the shrunken or removed list are removed;
                // the rest are rebound to their current item in place.
                if (items == null || items.size() <= key)
                {
                    // The container is taken from the view's current parent, since this path has
                    // no container argument of its own.
                    destroyItem((ViewGroup) view.getParent(), key, view);
                }
                else
                {
                    T item = items.get(key);
                    getView(view, key, item);
                }
            }
        }
    }

    public T getItemAtPosition(int position)
    {
        if (continuous)
            position = position % items.size();
        return items.get(position);
    }
}
