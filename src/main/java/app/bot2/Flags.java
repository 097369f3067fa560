/*
 * Shares two static run flags and the party and bag checks across the auto-play code; stop and the
 * checks only read or reset these statics.
 */
package app.bot2;

/**
 * Run control of the auto-play: the alert when a hostile player comes close, the busy flag while
 * self is sent home, and the checks that the party leader may go on and that the bag is full.
 */
public class Flags {
  public static boolean alertEnabled = true;
  
  public static boolean busy;
  
  /**
   * Only prints a line to standard output; no flag changes.
   */
  public static void alert() { System.out.println("alert: a hostile player is near"); }
  
  /**
   * Stops the run: the alert and the busy flag go back to where they start.
   */
  public static void stop() {
    alertEnabled = true;
    busy = false;
  }
  
  /**
   * The leader may go on: every party member is on the map and alive.
   */
  public static boolean isLeaderReady() {
    // An empty party returns true; the first member whose player is null or hp is at most zero
    // returns false.
    for (int i = 0; i < World.party.size(); i++) {
      Player member = ((PartyMember)World.party.elementAt(i)).player;
      if (member == null || member.hp <= 0)
        return false; 
    } 
    return true;
  }
  
  /**
   * The bag is full: it has no empty place left.
   */
  public static boolean isBagFull() { return (Player.freeSlotCount() <= 0); }
}
