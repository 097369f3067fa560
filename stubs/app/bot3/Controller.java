// Stands in for the game client's network session.
package app.bot3;

public class Controller {
    private static final Controller session = new Controller();

    public static Controller instance() {
        return session;
    }

    /** Drops the connection to the game server. */
    public void disconnect() {
        ActionSender.send("disconnect");
    }
}
