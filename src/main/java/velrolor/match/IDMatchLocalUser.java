/*
 * Holds the local user's server id, nickname, social network ids and picture URL. Only the user id
 * is written to the shared preferences, and only through setUserIdAndPersistIt. Every other setter
 * changes the in-memory value alone.
 */
package velrolor.match;

import velrolor.datafetch.IDDataPersister;

/**
 * The user of this device, as known to the match server and the social networks.
 */
public class IDMatchLocalUser {
    private String userId;
    private String nickName;
    private String facebookId;
    private String twitterId;
    private String linkedInId;
    private String picUrl;

    public IDMatchLocalUser(String userId, String nickName, String facebookId, String twitterId, String linkedInId, String picUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.facebookId = facebookId;
        this.twitterId = twitterId;
        this.linkedInId = linkedInId;
        this.picUrl = picUrl;
    }

    public boolean hasSocialNetwork() {
        // An empty string means the network is not linked. A null id makes isEmpty throw
        // NullPointerException, so the constructor and setters need empty strings rather than
        // null.
        return !facebookId.isEmpty() || !twitterId.isEmpty() || !linkedInId.isEmpty();
    }

    public boolean hasUserId() {
        // True once any non-empty id is held; a null userId throws, as it does for the social ids.
        return !userId.isEmpty();
    }

    /** Keeps the server's user id, also in the shared preferences (IDDataPersister must be initialized). */
    public void setUserIdAndPersistIt(String userId) {
        this.userId = userId;
        // Saved under the key IDMatchUserId, which is the key to read it back with.
        IDDataPersister.saveToSharedPreferences("IDMatchUserId", userId);
    }

    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getFacebookId() { return facebookId; }
    public void setFacebookId(String facebookId) { this.facebookId = facebookId; }
    public String getTwitterId() { return twitterId; }
    public void setTwitterId(String twitterId) { this.twitterId = twitterId; }
    public String getLinkedInId() { return linkedInId; }
    public void setLinkedInId(String linkedInId) { this.linkedInId = linkedInId; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
}
