// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package unnamed;

public class Player {
    public static Player self;
    public static ObjectList bag = new ObjectList();
    public static int bagSize = 20;
    /** Hunt normal monsters. */
    public static boolean huntNormal = true;
    /** Hunt elites. */
    public static boolean huntElites;
    /** Hunt bosses. */
    public static boolean huntBosses;
    public static boolean avoidPlayers = true;
    /** Change zone when there is nothing to do. */
    public static boolean autoCycle = true;
    /** Revive party members. */
    public static boolean reviveParty = true;
    /** Go for queued elites and bosses. */
    public static boolean huntQueued = true;
    public static boolean autoBuff;
    public static boolean allowNoMount;
    public static boolean autoRecover;
    public static boolean healLow;
    public static int healPercent = 50;
    public int id;
    public String name;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    /** Pk points. */
    public int pkPoints;
    public int level;
    public int status;
    public int pkType;
    public int duelOpponentId = -1;
    public int enemyId = -1;
    public int speed;
    public long timestamp;
    public Profile profile = new Profile();
    public Skill attackSkill;
    public ObjectList skills = new ObjectList();
    public ObjectList buffs = new ObjectList();
    public Object mount;
    public boolean canCast;
    public Target target;
    public Player focus;
    public Monster focusItem;
    public TargetEntry[] targets;
    public int facing = 1;
    public Object animation;

    public static Player getSelf() {
        return self;
    }

    public Skill getSkill(int id) {
        for (int i = 0; i < this.skills.size(); ++i) {
            if (((Skill) this.skills.elementAt(i)).info.id == id) {
                return (Skill) this.skills.elementAt(i);
            }
        }

        return null;
    }

    public int getHalfWidth() {
        return 20;
    }

    public int getHalfHeight() {
        return 50;
    }

    public int getFacing() {
        return this.facing;
    }

    public void playAnimation(Object animation, int frame) {
        this.animation = animation;
    }

    public static boolean hasItem(int id) {
        return getItemIndex(id) != -1;
    }

    /** Moves self to (x, y). */
    public static void moveTo(int x, int y) {
        Connection.send("move " + x + " " + y);
        if (x != self.x) {
            self.facing = x < self.x ? -1 : 1;
        }

        self.x = x;
        self.y = y;
    }

    /** Walks self to (x, y); a dead character cannot. */
    public static boolean tryMoveTo(int x, int y) {
        if (self.hp <= 0) {
            return false;
        }

        moveTo(x, y);
        return true;
    }

    /** The bag index of an item with template id, or -1. */
    public static int getItemIndex(int id) {
        SpellEntry entry = getItem(id);
        return entry == null ? -1 : entry.slot;
    }

    public static SpellEntry getItem(int id) {
        for (int i = 0; i < bag.size(); ++i) {
            if (((SpellEntry) bag.elementAt(i)).info.id == id) {
                return (SpellEntry) bag.elementAt(i);
            }
        }

        return null;
    }

    /** Empty places in the bag. */
    public static int getEmptyBagSlots() {
        return bagSize - bag.size();
    }
}
