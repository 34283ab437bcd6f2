/*
 * Parses a chat message response into an IDMatchMessageChatRes. Parse returns false, and keeps the
 * previous result, when the text is not a JSON object or the constructor throws.
 */
package velrolor.match;

import org.json.JSONObject;

public class IDMatchMessageChatParser {
    private IDMatchMessageChatRes idMatchRes;

    public boolean Parse(String jsonData) {
        try {
            idMatchRes = new IDMatchMessageChatRes(new JSONObject(jsonData));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public IDMatchMessageChatRes getIdMatchRes() {
        return idMatchRes;
    }
}
