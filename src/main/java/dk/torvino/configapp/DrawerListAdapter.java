/*
 * Feeds the side menu list from a list of NavItem objects, one row per item that shows only the
 * item's icon. The list is held by reference, not copied, so getCount and getView always read its
 * present contents.
 */
package dk.torvino.configapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Side menu list: one listitem_nav row with the item's icon per NavItem.
 */
public class DrawerListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<NavItem> mNavItems;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position, so an id follows the slot and not the item if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is and only its icon is replaced; a new row is inflated
        // only when the list view passes none.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_nav, parent, false);
        ((ImageView) convertView.findViewById(R.id.nav_icon)).setImageResource(mNavItems.get(position).mIcon);
        return convertView;
    }
}
