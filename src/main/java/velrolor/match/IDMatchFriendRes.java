/*
 * Parses a friends reply: each element of the "users" array becomes an IDMatchFriend, and ok,
 * errMsg and action are read beside it. IDMatchController takes the list through getUsers and
 * installs it only when ok is true.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDMatchFriendRes { 
	
	private ArrayList<IDMatchFriend> friends = new ArrayList<IDMatchFriend>(); 
	private boolean Ok; 
	private String ErrMsg;
	private String Action;
	
    
    public IDMatchFriendRes(JSONObject jsonObj) throws Exception{
    	
    	JSONArray usersArr = new JSONArray();
		// A reply with no "users" array, or a non-array value there, leaves the empty array in
		// place, so friends stays empty instead of the constructor failing.
		try{
			usersArr = jsonObj.getJSONArray("users");
		}catch(Exception e){} 
		for(int i=0; i<usersArr.length(); i++){
			// Each element is cast to JSONObject, so a non-object element throws
			// ClassCastException out of the constructor.
			friends.add(new IDMatchFriend((org.json.JSONObject) usersArr.get(i)));
		}
    	
    	Ok = JsonParser.getBoolean(jsonObj, "ok");
    	ErrMsg = JsonParser.getString(jsonObj, "errMsg");
    	Action = JsonParser.getString(jsonObj, "action");
	}
    
    public ArrayList<IDMatchFriend> getUsers() {
        return friends;
    }
    public void setUsers(ArrayList<IDMatchFriend> Users) {
        this.friends = Users;
    }
    
    public boolean getOk() {
        return Ok;
    }
    public void setOk(boolean Ok) {
        this.Ok = Ok;
    }
    
    public String getErrMsg() {
        return ErrMsg;
    }
    public void setErrMsg(String ErrMsg) {
        this.ErrMsg = ErrMsg;
    }
    
    public String getAction() {
        return Action;
    }
    public void setAction(String Action) {
        this.Action = Action;
    }
	
}
