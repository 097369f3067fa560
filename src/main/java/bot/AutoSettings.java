/*
 * Holds every auto-play setting as static fields that the tasks read each pass. The static block
 * runs reset when the class loads, so lists are built and -1 defaults set before first use.
 */
package bot;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. reset() puts back the
 * defaults.
 */
public class AutoSettings {

    /**
     * goToSpot gets all four; the tasks compare only map and zone with TileMap.
     */
    public static int spotMap;
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // the monster template to hunt; -1 hunts every kind
    public static int kind;
    public static boolean attackPlayers;
    // invite a named player to a duel instead of turning hostile
    public static boolean useDuel;
    public static boolean useRoute;
    /**
     * Route x and y lists run in parallel; routeIndex starts at -1, before the first point.
     */
    public static ObjectList routeXs;
    public static ObjectList routeYs;
    public static int routeIndex;
    public static boolean useZoneList;
    /**
     * The zone list starts as an empty array with zoneListIndex zero.
     */
    public static int[] zoneList;
    public static int zoneListIndex;
    // the party leader's name
    public static String leaderName;
    // the hunt area: -1 hunts the whole map
    public static int huntRadius;
    /**
     * Centre of the hunt area, zero by default.
     */
    public static int huntCenterX;
    public static int huntCenterY;
    public static boolean pickupDisabled;
    // pickup range: -1 picks up anywhere on the map
    public static int pickupRange;
    public static boolean hideSkillEffects;
    public static ObjectList ignoreList;
    // template ids of the items to pick up; empty picks up every item
    public static ObjectList pickupList;
    public static Object activeProfile;

    static {
        reset();
    }

    /**
     * Assigns new lists instead of clearing old ones, so references taken earlier keep their
     * entries.
     */
    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        kind = -1;
        attackPlayers = false;
        useDuel = false;
        useRoute = false;
        routeXs = new ObjectList();
        routeYs = new ObjectList();
        routeIndex = -1;
        useZoneList = false;
        zoneList = new int[0];
        zoneListIndex = 0;
        leaderName = null;
        huntRadius = -1;
        huntCenterX = 0;
        huntCenterY = 0;
        pickupDisabled = false;
        pickupRange = -1;
        hideSkillEffects = false;
        ignoreList = new ObjectList();
        pickupList = new ObjectList();
        activeProfile = null;
    }

    public static boolean isIgnored(String name) {
        return ignoreList.contains(name);
    }

    public static boolean shouldPickUp(ItemTemplate template) {
        // With pickupList holding 4, template id 4 passes and id 6 is rejected; an empty list
        // returns before contains runs.
        return pickupList.isEmpty() || pickupList.contains(template.id);
    }
}
