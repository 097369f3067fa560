// Stands in for the game client's map state: the map and zone self is on.
package bot.task;

public class MapUtil {
	public static int mapId;
	public static int zoneId;
	public static int defaultY;
	/** Maps that self may not enter while it has pk points. */
	public static ObjectList townMaps = new ObjectList();
	/** The client's list of maps, in its order. */
	public static ObjectList maps = new ObjectList();

	public static boolean isTownMap(int id) {
		return townMaps.contains(id);
	}

	/** Asks the server for map id and waits until it has loaded; a town map is refused. */
	public static boolean goToMap(int id) {
		if (isTownMap(id))
			return false;
		PacketSender.send("changeMap " + id);
		mapId = id;
		return true;
	}

	/** Asks the server for zone zone of this map. */
	public static void selectZone(int zone) {
		PacketSender.send("selectZone " + zone);
		zoneId = zone;
	}

	/** The stand-in's server answers at once, so the map has loaded when this is called. */
	public static void waitForLoad() {
	}

	/** The ground under (x, y): the stand-in's maps are flat. */
	public static int mapYAt(int x, int y) {
		return y;
	}

	public static int skillForMap(int id) {
		return maps.indexOf(id);
	}
}
