/*
 * Groups eight lists in one object: sites, presets, manufacturers, settings, valid luminaires,
 * non-preset settings, projects and gateways. Each list is null until its setter runs. The getters
 * return and the setters store the list reference itself, so callers share the same list and can
 * change it.
 */
package json.data;

import java.util.ArrayList;

public class ResultData {
    private ArrayList<Site> Site;
    private ArrayList<Preset> Preset;
    private ArrayList<Manufacturer> Manufacturer;
    /**
     * Setting and NonPresetSetting use the same element type, so the list an entry sits in is the
     * only thing that separates the two kinds.
     */
    private ArrayList<Setting> Setting;
    /**
     * Holds Luminaires objects. Nothing in this class checks or filters what is put in this list.
     */
    private ArrayList<Luminaires> ValidLuminaires;
    private ArrayList<Setting> NonPresetSetting;
    private ArrayList<Project> Projects;
    private ArrayList<Gateway> Gateways;

    public ArrayList<Gateway> getGateways() {
        return Gateways;
    }

    public void setGateways(ArrayList<Gateway> gateways) {
        Gateways = gateways;
    }

    public ArrayList<Project> getProjects() {
        return Projects;
    }

    public void setProjects(ArrayList<Project> projects) {
        this.Projects = projects;
    }

    public ArrayList<Setting> getNonPresetSetting() {
        return NonPresetSetting;
    }

    public void setNonPresetSetting(ArrayList<Setting> nonPresetSetting) {
        NonPresetSetting = nonPresetSetting;
    }

    public ArrayList<Luminaires> getValidLuminaires() {
        return ValidLuminaires;
    }

    public void setValidLuminaires(ArrayList<Luminaires> validLuminaires) {
        ValidLuminaires = validLuminaires;
    }

    public ArrayList<Site> getSite() {
        return Site;
    }

    public void setSite(ArrayList<Site> site) {
        Site = site;
    }

    public ArrayList<Preset> getPreset() {
        return Preset;
    }

    public void setPreset(ArrayList<Preset> preset) {
        Preset = preset;
    }

    public ArrayList<Manufacturer> getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(ArrayList<Manufacturer> manufacturer) {
        Manufacturer = manufacturer;
    }

    public ArrayList<Setting> getSetting() {
        return Setting;
    }

    public void setSetting(ArrayList<Setting> setting) {
        Setting = setting;
    }
}
