package json.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Packet carrying a list of command pairs; values are looked up by command name, then by key
 * inside that command's value maps.
 */
public  class CommandPacket extends JsonPacket
{
    String Tck;
    String SId;
    String User;
    ArrayList<CommandPair> Cmds = new ArrayList<>();


    public CommandPacket()
    {
        PV = 1;
        SC = STATUS_NOTSET;
        CT = TYPE_TRANSACTION;
        PT = "CM"; // Command
        SM = " ";
        // Tck starts with a fixed value until setTck replaces it.
        Tck = "666";
    }

    public boolean hasValue(String command, String value)
    {
        return (readObject(command,value) != null);
    }

    /**
     * Only Double and Integer convert; a Double is truncated toward zero, so 2.9 reads as 2.
     * Anything else, or a missing key, gives 0.
     */
    public int readInt(String command, String value)
    {
        Object tmp = readObject(command, value);
        if (tmp != null)
        {
            if(tmp instanceof Double)
                return ((Double) tmp).intValue();
            else if(tmp instanceof Integer)
                return ((Integer) tmp).intValue();
        }
        return 0;
    }

    public String readString(String command, String value)
    {
        Object tmp = readObject(command, value);
        // A missing key and a non-string value both come back as an empty string, so callers
        // cannot tell them from a real empty value.
        return (tmp != null && tmp instanceof String) ? (String)tmp : "";
    }

    /**
     * Missing keys and types other than Double or Float read as 0.0f.
     */
    public float readFloat(String command, String value)
    {
        Object tmp = readObject(command, value);
        if (tmp != null)
        {
            if(tmp instanceof Double)
                return ((Double) tmp).floatValue();
            else if(tmp instanceof Float)
                return ((Float) tmp).floatValue();
        }
        return 0.0f;
    }

    public boolean readBool(String command, String value)
    {
        Object tmp = readObject(command, value);
        // Missing or non-Boolean values read as false.
        return (tmp != null && tmp instanceof Boolean) ? ((Boolean)tmp).booleanValue() : false;
    }

    // only the first pair matching the command is searched
    private Object readObject(String command, String value)
    {
        if (Cmds != null)
        {
            for (CommandPair pair : Cmds)
            {
                // A pair whose command name is null throws here, because equals is called on it.
                if (pair.getCmd().equals(command))
                {
                    if (pair.getVals() != null)
                    {
                        // Maps are searched in list order, so the first map holding the key wins
                        // when several do.
                        for (HashMap<String, Object> hashValues : pair.getVals())
                        {
                            if (hashValues.containsKey(value))
                                return hashValues.get(value);
                        }
                    }
                    // Returning here means a later pair with the same command name is never
                    // searched.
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
        return Cmds;
    }

    public void setCmds(ArrayList<CommandPair> cmds) {
        Cmds = cmds;
    }

}
