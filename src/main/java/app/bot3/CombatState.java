/*
 * Holds two static run flags shared by the auto-play code plus the party and bag checks. stop
 * clears only active; reset puts active back to true and paused to false.
 */
package app.bot3;

/**
 * Run control of the auto-play: the alert mode, which a hostile player coming close stops, the
 * pause while self returns home, and the checks that the party is ready to move on and that the
 * bag is full.
 */
public class CombatState {
    public static boolean active = true;
    public static boolean paused;

    public static void stop() {
        active = false;
    }

    public static void reset() {
        active = true;
        paused = false;
    }

    /**
     * The party is ready to move on: every member is on the map and alive.
     */
    public static boolean partyReady() {
        for (int i = 0; i < GameWorld.partyList.size(); ++i) {
            Player member = ((PartyMember) GameWorld.partyList.elementAt(i)).player;
            // An empty party passes; any member with no player or hp at or below zero fails.
            if (member == null || member.hp <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The bag is full.
     */
    public static boolean isBagFull() {
        // Zero or fewer free slots counts as full.
        return Player.freeSlots() <= 0;
    }
}
