// Stands in for the game client's server config: the host the client is connected to.
package game.engine;

public class ServerConfig {
    public static String host = "127.0.0.1";
}
