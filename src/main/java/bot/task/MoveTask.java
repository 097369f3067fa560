/*
 * Each pass moves to the spot only when self is available and map or zone differs, yet updateTask
 * and pickUpItems run on every pass, even right after resetAll.
 */
package bot.task;

/**
 * Hops zones in blocks of five; never avoids players or waits for loot.
 */
public class MoveTask extends BotTask {
	protected void runTask() throws InterruptedException {
		while (!Thread.currentThread().isInterrupted()) {
			if (isSelfUnavailable()) {
				resetAll();
			} else if (MapUtil.mapId != Config.spotMap || MapUtil.zoneId != Config.spotZone) {
				this.travelTo(Config.spotMap, Config.spotZone, Config.spotX, Config.spotY);
			}
			this.updateTask(Config.mobId, this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss));
			this.pickUpItems(Config.mobId);
			Thread.sleep(100L);
		}
	}
}
