/*
 * Repeats one pass until its thread is interrupted: returnHome if self is dead, otherwise travelTo
 * the BotConfig spot when map or zone differ.
 */
package app.bot2;

/**
 * Walks straight to the point of the spot, like SkillController.
 */
public class ItemController extends BotController {
  protected void runTask() throws InterruptedException {
    while (!Thread.currentThread().isInterrupted()) {
      if (isSelfDead()) {
        returnHome();
      } else if (GameState.mapId != BotConfig.travelMap || GameState.zoneId != BotConfig.travelZone) {
        travelTo(BotConfig.travelMap, BotConfig.travelZone, BotConfig.travelX, BotConfig.travelY);
      } 
      // Attack and pickup follow every pass, even one that just sent self home.
      attack(BotConfig.templateId, buildFlags(Player.attackNormal, Player.attackElite, Player.attackLeader));
      pickItems(BotConfig.templateId);
      Thread.sleep(100L);
    } 
  }
}
