/*
 * Static flags read by other code, a console alert, and party and bag checks that query live state
 * on each call.
 */
package game;

/**
 * Run control of the auto-play: the alert when a hostile player comes close, the pause while
 * self returns home, and the checks that the party is ready to move on and that the bag is full.
 */
public class Combat {

    public static boolean alertEnabled = true;

    public static boolean paused;

    public static void alert() {
        System.out.println("alert: a hostile player is near");
    }

    /**
     * Sets both flags to their starting values, the same state that class loading gives.
     */
    public static void stop() {
        alertEnabled = true;
        paused = false;
    }

    /**
     * The party is ready to move on: every member is on the map and alive.
     */
    public static boolean isReady() {
        // Returns true for an empty party; any null or dead player stops the scan at once.
        for (int i = 0; i < World.partyMembers.size(); i++) {
            Player member = ((PartyMember) World.partyMembers.elementAt(i)).player;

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
        return Player.getFreeSlots() <= 0;
    }
}
