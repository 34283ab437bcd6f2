/*
 * Holds one chat message read from a JSON object: sender and recipient ids, text and type,
 * payload, the nickname and picture path, timestamp, read state, badge count and the push and
 * active flags. Each field is fetched by its snake_case key through the JsonParser getter that
 * matches the field's Java type. IDMatchMessageChatRes builds one per element of a reply's chat
 * array, and IDMatchController exposes the list through getMessagesChat.
 */
package velrolor.match;

import velrolor.helpers.JsonParser;

import org.json.JSONObject;

public class IDMatchMessageChat {

    private String To_id;
    private String Timestamp;
    private boolean Send_push;
    /**
     * Read is kept as text, while Send_push and Active are read as booleans.
     */
    private String Read;
    private String Pic_path;
    /**
     * Kept as the raw reply string; IDMatchController sends a Base64 Java-serialized object under
     * the payload name, and its decodeObject reverses that encoding.
     */
    private String Payload;
    private String Nickname;
    /**
     * Stored as text although IDMatchController sends msg_type as an int, so compare with
     * String.valueOf of that int, e.g. "2" for type 2.
     */
    private String Msg_type;
    private String Msg;
    private String Id;
    private String From_id;
    private String Data_id;
    /**
     * Badge is read through JsonParser.getInt.
     */
    private int Badge;
    private boolean Active;

    /**
     * Declared to throw Exception, so IDMatchMessageChatRes, which builds these, must handle or
     * declare it.
     */
    public IDMatchMessageChat(JSONObject jsonObj) throws Exception{

        To_id = JsonParser.getString(jsonObj, "to_id");

        Timestamp = JsonParser.getString(jsonObj, "timestamp");

        Send_push = JsonParser.getBoolean(jsonObj, "send_push");

        Read = JsonParser.getString(jsonObj, "read");

        Pic_path = JsonParser.getString(jsonObj, "pic_path");

        Payload = JsonParser.getString(jsonObj, "payload");

        Nickname = JsonParser.getString(jsonObj, "nickname");

        Msg_type = JsonParser.getString(jsonObj, "msg_type");

        Msg = JsonParser.getString(jsonObj, "msg");

        Id = JsonParser.getString(jsonObj, "id");
        
        From_id = JsonParser.getString(jsonObj, "from_id");
        
        Data_id = JsonParser.getString(jsonObj, "data_id");
        
        Badge = JsonParser.getInt(jsonObj, "badge");
        
        Active = JsonParser.getBoolean(jsonObj, "active");
    }

    public String getTo_id() {
        return To_id;
    }
    public void setTo_id(String To_id) {
        this.To_id = To_id;
    }

    public String getTimestamp() {
        return Timestamp;
    }
    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public boolean getSend_push() {
        return Send_push;
    }
    public void setSend_push(boolean Send_push) {
        this.Send_push = Send_push;
    }

    public String getRead() {
        return Read;
    }
    public void setRead(String Read) {
        this.Read = Read;
    }

    public String getPic_path() {
        return Pic_path;
    }
    public void setPic_path(String Pic_path) {
        this.Pic_path = Pic_path;
    }

    public String getPayload() {
        return Payload;
    }
    public void setPayload(String Payload) {
        this.Payload = Payload;
    }

    public String getNickname() {
        return Nickname;
    }
    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public String getMsg_type() {
        return Msg_type;
    }
    public void setMsg_type(String Msg_type) {
        this.Msg_type = Msg_type;
    }

    public String getMsg() {
        return Msg;
    }
    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getId() {
        return Id;
    }
    public void setId(String Id) {
        this.Id = Id;
    }
    
    public String getFrom_id() {
        return From_id;
    }
    public void setFrom_id(String From_id) {
        this.From_id = From_id;
    }
    
    public String getData_id() {
        return Data_id;
    }
    public void setData_id(String Data_id) {
        this.Data_id = Data_id;
    }
    
    public int getBadge() {
        return Badge;
    }
    public void setBadge(int Badge) {
        this.Badge = Badge;
    }
    
    public boolean getActive() {
        return Active;
    }
    public void setActive(boolean Active) {
        this.Active = Active;
    }
}
