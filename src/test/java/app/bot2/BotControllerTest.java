/*
 * Checks BotController and its modes against worlds built from text lines: the static target
 * queue, watched players, travel, zone changes and hops, target and player choice, attack
 * candidates, buffs, revives and item pickup. Before each test, reset() sends System.out into a
 * buffer and rebuilds the shared state. It resets Static, BotConfig and Flags, empties the shared
 * lists and special skills, clears the ground row and zone counts, restores the hunt switches, and
 * loads a base world of self, skill 1 and player 13. Tests then set fields directly and assert on
 * static state or on the captured lines read by sent().
 */
package app.bot2;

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

class BotControllerTest {
  /**
   * The real output stream, kept for restore().
   */
  private static final PrintStream console = System.out;
  
  /**
   * Collects all printed output of one test for sent().
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  
  private Player self;
  
  @BeforeEach
  void reset() throws Exception {
    // With autoflush on, printed lines are in the buffer whenever sent() reads it.
    System.setOut(new PrintStream(this.out, true));
    Static.reset();
    BotConfig.reset();
    Flags.stop();
    for (ObjectList list : new ObjectList[] { Blacklist.names, World.mobs, World.players, World.items, World.party, Player.bag, GameState.restrictedMaps })
      list.clear(); 
    // Special skills per map and the ground row are reset apart from the lists; the
    // paused-controller and event-map tests set them.
    GameState.specialSkills.clear();
    GameState.groundY = 0;
    // Nulled so that the event-map test can see travel copy PacketSender.zoneCounts into it.
    World.getInstance().zoneCounts = null;
    // Tests flip single switches from these defaults, for example attackNormal off for a hop or
    // autoBuff on for buffing with the skill controller.
    Player.attackNormal = Player.avoidPlayers = Player.autoChangeZone = Player.revivePartyMembers = Player.huntElites = true;
    Player.attackElite = Player.attackLeader = Player.autoBuff = false;
    // Cleared so the "self" line of the base world provides the player the tests act on.
    Player.self = null;
    // Player 13 stands where self starts; tests use it as a reference player and as the NPC that
    // zone changes otherwise walk to.
    world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
    this.self = Player.getSelf();
  }
  
  @AfterEach
  void restore() { System.setOut(console); }
  
  /**
   * Main.load adds to the current world, so later calls extend the base world.
   */
  private static void world(String... lines) { Main.load(List.of(lines)); }
  
  /**
   * Linear search of World.mobs by id; returns null when no mob has that id.
   */
  private static Spot mob(int id) {
    for (Object spot : World.mobs) {
      if (((Spot)spot).id == id)
        return (Spot)spot; 
    } 
    return null;
  }
  
  /**
   * Ids in list order, so a list equality check also checks order.
   */
  private static List<Integer> ids(ObjectList spots) {
    List<Integer> ids = new ArrayList<>();
    for (Object spot : spots)
      ids.add(((Spot)spot).id); 
    return ids;
  }
  
  /**
   * Runs resetState() and hands the same controller back.
   */
  private static <T extends BotController> T begun(T bot) {
    bot.resetState();
    return bot;
  }
  
  /**
   * All output since reset(), unless out.reset() emptied the buffer.
   */
  private String sent() { return this.out.toString(); }
  
