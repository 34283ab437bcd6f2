/*
 * Holds one friend record read from a JSON object: the user id and the Twitter, LinkedIn and
 * Facebook ids, each fetched by its snake_case key through JsonParser.getString. IDMatchFriendRes
 * builds one for each element of a reply's users array, and IDMatchController.getUserById searches
 * them by user id.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import org.json.JSONObject;

public class IDMatchFriend {

    private String User_id;
    private String Twitter_id;
    private String Linkedin_id;
    private String Fb_id;

    public IDMatchFriend(JSONObject jsonObj) throws Exception{

        User_id = JsonParser.getString(jsonObj, "user_id");

        Twitter_id = JsonParser.getString(jsonObj, "twitter_id");

        Linkedin_id = JsonParser.getString(jsonObj, "linkedin_id");

        Fb_id = JsonParser.getString(jsonObj, "fb_id");
    }

    public String getUser_id() {
        return User_id;
    }
    public void setUser_id(String User_id) {
        this.User_id = User_id;
    }

    public String getTwitter_id() {
        return Twitter_id;
    }
    public void setTwitter_id(String Twitter_id) {
        this.Twitter_id = Twitter_id;
    }

    public String getLinkedin_id() {
        return Linkedin_id;
    }
    public void setLinkedin_id(String Linkedin_id) {
        this.Linkedin_id = Linkedin_id;
    }

    public String getFb_id() {
        return Fb_id;
    }
    public void setFb_id(String Fb_id) {
        this.Fb_id = Fb_id;
    }
}
