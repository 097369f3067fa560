/*
 * Drives the bot base class and its modes against small worlds built from text lines by Main.load:
 * the static target queue, watched players, travel, zone changes and hops, target and player
 * choice, attack dispatch, buffs, revives and item pickup. reset() runs before every test. It
 * sends System.out into a buffer, resets the shared static state, empties the shared lists,
 * restores the default hunt switches and loads a base world of self, skill 1 and player 13. Tests
 * then set fields directly and assert on static state or on the captured output read through
 * sent(). Because all of this state is static, tests would interfere if run concurrently.
 */
package app.bot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AbstractBotTest {
   /**
    * Captured once at class load, so restore() can put the real stream back after each test's
    * redirect.
    */
   private static final PrintStream console = System.out;
   /**
    * Per-test capture of everything printed; tests search it for lines such as "sent: ..." and
    * "screen: ...".
    */
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   /**
    * Self from the base world; tests change its fields directly to build each case.
    */
   private Player self;

   @BeforeEach
   void reset() throws Exception {
      // With autoflush on, every printed line is in the buffer whenever sent() reads it.
      System.setOut(new PrintStream(this.out, true));
      // Static.reset also reopens the zone-change wait, which is why several tests call it again
      // between two zone changes.
      Static.reset();
      Tactic.reset();
      Sync.reset();
      // The shared lists are emptied in place, so code that already holds a reference to them sees
      // them empty.
      for (ObjectList list : new ObjectList[]{Names.names, World.targets, World.players, World.items, World.partyMembers, Player.bag, Input.restrictedMaps}) {
         list.clear();
      }
      // Nulled so that a test can tell whether travel fills it; the event-map test expects it to
      // equal Client.zones afterwards.
      World.ui().playerCounts = null;
      // Tests turn single switches on or off from these defaults, for example huntNormal off for a
      // hop or castBuffs on to buff with a melee bot.
      Player.huntNormal = Player.avoidHostiles = Player.hopZones = Player.reviveMembers = Player.huntQueued = true;
      Player.huntElite = Player.huntBoss = Player.castBuffs = false;
      // Cleared before the base world loads, so no self from an earlier test remains.
      Player.me = null;
      // Player 13 stands where self starts. Later tests pass it as a reference player, remove it
      // to take away the NPC a zone change needs, or see it joined into a player attack.
      world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
      this.self = Player.self();
   }

   @AfterEach
   void restore() {
      System.setOut(console);
   }

   /**
    * Main.load adds to the current world, so tests call it again partway through to add targets,
    * players or items to what is already there.
    */
   private static void world(String... lines) {
      Main.load(List.of(lines));
   }

   /**
    * Linear search of World.targets by id; returns null when no target has that id.
    */
   private static Target mob(int id) {
      for (Object t : World.targets) {
         if (((Target) t).id == id) {
            return (Target) t;
         }
      }
      return null;
   }

   /**
    * Ids in list order, so an equality check on the result checks both membership and order.
    */
   private static List<Integer> ids(ObjectList targets) {
      List<Integer> ids = new ArrayList<>();
      for (Object t : targets) {
         ids.add(((Target) t).id);
      }
      return ids;
   }

   /**
    * Starts a bot through begin() and hands the same bot back, so construction and start fit in
    * one expression.
    */
   private static <T extends AbstractBot> T begun(T bot) {
      bot.begin();
      return bot;
   }

   /**
    * Everything printed since reset(), unless a test emptied the buffer with out.reset().
    */
   private String sent() {
      return this.out.toString();
   }

   @Test
   void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
      // Six targets with different lines; the asserts below show which of them enter the queue and
      // what rank each ends with.
      world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
            "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
      // Locking mob 7 is what lets it into the queue while its rank stays 0.
      mob(7).locked = true;
      // Queueing every target twice checks that a second call neither adds a duplicate entry nor
      // raises a rank again.
      for (int twice = 0; twice < 2; ++twice) {
         for (Object t : World.targets) {
            AbstractBot.queueTarget((Target) t);
         }
      }
      // Mobs 5 and 6 stay out of the queue: mob 5 ends at rank 0 and is unlocked, and mob 6 stays
      // out even though its rank is 1.
      assertEquals(List.of(2, 3, 4, 7), ids(AbstractBot.pendingTargets));
      // Mob 3 stands at rank 2, no higher, after two passes, which shows the promotion happens
      // only once.
      assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).rank, mob(3).rank, mob(4).rank, mob(5).rank, mob(6).rank, mob(7).rank));
      // Removal takes out only that target and leaves the rest in queue order.
      AbstractBot.removeTarget(mob(3));
      assertEquals(List.of(2, 4, 7), ids(AbstractBot.pendingTargets));
      AbstractBot.clearTargets();
      assertTrue(AbstractBot.pendingTargets.isEmpty());
   }

   @Test
   void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
      world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
      Player rival = World.findPlayer(7);
      MeleeBot bot = begun(new MeleeBot());
      AbstractBot.trackPlayer(rival);
      // Tracking self as well still leaves Sync.syncMode off.
      AbstractBot.trackPlayer(this.self);
      assertFalse(Sync.syncMode);
      // With the hostile rival watched nearby, MeleeBot picks no target while RangedBot still
      // picks mob 2, so keeping away depends on the mode.
      assertNull(bot.selectTarget(this.self, -1, 1, null, false));
      assertSame(mob(2), begun(new RangedBot()).selectTarget(this.self, -1, 1, null, false));
      // pkType 0 alone is not enough: while duelId is 1, the re-tracked rival still keeps the
      // melee bot away.
      rival.pkType = 0;
      rival.duelId = 1;
      AbstractBot.trackPlayer(rival);
      assertNull(bot.selectTarget(this.self, -1, 1, null, false));
      // Only with pkType 0 and duelId -1, re-tracked, does the melee bot hunt again.
      rival.duelId = -1;
      AbstractBot.trackPlayer(rival);
      assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
      // The rival turns hostile again, but clearPlayers drops every watch, so mob 2 is picked.
      rival.pkType = 3;
      AbstractBot.trackPlayer(rival);
      AbstractBot.clearPlayers();
      assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
   }

   @Test
   void beginResetsTheRunAndChoosesTheActiveSkill() {
      world("skill 9 1 500 60 40 3");
      // Profile slot 13 now names skill 9. At the base level begin keeps the default skill, and at
      // level 100 it picks skill 9.
      this.self.profile.skillIds[13] = 9;
      MeleeBot bot = new MeleeBot();
      // State left over from an earlier run, which begin must clear.
      bot.blocked = true;
      AbstractBot.busy = true;
      Tactic.pointIndex = 3;
      bot.begin();
      assertSame(this.self.defaultSkill, AbstractBot.activeSkill);
      assertFalse(bot.blocked || AbstractBot.busy);
      // -1 means no route point has been reached yet; the first act moves it to 0, as the route
      // test shows.
      assertEquals(-1, Tactic.pointIndex);
      this.self.level = 100;
      bot.begin();
      assertEquals(9, AbstractBot.activeSkill.def.id);
   }

   @Test
   void travelsToTheMapZoneAndPoint() throws Exception {
      // The "zones 4" line lists zone 4, which a later travel with zone -1 picks.
      world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
      Input.restrictedMaps.addElement(30);
      this.self.pkPoints = 1;
      MeleeBot melee = begun(new MeleeBot());
      // Map 30 is restricted, so this travel ends on map 23 in zone 0 with pkType 3, not on the
      // map and zone asked for.
      melee.travelTo(30, 5, 500, 300);
      assertEquals(List.of(23, 0, 3), List.of(Input.mapId, Input.zoneId, this.self.pkType));
      // the zone stays, and self is in the zone it was sent to
      melee.travelTo(22, -2, 500, 300);
      assertEquals(List.of(22, 0, 500), List.of(Input.mapId, Input.zoneId, this.self.x));
      // Zone -1 takes the listed zone 4 and walks to the exact point.
      melee.travelTo(22, -1, 500, 300);
      assertEquals(List.of(4, 500, 300), List.of(Input.zoneId, this.self.x, this.self.y));
      // A ranged bot travelling to a point near mob 2 ends with that mob locked and self at x 520.
      RangedBot ranged = begun(new RangedBot());
      ranged.travelTo(22, -1, 520, 310);
      assertSame(mob(2), this.self.lockedTarget);
      assertEquals(520, this.self.x);
      // Zone -2 walks the melee bot to the exact point, the new y of 350 included.
      melee.travelTo(22, -2, 520, 350);
      assertEquals(List.of(520, 350), List.of(this.self.x, this.self.y));
      // Reopening the zone-change wait lets the explicit switch to zone 3 go through.
      Static.reset();
      melee.travelTo(22, 3, 450, 310);
      assertEquals(List.of(3, 450, 310), List.of(Input.zoneId, this.self.x, this.self.y));
   }

   @Test
   void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
      // Starting on map 140 with self at 0 HP, the travel leaves self on map 140 but moves it to
      // (500, 250).
      Input.mapId = 140;
      this.self.hp = 0;
      MeleeBot bot = begun(new MeleeBot());
      bot.travelTo(21, -2, 300, 300);
      assertEquals(List.of(140, 500, 250), List.of(Input.mapId, this.self.x, this.self.y));
      // The same travel copies Client.zones into the UI player counts that reset() nulled.
      assertArrayEquals(Client.zones, World.ui().playerCounts);
      // Once item 37 is in the bag, the step goes to row Input.cursorY, here 77, instead, keeping
      // x at 500.
      world("item 40 37 1 500 250");
      Client.get().pickItem(40);
      Input.cursorY = 77;
      bot.travelTo(21, -2, 300, 300);
      assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
   }

   @Test
   void returningHomeRestoresMapAndHp() {
      world("mob 2 5 0 0 100 1000 100 2 0");
      // A queued target, a foreign map and 0 HP: returnHome must empty the queue, go to map 21 and
      // bring HP to 1000.
      AbstractBot.queueTarget(mob(2));
      Input.mapId = 30;
      this.self.hp = 0;
      AbstractBot.returnHome();
      assertTrue(AbstractBot.pendingTargets.isEmpty());
      assertEquals(List.of(21, 1000), List.of(Input.mapId, this.self.hp));
      assertFalse(Sync.paused);
   }

   @Test
   void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
      // The first change goes through and starts the wait that holds back the next one.
      AbstractBot.changeZone(3);
      // With the interrupt pending, the wait ends at once. changeZone leaves the flag set, and
      // Thread.interrupted() both asserts it and clears it so later steps run on a clean thread.
      Thread.currentThread().interrupt();
      AbstractBot.changeZone(5);
      assertTrue(Thread.interrupted());
      // The zone is still 3, so the interrupted change did not go through.
      assertEquals(3, Input.zoneId);
      Static.reset();
      // Removing the players takes away the NPC, so even with the wait reopened the change fails.
      World.players.clear();
      AbstractBot.changeZone(5);
      assertEquals(3, Input.zoneId);
      // On map 99 the change needs no NPC and goes through.
      Input.mapId = 99;
      AbstractBot.changeZone(5);
      assertEquals(5, Input.zoneId);
   }

   @Test
   void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
      world("party 1");
      MeleeBot melee = begun(new MeleeBot());
      // In party mode, a search with nothing to hunt and hopping allowed moves to zone 1 and
      // announces it in chat.
      melee.partyMode = true;
      assertNull(melee.selectTarget(this.self, -1, 1, null, true));
      assertEquals(1, Input.zoneId);
      assertTrue(sent().contains("sent: chat khu 1"));
      Static.reset();
      // With normal hunting off, a hop from zone 1 goes to 2, and a ranged bot hopping from 2 goes
      // to 5, so the zone chosen depends on the mode and the switches.
      Player.huntNormal = false;
      melee.hopZone(Input.zoneId);
      assertEquals(2, Input.zoneId);
      Static.reset();
      begun(new RangedBot()).hopZone(Input.zoneId);
      assertEquals(5, Input.zoneId);
      Static.reset();
      // With zones 7 and 3 listed, the party hop takes zone 3 and announces it.
      world("zones 7 3");
      begun(melee).partyMode = true;
      melee.selectTarget(this.self, -1, 1, null, true);
      assertEquals(3, Input.zoneId);
      assertTrue(sent().contains("sent: chat khu 3"));
   }

   @Test
   void huntFlagsSetOneBitEachUnlessBlocked() {
      MeleeBot bot = new MeleeBot();
      // Each true argument sets its own bit: (true, false, true) gives 1 + 4 = 5 and (false, true,
      // false) gives 2.
      assertEquals(5, bot.buildFlags(true, false, true));
      assertEquals(2, bot.buildFlags(false, true, false));
      // A blocked bot returns -1 whatever the switches say.
      bot.blocked = true;
      assertEquals(-1, bot.buildFlags(true, true, true));
   }

   @Test
   void approachesMonstersAndPlayers() {
      world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
      MeleeBot bot = begun(new MeleeBot());
      // moveTo sets self to the mob's position, records it in lastX and lastY, and locks the mob.
      bot.moveTo(mob(2));
      assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.lastX, bot.lastY));
      assertSame(mob(2), this.self.lockedTarget);
      // moveToPlayer walks to the player and sets chaseTarget.
      AbstractBot.moveToPlayer(World.findPlayer(7));
      assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
      assertSame(World.findPlayer(7), this.self.chaseTarget);
      // At 0 HP, moveTo drops the lock and leaves self where it was.
      this.self.hp = 0;
      bot.moveTo(mob(2));
      assertNull(this.self.lockedTarget);
      assertEquals(700, this.self.x);
   }

   @Test
   void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
      // Eight targets at x 0 to 7 plus self give nine entries, with targets first and players
      // after.
      for (int i = 0; i < 8; ++i) {
         Target t = new Target();
         t.x = i;
         AbstractBot.selectedObjects.addElement(t);
      }
      AbstractBot.selectedPlayers.addElement(this.self);
      AbstractBot.flushTargets(new Group(1));
      Assignment[] entries = this.self.assignments;
      assertEquals(9, entries.length);
      assertSame(AbstractBot.selectedObjects.firstElement(), entries[0].target);
      assertSame(this.self, entries[8].player);
      // Player entries get the first hit effect.
      assertSame(World.hitEffects[0], entries[8].effect);
      // Eight targets yield only six points, so the chain is capped; its origin is the first
      // target, at x 0.
      assertEquals(6, Movement.points.size());
      assertEquals(0, Movement.origin.x);
      // With both lists empty, flushTargets leaves the previous assignments array in place.
      AbstractBot.selectedObjects.clear();
      AbstractBot.selectedPlayers.clear();
      AbstractBot.flushTargets(new Group(1));
      assertSame(entries, this.self.assignments);
   }

   @Test
   void findsTheNearestMonsterInTheClassBox() {
      // Mob 5 sits exactly on the point but differs from the others in its second-last value (1
      // instead of 2), and it is never chosen.
      world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
      assertSame(mob(3), AbstractBot.findTargetAt(100, 250));
      // With mob 3's status at 0 it no longer counts. Mob 2, 70 from the point, then wins over mob
      // 4 at only 40, so mob 4 lies outside this class's box.
      mob(3).status = 0;
      assertSame(mob(2), AbstractBot.findTargetAt(100, 250));
      // Class 2 uses a box that holds none of these mobs.
      this.self.profile.classId = 2;
      assertNull(AbstractBot.findTargetAt(100, 250));
   }

   @Test
   void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
      world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
      MeleeBot bot = begun(new MeleeBot());
      // The first act walks to route point 0 at x 300, locks the mob standing there and sends its
      // selection.
      bot.act(-1, 1);
      assertEquals(List.of(0, 300), List.of(Tactic.pointIndex, this.self.x));
      assertSame(mob(2), this.self.lockedTarget);
      assertTrue(sent().contains("sent: selectMob 2"));
      // From the last point with the hop flag true, followRoute wraps to point 0 and hops to zone
      // 1.
      Tactic.pointIndex = 1;
      bot.followRoute(1, true);
      assertEquals(List.of(0, 1), List.of(Tactic.pointIndex, Input.zoneId));
      mob(2).status = 0;
      // With the mob's status at 0 the walk must still return. The five-second preemptive timeout
      // turns an endless loop into a failure instead of a hang.
      assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.followRoute(1, false));
      assertEquals(0, Tactic.pointIndex);
   }

   @Test
   void choosesByRankThenCrowdThenDistance() {
      // Self starts at (100, 250). Mob 2 stands alone at 150, mobs 3 to 5 form a cluster from 400
      // to 460, mob 6 is far off at 900 with a line ending in 1, and mob 7 is nearest but the only
      // one with 202.
      world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
            "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
      MeleeBot bot = begun(new MeleeBot());
      // At rank 1 the cluster wins over the nearer lone mob 2, and mob 3 is the cluster member
      // nearest self.
      assertSame(mob(3), bot.selectTarget(this.self, -1, 1, null, false));
      // Rank 3 picks mob 6, the only line ending in 1, despite its distance.
      assertSame(mob(6), bot.selectTarget(this.self, -1, 3, null, false));
      // Filtering on 7 leaves only mob 5, and filtering on 202 at rank -1 finds nothing even
      // though mob 7 matches.
      assertSame(mob(5), bot.selectTarget(this.self, 7, 3, null, false));
      assertNull(bot.selectTarget(this.self, 202, -1, null, false));
      // Within 200 of (100, 250), mob 2 is picked even at rank 3.
      Tactic.maxDistance = 200;
      Tactic.originX = 100;
      Tactic.originY = 250;
      assertSame(mob(2), bot.selectTarget(this.self, -1, 3, null, false));
      Tactic.maxDistance = -1;
      // Passing player 13, which stands where self starts, changes nothing. Passing player 8 at x
      // 1300 moves the pick to mob 5, the cluster member nearest that player.
      assertSame(mob(6), bot.selectTarget(this.self, -1, 3, World.findPlayer(13), false));
      world("char 8 Far 1300 250 800 0");
      assertSame(mob(5), bot.selectTarget(this.self, -1, 1, World.findPlayer(8), false));
      World.targets.clear();
      // A new set: mobs 8 and 9 with value 5 pair up at 800 and 840, while mob 10, also value 5,
      // stands alone at 400 beside two value-7 mobs.
      world("mob 8 5 800 250 100 100 100 2 0", "mob 9 5 840 250 100 100 100 2 0", "mob 10 5 400 250 100 100 100 2 0",
            "mob 11 7 430 250 100 100 100 2 0", "mob 12 7 460 250 100 100 100 2 0");
      // Mob 8 wins, so only mobs matching the filter count toward a crowd; counting all three near
      // mob 10 would have picked mob 10.
      assertSame(mob(8), bot.selectTarget(this.self, 5, 1, null, false));
   }

   @Test
   void unhuntedBossesAreAvoidedAndTheRallyPointFollowsThem() {
      // Mob 3 is a queued boss near mob 2, and Foe is a listed player at (320, 300).
      world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
      Names.names.addElement("Foe");
      AbstractBot.queueTarget(mob(3));
      MeleeBot bot = begun(new MeleeBot());
      // With bosses not hunted, the queued mob 3 nearby makes the bot pick no target, not even mob
      // 2, and no player.
      assertNull(bot.selectTarget(this.self, -1, 1, null, false));
      assertNull(bot.findAttackablePlayer(this.self, 1));
      // With elites hunted and player 13 gone, putting mob 3's tile at (300, 300) gives no player
      // but prints the position message matched below.
      Player.huntElite = true;
      World.players.removeElement(World.findPlayer(13));
      mob(3).tileX = 300;
      mob(3).tileY = 300;
      assertNull(bot.findAttackablePlayer(this.self, 3));
      assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
      // Moving the tile to y 600 lets Foe be picked.
      mob(3).tileY = 600;
      assertSame(World.findPlayer(8), bot.findAttackablePlayer(this.self, 3));
   }

   @Test
   void picksPlayersToFight() {
      world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
      Names.names.addElement("Rival");
      Names.names.addElement("Foe");
      MeleeBot bot = begun(new MeleeBot());
      Player rival = World.findPlayer(7);
      Player duel = World.findPlayer(9);
      // Rival, listed and nearest, is picked first.
      assertSame(rival, bot.findAttackablePlayer(this.self, 1));
      // At 15 PK points the pick moves to Foe, far off but with a line ending in 1 where Rival's
      // ends in 0.
      this.self.pkPoints = 15;
      assertSame(World.findPlayer(8), bot.findAttackablePlayer(this.self, 1));
      // Ignoring Foe leaves no pick at 15 points, and there is no nearest player either.
      Tactic.ignored.addElement("Foe");
      assertNull(bot.findAttackablePlayer(this.self, 1));
      assertNull(AbstractBot.findNearestPlayer(this.self));
      // duel's enemyId naming self (1) is not enough to engage. Once self's enemyId also names
      // duel (9), findNearestPlayer returns duel and makes it the chase target.
      duel.enemyId = 1;
      assertFalse(AbstractBot.shouldEngage(this.self, duel));
      this.self.enemyId = 9;
      assertSame(duel, AbstractBot.findNearestPlayer(this.self));
      assertSame(duel, this.self.chaseTarget);
      // Status 15 rules the duel player out.
      duel.status = 15;
      assertFalse(AbstractBot.shouldEngage(this.self, duel));
      // pkType 4 engages pkType 5 but not another 4.
      this.self.pkType = 4;
      rival.pkType = 5;
      assertTrue(AbstractBot.shouldEngage(this.self, rival));
      rival.pkType = 4;
      assertFalse(AbstractBot.shouldEngage(this.self, rival));
   }

   @Test
   void castsOnTheMonsterAndItsNeighbours() {
      world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
      MeleeBot bot = begun(new MeleeBot());
      bot.act(-1, 1);
      // Mob 4 at x 400 is out of the cast, so the skill is selected and only mobs 2 and 3 are
      // attacked.
      assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
      assertSame(mob(3), this.self.assignments[1].target);
      // Casting marks the default skill used and sets self's animation to skill animation 1.
      assertTrue(this.self.defaultSkill.used);
      assertSame(World.skillAnimations[1], this.self.animation);
   }

   @Test
   void fightsANamedPlayerThenRestoresThePkType() {
      world("char 7 Rival 130 250 800 0");
      Names.names.addElement("Rival");
      Tactic.attackPlayers = true;
      MeleeBot bot = begun(new MeleeBot());
      bot.act(-1, 1);
      // Fighting a listed player first switches pkType to 3, and player 13 joins the attack
      // alongside player 7.
      assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
      // With no players left, the next act puts pkType back to 0.
      World.players.clear();
      bot.act(-1, 1);
      assertEquals(0, this.self.pkType);
   }

   @Test
   void dodgesAHostilePlayerByHoppingOrWalkingBack() {
      world("mob 2 5 500 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
      // Watching a hostile rival 50 away makes act dodge: it shows the screen message and hops to
      // zone 1.
      AbstractBot.trackPlayer(World.findPlayer(7));
      MeleeBot bot = begun(new MeleeBot());
      bot.act(-1, 1);
      assertTrue(sent().contains("screen: Né"));
      assertEquals(1, Input.zoneId);
      // With hopping off, the bot goes to mob 2, is then moved beside the rival, and the next act
      // walks it back to mob 2's position.
      Player.hopZones = false;
      bot.moveTo(mob(2));
      Player.goTo(160, 250);
      bot.act(-1, 1);
      assertEquals(List.of(500, 250), List.of(this.self.x, this.self.y));
   }

   @Test
   void drinksAPotionAndRevivesAPartyMember() {
      // Item 257 is in the bag, and a party friend at (400, 250) has 0 HP; self is class 6 with
      // skill 14 just used.
      world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
      Client.get().pickItem(40);
      Tactic.attackPlayers = true;
      this.self.pkPoints = 5;
      this.self.profile.classId = 6;
      Player friend = World.findPlayer(2);
      this.self.findSkill(14).lastUse = System.currentTimeMillis();
      begun(new MeleeBot()).act(-1, 1);
      // Sends useItem 0, then moves to the friend and revives it, which sets its HP to 900.
      assertTrue(sent().contains("sent: useItem 0\n"));
      assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
      assertEquals(900, friend.hp);
   }

   @Test
   void prefersAQueuedEliteOverANormalTarget() {
      world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
      AbstractBot.queueTarget(mob(3));
      MeleeBot bot = begun(new MeleeBot());
      // Mob 2 is locked and a cast was just made, yet at rank 3 act switches to the queued mob 3
      // and attacks it.
      this.self.lockedTarget = mob(2);
      bot.lastCastTime = System.currentTimeMillis();
      bot.act(-1, 3);
      assertSame(mob(3), this.self.lockedTarget);
      assertTrue(sent().contains("attack 1 mobs 3 players"));
   }

   @Test
   void buffModeCastsABuffThatIsNotRunning() {
      world("skill 5 2 8000 0 0 1");
      Skill buff = this.self.findSkill(5);
      // Effect code 30 ties buff skill 5 to the running effect added further down.
      buff.def.effectCode = 30;
      SupportBot bot = begun(new SupportBot());
      // SupportBot selects the buff and casts it on itself.
      bot.act(-1, 1);
      assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
      // The cooldown is cleared, but an effect with code 30 that started now and lasts 60 seconds
      // is still running, so nothing is cast.
      buff.lastUse = 0L;
      Effect effect = new Effect();
      effect.def.code = 30;
      effect.start = (int) (System.currentTimeMillis() / 1000L);
      effect.duration = 60;
      this.self.effects.addElement(effect);
      this.out.reset();
      bot.act(-1, 1);
      assertFalse(sent().contains("useSelfSkill"));
      // With castBuffs on and the effect gone, a melee bot casts the buff too.
      Player.castBuffs = true;
      this.self.effects.clear();
      begun(new MeleeBot()).act(-1, 1);
      assertTrue(sent().contains("useSelfSkill 5"));
   }

   @Test
   void picksUpWantedItemsAndReturns() {
      // Four items, of which only 12 is on the wanted list.
      world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
      Tactic.wanted.addElement(12);
      MeleeBot bot = begun(new MeleeBot());
      // The melee bot sees a wanted item; the ranged bot does not.
      assertTrue(bot.hasWantedItem());
      assertFalse(begun(new RangedBot()).hasWantedItem());
      // Collecting with -1 takes one item and walks back to (100, 250).
      bot.collectItems(-1);
      assertEquals(1, Player.bag.size());
      assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
      assertFalse(bot.hasWantedItem());
      // As class 1 with 13 passed, two more items are taken, three in all.
      this.self.profile.classId = 1;
      bot.collectItems(13);
      assertEquals(3, Player.bag.size());
   }

   @Test
   void stunAndAvailabilityChecks() {
      Effect stun = new Effect();
      stun.def.category = 12;
      this.self.effects.addElement(stun);
      // The stun effect does not count while self is out of combat.
      assertFalse(AbstractBot.isStunned());
      this.self.inCombat = true;
      this.self.hp = 999;
      // In combat at 999 HP the stun counts, while self is still available.
      assertTrue(AbstractBot.isStunned());
      assertFalse(AbstractBot.isSelfUnavailable());
      // Status 5 makes self unavailable, and so does 0 HP with status 0.
      this.self.status = 5;
      assertTrue(AbstractBot.isSelfUnavailable());
      this.self.status = 0;
      this.self.hp = 0;
      assertTrue(AbstractBot.isUnavailable(this.self));
   }

   @Test
   void theRegistryClearsAndRebuildsTheStatics() throws Exception {
      world("mob 2 5 0 0 100 1000 100 2 0");
      AbstractBot.queueTarget(mob(2));
      begun(new MeleeBot());
      // clears() nulls the statics, the queue and serverHost included; cinitclone() rebuilds them
      // so the queue works again.
      AbstractBot.clears();
      assertNull(AbstractBot.pendingTargets);
      assertNull(AbstractBot.serverHost);
      AbstractBot.cinitclone();
      AbstractBot.queueTarget(mob(2));
      // Static.reset empties the queue and clears activeSkill but keeps serverHost.
      Static.reset();
      assertTrue(AbstractBot.pendingTargets.isEmpty());
      assertNull(AbstractBot.activeSkill);
      assertNotNull(AbstractBot.serverHost);
   }

   @ParameterizedTest
   @ValueSource(strings = {"MeleeBot", "HealerBot", "RangedBot", "SupportBot"})
   void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
      // The spot line gives map 21, zone 2 and the point (300, 250), which the final asserts
      // expect.
      world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
      AbstractBot bot = Main.mode(mode);
      bot.begin();
      // Self is dead and on map 30, so the loop must first return home before travelling to the
      // spot.
      this.self.hp = 0;
      Input.mapId = 30;
      // runLoop only ends by interruption, so it runs on its own thread and the expected
      // InterruptedException is ignored.
      Thread thread = new Thread(() -> {
         try {
            bot.runLoop();
         } catch (InterruptedException e) {
         }
      });
      thread.start();
      // Poll for up to five seconds until an attack has been assigned and zone 2 reached.
      for (long end = System.currentTimeMillis() + 5000L; (this.self.assignments == null || Input.zoneId != 2) && System.currentTimeMillis() < end; ) {
         Thread.sleep(50L);
      }
      // Interrupt and wait 50 ms in a loop until the thread has really ended, so it cannot touch
      // the static state after this test.
      while (thread.isAlive()) {
         thread.interrupt();
         thread.join(50L);
      }
      assertEquals(List.of(21, 2, 1000), List.of(Input.mapId, Input.zoneId, this.self.hp));
      assertSame(mob(2), this.self.assignments[0].target);
   }
}
