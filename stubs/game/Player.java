// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package game;

public class Player {
    public static Player self;

    public static ObjectList bag = new ObjectList();

    public static int bagSize = 20;

    public static boolean attackNormal = true;

    public static boolean attackElite;

    public static boolean attackBoss;

    /** Avoid tracked hostile players. */
    public static boolean avoidPlayers = true;

    /** Change zone when there is nothing to do. */
    public static boolean autoChangeZone = true;

    public static boolean reviveParty = true;

    /** Go for queued elites and bosses. */
    public static boolean huntSpecial = true;

    /** Cast buffs and support skills while the main skill cools down. */
    public static boolean useAllSkills;

    public static boolean useBuffSkills;

    public static boolean allowSkill31;

    public static boolean limitByHp;

    public static int hpPercent = 50;

    public int id;

    public String name;

    public int x;

    public int y;

    public int hp;

    public int maxHp;

    public int level;

    /** The character's level. */
    public int progress;

    public int pkPoints;

    public int pkType;

    public int state;

    public int enemyId = -1;

    public int rivalId = -1;

    public long loginTime;

    public PlayerClass playerClass = new PlayerClass();

    public Skill defaultSkill;

    public ObjectList skills = new ObjectList();

    public ObjectList effects = new ObjectList();

    /** The pet. */
    public Object pet;

    public boolean active;

    public Structure targetMob;

    public Player targetPlayer;

    public Monster targetItem;

    public TargetEntry[] targetEntries;

    public int direction = 1;

    public Object effect;

    public static Player getSelf() {
        return self;
    }

    public Skill findSkill(int id) {
        for (int i = 0; i < this.skills.size(); i++) {
            if (((Skill) this.skills.elementAt(i)).template.id == id) {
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

    public int getDirection() {
        return this.direction;
    }

    public void showEffect(Object effect, int frame) {
        this.effect = effect;
    }

    /** Moves self to (x, y). */
    public static void moveTo(int x, int y) {
        Network.send("move " + x + " " + y);

        if (x != self.x) {
            self.direction = x < self.x ? -1 : 1;
        }

        self.x = x;
        self.y = y;
    }

    /** Walks self to (x, y); a dead character cannot. */
    public static boolean walkTo(int x, int y) {
        if (self.hp <= 0) {
            return false;
        }

        moveTo(x, y);

        return true;
    }

    public static boolean hasItem(int id) {
        return findItemSlot(id) != null;
    }

    /** The bag index of an item with template id, or -1. */
    public static int indexOfItem(int id) {
        SlotRef slot = findItemSlot(id);

        return slot == null ? -1 : slot.index;
    }

    public static SlotRef findItemSlot(int id) {
        for (int i = 0; i < bag.size(); i++) {
            if (((SlotRef) bag.elementAt(i)).template.id == id) {
                return (SlotRef) bag.elementAt(i);
            }
        }

        return null;
    }

    /** Empty places in the bag. */
    public static int getFreeSlots() {
        return bagSize - bag.size();
    }
}
