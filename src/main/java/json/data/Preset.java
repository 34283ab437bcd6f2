/*
 * Describes a named preset: a Production flag, a list of PresetSetting entries, and two icon
 * strings, one for the selected state and one for the unselected state. The accessors store and
 * return values unchanged.
 */
package json.data;

import java.util.ArrayList;

public class Preset
{
    private String Name;
    /**
     * Defaults to false when never set.
     */
    private boolean Production;
    /**
     * Unlike the settings field in Luminaires, this list has no initializer, so getPresetSetting
     * returns null until setPresetSetting is called.
     */
    private ArrayList<PresetSetting> PresetSetting;
    private String IconSelected;
    private String IconUnseleted;

    public ArrayList<PresetSetting> getPresetSetting()
    {
        return PresetSetting;
    }

    public void setPresetSetting(ArrayList<PresetSetting> presetSetting)
    {
        PresetSetting = presetSetting;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public boolean isProduction()
    {
        return Production;
    }

    public void setProduction(boolean production)
    {
        Production = production;
    }

    public String getIconSelected()
    {
        return IconSelected;
    }

    public void setIconSelected(String iconSelected)
    {
        IconSelected = iconSelected;
    }

    public String getIconUnseleted()
    {
        return IconUnseleted;
    }

    public void setIconUnseleted(String iconUnseleted)
    {
        IconUnseleted = iconUnseleted;
    }
}
