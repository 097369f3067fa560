/*
 * Holds every auto-play setting as static fields shared by the bot loops, which read them on each
 * pass. The static block runs reset at class load, so the lists exist and the -1 defaults are set
 * before first use.
 */
package app.bot;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. reset() puts back the
 * defaults.
 */
public class Tactic {
   /**
    * travelTo gets all four; the loops compare only map and zone against the current ones.
    */
   public static int spotMap;
   public static int spotZone;
   public static int spotX;
   public static int spotY;
   // the monster template to hunt; -1 hunts every kind
   public static int kind;
   // attack players
   public static boolean attackPlayers;
   // invite a named player to a duel instead of turning hostile
   public static boolean preferDuel;
   public static boolean usePoints;
   /**
    * Route x and y lists run in parallel; pointIndex starts at -1, before any point.
    */
   public static ObjectList pointXs;
   public static ObjectList pointYs;
   public static int pointIndex;
   public static boolean cycleEnabled;
   public static int[] cycle;
   public static int cycleIndex;
   // the party leader's name
   public static String leaderName;
   // the hunt area: -1 hunts the whole map
   public static int maxDistance;
   public static int originX;
   public static int originY;
   // no pickup at all
   public static boolean skipPickup;
   // pickup range: -1 picks up anywhere on the map
   public static int pickupRange;
   // no skill animation
   public static boolean skipAnimation;
   public static ObjectList ignored;
   // template ids of the items to pick up; empty picks up every item
   public static ObjectList wanted;
   public static Object lastObject;

   static {
      reset();
   }

   /**
    * Replaces each list with a new one instead of emptying it, so a reference held elsewhere keeps
    * the old entries.
    */
   public static void reset() {
      spotMap = 0;
      spotZone = 0;
      spotX = 0;
      spotY = 0;
      kind = -1;
      attackPlayers = false;
      preferDuel = false;
      usePoints = false;
      pointXs = new ObjectList();
      pointYs = new ObjectList();
      pointIndex = -1;
      cycleEnabled = false;
      cycle = new int[0];
      cycleIndex = 0;
      leaderName = null;
      maxDistance = -1;
      originX = 0;
      originY = 0;
      skipPickup = false;
      pickupRange = -1;
      skipAnimation = false;
      ignored = new ObjectList();
      wanted = new ObjectList();
      lastObject = null;
   }

   public static boolean isIgnored(String name) {
      return ignored.contains(name);
   }

   public static boolean isWanted(ItemDef def) {
      // With wanted holding only 12, an item def with id 7 is rejected; when wanted is empty,
      // contains is never reached.
      return wanted.isEmpty() || wanted.contains(def.id);
   }
}
