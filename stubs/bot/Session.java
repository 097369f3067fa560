// Stands in for the game client's network session.
package bot;

public class Session {
    private static final Session session = new Session();

    public static Session getInstance() {
        return session;
    }

    /** Drops the connection to the game server. */
    public void close() {
        Service.send("disconnect");
    }
}
