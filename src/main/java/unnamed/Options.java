/*
 * Two static flags for other code to read, a console alert, and party and bag checks that query
 * live state on each call.
 */
package unnamed;

/**
 * Run control of the auto-play: the alert when a hostile player comes close, the suspension while
 * self returns home, and the checks that the party is ready to move on and that the bag is full.
 */
public class Options {
    public static boolean alert = true;
    public static boolean suspended;

    /**
     * Only prints a line to standard output; neither flag changes.
     */
    public static void trigger() {
        System.out.println("alert: a hostile player is near");
    }

    public static void clear() {
        alert = true;
        suspended = false;
    }

    /**
     * The party is ready to move on: every member is on the map and alive.
     */
    public static boolean isPartyReady() {
        // An empty party counts as ready; the scan stops at the first null or dead player.
        for (int i = 0; i < World.partyMembers.size(); ++i) {
            Player member = ((PartyMember) World.partyMembers.elementAt(i)).player;
            if (member == null || member.hp <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The bag is full, so picking up more is of no use.
     */
    public static boolean isBagFull() {
        return Player.getEmptyBagSlots() <= 0;
    }
}
