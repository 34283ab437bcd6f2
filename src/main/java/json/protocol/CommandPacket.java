/*
 * Command transaction packet that carries a list of command pairs and answers typed lookups of a
 * value by command name and key. The constructor presets the inherited header to a version 1,
 * not-yet-set transaction header with packet type "CM". Every typed reader and hasValue goes
 * through readObject, so they share its search order. Each returns a type-specific default (0,
 * 0.0f, empty string, false) when the value is missing or of another type.
 */
package json.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public  class CommandPacket extends JsonPacket
{
    String Tck;
    String SId;
    String User;
    /**
     * Starts empty, so lookups find nothing before pairs are added; setCmds may replace it with
     * null, which readObject tolerates.
     */
    ArrayList<CommandPair> Cmds = new ArrayList<>();


    public CommandPacket()
    {
        PV = 1;
        SC = STATUS_NOTSET;
        CT = TYPE_TRANSACTION;
        PT = "CM"; // Command
        SM = " ";
        Tck = "666";
    }

    public boolean hasValue(String command, String key)
    {
        // Also false when the key exists but maps to null, since readObject returns that stored
        // null.
        return (readObject(command, key) != null);
    }

    public int readInt(String command, String key)
    {
        Object value = readObject(command, key);
        if (value != null)
        {
            // Double values are truncated toward zero, e.g. 3.9 becomes 3 and -3.9 becomes -3;
            // other number types such as Long give 0.
            if(value instanceof Double)
                return ((Double) value).intValue();
            else if(value instanceof Integer)
                return ((Integer) value).intValue();
        }
        return 0;
    }

    public String readString(String command, String key)
    {
        Object value = readObject(command, key);
        return (value != null && value instanceof String) ? (String)value : "";
    }

    public float readFloat(String command, String key)
    {
        Object value = readObject(command, key);
        if (value != null)
        {
            // Only Double and Float convert; an Integer value falls through to 0.0f.
            if(value instanceof Double)
                return ((Double) value).floatValue();
            else if(value instanceof Float)
                return ((Float) value).floatValue();
        }
        return 0.0f;
    }

    public boolean readBool(String command, String key)
    {
        Object value = readObject(command, key);
        return (value != null && value instanceof Boolean) ? ((Boolean)value).booleanValue() : false;
    }

    // only the first pair matching the command is searched
    private Object readObject(String command, String key)
    {
        if (Cmds != null)
        {
            for (CommandPair pair : Cmds)
            {
                if (pair.getCmd().equals(command))
                {
                    if (pair.getVals() != null)
                    {
                        for (HashMap<String, Object> hashValues : pair.getVals())
                        {
                            if (hashValues.containsKey(key))
                                return hashValues.get(key);
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public String getSId() {
        return SId;
    }

    public void setSId(String sId) {
        SId = sId;
    }

    public String getTck() {
        return Tck;
    }

    public void setTck(String tck) {
        Tck = tck;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public ArrayList<CommandPair> getCmds() {
        // Returns the live list, so pairs the caller adds become part of this packet.
        return Cmds;
    }

    public void setCmds(ArrayList<CommandPair> cmds) {
        Cmds = cmds;
    }

}
