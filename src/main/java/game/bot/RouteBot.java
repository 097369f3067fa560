/*
 * An interrupt ends the loop, either at the while check or as an InterruptedException from the 100
 * ms sleep; each pass resets or travels, then attacks and loots.
 */
package game.bot;

// Đi thẳng tới tọa độ của điểm luyện, như MoveBot.
public class RouteBot extends BotBase {
    protected void runLoop() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {
            if (isSelfIgnorable()) {
                resetBattle();
            } else if (GameMap.mapId != AutoConfig.spotMap || GameMap.zoneId != AutoConfig.spotZone) {
                travelTo(AutoConfig.spotMap, AutoConfig.spotZone, AutoConfig.spotX, AutoConfig.spotY);
            }
            autoAttack(AutoConfig.mobTemplate, computeFlags(Player.huntNormal, Player.huntElite, Player.huntLeader));
            pickUpItems(AutoConfig.mobTemplate);
            Thread.sleep(100L);
        }
    }
}
