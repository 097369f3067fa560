/*
 * Keeps every auto-play setting as static fields shared by the bot loops, which read them each
 * pass. The static block runs reset when the class loads, so lists exist and -1 defaults hold
 * before first use.
 */
package app.bot3;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. reset() puts back the
 * defaults.
 */
public class BotSettings {
    /**
     * All four go to goTo; the loops compare only map and zone.
     */
    public static int spotMap;
    public static int spotZone;
    public static int spotX;
    public static int spotY;
    // the monster template to hunt; -1 hunts every kind
    public static int targetId;
    // attack players
    public static boolean attackPlayers;
    // invite a named player to a duel instead of turning hostile
    public static boolean preferDuel;
    public static boolean usePoints;
    /**
     * Route x and y lists are parallel; pointIndex starts at -1, before the first point.
     */
    public static VectorList pointsX;
    public static VectorList pointsY;
    public static int pointIndex;
    // hop along the zone list
    public static boolean cycleZones;
    /**
     * The zone list starts as an empty array with zoneIndex zero.
     */
    public static int[] zoneIds;
    public static int zoneIndex;
    // the party leader's name
    public static String leaderName;
    // the hunt area: -1 hunts the whole map
    public static int maxRange;
    /**
     * Centre of the hunt area, zero by default.
     */
    public static int centerX;
    public static int centerY;
    // no pickup at all
    public static boolean noPickup;
    // pickup range: -1 picks up anywhere on the map
    public static int pickupRange;
    // no skill animation
    public static boolean noSkillAnimation;
    public static VectorList ignored;
    // template ids of the items to pick up; empty picks up every item
    public static VectorList wanted;
    // the active settings profile
    public static Object profile;

    static {
        reset();
    }

    /**
     * Swaps in new lists rather than clearing the old ones, so earlier references keep their
     * entries.
     */
    public static void reset() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        targetId = -1;
        attackPlayers = false;
        preferDuel = false;
        usePoints = false;
        pointsX = new VectorList();
        pointsY = new VectorList();
        pointIndex = -1;
        cycleZones = false;
        zoneIds = new int[0];
        zoneIndex = 0;
        leaderName = null;
        maxRange = -1;
        centerX = 0;
        centerY = 0;
        noPickup = false;
        pickupRange = -1;
        noSkillAnimation = false;
        ignored = new VectorList();
        wanted = new VectorList();
        profile = null;
    }

    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isWanted(ItemInfo info) {
        // With wanted holding 5, an item of id 5 passes and id 8 is rejected; an empty list
        // returns before contains is called.
        return wanted.isEmpty() || wanted.contains(info.id);
    }
}
