/*
 * Runs think and pickUpLoot with the same monster template every 100 ms; before them, it returns
 * home if self is out of action, or else moves to the spot when map or zone differ.
 */
package game;

/**
 * Hops zones in blocks of five; never avoids players or waits for loot.
 */
public class RangedBot extends Bot {

    protected void loop() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (Bot.isSelfOutOfAction()) {
                Bot.returnHome();
            } else if (Game.mapId != Settings.spotMap || Game.zoneId != Settings.spotZone) {
                this.goTo(Settings.spotMap, Settings.spotZone, Settings.spotX, Settings.spotY);
            }

            this.think(Settings.kind, this.buildFlags(Player.attackNormal, Player.attackElite, Player.attackBoss));

            this.pickUpLoot(Settings.kind);

            Thread.sleep(100L);
        }
    }
}
