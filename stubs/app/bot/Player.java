// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package app.bot;

public class Player {
   public static Player me;
   public static ObjectList bag = new ObjectList();
   public static int bagSize = 20;
   public static boolean huntNormal = true;
   public static boolean huntElite;
   public static boolean huntBoss;
   /** Avoid tracked hostile players. */
   public static boolean avoidHostiles = true;
   /** Change zone when there is nothing to do. */
   public static boolean hopZones = true;
   /** Revive party members. */
   public static boolean reviveMembers = true;
   /** Go for queued elites and bosses. */
   public static boolean huntQueued = true;
   /** Cast buffs. */
   public static boolean castBuffs;
   public static boolean petlessBuffs;
   public static boolean allowBuff31;
   public static boolean healByRatio;
   public static int healRatio = 50;
   public int id;
   public String name;
   public int x;
   public int y;
   public int hp;
   public int maxHp;
   /** Pk points. */
   public int pkPoints;
   /** The character's level. */
   public int level;
   public int status;
   public int pkType;
   public int duelId = -1;
   public int enemyId = -1;
   public int zoneId;
   public long spawnTime;
   public Profile profile = new Profile();
   public Skill defaultSkill;
   public ObjectList skills = new ObjectList();
   public ObjectList effects = new ObjectList();
   /** The pet. */
   public Object pet;
   public boolean inCombat;
   public Target lockedTarget;
   public Player chaseTarget;
   public WorldItem pendingItem;
   public Assignment[] assignments;
   public int facing = 1;
   public Object animation;

   public static Player self() {
      return me;
   }

   public Skill findSkill(int id) {
      for (int i = 0; i < this.skills.size(); ++i) {
         if (((Skill) this.skills.elementAt(i)).def.id == id) {
            return (Skill) this.skills.elementAt(i);
         }
      }

      return null;
   }

   public int halfWidth() {
      return 20;
   }

   public int halfHeight() {
      return 50;
   }

   public int facing() {
      return this.facing;
   }

   public void playAnimation(Object animation, int frame) {
      this.animation = animation;
   }

   public static boolean hasItem(int id) {
      return indexOfItem(id) != -1;
   }

   /** Moves self to (x, y). */
   public static void goTo(int x, int y) {
      Client.send("move " + x + " " + y);
      if (x != me.x) {
         me.facing = x < me.x ? -1 : 1;
      }

      me.x = x;
      me.y = y;
   }

   /** Walks self to (x, y); a dead character cannot. */
   public static boolean goToward(int x, int y) {
      if (me.hp <= 0) {
         return false;
      }

      goTo(x, y);
      return true;
   }

   /** The bag index of an item with template id, or -1. */
   public static int indexOfItem(int id) {
      Slot slot = findItem(id);
      return slot == null ? -1 : slot.index;
   }

   public static Slot findItem(int id) {
      for (int i = 0; i < bag.size(); ++i) {
         if (((Slot) bag.elementAt(i)).item.id == id) {
            return (Slot) bag.elementAt(i);
         }
      }

      return null;
   }

   /** Empty places in the bag. */
   public static int bagSpace() {
      return bagSize - bag.size();
   }
}
