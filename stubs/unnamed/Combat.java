// Stands in for the game client's network session.
package unnamed;

public class Combat {
    private static final Combat session = new Combat();

    public static Combat getInstance() {
        return session;
    }

    /** Drops the connection to the game server. */
    public void disconnect() {
        Connection.send("disconnect");
    }
}
