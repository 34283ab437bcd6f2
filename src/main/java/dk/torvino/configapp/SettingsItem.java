/*
 * Holds a titled group of settings rows, where each Item carries text fields, an input kind that
 * selects its control, and a value multiplier. Every Item takes the next id from the static BASEID
 * counter, starting at 10000.
 */
package dk.torvino.configapp;

import java.util.ArrayList;

public class SettingsItem {
    static long BASEID = 10000;
    public enum Input {
        None,
        Button,        //button

        Bool,          //Sw-toggle

        Control,      //sw-spinner


        Adjust,        //sw_text + minus/plus

        DoubleAdjust,   //Sw_text + minus/plus + sw_text + minus/plus

        Custom,

        Graph,    //custom

        Gallery //custom
    }

    /**
     * This is a non-static inner class, so an Item can only be created through a SettingsItem
     * instance.
     */
    public class Item {
        public String Format;
        public String Name;
        public String Value;
        public Input InputType = SettingsItem.Input.None;
        public float Multiplier = 1f;
        public long id = BASEID++;
    }

    public String Header;
    public ArrayList<Item> Items;
}