  @Test
  void queueHoldsElitesAndLeadersPromotedByMaxHpOnce() {
    world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0", 
        "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
    // Marking mob 7 special is what brings it into the queue at levelType 0.
    mob(7).special = true;
    // Two passes over every mob: tracking again must neither duplicate an entry nor raise a
    // levelType a second time.
    for (int twice = 0; twice < 2; twice++) {
      for (Object spot : World.mobs)
        BotController.trackTarget((Spot)spot); 
    } 
    // Queued in world order: 2, 3, 4, then the special mob 7. Mob 5 (levelType 0) and mob 6
    // (levelType 1) are left out.
    assertEquals(List.of(2, 3, 4, 7), ids(BotController.targetList));
    assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).levelType, mob(3).levelType, mob(4).levelType, mob(5).levelType, mob(6).levelType, mob(7).levelType));
    // Untracking removes one entry and keeps the rest in order.
    BotController.untrackTarget(mob(3));
    assertEquals(List.of(2, 4, 7), ids(BotController.targetList));
    BotController.clearTargets();
    assertTrue(BotController.targetList.isEmpty());
  }
  
  @Test
  void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
    world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
    Player rival = World.findNpc(7);
    SkillController bot = begun(new SkillController());
    // Self, tracked while hostile and then made peaceful, never makes the controller avoid
    // anything, so mob 2 is still chosen.
    this.self.pkType = 3;
    BotController.trackPlayer(this.self);
    this.self.pkType = 0;
    assertSame(mob(2), bot.findBestTarget(this.self, -1, 1, null, false));
    // Tracking the hostile rival prints an alert and stops the skill controller from choosing,
    // while a pet controller still picks mob 2.
    BotController.trackPlayer(rival);
    assertTrue(sent().contains("alert: "));
    assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
    assertSame(mob(2), begun(new PetController()).findBestTarget(this.self, -1, 1, null, false));
    // A rival with pkType 0 still counts while its enemyId is 1, which is self's id.
    rival.pkType = 0;
    rival.enemyId = 1;
    BotController.trackPlayer(rival);
    assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
    // With enemyId -1 and pkType 0, re-tracked, the controller hunts again.
    rival.enemyId = -1;
    BotController.trackPlayer(rival);
    assertSame(mob(2), bot.findBestTarget(this.self, -1, 1, null, false));
    // clearPlayers forgets the rival even after it turns hostile again.
    rival.pkType = 3;
    BotController.trackPlayer(rival);
    BotController.clearPlayers();
    assertSame(mob(2), bot.findBestTarget(this.self, -1, 1, null, false));
  }
  
  @Test
  void beginningResetsTheRunAndChoosesTheActiveSkill() {
    world("skill 9 1 500 60 40 3");
    // Class slot 13 names skill 9, which resetState picks at level 100; at the base level the
    // default skill stays.
    this.self.charClass.skillTemplates[13] = 9;
    SkillController bot = new SkillController();
    // Run state that resetState must clear: all three flags go false, targetZone and spotIndex go
    // to -1, and zoneIndex goes to 0.
    bot.paused = bot.partyMode = BotController.halted = true;
    bot.targetZone = 4;
    BotConfig.spotIndex = 3;
    BotConfig.zoneIndex = 2;
    bot.resetState();
    assertSame(this.self.defaultSkill, BotController.currentSkill);
    assertFalse(bot.paused || bot.partyMode || BotController.halted);
    assertEquals(List.of(-1, -1, 0), List.of(bot.targetZone, BotConfig.spotIndex, BotConfig.zoneIndex));
    this.self.level = 100;
    bot.resetState();
    assertEquals(9, BotController.currentSkill.template.id);
  }
  
  @Test
  void travelsToTheMapZoneAndPoint() throws Exception {
    world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
    GameState.restrictedMaps.addElement(30);
    this.self.pkPoints = 1;
    SkillController skill = begun(new SkillController());
    // Map 30 is restricted, so this travel ends on map 23 in zone 0 with pkType 3.
    skill.travelTo(30, 5, 500, 300);
    assertEquals(List.of(23, 0, 3), List.of(GameState.mapId, GameState.zoneId, this.self.pkType));
    // the zone stays, and self is in the zone it was sent to
    skill.travelTo(22, -2, 500, 300);
    assertEquals(List.of(22, 0, 500), List.of(GameState.mapId, GameState.zoneId, this.self.x));
    // Zone -2 keeps zone 0 and walks the skill controller to the exact point, the new y included.
    skill.travelTo(22, -2, 500, 350);
    assertEquals(List.of(500, 350), List.of(this.self.x, this.self.y));
    // Zone -1 takes zone 4 from the "zones 4" line and walks to the point.
    begun(new ItemController()).travelTo(22, -1, 500, 300);
    assertEquals(List.of(4, 500, 300), List.of(GameState.zoneId, this.self.x, this.self.y));
    // The pet controller locks mob 2 near the point and ends on the mob's spot (520, 300), not at
    // y 310.
    begun(new PetController()).travelTo(22, -1, 520, 310);
    assertSame(mob(2), this.self.focusMob);
    assertEquals(List.of(520, 300), List.of(this.self.x, this.self.y));
    // Reopening the zone-change wait lets the explicit switch to zone 3 happen.
    Static.reset();
    begun(new SkillController()).travelTo(22, 3, 450, 310);
    assertEquals(List.of(3, 450, 310), List.of(GameState.zoneId, this.self.x, this.self.y));
  }
  
  @Test
  void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
    // Starting dead on map 140, the travel leaves the map unchanged and steps self to (500, 250).
    GameState.mapId = 140;
    this.self.hp = 0;
    SkillController bot = begun(new SkillController());
    bot.travelTo(21, -2, 300, 300);
    assertEquals(List.of(140, 500, 250), List.of(GameState.mapId, this.self.x, this.self.y));
    // The same travel copies PacketSender.zoneCounts into the world's zone counts that reset()
    // nulled.
    assertArrayEquals(PacketSender.zoneCounts, World.getInstance().zoneCounts);
    // With item 37 in the bag, the step goes to the ground row, here 77, keeping x at 500.
    world("item 40 37 1 500 250");
    PacketSender.getInstance().pickItem(40);
    GameState.groundY = 77;
    bot.travelTo(21, -2, 300, 300);
    assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
  }
  
  @Test
  void returningHomeRestoresMapAndHp() {
    world("mob 2 5 0 0 100 1000 100 2 0");
    BotController.trackTarget(mob(2));
    GameState.mapId = 30;
    this.self.hp = 0;
    // returnHome must also clear halted and Flags.busy, empty the queue and send the returnHome
    // command.
    BotController.halted = true;
    BotController.returnHome();
    assertTrue(BotController.targetList.isEmpty());
    assertEquals(List.of(21, 1000), List.of(GameState.mapId, this.self.hp));
    assertFalse(Flags.busy || BotController.halted);
    assertTrue(sent().contains("sent: returnHome"));
  }
  
  @Test
  void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
    // The first change goes through and starts the wait, so a second change right after is held
    // back and the zone stays 3.
    BotController.changeZone(3);
    BotController.changeZone(5);
    assertEquals(3, GameState.zoneId);
    Static.reset();
    // Even with the wait reopened, having no players means no NPC, so the change fails.
    World.players.clear();
    BotController.changeZone(5);
    assertEquals(3, GameState.zoneId);
    // Map 99 needs no NPC, so zone 5 is reached.
    GameState.mapId = 99;
    BotController.changeZone(5);
    assertEquals(5, GameState.zoneId);
    // An interrupt during the wait is kept: the flag is still set after changeZone returns, and
    // Thread.interrupted() checks it and clears it.
    Thread.currentThread().interrupt();
    BotController.changeZone(7);
    assertTrue(Thread.interrupted());
  }
  
  @Test
  void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
    world("party 1");
    SkillController skill = begun(new SkillController());
    // In party mode with nothing to hunt, the search hops to zone 1 and tells the party in chat.
    skill.partyMode = true;
    assertNull(skill.findBestTarget(this.self, -1, 1, null, true));
    assertEquals(1, GameState.zoneId);
    assertTrue(sent().contains("sent: chat khu 1"));
    Static.reset();
    // With attackNormal off, the hop from zone 1 goes to 2; a pet controller hopping from 2 goes
    // to 5.
    Player.attackNormal = false;
    skill.changeToNextZone(GameState.zoneId);
    assertEquals(2, GameState.zoneId);
    Static.reset();
    begun(new PetController()).changeToNextZone(GameState.zoneId);
    assertEquals(5, GameState.zoneId);
    Static.reset();
    // A zone list of 7 and 3 makes the party hop choose 3 and announce it.
    world("zones 7 3");
    begun(skill).partyMode = true;
    skill.findBestTarget(this.self, -1, 1, null, true);
    assertEquals(3, GameState.zoneId);
    assertTrue(sent().contains("sent: chat khu 3"));
  }
  
  @Test
  void huntFlagsSetOneBitEachUnlessPaused() {
    SkillController bot = new SkillController();
    // One bit per switch: (true, false, true) is 1 + 4 = 5 and (false, true, false) is 2; a paused
    // controller gives -1 whatever the switches say.
    assertEquals(5, bot.buildFlags(true, false, true));
    assertEquals(2, bot.buildFlags(false, true, false));
    bot.paused = true;
    assertEquals(-1, bot.buildFlags(true, true, true));
  }
  
  @Test
  void approachesMonstersAndPlayers() {
    world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
    SkillController bot = begun(new SkillController());
    // Moving to a mob sets self's position and lastX and lastY to the mob's, and focuses it.
    bot.moveToTarget(mob(2));
    assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.lastX, bot.lastY));
    assertSame(mob(2), this.self.focusMob);
    // approachPlayer moves to the player and sets focusPlayer.
    BotController.approachPlayer(World.findNpc(7));
    assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
    assertSame(World.findNpc(7), this.self.focusPlayer);
    // With self dead, moveToTarget clears focusMob and does not move.
    this.self.hp = 0;
    bot.moveToTarget(mob(2));
    assertNull(this.self.focusMob);
    assertEquals(700, this.self.x);
  }
  
  @Test
  void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
    // Eight mobs at x 0 to 7 plus self give nine candidates, mobs first; the player candidate
    // takes the first attack effect.
    for (int i = 0; i < 8; i++) {
      Spot spot = new Spot();
      spot.x = i;
      BotController.pendingMobs.addElement(spot);
    } 
    BotController.pendingPlayers.addElement(this.self);
    BotController.prepareCandidates(new Dispatch(1));
    Candidate[] candidates = this.self.attackCandidates;
    assertEquals(9, candidates.length);
    assertSame(BotController.pendingMobs.firstElement(), candidates[0].mob);
    assertSame(this.self, candidates[8].player);
    assertSame(World.attackEffects[0], candidates[8].effect);
    // Only six dispatch points for eight mobs, with the origin at the first mob's x of 0.
    assertEquals(6, DispatchHelper.points.size());
    assertEquals(0, DispatchHelper.origin.x);
    // With nothing pending, the previous candidates array stays untouched.
    BotController.pendingMobs.clear();
    BotController.pendingPlayers.clear();
    BotController.prepareCandidates(new Dispatch(1));
    assertSame(candidates, this.self.attackCandidates);
  }
  
  @Test
  void findsTheNearestMonsterInTheClassBox() {
    // Mob 5 sits exactly on the point but differs in its second-last value (1 instead of 2), and
    // it is never chosen.
    world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
    assertSame(mob(3), BotController.findTargetAt(100, 250));
    // Without mob 3, mob 2 at 70 from the point beats mob 4 at 40, so mob 4 lies outside this
    // class's box.
    mob(3).state = 0;
    assertSame(mob(2), BotController.findTargetAt(100, 250));
    // Class 2's box holds none of the mobs.
    this.self.charClass.id = 2;
    assertNull(BotController.findTargetAt(100, 250));
  }
  
  @Test
  void walksTheRouteToThePointWithAMonsterAndHopsAtTheEnd() {
    world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
    SkillController bot = begun(new SkillController());
    // attack walks to spot 0 at x 300, focuses the mob there and sends its selection.
    bot.attack(-1, 1);
    assertEquals(List.of(0, 300), List.of(BotConfig.spotIndex, this.self.x));
    assertSame(mob(2), this.self.focusMob);
    assertTrue(sent().contains("sent: selectMob 2"));
    // At the last spot with the hop flag set, walkSpots wraps to 0 and hops to zone 1.
    BotConfig.spotIndex = 1;
    bot.walkSpots(1, true);
    assertEquals(List.of(0, 1), List.of(BotConfig.spotIndex, GameState.zoneId));
    mob(2).state = 0;
    // With mob 2's state at 0 the walk must finish; the five-second preemptive timeout turns an
    // endless loop into a failure.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.walkSpots(1, false));
    assertEquals(0, BotConfig.spotIndex);
  }
  
  @Test
  void choosesByRankThenCrowdThenDistance() {
    // Around self at (100, 250): mob 2 stands alone at 150, mobs 3 to 5 cluster from 400 to 460,
    // mob 6 is far off at 900 with a line ending in 1, and mob 7 is nearest but the only one with
    // 202.
    world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0", 
        "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
    SkillController bot = begun(new SkillController());
    // Rank 1 prefers the cluster over the nearer mob 2, and within the cluster mob 3, which is
    // nearest self.
    assertSame(mob(3), bot.findBestTarget(this.self, -1, 1, null, false));
    // Rank 3 goes to mob 6 despite its distance.
    assertSame(mob(6), bot.findBestTarget(this.self, -1, 3, null, false));
    // Filter 7 leaves mob 5, and filter 202 at rank -1 finds nothing.
    assertSame(mob(5), bot.findBestTarget(this.self, 7, 3, null, false));
    assertNull(bot.findBestTarget(this.self, 202, -1, null, false));
    // Within a radius of 200 around (100, 250), mob 2 is picked at rank 3.
    BotConfig.huntRadius = 200;
    BotConfig.centerX = 100;
    BotConfig.centerY = 250;
    assertSame(mob(2), bot.findBestTarget(this.self, -1, 3, null, false));
    BotConfig.huntRadius = -1;
    // Player 13 as the reference changes nothing; player 8 at x 1300 moves the pick to mob 5, the
    // cluster member nearest that player.
    assertSame(mob(6), bot.findBestTarget(this.self, -1, 3, World.findNpc(13), false));
    world("char 8 Far 1300 250 800 0");
    assertSame(mob(5), bot.findBestTarget(this.self, -1, 1, World.findNpc(8), false));
    World.mobs.clear();
    // Mob 10 at 300 is the only value-5 mob there, with two value-7 mobs beside it; mobs 13 and 14
    // pair up at 600 and 620.
    world("mob 10 5 300 250 100 100 100 2 0", "mob 11 7 320 250 100 100 100 2 0", "mob 12 7 340 250 100 100 100 2 0", 
        "mob 13 5 600 250 100 100 100 2 0", "mob 14 5 620 250 100 100 100 2 0");
    // Mob 13 wins, so neighbours count only when they match the filter, and of the pair mob 13 is
    // nearer.
    assertSame(mob(13), bot.findBestTarget(this.self, 5, 1, null, false));
  }
  
  @Test
  void choosesAPlayerToFight() {
    world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
    Blacklist.names.addElement("Rival");
    Blacklist.names.addElement("Foe");
    SkillController bot = begun(new SkillController());
    Player rival = World.findNpc(7);
    Player duel = World.findNpc(9);
    // Rival, listed and near, comes first; with 15 PK points the pick moves to Foe, whose line
    // ends in 1.
    assertSame(rival, bot.findListedPlayer(this.self, 1));
    this.self.pkPoints = 15;
    assertSame(World.findNpc(8), bot.findListedPlayer(this.self, 1));
    // Ignoring Foe leaves no pick, and without a mutual duel there is no closest player either.
    BotConfig.ignored.addElement("Foe");
    assertNull(bot.findListedPlayer(this.self, 1));
    assertNull(BotController.findClosestPlayer(this.self));
    // duel's duelId naming self (1) alone does not allow targeting. Once self's duelId names duel
    // (9), findClosestPlayer returns it and focuses it.
    duel.duelId = 1;
    assertFalse(BotController.canTargetPlayer(this.self, duel));
    this.self.duelId = 9;
    assertSame(duel, BotController.findClosestPlayer(this.self));
    assertSame(duel, this.self.focusPlayer);
    // State 15 rules the duel player out.
    duel.state = 15;
    assertFalse(BotController.canTargetPlayer(this.self, duel));
    // pkType 4 may target pkType 5 but not another 4.
    this.self.pkType = 4;
    rival.pkType = 5;
    assertTrue(BotController.canTargetPlayer(this.self, rival));
    rival.pkType = 4;
    assertFalse(BotController.canTargetPlayer(this.self, rival));
  }
  
  @Test
  void castsOnTheMonsterAndItsNeighboursSelectingTheSkillOnce() {
    // Mob 4 at x 400 is out of reach, so the cast covers only mobs 2 and 3.
    world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
    SkillController bot = begun(new SkillController());
    bot.attack(-1, 1);
    assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
    assertSame(mob(3), this.self.attackCandidates[1].mob);
    assertTrue(this.self.defaultSkill.used);
    assertSame(World.skillAnimations[1], this.self.animation);
    // Clearing lastUsed before each call makes two more casts possible.
    for (int again = 0; again < 2; again++) {
      this.self.defaultSkill.lastUsed = 0L;
      bot.attack(-1, 1);
    } 
    // Splitting on a phrase gives one more piece than the number of times it occurs, because the
    // output never ends with it. Three casts therefore produce three attack lines but only two
    // selectSkill lines.
    assertEquals(3, sent().split("attack 1 mobs 2 3").length - 1);
    assertEquals(2, sent().split("selectSkill").length - 1);
  }
  
  @Test
  void fightsAListedPlayerThenRestoresThePkType() {
    world("char 7 Rival 130 250 800 0");
    Blacklist.names.addElement("Rival");
    // With pk enabled and a listed player close by, attack switches pkType to 3, selects skill 1
    // and attacks players 7 and 13.
    BotConfig.pkEnabled = true;
    SkillController bot = begun(new SkillController());
    bot.attack(-1, 1);
    assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
    // With no players left, the next attack restores pkType 0.
    World.players.clear();
    bot.attack(-1, 1);
    assertEquals(0, this.self.pkType);
  }
  
  @Test
  void dodgesAHostilePlayerByHoppingOrWalkingBack() {
    world("mob 2 5 400 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
    // A hostile rival 50 away is watched, so attack shows the dodge message and hops to zone 1.
    BotController.trackPlayer(World.findNpc(7));
    SkillController bot = begun(new SkillController());
    bot.attack(-1, 1);
    assertTrue(sent().contains("screen: Né"));
    assertEquals(1, GameState.zoneId);
    // With hopping off, the controller moves to mob 2 and is then placed beside the rival; the
    // next attack walks it back to mob 2 at (400, 250).
    Player.autoChangeZone = false;
    bot.moveToTarget(mob(2));
    bot.moveToTarget(mob(2));
    Player.moveTo(160, 250);
    bot.attack(-1, 1);
    assertEquals(List.of(400, 250), List.of(this.self.x, this.self.y));
  }
  
  @Test
  void drinksAPotionAndRevivesAPartyMemberOnceTheSkillIsReady() {
    // A potion item, skill 14, a party friend at (400, 250) with 0 HP, class 6 and pk enabled.
    world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
    PacketSender.getInstance().pickItem(40);
    BotConfig.pkEnabled = true;
    this.self.pkPoints = 5;
    this.self.charClass.id = 6;
    Player friend = World.findNpc(2);
    // With skill 14 just used, the potion is drunk but the friend stays at 0 HP.
    this.self.findSkill(14).lastUsed = System.currentTimeMillis();
    SkillController bot = begun(new SkillController());
    bot.attack(-1, 1);
    assertTrue(sent().contains("sent: useItem 0\n"));
    assertEquals(0, friend.hp);
    // Once skill 14 is ready, the controller walks to the friend and revives it to 900 HP.
    this.self.findSkill(14).lastUsed = 0L;
    bot.attack(-1, 1);
    assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
    assertEquals(900, friend.hp);
  }
  
  @Test
  void prefersAQueuedEliteOverANormalTarget() {
    world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
    BotController.trackTarget(mob(3));
    SkillController bot = begun(new SkillController());
    // Even though mob 2 is focused and an attack just happened, rank 3 makes attack switch to the
    // queued mob 3.
    this.self.focusMob = mob(2);
    bot.lastAttackTime = System.currentTimeMillis();
    bot.attack(-1, 3);
    assertSame(mob(3), this.self.focusMob);
    assertTrue(sent().contains("attack 1 mobs 3 players"));
  }
  
  @Test
  void buffModeCastsABuffThatIsNotRunningWhileTheMainSkillCoolsDown() {
    world("skill 5 2 8000 0 0 1");
    // Effect id 30 links buff skill 5 to the running effect added further down.
    this.self.findSkill(5).template.effectId = 30;
    BuffController bot = begun(new BuffController());
    // While the default skill is ready, the buff controller casts no buff.
    bot.attack(-1, 1);
    assertFalse(sent().contains("useSelfSkill"));
    // With the default skill cooling down, the buff is selected and cast on self.
    this.self.defaultSkill.lastUsed = System.currentTimeMillis();
    bot.attack(-1, 1);
    assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
    // The buff is ready again, but a 60-second effect with id 30 that started now is running, so
    // no buff is cast.
    this.self.findSkill(5).lastUsed = 0L;
    StatusEffect effect = new StatusEffect();
    effect.template.id = 30;
    effect.startTime = (int)(System.currentTimeMillis() / 1000L);
    effect.duration = 60;
    this.self.effects.addElement(effect);
    this.out.reset();
    this.self.defaultSkill.lastUsed = System.currentTimeMillis();
    bot.attack(-1, 1);
    assertFalse(sent().contains("useSelfSkill"));
    // With autoBuff on and no effect running, a skill controller also buffs while its main skill
    // cools down.
    Player.autoBuff = true;
    this.self.effects.clear();
    this.self.defaultSkill.lastUsed = System.currentTimeMillis();
    begun(new SkillController()).attack(-1, 1);
    assertTrue(sent().contains("useSelfSkill 5"));
  }
  
  @Test
  void picksUpWantedItemsAndReturns() {
    // Four items, of which only 12 is wanted.
    world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
    BotConfig.wanted.addElement(12);
    SkillController bot = begun(new SkillController());
    assertTrue(bot.hasItemToPick());
    // The pet controller finds nothing to pick up.
    assertFalse(begun(new PetController()).hasItemToPick());
    // Passing -1 picks one item and returns self to (100, 250).
    bot.pickItems(-1);
    assertEquals(1, Player.bag.size());
    assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
    assertFalse(bot.hasItemToPick());
    // As class 1 with 13 passed, two more items are picked, three in all.
    this.self.charClass.id = 1;
    bot.pickItems(13);
    assertEquals(3, Player.bag.size());
  }
  
  @Test
  void stunAndAvailabilityChecks() {
    StatusEffect stun = new StatusEffect();
    stun.template.type = 12;
    this.self.effects.addElement(stun);
    // The stun effect counts only once self is active, here at 999 HP.
    assertFalse(BotController.hasStunEffect());
    this.self.active = true;
    this.self.hp = 999;
    assertTrue(BotController.hasStunEffect());
    assertFalse(BotController.isSelfDead());
    // State 5, or 0 HP, makes self count as dead.
    this.self.state = 5;
    assertTrue(BotController.isSelfDead());
    this.self.state = 0;
    this.self.hp = 0;
    assertTrue(BotController.isDead(this.self));
  }
  
  @Test
  void theRegistryClearsAndRebuildsTheStatics() throws Exception {
    world("mob 2 5 0 0 100 1000 100 2 0");
    BotController.trackTarget(mob(2));
    begun(new SkillController());
    // clears() nulls the statics and cinitclone() rebuilds them; Static.reset then empties the
    // queue and currentSkill but keeps serverHost.
    BotController.clears();
    assertNull(BotController.targetList);
    assertNull(BotController.serverHost);
    BotController.cinitclone();
    BotController.trackTarget(mob(2));
    Static.reset();
    assertTrue(BotController.targetList.isEmpty());
    assertNull(BotController.currentSkill);
    assertNotNull(BotController.serverHost);
  }
  
  @ParameterizedTest
  @ValueSource(strings = { "SkillController", "ItemController", "PetController", "BuffController" })
  void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
    // The spot is on map 21 in zone 2 at (300, 250), and the run starts with self dead on map 30.
    world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
    BotController bot = Main.mode(mode);
    bot.resetState();
    this.self.hp = 0;
    GameState.mapId = 30;
    // runTask loops until it is interrupted, so it runs on its own thread and the expected
    // InterruptedException is swallowed.
    Thread thread = new Thread(() -> {
          try {
            bot.runTask();
          } catch (InterruptedException exception) {}
        });
    thread.start();
    // Poll for up to five seconds for attack candidates and zone 2.
    for (long end = System.currentTimeMillis() + 5000L; (this.self.attackCandidates == null || GameState.zoneId != 2) && System.currentTimeMillis() < end;)
      Thread.sleep(50L); 
    // Keep interrupting until the thread is gone, so it cannot change static state after the test.
    while (thread.isAlive()) {
      thread.interrupt();
      thread.join(50L);
    } 
    assertEquals(List.of(21, 2, 1000), List.of(GameState.mapId, GameState.zoneId, this.self.hp));
    assertSame(mob(2), this.self.attackCandidates[0].mob);
  }
  
  @Test
  void unhuntedLeadersAreAvoidedAndTheRememberedPositionFollowsThem() {
    // A queued leader, mob 3, stands near mob 2, and the listed Foe is at (320, 300).
    world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
    Blacklist.names.addElement("Foe");
    BotController.trackTarget(mob(3));
    SkillController bot = begun(new SkillController());
    // At rank 1 nothing is picked while the leader is near; at rank 5 the leader itself is picked.
    assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
    assertSame(mob(3), bot.findBestTarget(this.self, -1, 5, null, false));
    // No player is picked either while elites are not attacked.
    assertNull(bot.findListedPlayer(this.self, 1));
    // With elites attacked, a home at (300, 300) gives no player and prints the position message;
    // a home at y 600 lets Foe be picked.
    Player.attackElite = true;
    mob(3).homeX = 300;
    mob(3).homeY = 300;
    assertNull(bot.findListedPlayer(this.self, 3));
    assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
    mob(3).homeY = 600;
    assertSame(World.findNpc(8), bot.findListedPlayer(this.self, 3));
  }
  
  @Test
  void aPausedControllerRanksByRowAndTakesTheMapsSpecialSpot() {
    world("mob 2 5 300 260 100 100 100 2 0", "mob 3 5 200 240 100 100 100 2 0");
    SkillController bot = begun(new SkillController());
    // Paused, at rank -1, the controller picks mob 3 over mob 2.
    bot.paused = true;
    assertSame(mob(3), bot.findBestTarget(this.self, -1, -1, null, false));
    // With skill 157 set, the special mob 2 is picked.
    bot.skillId = 157;
    mob(2).special = true;
    assertSame(mob(2), bot.findBestTarget(this.self, -1, -1, null, false));
    // With no mobs left, skillId -1 is replaced by map 21's special skill 158, and lastX is set to
    // -1.
    GameState.specialSkills.put(21, 158);
    World.mobs.clear();
    bot.skillId = -1;
    assertNull(bot.findBestTarget(this.self, -1, -1, null, false));
    assertEquals(List.of(158, -1), List.of(bot.skillId, bot.lastX));
  }
  
  @Test
  void onlyTheLeaderChoosesAZoneAndOnlyTheFirstMemberAnnouncesIt() {
    // The party line lists player 2 before self.
    world("char 2 Friend 400 250 900 0", "party 2 1");
    SkillController bot = begun(new SkillController());
    bot.partyMode = true;
    // With leaderName as BotConfig.reset left it, the hop stays at zone 0. Set to null, the hop
    // reaches zone 1, and self, which is not first in the party, sends no chat.
    bot.changeToNextZone(0);
    assertEquals(0, GameState.zoneId);
    BotConfig.leaderName = null;
    bot.changeToNextZone(0);
    assertEquals(1, GameState.zoneId);
    assertFalse(sent().contains("chat"));
  }
  
  @Test
  void aZoneItemSkipsTheWalkToTheNpcAndOpensTheItemMenu() throws Exception {
    world("item 40 37 1 500 250");
    // Item 37 is in the bag and self stands at x 500.
    PacketSender.getInstance().pickItem(40);
    this.self.x = 500;
    BotController.changeZone(3);
    assertTrue(sent().contains("sent: changeZone 3 0"));
    Static.reset();
    // The hop opens the zone-item menu and changes to zone 1 without walking to player 13 at (100,
    // 250).
    begun(new SkillController()).changeToNextZone(3);
    assertTrue(sent().contains("sent: openZoneItemMenu\nsent: changeZone 1 0\n"));
    assertFalse(sent().contains("move 100 250"));
  }
}
