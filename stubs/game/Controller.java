// Stands in for the game client's network session.
package game;

public class Controller {
    private static final Controller session = new Controller();

    public static Controller getInstance() {
        return session;
    }

    /** Drops the connection to the game server. */
    public void disconnect() {
        Network.send("disconnect");
    }
}
