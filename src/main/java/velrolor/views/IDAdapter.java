package velrolor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ArrayAdapter that hands an inflated row view and its item to a single abstract method,
 * and can optionally keep its items sorted.
 * <p/>
 */
public abstract class IDAdapter<T> extends ArrayAdapter<T> implements Comparator<T> {
    /**
     * The items currently in the adapter.
     */
    List<T> items;

    /**
     * The layout used for inflating new Views.
     */
    int layout;

    /**
     * Whether or not the list will automatically sort the items whenever the items array changes
     */
    boolean autoSort = false;

    /**
     * For each sorted position, the index of the matching item in the items list
     */
    int[] sortedPositions;

    /**
     * Constructor
     *
     * @param context the current context within view
     * @param layout  the XML layout to inflate the rows for the ListView with
     * @param items   the initial items of the list
     */
    public IDAdapter(Context context, int layout, List<T> items, boolean autoSort) {
        // The same list object is handed to ArrayAdapter and kept in items, so the sort indexes
        // and the adapter's positions refer to one list.
        super(context, layout, items);

        this.layout = layout;
        this.items = items;
        this.autoSort = autoSort;

        if (autoSort) {
            // Starts as the identity mapping, so position i shows items[i] until internalSort
            // reorders it.
            sortedPositions = new int[items.size()];

            for (int i = 0; i < sortedPositions.length; i++) {
                sortedPositions[i] = i;
            }

            internalSort();
        }
    }

    /**
     * Constructor
     *
     * @param context the current context within view
     * @param layout  the XML layout to inflate the rows for the ListView with
     * @param items   the initial items of the list
     */
    public IDAdapter(Context context, int layout, T[] items, boolean autoSort) {
        // Arrays.asList gives a fixed-size view over the array, so ArrayAdapter calls that add or
        // remove items will throw on it.
        this(context, layout, Arrays.asList(items), autoSort);
    }

    /**
     * Overriden notifyDataSetChanged to allow sorting to happen before updating the contents of the list
     */
    @Override
    public void notifyDataSetChanged() {
        if (autoSort) {
            internalSort();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Use this for sorting the internal positions based on a fixed pattern
     */
    private void internalSort() {
        // The copy is sorted and the index map is built from it, so the order of items itself is
        // never changed.
        List<T> sorted = new ArrayList(items);
        Collections.sort(sorted, this);
        // The map is reallocated only when the item count changed; otherwise the old array is
        // overwritten.
        if (sortedPositions.length != items.size()) {
            sortedPositions = new int[items.size()];
        }

        for (int i = 0; i < items.size(); i++) {
            // indexOf returns the first equal element, so duplicate items all map to the same
            // index and later duplicates are never shown.
            sortedPositions[i] = items.indexOf(sorted.get(i));
        }

    }

    /**
     * Overriden getItem in order to remap positions to allow for sorting of items without altering
     * internally stored list of elements
     */
    @Override
    public T getItem(int position) {
        // With autoSort, position is a sorted position and is translated to an index into the
        // unsorted list.
        return this.autoSort ? super.getItem(sortedPositions[position]) : super.getItem(position);
    }

    /**
     * Return an populated view based on the current item and an inflated layout for the given item
     *
     * @param layoutView The inflated view to be populated based on item
     * @param item       The object to represent the given row of the layoutView
     * @return The populated layoutView
     */
    public abstract View getView(View layoutView, T item);

    /**
     * Instantiates the layout of the given row based on this items current layout, current item
     * and a given position
     *
     * @see velrolor.views.IDAdapter#getView(android.view.View, Object)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and only inflates the layout otherwise.
        View layoutView = (convertView == null) ?
                LayoutInflater.from(parent.getContext()).inflate(layout, parent, false) :
                convertView;

        return getView(layoutView, getItem(position));
    }

    /**
     * Default comparison keeps the order of the items list. Should be overridden when auto sorting is needed
     *
     * @see velrolor.views.IDAdapter#IDAdapter(android.content.Context, int, java.util.List, boolean)
     */
    @Override
    public int compare(T a, T b) {
        // Items compare by their index in the list, so with no override sorting keeps the list
        // order.
        return a == b ? 0 : items.indexOf(a) - items.indexOf(b);
    }

    /**
     * Set the internal items of this list adapter
     *
     * @param items the items to fill up the adapter with
     */
    public void setItems(ArrayList<T> items) {
        // The field items stays the list the base adapter holds, so adds and sorts work on one
        // list; the given items are copied first, as clear would empty them if they are that list.
        items = new ArrayList<T>(items);
        this.clear();
        this.addAll(items);

        // This runs the override above, so the index map is rebuilt before the list redraws.
        notifyDataSetChanged();
    }

}
