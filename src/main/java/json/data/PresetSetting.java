package json.data;

/**
 * The value of the Setting with Id SettingId, in a preset or on a luminaire.
 */
public class PresetSetting {
    /**
     * Capitalised names are the JSON keys; the setters let changed values go back out through
     * Gson.
     */
    private String SettingId;
    private String Value;

    public String getSettingId() {
        return SettingId;
    }

    public void setSettingId(String settingId) {
        SettingId = settingId;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
