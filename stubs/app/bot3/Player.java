// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package app.bot3;

public class Player {
    public static Player me;
    public static VectorList bag = new VectorList();
    public static int bagSize = 20;
    /** Hunt normal monsters, elites, bosses. */
    public static boolean huntNormal = true;
    public static boolean huntElite;
    public static boolean huntBoss;
    /** Avoid tracked hostile players. */
    public static boolean avoidPlayers = true;
    /** Change zone when there is nothing to do. */
    public static boolean autoAdvance = true;
    /** Revive party members. */
    public static boolean autoRevive = true;
    /** Go for queued elites and bosses. */
    public static boolean huntQueued = true;
    /** Cast buffs. */
    public static boolean autoBuff;
    public static boolean allowPetSkill;
    public static boolean allowAreaSkill;
    public static boolean healBelowPercent;
    public static int hpPercent = 50;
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
    public int status;
    public int pkType;
    public int duelId = -1;
    public int killId = -1;
    public int speed;
    public long spawnTime;
    public Job job = new Job();
    public Skill basicSkill;
    public VectorList skills = new VectorList();
    public VectorList effects = new VectorList();
    /** The pet. */
    public Object pet;
    /** In combat. */
    public boolean loaded;
    public Target target;
    public Player chaseTarget;
    public MobSpawn itemTarget;
    public Selection[] selection;
    public int facing = 1;
    public Object animation;

    public static Player current() {
        return me;
    }

    public Skill findSkill(int id) {
        for (int i = 0; i < this.skills.size(); ++i) {
            if (((Skill) this.skills.elementAt(i)).info.id == id) {
                return (Skill) this.skills.elementAt(i);
            }
        }

        return null;
    }

    public int reachX() {
        return 20;
    }

    public int reachY() {
        return 50;
    }

    public int facing() {
        return this.facing;
    }

    public void playAnimation(Object animation, int frame) {
        this.animation = animation;
    }

    /** The bag holds an item with template id. */
    public static boolean hasItem(int id) {
        return findItemIndex(id) != -1;
    }

    /** Moves self to (x, y). */
    public static void moveTo(int x, int y) {
        ActionSender.send("move " + x + " " + y);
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

    /** The bag index of an item with template id, or -1. */
    public static int findItemIndex(int id) {
        SkillSlot slot = findItem(id);
        return slot == null ? -1 : slot.index;
    }

    public static SkillSlot findItem(int id) {
        for (int i = 0; i < bag.size(); ++i) {
            if (((SkillSlot) bag.elementAt(i)).info.id == id) {
                return (SkillSlot) bag.elementAt(i);
            }
        }

        return null;
    }

    /** Empty places in the bag. */
    public static int freeSlots() {
        return bagSize - bag.size();
    }
}
