/*
 * Holds a single server version string, which stays null until set.
 */
package json.protocol;

public class ServerResponse
{
    String ServerVersion;

    public String getServerVersion() {
        return ServerVersion;
    }

    public void setServerVersion(String serverVersion) {
        ServerVersion = serverVersion;
    }
}
