/*
 * Static settings shared by the tasks; the static block runs clear() when the class loads, so
 * every field holds its default before any task reads it, and clear() builds fresh lists instead
 * of emptying the old ones.
 */
package bot.task;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. clear() puts back the
 * defaults.
 */
public class Config {
	/**
	 * The spot is a map, a zone and a point; the tasks compare map and zone with the current ones
	 * and travel when either differs.
	 */
	public static int spotMap;
	public static int spotZone;
	public static int spotX;
	public static int spotY;
	// the monster template to hunt; -1 hunts every kind
	public static int mobId;
	// attack players
	public static boolean autoFight;
	// invite a named player to a duel instead of turning hostile
	public static boolean challengeFirst;
	public static boolean usePath;
	public static ObjectList pathX;
	public static ObjectList pathY;
	public static int pathIndex;
	public static boolean useZones;
	public static int[] zoneList;
	public static int zoneIndex;
	// the party leader's name
	public static String leaderName;
	// the hunt area: -1 hunts the whole map
	public static int maxRange;
	public static int centerX;
	public static int centerY;
	// no pickup at all
	public static boolean pickupDisabled;
	// pickup range: -1 picks up anywhere on the map
	public static int pickupRange;
	// no skill animation
	public static boolean noAnimation;
	public static ObjectList ignored;
	// template ids of the items to pick up; empty picks up every item
	public static ObjectList wanted;
	// the active settings profile
	public static Object session;

	static {
		clear();
	}

	public static void clear() {
		spotMap = 0;
		spotZone = 0;
		spotX = 0;
		spotY = 0;
		mobId = -1;
		autoFight = false;
		challengeFirst = false;
		usePath = false;
		// These are new instances, so a reference to an old list kept elsewhere still sees the old
		// entries.
		pathX = new ObjectList();
		pathY = new ObjectList();
		pathIndex = -1;
		useZones = false;
		zoneList = new int[0];
		zoneIndex = 0;
		leaderName = null;
		maxRange = -1;
		centerX = 0;
		centerY = 0;
		pickupDisabled = false;
		pickupRange = -1;
		noAnimation = false;
		ignored = new ObjectList();
		wanted = new ObjectList();
		session = null;
	}

	public static boolean isIgnored(String name) {
		return ignored.contains(name);
	}

	public static boolean isWanted(ItemInfo info) {
		// With wanted empty this returns true without reading info, so even a null info passes;
		// with entries, info.id is looked up and a null info throws.
		return wanted.isEmpty() || wanted.contains(info.id);
	}
}
