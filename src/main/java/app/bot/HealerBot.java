package app.bot;

/**
 * Walks straight to the spot's point, like MeleeBot.
 */
public class HealerBot extends AbstractBot {
   protected void runLoop() throws InterruptedException {
      while (!Thread.currentThread().isInterrupted()) {
         if (isSelfUnavailable()) {
            resetState();
         } else if (Input.lastKey != Tactic.spotKey || Input.currentSlot != Tactic.spotSlot) {
            this.moveAndAttack(Tactic.spotKey, Tactic.spotSlot, Tactic.spotX, Tactic.spotY);
         }

         this.act(Tactic.kind, this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
         this.engageEnemies(Tactic.kind);
         Thread.sleep(100L);
      }
   }
}
