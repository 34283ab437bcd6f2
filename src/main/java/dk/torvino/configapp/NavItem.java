package dk.torvino.configapp;

/**
 * One entry of the side menu: its icon.
 */
public class NavItem {
    /**
     * A drawable resource id, which DrawerListAdapter sets on the row icon.
     */
    int mIcon;

    public NavItem(int icon) {
        mIcon = icon;
    }
}
