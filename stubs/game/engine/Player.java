// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package game.engine;

public class Player {
    public static Player me;
    public static ObjectList bag = new ObjectList();
    public static int bagSize = 20;
    public static boolean huntNormal = true;
    public static boolean huntElite;
    public static boolean huntBoss;
    /** Avoid tracked hostile players. */
    public static boolean avoidEnemies = true;
    /** Change zone when there is nothing to do. */
    public static boolean autoChangeLevel = true;
    /** Revive party members. */
    public static boolean autoRevive = true;
    /** Go for queued elites and bosses. */
    public static boolean chaseQueued = true;
    /** Cast buffs. */
    public static boolean castBuffs;
    public static boolean useItems;
    public static boolean castMode;
    public static boolean lowHpMode;
    public static int hpThreshold = 50;
    /** The character's id. */
    public int id;
    public String name;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    /** The character's level. */
    public int level;
    /** Pk points. */
    public int pkPoints;
    public int state;
    /** Pk type. */
    public int pkType;
    /** The id of the character it duels, or -1. */
    public int duelId = -1;
    /** The id of the character it hunts, or -1. */
    public int huntId = -1;
    public int mapId;
    public long sessionTime;
    public Profile profile = new Profile();
    public Skill basicSkill;
    public ObjectList skills = new ObjectList();
    public ObjectList effects = new ObjectList();
    /** The pet. */
    public Object pet;
    /** Heals itself. */
    public boolean autoHeal;
    public Monster targetMonster;
    public Player targetPlayer;
    public Target pendingTarget;
    public TargetEntry[] targetList;
    public int facing = 1;
    public Object animation;

    public static Player current() {
        return me;
    }

    public Skill findSkill(int id) {
        for (int i = 0; i < this.skills.size(); i++) {
            if (((Skill) this.skills.elementAt(i)).info.id == id) {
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

    public void showAnimation(Object animation, int frame) {
        this.animation = animation;
    }

    public static boolean hasItem(int id) {
        return findItemSlot(id) != -1;
    }

    /** Moves self to (x, y). */
    public static void moveTo(int x, int y) {
        NetClient.send("move " + x + " " + y);
        if (x != me.x) {
            me.facing = x < me.x ? -1 : 1;
        }
        me.x = x;
        me.y = y;
    }

    /** Walks self to (x, y); a dead character cannot. */
    public static boolean walkTo(int x, int y) {
        if (me.hp <= 0) {
            return false;
        }
        moveTo(x, y);
        return true;
    }

    /** The bag index of an item with this template id, or -1. */
    public static int findItemSlot(int id) {
        ItemRef item = findItem(id);
        return item == null ? -1 : item.slot;
    }

    public static ItemRef findItem(int id) {
        for (int i = 0; i < bag.size(); i++) {
            if (((ItemRef) bag.elementAt(i)).def.id == id) {
                return (ItemRef) bag.elementAt(i);
            }
        }
        return null;
    }

    /** Empty places in the bag. */
    public static int freeBagSlots() {
        return bagSize - bag.size();
    }
}
