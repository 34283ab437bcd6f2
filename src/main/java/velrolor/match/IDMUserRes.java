/*
 * Turns a user response into a list of IDMUser entries from its "user" array plus its "ok" flag.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDMUserRes {

	private ArrayList<IDMUser> user = new ArrayList<IDMUser>();
	private boolean Ok;

    public IDMUserRes(JSONObject jsonObj) throws Exception{
    	JSONArray userArr = new JSONArray();
		try{
			userArr = jsonObj.getJSONArray("user");
		}catch(Exception e){}
		for(int i=0; i<userArr.length(); i++){
			// Each element must be a JSONObject; any other type throws ClassCastException and the
			// whole response fails.
			user.add(new IDMUser((org.json.JSONObject) userArr.get(i)));
		}
    	Ok = JsonParser.getBoolean(jsonObj, "ok");
	}

    public ArrayList<IDMUser> getUser() {
        return user;
    }

    public boolean getOk() {
        return Ok;
    }
}
