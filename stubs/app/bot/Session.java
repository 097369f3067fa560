// Stands in for the game client's server config: the host the client is connected to.
package app.bot;

public class Session {
   public static String current = "127.0.0.1";
}
