package velrolor.network;

import java.util.HashMap;
import java.util.UUID;

/** Post values with type validation. */

public abstract class PostValues extends HashMap<String, Object> {
    /**
     * Entries are matched by key from index 3 on; index 0 is 'N' for a nullable value
     * and index 1 is the type code.
     */
    protected abstract String[] validationArray();

    /** Checks that each value's type matches its entry in validationArray(). */
    public boolean validate() {
        // Keys with no matching entry pass unchecked, and the first matching entry decides.
        String[] validationArray = validationArray();
        for (String key : keySet()) {
            for (String vKey : validationArray) {
                // The first three characters are a prefix, so "NS:name" checks key "name" as a
                // nullable 'S'. Index 2 is never read.
                if (key.equals(vKey.substring(3))) {
                    if (!validType((vKey.charAt(1)), get(key), vKey.charAt(0) == 'N'))
                        return false;
                    break;
                }
            }
        }

        return true;
    }

    private boolean validType(char type, Object object, boolean allowNull) {
        if (object == null) return allowNull;

        switch (type) {
            case 'B':
                return object instanceof Boolean;
            case 'I':
                return object instanceof Integer;
            case 'L':
                // The wider numeric codes also accept Integer, so boxed int literals pass for 'L',
                // 'F' and 'D'.
                return object instanceof Long || object instanceof Integer;
            case 'F':
                return object instanceof Float || object instanceof Integer;
            case 'D':
                return object instanceof Double || object instanceof Float || object instanceof Integer;
            case 'S':
            case 'G':
                return object instanceof UUID || object instanceof String;
            default:
                // An unknown type code accepts any non-null value.
                return true;
        }
    }
}
