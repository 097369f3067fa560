// Stands in for the game client's network session.
package game.engine;

public class ActionController {
    private static final ActionController session = new ActionController();

    public static ActionController instance() {
        return session;
    }

    /** Drops the connection to the game server. */
    public void disconnect() {
        NetClient.send("disconnect");
    }
}
