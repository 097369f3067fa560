/*
 * Each pass handles at most one of resetState and travelTo, then always runs updateBehavior and
 * pickUpItems; an interrupt during the 100 ms sleep ends the loop with InterruptedException.
 */
package game.engine;

// Đi thẳng tới điểm luyện, như DirectBot.
public class RunBot extends AutoBot {
    protected void runCycle() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (isSelfOutOfFight()) {
                resetState();
            } else if (GameMap.currentMap != BotSettings.spotMap || GameMap.currentLevel != BotSettings.spotLevel) {
                travelTo(BotSettings.spotMap, BotSettings.spotLevel, BotSettings.spotX, BotSettings.spotY);
            }
            updateBehavior(BotSettings.typeFilter, buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
            pickUpItems(BotSettings.typeFilter);
            Thread.sleep(100L);
        }
    }
}
