// Stands in for the game client's network session.
package bot.task;

public class AuxClient {
	private static final AuxClient session = new AuxClient();

	public static AuxClient instance() {
		return session;
	}

	/** Drops the connection to the game server. */
	public void disconnect() {
		PacketSender.send("disconnect");
	}
}
