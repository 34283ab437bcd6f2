/*
 * One user entry of the server's user response. Each string is read from its snake_case key
 * through JsonParser.getString. The constructor passes on any exception, which makes IDMUserRes
 * throw in turn, and then IDMResUserParser.Parse returns false.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import org.json.JSONObject;

public class IDMUser {

    private String Id;
    private String Token;
    private String Pic_path;
    private String Nickname;
    private String Fb_id;
    private String Twitter_id;
    private String Linkedin_id;

    /**
     * Reads id, token, pic_path, nickname, fb_id, twitter_id and linkedin_id, in that order.
     */
    public IDMUser(JSONObject jsonObj) throws Exception{
        Id = JsonParser.getString(jsonObj, "id");
        Token = JsonParser.getString(jsonObj, "token");
        Pic_path = JsonParser.getString(jsonObj, "pic_path");
        Nickname = JsonParser.getString(jsonObj, "nickname");
        Fb_id = JsonParser.getString(jsonObj, "fb_id");
        Twitter_id = JsonParser.getString(jsonObj, "twitter_id");
        Linkedin_id = JsonParser.getString(jsonObj, "linkedin_id");
    }

    public String getId() { return Id; }
    public String getToken() { return Token; }
    public String getPic_path() { return Pic_path; }
    public String getNickname() { return Nickname; }
    public String getFb_id() { return Fb_id; }
    public String getTwitter_id() { return Twitter_id; }
    public String getLinkedin_id() { return Linkedin_id; }
}
