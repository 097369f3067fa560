/*
 * Repeats one pass until interrupted: returnHome when self is down, else goTo the BotSettings spot
 * on a map or zone mismatch, then fight and collect.
 */
package app.bot3;

/**
 * Hops zones in blocks of five; never avoids players or waits for loot.
 */
public class PartyBot extends Bot {
    protected void execute() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (isSelfDown()) {
                returnHome();
            } else if (MapState.mapId != BotSettings.spotMap || MapState.zoneId != BotSettings.spotZone) {
                this.goTo(BotSettings.spotMap, BotSettings.spotZone, BotSettings.spotX, BotSettings.spotY);
            }

            // Runs every pass, even right after returnHome or goTo.
            this.runCombat(BotSettings.targetId, this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
            this.collectItems(BotSettings.targetId);
            Thread.sleep(100L);
        }
    }
}
