/*
 * Keeps all auto-play settings in static fields that the controllers read on every pass, so a
 * change lands on the next pass. The static block calls reset at class load to build the lists and
 * set the -1 defaults.
 */
package app.bot2;

/**
 * Auto-play settings: the map, zone and point to train at, the route points, the zone list, the
 * party leader, the hunt area, the players to leave alone and the items to pick up. reset() puts
 * back the defaults.
 */
public class BotConfig {
  /**
   * Only map and zone are compared by the controllers; all four go to travelTo.
   */
  public static int travelMap;
  
  public static int travelZone;
  
  public static int travelX;
  
  public static int travelY;
  
  // the monster template to hunt; -1 hunts every kind
  public static int templateId;
  
  // attack players
  public static boolean pkEnabled;
  
  // invite a listed player to a duel instead of turning hostile
  public static boolean autoChallenge;
  
  // walk the route points
  public static boolean useFixedSpots;
  
  /**
   * Parallel x and y lists for the route; spotIndex starts at -1, before the first spot.
   */
  public static ObjectList spotXs;
  
  public static ObjectList spotYs;
  
  public static int spotIndex;
  
  public static boolean useZoneList;
  
  /**
   * The zone list starts as an empty array with zoneIndex at zero.
   */
  public static int[] zones;
  
  public static int zoneIndex;
  
  // the party leader's name
  public static String leaderName;
  
  // the hunt area: -1 hunts the whole map
  public static int huntRadius;
  
  public static int centerX;
  
  public static int centerY;
  
  // no pickup at all
  public static boolean skipItems;
  
  // pickup range: -1 picks up anywhere on the map
  public static int pickRadius;
  
  // no skill animation
  public static boolean hideEffects;
  
  public static ObjectList ignored;
  
  // template ids of the items to pick up; empty picks up every item
  public static ObjectList wanted;
  
  public static Object profile;
  
  static {
    reset();
  }
  
  /**
   * Assigns new lists instead of clearing them, so references taken earlier still see their old
   * entries.
   */
  public static void reset() {
    travelMap = 0;
    travelZone = 0;
    travelX = 0;
    travelY = 0;
    templateId = -1;
    pkEnabled = false;
    autoChallenge = false;
    useFixedSpots = false;
    spotXs = new ObjectList();
    spotYs = new ObjectList();
    spotIndex = -1;
    useZoneList = false;
    zones = new int[0];
    zoneIndex = 0;
    leaderName = null;
    huntRadius = -1;
    centerX = 0;
    centerY = 0;
    skipItems = false;
    pickRadius = -1;
    hideEffects = false;
    ignored = new ObjectList();
    wanted = new ObjectList();
    profile = null;
  }
  
  public static boolean isIgnored(String name) { return ignored.contains(name); }
  
  /**
   * With wanted holding 3 and 9, id 9 passes and id 4 is rejected; the empty check comes first, so
   * contains is skipped then.
   */
  public static boolean shouldPick(ItemTemplate template) { return (wanted.isEmpty() || wanted.contains(template.id)); }
}
