// Stands in for the game client's server config: the host the client is connected to.
package unnamed;

public class ServerInfo {
    public static String serverName = "127.0.0.1";
}
