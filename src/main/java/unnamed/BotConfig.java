/*
 * Static settings read by the bot loops; the static block calls reset() when the class loads, so
 * each field holds its default before the first read.
 */
package unnamed;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. reset() puts back the
 * defaults.
 */
public class BotConfig {
    public static int spotMap;
    /**
     * Together with spotMap, this is compared with MapState.zoneId on each pass; a mismatch of
     * either sends the bot to travelTo with spotX and spotY as the target.
     */
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // the monster template to hunt; -1 hunts every kind
    public static int targetCode;
    // attack players
    public static boolean attackPlayers;
    // invite a named player to a duel instead of turning hostile
    public static boolean useDuel;
    public static boolean useCoords;
    public static ObjectList xList;
    public static ObjectList yList;
    /**
     * This is -1 after reset(), unlike zoneIndex, which starts at 0.
     */
    public static int listIndex;
    public static boolean useZoneList;
    /**
     * This is empty after reset(), so a zoneIndex of 0 does not yet point at an entry.
     */
    public static int[] zoneList;
    public static int zoneIndex;
    // the party leader's name
    public static String leaderName;
    // the hunt area: -1 hunts the whole map
    public static int maxDistance;
    public static int centerX;
    public static int centerY;
    // no pickup at all
    public static boolean noPickup;
    // pickup range: -1 picks up anywhere on the map
    public static int pickupRange;
    // no skill animation
    public static boolean hideAnimation;
    public static ObjectList ignored;
    // template ids of the items to pick up; empty picks up every item
    public static ObjectList wanted;
    /**
     * Only reset() writes it in this class, setting it to null.
     */
    public static Object lastTarget;

    static {
        reset();
    }

    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        targetCode = -1;
        attackPlayers = false;
        useDuel = false;
        useCoords = false;
        // Each reset creates new lists, so a reference kept from before keeps its old entries.
        xList = new ObjectList();
        yList = new ObjectList();
        listIndex = -1;
        useZoneList = false;
        zoneList = new int[0];
        zoneIndex = 0;
        leaderName = null;
        maxDistance = -1;
        centerX = 0;
        centerY = 0;
        noPickup = false;
        pickupRange = -1;
        hideAnimation = false;
        ignored = new ObjectList();
        wanted = new ObjectList();
        lastTarget = null;
    }

    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isWanted(ItemInfo info) {
        // With wanted empty, info is not read and any item, even a null one, passes; otherwise
        // info.id is looked up and a null info throws.
        return wanted.isEmpty() || wanted.contains(info.id);
    }
}
