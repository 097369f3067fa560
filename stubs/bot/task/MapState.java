// Stands in for the game client's screen: the zone menu, with the players in each zone.
package bot.task;

public class MapState {
	public int[] zonePlayers;

	/** Opens the zone menu with the zone item. */
	public void requestZoneList() {
		PacketSender.instance().openZones("openZoneItemMenu");
	}
}
