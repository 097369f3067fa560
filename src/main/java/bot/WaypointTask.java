/*
 * Runs the auto-play loop on its thread until interrupted: home when self is unavailable,
 * otherwise travel to the AutoSettings spot if map or zone differ.
 */
package bot;

/**
 * Walks straight to the spot's point, like WalkTask.
 */
public class WaypointTask extends AutoTask {

    protected void runCycle() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            // isSelfUnavailable is true when self is dead or unavailable
            if (isSelfUnavailable()) {
                returnHome();
            } else if (TileMap.mapId != AutoSettings.spotMap || TileMap.zoneId != AutoSettings.spotZone) {
                this.goToSpot(AutoSettings.spotMap, AutoSettings.spotZone, AutoSettings.spotX, AutoSettings.spotY);
            }
            this.updateAction(AutoSettings.kind, this.buildFlags(Char.huntNormal, Char.huntElite, Char.huntBoss));
            this.lootItems(AutoSettings.kind);
            // About 100 ms between passes; an interrupt here throws out of runCycle.
            Thread.sleep(100L);
        }
    }
}
