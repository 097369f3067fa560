/*
 * Holds static run flags shared across the auto-play code: stopSync only clears syncMode, while
 * reset restores both flags to their start values.
 */
package app.bot;

/**
 * Run control of the auto-play: sync mode, which a hostile player coming close stops, the pause
 * while the view is reset, and the checks that the party is ready to move on and that the bag is
 * full.
 */
public class Sync {
   public static boolean syncMode = true;
   public static boolean paused;

   public static void stopSync() {
      syncMode = false;
   }

   public static void reset() {
      syncMode = true;
      paused = false;
   }

   /**
    * The party is ready to move on: every member is on the map and alive.
    */
   public static boolean isPartyReady() {
      // An empty party passes; the first member with no player or hp at or below zero fails the
      // check.
      for (int i = 0; i < World.partyMembers.size(); ++i) {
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
      // Zero or negative space counts as full.
      return Player.bagSpace() <= 0;
   }
}
