/*
 * Loops auto-play passes until its thread is interrupted: go home when local self is unavailable,
 * else travel to the BotConfig spot on a map or zone mismatch.
 */
package bot.ai;

// Luôn tìm một kỹ năng buff hoặc hỗ trợ để dùng.
public class BuffBot extends BotController {
    protected void run() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (isLocalUnavailable()) {
                returnHome();
            } else if (MapManager.currentMap != BotConfig.spotMap || MapManager.currentZone != BotConfig.spotZone) {
                this.travelTo(BotConfig.spotMap, BotConfig.spotZone, BotConfig.spotX, BotConfig.spotY);
            }
            // Combat and pickup run each pass whichever branch ran above.
            this.updateCombat(BotConfig.mobType, this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
            this.pickUpItems(BotConfig.mobType);
            Thread.sleep(100L);
        }
    }
}
