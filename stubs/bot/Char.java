// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package bot;

public class Char {
    public static Char myChar;
    public static ObjectList bag = new ObjectList();
    public static int bagSize = 20;
    /** Hunt normal monsters; with it, zone hops go to the least crowded zone. */
    public static boolean huntNormal = true;
    /** Hunt elites. */
    public static boolean huntElite;
    /** Hunt bosses. */
    public static boolean huntBoss;
    public static boolean avoidPlayers = true;
    public static boolean autoChangeZone = true;
    public static boolean reviveParty = true;
    public static boolean chaseSpecialMobs = true;
    public static boolean autoBuff;
    public static boolean buffWithoutPet;
    public static boolean allowSpecialBuff;
    public static boolean healByPercent;
    public static int healPercent = 50;
    public int charId;
    public String name;
    public int x;
    public int y;
    public int hp;
    public int maxHp;
    public int level;
    public int pkPoint;
    public int pkType;
    public int status;
    public int duelTargetId = -1;
    public int killTargetId = -1;
    public int rangeY;
    public long serverTick;
    public CharClass charClass = new CharClass();
    public Skill defaultSkill;
    public ObjectList skills = new ObjectList();
    public ObjectList effects = new ObjectList();
    public Object pet;
    public boolean healEnabled;
    public Mob mobFocus;
    public Char charFocus;
    public ItemMap itemFocus;
    public AttackTarget[] attackTargets;
    public int facing = 1;
    public Object skillPaint;

    public static Char getMyChar() {
        return myChar;
    }

    public Skill getSkill(int templateId) {
        for (int i = 0; i < this.skills.size(); i++) {
            if (((Skill) this.skills.elementAt(i)).template.id == templateId) {
                return (Skill) this.skills.elementAt(i);
            }
        }
        return null;
    }

    public int getWidth() {
        return 20;
    }

    public int getHeight() {
        return 50;
    }

    public int getFacing() {
        return this.facing;
    }

    public void setSkillPaint(Object skillPaint, int frame) {
        this.skillPaint = skillPaint;
    }

    /** Moves self to (x, y). */
    public static void teleportTo(int x, int y) {
        Service.send("move " + x + " " + y);
        if (x != myChar.x) {
            myChar.facing = x < myChar.x ? -1 : 1;
        }
        myChar.x = x;
        myChar.y = y;
    }

    /** Walks self to (x, y); a dead character cannot. */
    public static boolean walkTo(int x, int y) {
        if (myChar.hp <= 0) {
            return false;
        }
        teleportTo(x, y);
        return true;
    }

    public static boolean hasItem(int templateId) {
        return findItem(templateId) != null;
    }

    /** The bag index of an item with this template id, or -1. */
    public static int findItemIndex(int templateId) {
        Item item = findItem(templateId);
        return item == null ? -1 : item.index;
    }

    public static Item findItem(int templateId) {
        for (int i = 0; i < bag.size(); i++) {
            if (((Item) bag.elementAt(i)).template.id == templateId) {
                return (Item) bag.elementAt(i);
            }
        }
        return null;
    }

    /** Empty places in the bag. */
    public static int getEmptyBagCount() {
        return bagSize - bag.size();
    }
}
