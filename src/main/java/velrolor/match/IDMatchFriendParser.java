/*
 * Parses a friend response into an IDMatchFriendRes. Parse returns false, and keeps the previous
 * result, when the text is not a JSON object or the constructor throws.
 */
package velrolor.match;

import org.json.JSONObject;

public class IDMatchFriendParser {
    private IDMatchFriendRes idMatchRes;

    public boolean Parse(String jsonData) {
        try {
            idMatchRes = new IDMatchFriendRes(new JSONObject(jsonData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public IDMatchFriendRes getIdMatchRes() {
        return idMatchRes;
    }
}
