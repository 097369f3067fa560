// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package bot.task;

public class Player {
	public static Player me;
	/** The bag: the items self carries. */
	public static ObjectList bag = new ObjectList();
	public static int bagSize = 20;
	/** Hunt normal monsters. */
	public static boolean huntNormal = true;
	/** Hunt elites. */
	public static boolean huntElite;
	/** Hunt bosses. */
	public static boolean huntBoss;
	/** Avoid tracked hostile players. */
	public static boolean avoidPlayers = true;
	/** Change zone when there is nothing to do. */
	public static boolean autoChangeZone = true;
	/** Revive party members. */
	public static boolean reviveParty = true;
	/** Go for queued elites and bosses. */
	public static boolean preferElites = true;
	/** Cast buffs. */
	public static boolean useSkills;
	public static boolean allowNoSkill;
	public static boolean hunting;
	public static boolean useHeal;
	public static int healPercent = 50;
	/** The character's id. */
	public int id;
	public String name;
	public int x;
	public int y;
	public int hp;
	public int maxHp;
	/** The character's level. */
	public int level;
	public int baseLevel;
	public int pkPoints;
	public int state;
	/** Pk type. */
	public int pkMode;
	/** The id of the character self duels with, or -1. */
	public int duelId = -1;
	/** The id of the character self hunts, or -1. */
	public int huntId = -1;
	public long timestamp;
	public Job job = new Job();
	public Skill defaultSkill;
	public ObjectList skills = new ObjectList();
	public ObjectList statusEffects = new ObjectList();
	/** The pet. */
	public Object pet;
	public boolean inCombat;
	public Mob targetMob;
	public Player targetPlayer;
	public MobEntry currentEntry;
	public TargetEntry[] targetArray;
	public int facing = 1;
	public Object animation;

	public static Player self() {
		return me;
	}

	public Skill getSkill(int id) {
		for (int i = 0; i < skills.size(); i++) {
			if (((Skill) skills.elementAt(i)).def.id == id)
				return (Skill) skills.elementAt(i);
		}
		return null;
	}

	public int getWidth() {
		return 20;
	}

	public int getHeight() {
		return 50;
	}

	/** The facing: -1 left, 1 right. */
	public int getFacing() {
		return facing;
	}

	/** Plays the skill's animation. */
	public void playAnimation(Object animation, int frame) {
		this.animation = animation;
	}

	public static boolean hasItem(int id) {
		return bagIndex(id) != -1;
	}

	/** The bag index of an item with template id, or -1. */
	public static int bagIndex(int id) {
		SkillSlot slot = getBagItem(id);
		return slot == null ? -1 : slot.index;
	}

	public static SkillSlot getBagItem(int id) {
		for (int i = 0; i < bag.size(); i++) {
			if (((SkillSlot) bag.elementAt(i)).item.id == id)
				return (SkillSlot) bag.elementAt(i);
		}
		return null;
	}

	/** Empty places in the bag. */
	public static int freeSlots() {
		return bagSize - bag.size();
	}

	/** Moves self to (x, y). */
	public static void moveTo(int x, int y) {
		PacketSender.send("move " + x + " " + y);
		if (x != me.x)
			me.facing = x < me.x ? -1 : 1;
		me.x = x;
		me.y = y;
	}

	/** Walks self to (x, y); a dead character cannot. */
	public static boolean walkTo(int x, int y) {
		if (me.hp <= 0)
			return false;
		moveTo(x, y);
		return true;
	}
}
