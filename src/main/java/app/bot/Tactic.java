package app.bot;

/**
 * Auto-play settings: the spot to train at, the route points, the zone list, the party leader,
 * the hunt area, the players to leave alone and the items to pick up. reset() puts back the
 * defaults.
 */
public class Tactic {
   public static int spotMap;
   public static int spotZone;
   public static int spotX;
   public static int spotY;
   // the monster template to hunt; -1 hunts every kind
   public static int kind;
   // attack players
   public static boolean autoTarget;
   // invite a named player to a duel instead of turning hostile
   public static boolean directTarget;
   public static boolean usePoints;
   public static ObjectList pointXs;
   public static ObjectList pointYs;
   public static int index;
   public static boolean cycleEnabled;
   public static int[] cycle;
   public static int cycleIndex;
   // the party leader's name
   public static String groupName;
   // the hunt area: -1 hunts the whole map
   public static int maxDistance;
   public static int originX;
   public static int originY;
   // no pickup at all
   public static boolean ignoreTargets;
   // pickup range: -1 picks up anywhere on the map
   public static int maxRange;
   // no skill animation
   public static boolean skipEquip;
   public static ObjectList ignored;
   // template ids of the items to pick up; empty picks up every item
   public static ObjectList wanted;
   public static Object lastObject;

   static {
      reset();
   }

   public static void reset() {
      spotMap = 0;
      spotZone = 0;
      spotX = 0;
      spotY = 0;
      kind = -1;
      autoTarget = false;
      directTarget = false;
      usePoints = false;
      pointXs = new ObjectList();
      pointYs = new ObjectList();
      index = -1;
      cycleEnabled = false;
      cycle = new int[0];
      cycleIndex = 0;
      groupName = null;
      maxDistance = -1;
      originX = 0;
      originY = 0;
      ignoreTargets = false;
      maxRange = -1;
      skipEquip = false;
      ignored = new ObjectList();
      wanted = new ObjectList();
      lastObject = null;
   }

   public static boolean isIgnored(String name) {
      return ignored.contains(name);
   }

   public static boolean isWanted(ItemDef def) {
      return wanted.isEmpty() || wanted.contains(def.id);
   }
}
