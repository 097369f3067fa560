/*
 * Loops auto-play passes until interrupted: check self, then the spot's map and zone, then act and
 * collect.
 */
package app.bot;

/**
 * Always looks for a buff or support skill to cast.
 */
public class SupportBot extends AbstractBot {
   protected void runLoop() throws InterruptedException {
      while (!Thread.currentThread().isInterrupted()) {
         if (isSelfUnavailable()) {
            returnHome();
         } else if (Input.mapId != Tactic.spotMap || Input.zoneId != Tactic.spotZone) {
            // Only map and zone are compared; spotX and spotY are just passed along to travelTo.
            this.travelTo(Tactic.spotMap, Tactic.spotZone, Tactic.spotX, Tactic.spotY);
         }

         this.act(Tactic.kind, this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
         this.collectItems(Tactic.kind);
         Thread.sleep(100L);
      }
   }
}
