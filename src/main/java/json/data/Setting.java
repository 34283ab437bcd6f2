package json.data;

/**
 * One setting a luminaire can hold; Name is a TorvinoCommand.CommandKey name, SettingType is
 * "Bool", "Int" or "Float" (anything else is sent as a string).
 */
public class Setting {
    /**
     * Capitalised to match the JSON keys. There are no setters, so values come only from Gson.
     */
    private String Id;
    private String Name;
    private String SettingType;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getSettingType() {
        return SettingType;
    }
}
