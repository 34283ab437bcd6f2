/*
 * Packet header plus session and site identifier strings, both null until their setters are
 * called.
 */
package json.protocol;

public class ConnectionPacket extends JsonPacket
{
    String SessionId;
    String SiteId;

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getSiteId()
    {
        return SiteId;
    }

    public void setSiteId(String siteId) {
        SiteId = siteId;
    }

}
