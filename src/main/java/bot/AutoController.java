/*
 * Shares two static run flags and the party and bag checks across the auto-play code. playAlert
 * only prints a line to standard output and changes no flag.
 */
package bot;

/**
 * Run control of the auto-play: the alert when a hostile player comes close, the suspension
 * while self returns home, and the checks that the party may go on and that the bag is full.
 */
public class AutoController {

    public static boolean alertOnPlayers = true;
    public static boolean suspended;

    public static void playAlert() {
        System.out.println("alert: a hostile player is near");
    }

    /** Puts the run control back to its start. */
    public static void shutdown() {
        alertOnPlayers = true;
        suspended = false;
    }

    /**
     * The leader may go on: every party member is on the map and alive.
     */
    public static boolean canLead() {
        // An empty party returns true; the first member with a null character or hp at most zero
        // returns false.
        for (int i = 0; i < GameScreen.partyMembers.size(); i++) {
            Char member = ((PartyMember) GameScreen.partyMembers.elementAt(i)).character;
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
        // Zero or fewer empty bag places count as full.
        return Char.getEmptyBagCount() <= 0;
    }
}
