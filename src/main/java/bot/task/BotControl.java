/*
 * Shared static run flags, plus party and bag checks that read live game state on every call.
 */
package bot.task;

/**
 * Run control of the auto-play: the alert mode, which a hostile player coming close stops, the
 * pause while self returns home, and the checks that the party may follow its leader and that
 * the bag is full.
 */
public class BotControl {
	public static boolean stopWhenNear = true;
	public static boolean paused;

	/**
	 * Leaves paused untouched; within this class, only reset() turns stopWhenNear back on.
	 */
	public static void stop() {
		stopWhenNear = false;
	}

	public static void reset() {
		stopWhenNear = true;
		paused = false;
	}

	/**
	 * The party may follow: every member is on the map and alive.
	 */
	public static boolean canFollow() {
		// An empty party returns true; each entry must be a PartyMember or the cast throws.
		for (int i = 0; i < GameState.partyMembers.size(); i++) {
			Player member = ((PartyMember) GameState.partyMembers.elementAt(i)).player;
			if (member == null || member.hp <= 0)
				return false;
		}
		return true;
	}

	/**
	 * The bag is full.
	 */
	public static boolean isBagFull() {
		return Player.freeSlots() <= 0;
	}
}
