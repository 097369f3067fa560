/*
 * Static settings read by the bot loops; the static block calls stop() when the class loads, so
 * every field starts at its default, and stop() swaps in fresh lists and a fresh empty zone array
 * instead of clearing the existing ones.
 */
package game;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. stop() puts back the
 * defaults.
 */
public class Settings {

    /**
     * Only map and zone decide whether a bot travels; spotX and spotY are passed to goTo as the
     * target point.
     */
    public static int spotMap;

    public static int spotZone;

    public static int spotX;

    public static int spotY;

    // The monster template to hunt; -1 hunts every kind.
    public static int kind;

    // Attack players.
    public static boolean attackPlayers;

    // Invite a named player to a duel instead of turning hostile.
    public static boolean useChallenge;

    public static boolean usePositionList;

    public static ObjectList positionXs;

    public static ObjectList positionYs;

    public static int positionIndex;

    public static boolean useZoneList;

    /**
     * This is empty after stop(), so a zoneIndex of 0 is then not a valid index into it.
     */
    public static int[] zoneList;

    public static int zoneIndex;

    // The party leader's name.
    public static String leaderName;

    // The hunt area: -1 hunts the whole map.
    public static int huntRadius;

    public static int huntCenterX;

    public static int huntCenterY;

    // No pickup at all.
    public static boolean disablePickup;

    // Pickup range: -1 picks up anywhere on the map.
    public static int pickupRadius;

    // No skill animation.
    public static boolean hideEffects;

    public static ObjectList ignored;

    // Template ids of the items to pick up; empty picks up every item.
    public static ObjectList wanted;

    // The active settings profile.
    public static Object session;

    static {
        stop();
    }

    public static void stop() {
        spotMap = 0;
        spotZone = 0;
        spotX = 0;
        spotY = 0;
        kind = -1;
        attackPlayers = false;
        useChallenge = false;
        usePositionList = false;
        // Fresh objects replace the old lists, so a reference taken earlier keeps its old entries.
        positionXs = new ObjectList();
        positionYs = new ObjectList();
        positionIndex = -1;
        useZoneList = false;
        zoneList = new int[0];
        zoneIndex = 0;
        leaderName = null;
        huntRadius = -1;
        huntCenterX = 0;
        huntCenterY = 0;
        disablePickup = false;
        pickupRadius = -1;
        hideEffects = false;
        ignored = new ObjectList();
        wanted = new ObjectList();
        session = null;
    }

    /**
     * Membership test on ignored; an empty list ignores nobody.
     */
    public static boolean isIgnored(String name) {
        return ignored.contains(name);
    }

    public static boolean isWanted(ItemTemplate template) {
        // Short-circuits: with wanted empty, template is never read, so even a null template
        // passes; otherwise template.id is looked up and a null template throws.
        return wanted.isEmpty() || wanted.contains(template.id);
    }
}
