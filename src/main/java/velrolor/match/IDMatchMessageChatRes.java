/*
 * Parses a message-list reply: each element of the "chat" array becomes an IDMatchMessageChat, and
 * ok, errMsg and action are read alongside. IDMatchController takes the list through getChat and
 * installs it only when ok is true.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDMatchMessageChatRes { 
	
	private ArrayList<IDMatchMessageChat> Chat = new ArrayList<IDMatchMessageChat>(); 
	private boolean Ok; 
	private String ErrMsg;
	private String Action;
	
    
    public IDMatchMessageChatRes(JSONObject jsonObj) throws Exception{
    	
    	JSONArray chatArr = new JSONArray();
		// A missing or non-array "chat" value leaves the empty array, so Chat stays empty instead
		// of the constructor failing.
		try{
			chatArr = jsonObj.getJSONArray("chat");
		}catch(Exception e){} 
		for(int i=0; i<chatArr.length(); i++){
			// Elements keep their array order; a non-object element makes the cast throw
			// ClassCastException.
			Chat.add(new IDMatchMessageChat((org.json.JSONObject) chatArr.get(i)));
		}
    	
    	Ok = JsonParser.getBoolean(jsonObj, "ok");
    	ErrMsg = JsonParser.getString(jsonObj, "errMsg");
    	Action = JsonParser.getString(jsonObj, "action");
	}
    
    public ArrayList<IDMatchMessageChat> getChat() {
        return Chat;
    }
    public void setChat(ArrayList<IDMatchMessageChat> Chat) {
        this.Chat = Chat;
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
