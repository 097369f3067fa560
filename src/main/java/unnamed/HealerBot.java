/*
 * Loops until interrupted: calls returnHome when self is out of play, or otherwise travels on a
 * map or zone mismatch; updateAi and pickUpItems with BotConfig.targetCode then run on every pass
 * before a 100 ms sleep.
 */
package unnamed;

/**
 * Hops zones in blocks of five; never avoids players or waits for loot.
 */
public class HealerBot extends AutoPlayer {
    protected void runLoop() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (isSelfOutOfPlay()) {
                returnHome();
            } else if (MapState.mapId != BotConfig.spotMap || MapState.zoneId != BotConfig.spotZone) {
                this.travelTo(BotConfig.spotMap, BotConfig.spotZone, BotConfig.spotX, BotConfig.spotY);
            }

            this.updateAi(BotConfig.targetCode, this.buildFlags(Player.huntNormal, Player.huntElites, Player.huntBosses));
            this.pickUpItems(BotConfig.targetCode);
            Thread.sleep(100L);
        }
    }
}
