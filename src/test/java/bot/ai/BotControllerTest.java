/*
 * Drives the BotController modes (MeleeBot, RangedBot, SupportBot, BuffBot and those Main.mode
 * builds) against a world that Main.load creates from text lines, reading System.out to check the
 * "sent:" and "screen:" lines they print. Before each test, reset() clears Static, BotConfig, the
 * control manager and every shared EntityList, restores the Player hunt switches, and loads a
 * fixed map, self, basic skill and NPC 13. Tests then change self and the statics directly and
 * call controller methods in sequence, so the order of calls inside a test matters while tests
 * stay independent of each other.
 */
package bot.ai;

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
     * Stored statically so restore() can reinstate the stream that existed before output was
     * redirected.
     */
    private static final PrintStream console = System.out;
    /**
     * Each test gets a new instance under JUnit's default lifecycle, so this buffer holds only the
     * current test's output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Player self;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush on, so printed lines reach the buffer immediately and sent() needs no flush.
        System.setOut(new PrintStream(this.out, true));
        Static.reset();
        BotConfig.reset();
        ControlManager.clearState();
        // These lists are static; emptying them stops filters, mobs, party members, bag contents
        // and danger maps from leaking into the next test.
        for (EntityList list : new EntityList[]{NameFilter.names, GameWorld.mobs, GameWorld.players, GameWorld.spawns, GameWorld.partyMembers, Player.bag, MapManager.dangerMaps}) {
            list.clear();
        }
        // Nulled so a check against the zone counts, as in the event map test, only sees values
        // written by the current test.
        GameWorld.skillBar().playersPerZone = null;
        // exitY is static and one test sets it to 77, so it goes back to 0 here.
        MapManager.exitY = 0;
        // The hunt switches live statically on Player and tests flip them, so each one returns to
        // the same baseline.
        Player.huntNormal = Player.avoidPlayers = Player.autoCycle = Player.autoRevive = Player.preferQueued = true;
        Player.huntElite = Player.huntBoss = Player.autoBuff = false;
        // Cleared so no player from an earlier test remains before the self line is loaded.
        Player.me = null;
        // Every test starts on map 21 with the Hero, skill 1 and NPC 13; the zone, targeting and
        // guard point tests depend on NPC 13.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        // Cached once; tests edit this object directly for hp, level, pk state and targets.
        this.self = Player.current();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Called again during tests to add mobs, players, items, zones and route points to the
     * baseline.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Linear search by id returning null when missing, so a wrong id fails the assertion that uses
     * it rather than throwing here.
     */
    private static Mob mob(int id) {
        for (Object m : GameWorld.mobs) {
            if (((Mob) m).id == id) {
                return (Mob) m;
            }
        }
        return null;
    }

    /**
     * Every element is cast to Mob, so any other type in the list throws ClassCastException.
     */
    private static List<Integer> ids(EntityList mobs) {
        final List<Integer> ids = new ArrayList<>();
        for (Object m : mobs) {
            ids.add(((Mob) m).id);
        }
        return ids;
    }

    /**
     * Controller methods read state set by resetState, so tests create controllers through this
     * helper, which returns the same controller.
     */
    private static <T extends BotController> T begun(T bot) {
        bot.resetState();
        return bot;
    }

    /**
     * Returns everything printed since the last buffer reset, so contains checks see output from
     * all earlier calls in the test.
     */
    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Mobs 2, 3 and 5 differ only in their sixth field, mob 4 in its second, mob 6 in its last
        // and mob 7 in its eighth; mob 7 is also marked urgent.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        mob(7).urgent = true;
        // Offering every mob twice checks that a mob already in the list is neither added again
        // nor given a higher kind.
        for (int twice = 0; twice < 2; ++twice) {
            for (Object m : GameWorld.mobs) {
                BotController.addTarget((Mob) m);
            }
        }
        // Only 2, 3, 4 and 7 end up in the list, in the order offered.
        assertEquals(List.of(2, 3, 4, 7), ids(BotController.targetList));
        // kind is set on every offered mob: mob 6 gets 1 but is not listed, so kind alone does not
        // decide entry.
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).kind, mob(3).kind, mob(4).kind, mob(5).kind, mob(6).kind, mob(7).kind));
        // Removal keeps the remaining order.
        BotController.removeTarget(mob(3));
        assertEquals(List.of(2, 4, 7), ids(BotController.targetList));
        BotController.clearTargets();
        assertTrue(BotController.targetList.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        final Player rival = GameWorld.findPlayer(7);
        final MeleeBot bot = begun(new MeleeBot());
        BotController.trackPlayer(rival);
        // Tracking self as well changes nothing visible; only the rival's state decides the
        // outcomes below.
        BotController.trackPlayer(this.self);
        // Tracking a hostile player leaves autoSelect off.
        assertFalse(ControlManager.autoSelect);
        // MeleeBot refuses every target while a hostile player is tracked, but RangedBot still
        // returns mob 2.
        assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
        assertSame(mob(2), begun(new RangedBot()).findBestTarget(this.self, -1, 1, null, false));
        // Dropping pkType is not enough while the rival's duelId is self's id 1.
        rival.pkType = 0;
        rival.duelId = 1;
        BotController.trackPlayer(rival);
        assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
        // With neither pk type nor duel, the rival stops blocking and mob 2 is returned.
        rival.duelId = -1;
        BotController.trackPlayer(rival);
        assertSame(mob(2), bot.findBestTarget(this.self, -1, 1, null, false));
        // The rival is made hostile and tracked again, then clearPlayers empties the tracking, so
        // the target comes back.
        rival.pkType = 3;
        BotController.trackPlayer(rival);
        BotController.clearPlayers();
        assertSame(mob(2), bot.findBestTarget(this.self, -1, 1, null, false));
    }

    @Test
    void resetStateResetsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Slot 13 of the profile's skill table points at skill 9, which is used only once the
        // level is raised.
        this.self.profile.skillSlots[13] = 9;
        final MeleeBot bot = new MeleeBot();
        // Non-start values are set so the assertions prove resetState clears each one.
        bot.paused = true;
        BotController.attacking = true;
        BotConfig.routeIndex = 3;
        bot.resetState();
        // At the starting level the basic skill becomes active.
        assertSame(this.self.basicSkill, BotController.activeSkill);
        assertFalse(bot.paused || BotController.attacking);
        assertEquals(-1, BotConfig.routeIndex);
        // At level 100, the skill in slot 13 is chosen instead.
        this.self.level = 100;
        bot.resetState();
        assertEquals(9, BotController.activeSkill.def.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // Map 30 is a danger map and self has a pk point.
        MapManager.dangerMaps.addElement(30);
        this.self.pkPoints = 1;
        final MeleeBot melee = begun(new MeleeBot());
        // Asking for map 30 ends on map 23, zone 0, with pkType 3, so the trip is diverted.
        melee.travelTo(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(MapManager.currentMap, MapManager.currentZone, this.self.pkType));
        // khu giữ nguyên, và bản thân đang ở khu đã được gửi tới
        melee.travelTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(MapManager.currentMap, MapManager.currentZone, this.self.x));
        // Zone -1 differs from -2: the zone changes to 4 and self reaches the point as well.
        melee.travelTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(MapManager.currentZone, this.self.x, this.self.y));
        // SupportBot reaches the exact point asked for.
        begun(new SupportBot()).travelTo(22, -1, 600, 200);
        assertEquals(List.of(600, 200), List.of(this.self.x, this.self.y));
        // RangedBot arriving beside mob 2 also sets it as attackTarget.
        final RangedBot ranged = begun(new RangedBot());
        ranged.travelTo(22, -1, 520, 310);
        assertSame(mob(2), this.self.attackTarget);
        assertEquals(520, this.self.x);
        // After Static.reset, an explicit zone 3 is honoured along with the point.
        Static.reset();
        begun(melee).travelTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(MapManager.currentZone, this.self.x, this.self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheExitRow() {
        // Self starts dead on map 140.
        MapManager.currentMap = 140;
        this.self.hp = 0;
        final MeleeBot bot = begun(new MeleeBot());
        // The map does not change; self moves to 500,250, away from NPC 13 at 100,250.
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(140, 500, 250), List.of(MapManager.currentMap, this.self.x, this.self.y));
        // The per-zone player counts are copied from NetworkClient.zones on the way.
        assertArrayEquals(NetworkClient.zones, GameWorld.skillBar().playersPerZone);
        // With this item in the bag and exitY at 77, the same trip moves self to row 77, keeping x
        // at 500.
        world("item 40 37 1 500 250");
        NetworkClient.getInstance().pickItem(40);
        MapManager.exitY = 77;
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        // A listed target is added first so the test can show returnHome empties the list.
        BotController.addTarget(mob(2));
        MapManager.currentMap = 30;
        this.self.hp = 0;
        // Takes self to map 21 with hp 1000 and leaves the control manager unlocked.
        BotController.returnHome();
        assertTrue(BotController.targetList.isEmpty());
        assertEquals(List.of(21, 1000), List.of(MapManager.currentMap, this.self.hp));
        assertFalse(ControlManager.locked);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        BotController.switchZone(3);
        // The interrupt flag is set before the second call inside the waiting window; the zone
        // stays 3 and the flag is still set afterwards.
        Thread.currentThread().interrupt();
        BotController.switchZone(5);
        assertEquals(3, MapManager.currentZone);
        // Thread.interrupted also clears the flag, so the remaining steps run uninterrupted.
        assertTrue(Thread.interrupted());
        // After the reset the window is open, but with no players on map 21 the change still does
        // not happen.
        Static.reset();
        GameWorld.players.clear();
        BotController.switchZone(5);
        assertEquals(3, MapManager.currentZone);
        // On map 99 the change succeeds with no NPC present.
        MapManager.currentMap = 99;
        BotController.switchZone(5);
        assertEquals(5, MapManager.currentZone);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        // A party containing only self.
        world("party 1");
        final MeleeBot melee = begun(new MeleeBot());
        // In party mode with no target, the search hops zone and announces it in chat, ending in
        // zone 1.
        melee.partyMode = true;
        assertNull(melee.findBestTarget(this.self, -1, 1, null, true));
        assertEquals(1, MapManager.currentZone);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        // With normal hunting off, hopZone from zone 1 goes to 2.
        Player.huntNormal = false;
        melee.hopZone(MapManager.currentZone);
        assertEquals(2, MapManager.currentZone);
        Static.reset();
        // From zone 2, RangedBot goes to 5 instead.
        begun(new RangedBot()).hopZone(MapManager.currentZone);
        assertEquals(5, MapManager.currentZone);
        Static.reset();
        // After a zones line listing 7 and 3, the party search moves to 3 and announces it.
        world("zones 7 3");
        begun(melee).partyMode = true;
        melee.findBestTarget(this.self, -1, 1, null, true);
        assertEquals(3, MapManager.currentZone);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessPaused() {
        final MeleeBot bot = new MeleeBot();
        // Each argument sets one bit worth 1, 2 or 4: true,false,true gives 1+4=5,
        // false,true,false gives 2.
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(2, bot.buildFlags(false, true, false));
        // A paused bot returns -1 regardless of the arguments.
        bot.paused = true;
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        final MeleeBot bot = begun(new MeleeBot());
        // moveToTarget moves self onto the mob and stores that point in savedX and savedY.
        bot.moveToTarget(mob(2));
        assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.savedX, bot.savedY));
        assertSame(mob(2), this.self.attackTarget);
        BotController.moveToPlayer(GameWorld.findPlayer(7));
        assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
        assertSame(GameWorld.findPlayer(7), this.self.focus);
        // With self dead, moveToTarget clears attackTarget and leaves x at the player's 700.
        this.self.hp = 0;
        bot.moveToTarget(mob(2));
        assertNull(this.self.attackTarget);
        assertEquals(700, this.self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight bare mobs at x 0 to 7 plus one player make nine entries.
        for (int i = 0; i < 8; ++i) {
            final Mob m = new Mob();
            m.x = i;
            BotController.selectedTargets.addElement(m);
        }
        BotController.selectedPlayers.addElement(this.self);
        BotController.broadcastSelection(new TeamInfo(1));
        final SelectionEntry[] entries = this.self.selection;
        // Mobs come first in selection order, then players; the player entry gets the first hit
        // effect.
        assertEquals(9, entries.length);
        assertSame(BotController.selectedTargets.firstElement(), entries[0].mob);
        assertSame(this.self, entries[8].player);
        assertSame(GameWorld.hitEffects[0], entries[8].hitEffect);
        // Only six path points are kept out of eight mobs, with the origin at the first mob's x of
        // 0.
        assertEquals(6, PathPlanner.points.size());
        assertEquals(0, PathPlanner.origin.x);
        // With both lists empty, the call keeps the previous array on self.
        BotController.selectedTargets.clear();
        BotController.selectedPlayers.clear();
        BotController.broadcastSelection(new TeamInfo(1));
        assertSame(entries, this.self.selection);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        // Around 100,250: mob 3 is 10 above, mob 4 is 40 below, mob 2 is 70 above, and mob 5 on
        // the point differs in its eighth field and is never returned.
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        assertSame(mob(3), BotController.findTargetAt(100, 250));
        // With mob 3 out, mob 2 at 70 above is found but mob 4 at 40 below is not, so the box
        // extends further upward.
        mob(3).state = 0;
        assertSame(mob(2), BotController.findTargetAt(100, 250));
        // For class 2, no mob falls inside the box.
        this.self.profile.classId = 2;
        assertNull(BotController.findTargetAt(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithAMonsterAndHopsAtTheEnd() {
        // Two route points, with mob 2 on the first.
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        final MeleeBot bot = begun(new MeleeBot());
        bot.updateCombat(-1, 1);
        assertEquals(List.of(0, 300), List.of(BotConfig.routeIndex, this.self.x));
        assertSame(mob(2), this.self.attackTarget);
        assertTrue(sent().contains("sent: selectMob 2"));
        // From the last index, followRoute wraps to 0 and hops to zone 1.
        BotConfig.routeIndex = 1;
        bot.followRoute(1, true);
        assertEquals(List.of(0, 1), List.of(BotConfig.routeIndex, MapManager.currentZone));
        mob(2).state = 0;
        // Fails the test if followRoute has not returned within five seconds once the mob is gone.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.followRoute(1, false));
        assertEquals(0, BotConfig.routeIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        final MeleeBot bot = begun(new MeleeBot());
        // Mob 3, with mobs 4 and 5 close by, beats the lone mob 2 at 150.
        assertSame(mob(3), bot.findBestTarget(this.self, -1, 1, null, false));
        // With 3 as the third argument, mob 6, which differs in its last field, is picked although
        // it is far off at 900.
        assertSame(mob(6), bot.findBestTarget(this.self, -1, 3, null, false));
        // A second argument of 7 matches only mob 5's second field.
        assertSame(mob(5), bot.findBestTarget(this.self, 7, 3, null, false));
        // Mob 7 matches 202 but null comes back with -1 as the third argument.
        assertNull(bot.findBestTarget(this.self, 202, -1, null, false));
        // A 200 radius around 100,250 leaves mob 2 at 150 as the winning candidate.
        BotConfig.huntRadius = 200;
        BotConfig.centerX = 100;
        BotConfig.centerY = 250;
        assertSame(mob(2), bot.findBestTarget(this.self, -1, 3, null, false));
        BotConfig.huntRadius = -1;
        // With the radius off, passing NPC 13 still gives mob 6.
        assertSame(mob(6), bot.findBestTarget(this.self, -1, 3, GameWorld.findPlayer(13), false));
        // Passing Far at 1300 shifts the choice to mob 5 at 460, so distance is measured from the
        // player passed in.
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.findBestTarget(this.self, -1, 1, GameWorld.findPlayer(8), false));
    }

    @Test
    void pausedBotTakesAnyLowerRankOrHigherMonsterOrAnUrgentOneAfterAction157() {
        // Mobs 2, 4 and 5 differ from mob 3 in their last field, and mob 5 is also marked urgent.
        world("mob 2 5 300 240 100 100 100 2 1", "mob 3 5 500 260 100 100 100 2 0", "mob 4 5 600 250 100 100 100 2 1", "mob 5 5 700 300 100 100 100 2 1");
        mob(5).urgent = true;
        final MeleeBot bot = begun(new MeleeBot());
        bot.paused = true;
        // A paused bot with -1 and -1 picks mob 4.
        assertSame(mob(4), bot.findBestTarget(this.self, -1, -1, null, false));
        // After actionId is set to 157, the urgent mob 5 is taken instead.
        bot.actionId = 157;
        assertSame(mob(5), bot.findBestTarget(this.self, -1, -1, null, false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheGuardPointFollowsThem() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        // Foe is on the name filter and mob 3 is in the target list.
        NameFilter.names.addElement("Foe");
        BotController.addTarget(mob(3));
        final MeleeBot bot = begun(new MeleeBot());
        // Without elite hunting, both lookups return null.
        assertNull(bot.findBestTarget(this.self, -1, 1, null, false));
        assertNull(bot.findNearbyPlayer(this.self, 1));
        // Elite hunting on and NPC 13 removed before looking Foe up.
        Player.huntElite = true;
        GameWorld.players.removeElement(GameWorld.findPlayer(13));
        // With the mob's tile at 300,300, beside Foe at 320,300, Foe is skipped and the guard
        // point line is printed.
        mob(3).tileX = 300;
        mob(3).tileY = 300;
        assertNull(bot.findNearbyPlayer(this.self, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        // Moving tileY to 600 takes the mob away from Foe, who is then returned.
        mob(3).tileY = 600;
        assertSame(GameWorld.findPlayer(8), bot.findNearbyPlayer(this.self, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        NameFilter.names.addElement("Rival");
        NameFilter.names.addElement("Foe");
        final MeleeBot bot = begun(new MeleeBot());
        final Player rival = GameWorld.findPlayer(7);
        final Player duel = GameWorld.findPlayer(9);
        // Rival at 110 is the nearest filtered name.
        assertSame(rival, bot.findNearbyPlayer(this.self, 1));
        // With 15 pk points, Foe at 900 is picked instead.
        this.self.pkPoints = 15;
        assertSame(GameWorld.findPlayer(8), bot.findNearbyPlayer(this.self, 1));
        // Once Foe is ignored, no filtered player remains.
        BotConfig.ignored.addElement("Foe");
        assertNull(bot.findNearbyPlayer(this.self, 1));
        // No one has a huntId set yet, so no nearest player is found.
        assertNull(BotController.findNearestPlayer(this.self));
        // Duel hunts self's id 1, yet canAttack stays false while self hunts no one.
        duel.huntId = 1;
        assertFalse(BotController.canAttack(this.self, duel));
        // Once self hunts Duel's id 9, Duel is found and also becomes focus.
        this.self.huntId = 9;
        assertSame(duel, BotController.findNearestPlayer(this.self));
        assertSame(duel, this.self.focus);
        // State 15 on Duel blocks attacking again.
        duel.state = 15;
        assertFalse(BotController.canAttack(this.self, duel));
        // pkType 4 against 5 can attack, while 4 against 4 cannot.
        this.self.pkType = 4;
        rival.pkType = 5;
        assertTrue(BotController.canAttack(this.self, rival));
        rival.pkType = 4;
        assertFalse(BotController.canAttack(this.self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighbours() {
        // Mob 3 at 200,270 is near mob 2 at 130,250 and joins the attack, while mob 4 at 400 stays
        // out.
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        final MeleeBot bot = begun(new MeleeBot());
        bot.updateCombat(-1, 1);
        // The skill is selected once, followed by one attack packet naming mobs 2 and 3.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), this.self.selection[1].mob);
        assertTrue(this.self.basicSkill.queued);
        assertSame(GameWorld.skillAnimations[1], this.self.animation);
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        NameFilter.names.addElement("Rival");
        BotConfig.fightPlayers = true;
        final MeleeBot bot = begun(new MeleeBot());
        bot.updateCombat(-1, 1);
        // pkType is changed to 3 first, and the attack names players 7 and 13, so NPC 13 beside
        // the rival is hit too.
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        // With the players gone, the next cycle restores pkType to 0.
        GameWorld.players.clear();
        bot.updateCombat(-1, 1);
        assertEquals(0, this.self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrWalkingBack() {
        world("mob 2 5 500 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        BotController.trackPlayer(GameWorld.findPlayer(7));
        final MeleeBot bot = begun(new MeleeBot());
        // With auto cycling on, the cycle prints a screen line and hops, ending in zone 1.
        bot.updateCombat(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, MapManager.currentZone);
        // With cycling off, two approaches to mob 2 at 500, its hp set to 0 and a move to 160
        // beside the rival make the next cycle walk back to 500,250.
        Player.autoCycle = false;
        bot.moveToTarget(mob(2));
        bot.moveToTarget(mob(2));
        mob(2).hp = 0;
        Player.moveTo(160, 250);
        bot.updateCombat(-1, 1);
        assertEquals(List.of(500, 250), List.of(this.self.x, this.self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMember() {
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        // The picked item is the one later used from slot 0.
        NetworkClient.getInstance().pickItem(40);
        BotConfig.fightPlayers = true;
        this.self.pkPoints = 5;
        this.self.profile.classId = 6;
        final Player friend = GameWorld.findPlayer(2);
        // Skill 14 is marked as just used, so its cooldown is running during the cycle.
        this.self.skillAt(14).lastUsed = System.currentTimeMillis();
        // One cycle uses the item, walks to Friend at 400,250 and revives it, bringing its hp to
        // 900.
        begun(new MeleeBot()).updateCombat(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        BotController.addTarget(mob(3));
        final MeleeBot bot = begun(new MeleeBot());
        // Self targets mob 2 and lastAttackTime was just set, yet the listed mob 3 takes over at
        // 3.
        this.self.attackTarget = mob(2);
        bot.lastAttackTime = System.currentTimeMillis();
        bot.updateCombat(-1, 3);
        assertSame(mob(3), this.self.attackTarget);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunning() {
        world("skill 5 2 8000 0 0 1");
        final Skill buff = this.self.skillAt(5);
        // Skill 5 is given status 30, which the effect added later shares.
        buff.def.statusId = 30;
        final BuffBot bot = begun(new BuffBot());
        bot.updateCombat(-1, 1);
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // An effect with status 30 started now and lasting 60 seconds counts as running, so no
        // useSelfSkill is sent.
        buff.lastUsed = 0L;
        final StatusEffect effect = new StatusEffect();
        effect.def.statusId = 30;
        effect.startSeconds = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.self.effects.addElement(effect);
        this.out.reset();
        bot.updateCombat(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // With autoBuff on and the effect removed, a fresh MeleeBot casts skill 5.
        Player.autoBuff = true;
        this.self.effects.clear();
        begun(new MeleeBot()).updateCombat(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        // Only template 12 is wanted, which makes item 40 the one to collect.
        BotConfig.wanted.addElement(12);
        final MeleeBot bot = begun(new MeleeBot());
        assertTrue(bot.hasItemToPick());
        // RangedBot reports nothing to pick from the same ground.
        assertFalse(begun(new RangedBot()).hasItemToPick());
        // pickUpItems(-1) takes only item 40 and brings self back to 100,250.
        bot.pickUpItems(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
        assertFalse(bot.hasItemToPick());
        // For class 1, pickUpItems(13) collects two more, bringing the bag to 3.
        this.self.profile.classId = 1;
        bot.pickUpItems(13);
        assertEquals(3, Player.bag.size());
    }

    @Test
    void stunAndAvailabilityChecks() {
        final StatusEffect stun = new StatusEffect();
        // A kind 12 effect alone does not count; isStunned turns true only once canHeal is set and
        // hp is 999.
        stun.def.kind = 12;
        this.self.effects.addElement(stun);
        assertFalse(BotController.isStunned());
        this.self.canHeal = true;
        this.self.hp = 999;
        assertTrue(BotController.isStunned());
        assertFalse(BotController.isLocalUnavailable());
        // State 5 makes self unavailable, and so does hp 0 after the state is cleared.
        this.self.state = 5;
        assertTrue(BotController.isLocalUnavailable());
        this.self.state = 0;
        this.self.hp = 0;
        assertTrue(BotController.isUnavailable(this.self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        BotController.addTarget(mob(2));
        begun(new MeleeBot());
        // clears() sets the statics to null rather than emptying them.
        BotController.clears();
        assertNull(BotController.targetList);
        assertNull(BotController.serverHost);
        // cinitclone rebuilds the statics; Static.reset then empties the list and activeSkill
        // while serverHost stays set.
        BotController.cinitclone();
        BotController.addTarget(mob(2));
        Static.reset();
        assertTrue(BotController.targetList.isEmpty());
        assertNull(BotController.activeSkill);
        assertNotNull(BotController.serverHost);
    }

    @ParameterizedTest
    @ValueSource(strings = {"MeleeBot", "SupportBot", "RangedBot", "BuffBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        // The spot line gives map 21, zone 2 and a point on mob 2.
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        final BotController bot = Main.mode(mode);
        bot.resetState();
        // Self starts dead on map 30, so each mode must go home before it travels and fights.
        this.self.hp = 0;
        MapManager.currentMap = 30;
        // run keeps going in its own thread and is ended by interruption, so InterruptedException
        // is expected and ignored.
        final Thread thread = new Thread(() -> {
            try {
                bot.run();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls for up to five seconds until a selection exists and the zone is 2.
        for (long end = System.currentTimeMillis() + 5000L; (this.self.selection == null || MapManager.currentZone != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts repeatedly, with 50 ms joins, so the thread never outlives the test.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        assertEquals(List.of(21, 2, 1000), List.of(MapManager.currentMap, MapManager.currentZone, this.self.hp));
        assertSame(mob(2), this.self.selection[0].mob);
    }
}
