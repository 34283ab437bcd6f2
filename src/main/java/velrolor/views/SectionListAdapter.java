/*
 * Flattens an ordered set of sections, each a header with a list of items, into one list-view
 * sequence where every header is followed by its visible items. Sections are stored in items and
 * ordered by order. notifyItemsChanged walks them to fill two sparse arrays that map flat
 * positions to headers or items. Mutators only mark the layout changed, and getCount, getItem and
 * notifyDataSetChanged rebuild it lazily. Headers use view type 0 and are disabled, items use type
 * 1, and subclasses draw each through getHeaderView and getItemView.
 */
package velrolor.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class SectionListAdapter<H, I> extends BaseAdapter
{
    private Context context;

    /**
     * Set by every mutator; while true the flat-position arrays are stale.
     */
    private boolean changed;
    int headerlayout;
    int itemlayout;

    /**
     * Display order of the sections; the map's own order is not used for layout.
     */
    protected ArrayList<H> order = new ArrayList<H>();
    protected SparseArray<H> headers = new SparseArray<H>();
    protected SparseArray<I> objects = new SparseArray<I>();
    protected AbstractMap<H, AbstractList<I>> items = new LinkedHashMap<H, AbstractList<I>>();
    /**
     * Number of flat rows, headers included, as of the last rebuild.
     */
    int totalcount = 0;

    public SectionListAdapter(Context context, int itemlayout, int headerlayout)
    {
        super();

        this.context = context;
        this.itemlayout = itemlayout;
        this.headerlayout = headerlayout;
        this.changed = true;
    }

    public H getHeaderForPosition(int position)
    {
        // Walks back from the position to the nearest header: with section A holding two items at
        // positions 1 and 2, position 2 returns A.
        for (int i = position; i >= 0; i--)
        {
            if (headers.get(i) != null)
            {
                return headers.get(i);
            }
        }
        return null;
    }

    public void addSection(H header, AbstractList<I> list)
    {
        items.put(header, list);
        // Re-adding an existing header replaces its list but keeps its place in the order.
        if (!order.contains(header))
            order.add(header);
        changed = true;
    }

    
    public void addSection(int pos, H header, AbstractList<I> list)
    {
        items.put(header, list);
        // Inserts at the given index of order without checking whether the header is already
        // there.
        order.add(pos, header);
        changed = true;
    }

    public void removeSection(H header)
    {
        items.remove(header);
        order.remove(header);
        changed = true;
    }

    public void removeItem(I item)
    {
        changed = true;
        for (H header : order)
        {
            // Removes only the first match, from the first section in display order that holds the
            // item; a section without a list holds none.
            if (items.get(header) != null && items.get(header).contains(item))
            {
                items.get(header).remove(item);
                return;
            }
        }
    }

    public void addItemToSection(H header, I item)
    {
        changed = true;
        // The section must already exist, since its list is fetched and appended to directly.
        items.get(header).add(item);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Headers (type 0) cannot be selected.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public void notifyDataSetChanged()
    {
        if (changed)
            notifyItemsChanged();
        super.notifyDataSetChanged();
    }

    public void notifyItemsChanged()
    {
        headers.clear();
        objects.clear();

        int pos = 0;

        // Each header takes one position and each visible item the next. With A holding two items
        // and B one, A is at 0, its items at 1 and 2, B at 3 and its item at 4, so totalcount
        // becomes 5. A section with a null list still shows its header.
        for (H header : order)
        {
            headers.put(pos++, header);
            AbstractList<I> list = items.get(header);
            if (list != null)
            {
                for (I item : list)
                {
                    if (isVisible(header, item))
                    {
                        objects.put(pos++, item);
                    }
                }
            }
        }

        totalcount = pos;
        changed = false;
    }

    public void setItems(AbstractMap<H, AbstractList<I>> newItems)
    {
        items = new LinkedHashMap<H, AbstractList<I>>();
        order = new ArrayList<H>();
        for (H key : newItems.keySet())
        {
            addSection(key, newItems.get(key));
        }
        // Rebuilds the layout immediately but notifies no observers; callers still need
        // notifyDataSetChanged to refresh the list.
        notifyItemsChanged();
    }

    protected boolean isVisible(H header, I item)
    {
        return true;
    }

    @Override
    public int getCount()
    {
        if (changed)
            notifyItemsChanged();

        return totalcount;
    }

    @Override
    public Object getItem(int position)
    {
        if (changed)
            notifyItemsChanged();
        Object item = headers.get(position);
        if (item == null)
            item = objects.get(position);
        return item;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Reads the arrays from the last rebuild without refreshing them.
        return (headers.get(position) != null) ? 0 : 1;
    }

    public int getItemLayout(int type)
    {
        return (type == 0) ? headerlayout : itemlayout;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are flat positions, so they shift whenever sections or items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(getItemLayout(type), parent, false);

        // A recycled convertView arrives only for its own type, since getViewTypeCount reports two
        // types and the list view recycles per type.
        return (type == 0) ? getHeaderView(position, convertView, parent, headers.get(position)) : getItemView(position, convertView, parent, objects.get(position));
    }

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent, H item);

    public abstract View getItemView(int position, View convertView, ViewGroup parent, I item);

    /**
     * @return the context
     */
    public Context getContext()
    {
        return context;
    }

    @Override
    public boolean isEmpty()
    {
        // Uses the count from the last rebuild without refreshing it.
        return totalcount == 0;
    }

}
