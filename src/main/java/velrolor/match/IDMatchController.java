/*
 * Keeps a local user's session with a chat web service. Each request is a URL made from baseURL,
 * an action fragment and query parameters, queued on the async fetch queue with a tag that
 * OnSucces uses to route the reply. createOrUpdateLocalUser comes first: its CREATE_USER reply
 * stores the session token that every message and friend request checks through hasSession, then
 * it asks for the message list. Replies fill the local user, the friend list and the chat list and
 * notify the delegate; matchControllerInitialized reaches the delegate once both the user and
 * message replies have succeeded.
 */
package velrolor.match;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDAsyncDataFetcherContent.AsyncDataFetcherQueuePriority;
import velrolor.datafetch.IDAsyncDataFetcherQueue;
import velrolor.datafetch.IDDataController.IDDataControllerDataType;
import velrolor.datafetch.IDDataParser;
import velrolor.datafetch.IDDownloadDelegateI;
import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDParam.IDParamRequestType;
import velrolor.datafetch.IDParam.IDParamType;
import velrolor.helpers.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class IDMatchController implements IDDownloadDelegateI
{
    /**
     * Networks a friend id list can belong to; getAllLocalUsersFriendsFromFriendIDs turns each
     * into the upper-case name sent as the network parameter.
     */
    public enum IDMatchControllerNetwork {
        Facebook,
        Twitter,
        LinkedIn
    }
    
    /**
     * Tags queued with each request and read back through getDataID in OnSucces, so each must stay
     * distinct from the others.
     */
    private final String CREATE_USER = "Create_User";
    private final String USERS_FRIENDS = "Users_Friends";
    private final String SEND_MESSAGE = "Send_Message";
    private final String UPDATE_MESSAGE = "Update_Message";
    private final String LIST_OF_MESSAGES = "List_Of_Messages";
    private final String DELETE_MESSAGE = "Delete_Message";

    /**
     * Query fragments placed directly after baseURL with no separator added; each starts with '&'
     * and carries the action name.
     */
    private final String ACTION_GET_MESSAGES = "&action=GET_MESSAGES";
    private final String ACTION_GET_ACTIVE_FRIENDS = "&action=GET_ACTIVE_FRIENDS";
    private final String ACTION_DELETE_MESSAGE = "&action=DELETE_MESSAGE";
    private final String ACTION_USER = "&action=USER";
    private final String ACTION_SEND_MESSAGE = "&action=SEND_MESSAGE";
    private final String ACTION_UPDATE_MESSAGE = "&action=UPDATE_MESSAGE";
    
    /**
     * Both flags are cleared by createOrUpdateLocalUser and set by the CREATE_USER and
     * LIST_OF_MESSAGES replies; matchControllerInitialized needs both to be true.
     */
    private boolean localUserInitialized = false;
    private boolean localUserMessagesInitialized = false;
    private IDAsyncDataFetcherQueue dataFetcher = IDAsyncDataFetcherQueue.getInstance();
    /**
     * Sent as push_id when the user is created or updated; it stays the empty string unless set.
     */
    private String pushDeviceToken = "";
    /**
     * Empty until a CREATE_USER reply succeeds or setSessionToken is called, and hasSession treats
     * empty or null as no session, so delete, friend, list, send and update requests return false
     * until then.
     */
    private String sessionToken = "";
    private String baseURL;
    /**
     * OnSucces casts this to IDMResUserParser, so the instance given to the constructor must be
     * one or the CREATE_USER reply throws ClassCastException.
     */
    private IDDataParser userParser;
    private IDMatchLocalUser localUser;
    private ArrayList<IDMatchFriend> localUserFriends;
    private ArrayList<IDMatchMessageChat> messagesChat;
    private IDMatchControllerDelegateI callbackDelegate;
    
    
    /**
     * Starts with a blank local user and empty lists so the getters return usable objects before
     * any reply arrives.
     */
    public IDMatchController(String baseUrl, IDDataParser userParser){
        this.baseURL = baseUrl;
        this.userParser = userParser;
        this.localUser = new IDMatchLocalUser("","","","", "", "");
        this.localUserFriends = new ArrayList<IDMatchFriend>();
        this.messagesChat = new ArrayList<IDMatchMessageChat>();
    }
    
    /**
     * Either queues a high-priority CREATE_USER request carrying the user id, nickname, network
     * ids, push token and picture URL, or tells the delegate it is initialized straight away when
     * the user has no social network and no user id. In that second case no token is obtained, so
     * hasSession stays as it was. Nickname and picture URL are URL-encoded; the ids and push token
     * are appended as they are.
     */
    public void createOrUpdateLocalUser(){
        localUserInitialized = false;
        localUserMessagesInitialized = false;
         if(pushDeviceToken.compareTo("") == 0){   
         }
        if(localUser.hasSocialNetwork() || localUser.hasUserId()){
            StringBuilder stringUrl = new StringBuilder();
            try {
                stringUrl.append(baseURL)
                         .append(ACTION_USER)
                         .append("&user_id=" + localUser.getUserId())
                         .append("&nickname=" + URLEncoder.encode(localUser.getNickName(),"UTF-8"))
                         .append("&fb_id=" + localUser.getFacebookId())
                         .append("&twitter_id=" + localUser.getTwitterId())
                         .append("&linkedin_id=" + localUser.getLinkedInId())
                         .append("&push_id=" + pushDeviceToken)
                         .append("&pic_path=" + URLEncoder.encode(localUser.getPicUrl(), "UTF-8"));
                
             } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
             }
            dataFetcher.push(new IDAsyncDataFetcherContent(stringUrl.toString(),IDDataControllerDataType.JSON, CREATE_USER,AsyncDataFetcherQueuePriority.HIGH,this));
        }else{
           if(callbackDelegate != null){
              callbackDelegate.matchControllerInitialized();
           }
        }
    }
    
    /**
     * dont start downloading without you passed user
     * @param messageId
     * @return true if download started 
     */
    public boolean deleteMessage(String messageId){
       // Queues DELETE_MESSAGE with chat_id set to messageId; without a session nothing is queued
       // and false is returned.
       boolean success =  false;
       if(this.hasSession()){
          dataFetcher.push(new IDAsyncDataFetcherContent(baseURL + ACTION_DELETE_MESSAGE + "&user_id=" + localUser.getUserId() + "&token=" + sessionToken + "&chat_id=" + messageId, IDDataControllerDataType.JSON,DELETE_MESSAGE,AsyncDataFetcherQueuePriority.HIGH,this));
          success =  true; 
       }
       return success;
    }
    
    /**
     * dont start downloading without you passed user
     * @param friendIds
     * @param network
     * @return true if download started 
     */
    public boolean getAllLocalUsersFriendsFromFriendIDs(java.util.ArrayList<String> friendIds,  IDMatchControllerNetwork network){
        boolean success =  false;
        if(this.hasSession()){
            /*
             * add all user id to the data service
             */
            StringBuilder idArray = new StringBuilder();
            StringBuilder stringUrl = new StringBuilder();
            // Every enum constant is covered by the switch below, and a null network throws
            // NullPointerException at the switch.
            String networkText="";
            switch(network){
                case LinkedIn:
                   networkText = "LINKEDIN"; 
                   break;
                case Twitter:
                    networkText = "TWITTER";
                    break;
                case Facebook:
                   networkText = "FACEBOOK"; 
                   break;
                }
            
            stringUrl.append(baseURL)
                     .append(ACTION_GET_ACTIVE_FRIENDS)
                     .append("&token=" + sessionToken)
                     .append("&user_id=" + localUser.getUserId())
                     .append("&network=" + networkText);
            
            // Joins ids with commas and no spaces, e.g. ["a","b","c"] gives "a,b,c"; an empty list
            // gives "".
            for(int i = 0; i < friendIds.size(); i++){
                    if(i !=0){
                        idArray.append("," + friendIds.get(i));
                    }else{
                        idArray.append(friendIds.get(i));
                    }
            }      
            // The joined ids go as POST parameter ids, not in the URL; the USERS_FRIENDS reply
            // replaces localUserFriends.
            ArrayList<IDParam> idParam = new ArrayList<IDParam>();
            idParam.add(new IDParam("ids",idArray.toString(),IDParamType.STRING,IDParamRequestType.POST));
            dataFetcher.push(new IDAsyncDataFetcherContent(stringUrl.toString() ,IDDataControllerDataType.JSON, USERS_FRIENDS,AsyncDataFetcherQueuePriority.HIGH, this, idParam));
            success =  true; 
        }
       return success;
    }
    
    /**
     * dont start downloading without you passed user
     * @return true if download started 
     */
    public boolean getActiveMessages(){
       boolean success =  false;
       if(this.hasSession()){
          // Also called by the CREATE_USER reply handler just after the token is stored; its
          // LIST_OF_MESSAGES reply sets localUserMessagesInitialized.
          dataFetcher.push(new IDAsyncDataFetcherContent(baseURL + ACTION_GET_MESSAGES + "&user_id=" + localUser.getUserId() + "&token=" + sessionToken, IDDataControllerDataType.JSON,LIST_OF_MESSAGES,AsyncDataFetcherQueuePriority.HIGH,this));
          success =  true; 
       }
       return success;
    }
    
    /**
     * Builds the same request as sendMessageToUserWithMessage plus chat_id, tagged UPDATE_MESSAGE.
     * Returns false when there is no session or when serializing data throws IOException, e.g.
     * NotSerializableException for a non-serializable object inside it; true means queued, not
     * applied.
     */
    public boolean updataMessageWithId(String messageId,  String message, String toUserId, int type, Serializable data, boolean sendPush) 
    {
         boolean success =  false;
         if(this.hasSession()){
         try{
            String encodeData = encodeObject(data);
            StringBuilder stringUrl = new StringBuilder();
            stringUrl.append(baseURL)
                     .append(ACTION_UPDATE_MESSAGE)
                     .append("&user_id=" + localUser.getUserId())
                     .append("&token=" + sessionToken)
                     .append("&from_id=" + localUser.getUserId())
                     .append("&to_id=" + toUserId)
                     .append("&msg_type=" + type)
                     .append("&msg=" + URLEncoder.encode(message, "UTF-8"))
                     .append("&send_push=" + sendPush)
                     .append("&chat_id=" + messageId);
            
            ArrayList<IDParam> postParams= new ArrayList<IDParam>();
            // Base64 text can contain '+', '/' and '=', which URLEncoder turns into %2B, %2F and
            // %3D so they pass through form encoding intact.
            postParams.add(new IDParam("payload",URLEncoder.encode(encodeData,"UTF-8"), IDParamType.STRING, IDParamRequestType.POST));
            dataFetcher.push((new IDAsyncDataFetcherContent(stringUrl.toString(), IDDataControllerDataType.JSON,UPDATE_MESSAGE,AsyncDataFetcherQueuePriority.HIGH, this,postParams)));
            success =  true; 
         } catch (IOException e) {
            e.printStackTrace();
         }
         }
         return success;
    }


    /**
     * Returns true once the request is queued, not when it is delivered; from_id and user_id both
     * carry the local user's id, msg_type is the int as decimal text, and send_push is "true" or
     * "false".
     */
    public boolean sendMessageToUserWithMessage(String message, int type, String toUserId, Serializable data, boolean sendPush){
        boolean success =  false;
        if(this.hasSession()){
        try {
           String encodeData = encodeObject(data);
           StringBuilder stringUrl = new StringBuilder();
           stringUrl.append(baseURL)
                    .append(ACTION_SEND_MESSAGE)
                    .append("&user_id=" + localUser.getUserId())
                    .append("&token=" + sessionToken)
                    .append("&from_id=" + localUser.getUserId())
                    .append("&to_id=" + toUserId)
                    .append("&msg_type=" + type)
                    .append("&msg=" + URLEncoder.encode(message, "UTF-8"))
                    .append("&send_push=" + sendPush);
             
           ArrayList<IDParam> postParams= new ArrayList<IDParam>();
           // data travels as Java serialization, then Base64, then URL encoding, in the POST
           // parameter payload.
           postParams.add(new IDParam("payload", URLEncoder.encode(encodeData, "UTF-8"), IDParamType.STRING, IDParamRequestType.POST));
           dataFetcher.push((new IDAsyncDataFetcherContent(stringUrl.toString(), IDDataControllerDataType.JSON,SEND_MESSAGE,AsyncDataFetcherQueuePriority.HIGH, this,postParams)));
           success =  true; 
              
         }catch (IOException e) {
            e.printStackTrace();
         }
        } 
        return success;
    }


    /**
     * Returns the live list; each USERS_FRIENDS reply installs a new list object, so a list
     * obtained earlier is not updated.
     */
    public ArrayList<IDMatchFriend> getLocalUserFriends() {
        return localUserFriends;
    }

    

    public void setLocalUserFriends(ArrayList<IDMatchFriend> localUserFriends) {
        this.localUserFriends = localUserFriends;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public IDMatchLocalUser getLocalUser() {
        return localUser;
    }

    public void setLocalUser(IDMatchLocalUser localUser) {
        this.localUser = localUser;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public IDMatchControllerDelegateI getCallbackDelegate() {
        return callbackDelegate;
    }

    public void setCallbackDelegate(IDMatchControllerDelegateI callbackDelegate) {
        this.callbackDelegate = callbackDelegate;
    }

    public ArrayList<IDMatchMessageChat> getMessagesChat() {
        return messagesChat;
    }

    public void setMessagesChat(ArrayList<IDMatchMessageChat> messagesChat) {
        this.messagesChat = messagesChat;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }
    
    /**
     * True only for a non-null, non-empty token.
     */
    public boolean hasSession(){
        return (this.sessionToken != null) && (this.sessionToken.compareTo("") != 0);
        
    }
    
    /**
     * Linear search that compares each stored user_id with the lowercased argument, so "ABC" finds
     * a stored "abc"; returns the first match, or null when none matches.
     */
    public IDMatchFriend getUserById(String userId){
        Iterator<IDMatchFriend> iterator = localUserFriends.iterator();
        while(iterator.hasNext()){
            IDMatchFriend friend = iterator.next();
            if(friend.getUser_id().compareTo(userId.toLowerCase()) == 0){
                return friend;
            }
        }
        return null;
    }

    @Override
    public void onProgressUpdate(IDAsyncDataFetcherContent data, int progress, String message) 
    {
    }

    /**
     * Routes each reply by the tag it was queued with. A null body, a parse failure or ok=false
     * leaves state unchanged and calls no delegate method.
     */
    @Override
    public void OnSucces(IDAsyncDataFetcherContent data) 
    {
        if(data.getDataID().compareTo(CREATE_USER) == 0){
             if(null != data.getFileData()) {
                 // new String(bytes) decodes with the platform default charset.
                 String jsonString = new String(data.getFileData());
                 if(userParser.Parse(jsonString))    {
                     IDMUserRes user =  ((IDMResUserParser)userParser).getIdMatchRes();
                     if(user.getOk()){
                         //put all relevant params
                         IDMUser newData = user.getUser().get(0);
                         localUser.setUserIdAndPersistIt(newData.getId());
                         // The token must be stored before getActiveMessages runs, or that call
                         // fails hasSession and queues nothing.
                         sessionToken =  newData.getToken();
                         localUser.setPicUrl(newData.getPic_path());
                         localUser.setNickName(newData.getNickname());
                         localUser.setFacebookId(newData.getFb_id());
                         localUser.setTwitterId(newData.getTwitter_id());
                         localUser.setLinkedInId(newData.getLinkedin_id());
                         // The message request is only queued here, so the
                         // matchControllerInitialized call below normally finds the message flag
                         // still false; the LIST_OF_MESSAGES reply then completes the pair.
                         this.getActiveMessages();
                         if(callbackDelegate != null){
                            callbackDelegate.localUserReady();
                         }
                         localUserInitialized = true;
                         this.matchControllerInitialized();
                     }
                   
                 }
           }
        }else if(data.getDataID().compareTo(USERS_FRIENDS) == 0){
          if(null != data.getFileData()) {
            String jsonString = new String(data.getFileData());
            IDMatchFriendParser friendParser =  new IDMatchFriendParser();
            if(friendParser.Parse(jsonString))    {
                IDMatchFriendRes friendRes = friendParser.getIdMatchRes();
                if(friendRes.getOk() == true){
                    // Replaces the list outright; entries from earlier replies are not merged.
                    this.localUserFriends = friendRes.getUsers();
                    if(callbackDelegate != null){
                       callbackDelegate.userFriendsReady();
                    }
                }
            }
        }
       }else if(data.getDataID().compareTo(UPDATE_MESSAGE) == 0){
       } else if(data.getDataID().compareTo(DELETE_MESSAGE) == 0){
       }else if(data.getDataID().compareTo(LIST_OF_MESSAGES) == 0){
          if(null != data.getFileData()) {
              String jsonString = new String(data.getFileData());
              IDMatchMessageChatParser messageParser =  new IDMatchMessageChatParser();
              if(messageParser.Parse(jsonString))    {
                  IDMatchMessageChatRes messageRes = messageParser.getIdMatchRes();
                  if(messageRes.getOk() == true){
                      // Replaces the chat list outright, so lists obtained earlier from
                      // getMessagesChat keep their old contents.
                      this.messagesChat = messageRes.getChat();
                      if(callbackDelegate != null){
                         callbackDelegate.messagesLoaded();
                      }
                      localUserMessagesInitialized = true;
                      this.matchControllerInitialized();
                  }
              }
          }
       }else if(data.getDataID().compareTo(SEND_MESSAGE) == 0){
        
       }       
    
    }
    
    /**
     * Public, so callers can call it too; it reaches the delegate only when both flags are true
     * and a delegate is set. With both flags still true, a later getActiveMessages reply fires it
     * again.
     */
    public void matchControllerInitialized(){
        if(localUserInitialized && localUserMessagesInitialized && this.callbackDelegate != null){
          this.callbackDelegate.matchControllerInitialized();
        }
    }

    @Override
    public void OnFail(IDAsyncDataFetcherContent data) 
    {
        if(callbackDelegate != null){
             
        }
    }
    
     /** Read the object from Base64 string. */
    public Object decodeObject(String sessB64) throws IOException, 
        ClassNotFoundException {
        byte [] data = Base64Coder.decode( sessB64 );
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o  = ois.readObject();
        ois.close();
        return o;
    }



    /** Write the object to a Base64 string. */
    public String encodeObject(Serializable obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( baos );
        oos.writeObject( obj );
        oos.close();
        return new String( Base64Coder.encode(baos.toByteArray()));
    }
}
