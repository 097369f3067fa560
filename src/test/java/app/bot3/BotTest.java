/*
 * Exercises the bot against an in-memory world. Each test loads text lines through Main.load,
 * drives a Bot subclass or a static Bot helper, then checks the shared static state: MapState,
 * Player fields, Bot.targets and the like. It also checks the text printed to System.out, which
 * the tests read back as the record of sent actions. Nearly all game state lives in static fields,
 * so reset() clears it before every test to keep tests independent. Some tests call Static.reset()
 * between steps, and the last test runs a whole mode on its own thread and stops it by interrupt.
 */
package app.bot3;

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

class BotTest {
    /**
     * Holds the real stdout so restore() can put it back after each test swaps in the capture
     * stream.
     */
    private static final PrintStream console = System.out;
    /**
     * Collects everything printed during one test. JUnit builds a new test instance per method, so
     * each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Set only after the base world is loaded, so it is the same object Player.current() returns
     * during the test.
     */
    private Player self;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush makes each println reach the buffer at once, so sent() sees output up to the
        // moment it is called.
        System.setOut(new PrintStream(this.out, true));
        Static.reset();
        BotSettings.reset();
        CombatState.reset();
        // These vectors are static and outlive a test. Without clearing them, mobs, items, names
        // or restricted maps from an earlier test would still be found by mob() and by the bot's
        // searches.
        for (VectorList list : new VectorList[]{NameFilter.names, GameWorld.targetList, GameWorld.playerList, GameWorld.itemList, GameWorld.partyList, Player.bag, MapState.restrictedMaps}) {
            list.clear();
        }
        // Nulled so leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow sees only what goTo writes
        // there.
        GameWorld.screen().playersPerZone = null;
        // Default flags for every test. Tests that need another mix, such as huntElite,
        // autoAdvance or autoBuff, change them one at a time.
        Player.huntNormal = Player.avoidPlayers = Player.autoAdvance = Player.autoRevive = Player.huntQueued = true;
        Player.huntElite = Player.huntBoss = Player.autoBuff = false;
        // Bag capacity used by the item tests; picksUpWantedItemsAndReturns lowers it to 3 to
        // reach the full-bag path.
        Player.bagSize = 20;
        // Cleared before loading so the "self" line below defines the current player, not one left
        // over from a previous test.
        Player.me = null;
        // Base world shared by all tests: map 21, the player, skill 1 and a character with id 13
        // named Guide. The map number matches the map returnHome is expected to restore. Later
        // world() calls add to this world rather than replace it.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        this.self = Player.current();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    private static void world(String... lines) {
        // Each call adds to what is already loaded; picksUpWantedItemsAndReturns and
        // choosesByRankThenCrowdThenDistance rely on this when they add items or characters
        // mid-test.
        Main.load(List.of(lines));
    }

    /**
     * Linear search by mobId. It returns null when no loaded mob has that id, which makes an
     * assertSame fail unless null is expected.
     */
    private static Target mob(int mobId) {
        for (Object t : GameWorld.targetList) {
            if (((Target) t).mobId == mobId) {
                return (Target) t;
            }
        }
        return null;
    }

    /**
     * Keeps list order, so equality checks test both membership and queue order.
     */
    private static List<Integer> mobIds(VectorList targets) {
        List<Integer> ids = new ArrayList<>();
        for (Object t : targets) {
            ids.add(((Target) t).mobId);
        }
        return ids;
    }

    /**
     * Mirrors the start of a run: resetState() clears per-run fields and chooses Bot.activeSkill
     * (see beginResetsTheRunAndChoosesTheActiveSkill), so tests use a bot only after this call.
     */
    private static <T extends Bot> T begun(T bot) {
        bot.resetState();
        return bot;
    }

    /**
     * Whole output since the test began. Tests count a phrase by splitting on it and subtracting
     * one from the number of pieces; for example, two matches give three pieces.
     */
    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        // Mob 7 ends with tier 0 like mob 5, but the urgent mark gets it queued while mob 5 is
        // not.
        mob(7).urgent = true;
        // Every target is offered twice, yet the expected queue has no repeats, so queueTarget
        // must skip a target that is already queued.
        for (int twice = 0; twice < 2; ++twice) {
            for (Object t : GameWorld.targetList) {
                Bot.queueTarget((Target) t);
            }
        }
        assertEquals(List.of(2, 3, 4, 7), mobIds(Bot.targets));
        // Mob 6 has tier 1 yet is not queued, so the tier alone does not decide whether a target
        // is queued.
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).tier, mob(3).tier, mob(4).tier, mob(5).tier, mob(6).tier, mob(7).tier));
        // Removing from the middle keeps the order of the remaining entries.
        Bot.removeTarget(mob(3));
        assertEquals(List.of(2, 4, 7), mobIds(Bot.targets));
        Bot.clearTargets();
        assertTrue(Bot.targets.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        Player rival = GameWorld.findPlayer(7);
        CasterBot bot = begun(new CasterBot());
        Bot.trackMonster(rival);
        Bot.trackMonster(this.self);
        // Tracking players does not switch combat on.
        assertFalse(CombatState.active);
        // The caster refuses every target while the tracked rival is near, but PartyBot takes mob
        // 2 regardless.
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        assertSame(mob(2), begun(new PartyBot()).selectTarget(this.self, -1, 1, null, false));
        // With pkType 0 but a duel id set, the rival still blocks the caster. Only after duelId is
        // set back to -1 and the rival is re-tracked does the caster hunt again.
        rival.pkType = 0;
        rival.duelId = 1;
        Bot.trackMonster(rival);
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        rival.duelId = -1;
        Bot.trackMonster(rival);
        assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
        // The rival is re-tracked with pkType 3, but clearMonsters drops the watch, so the caster
        // hunts mob 2 again.
        rival.pkType = 3;
        Bot.trackMonster(rival);
        Bot.clearMonsters();
        assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
    }

    @Test
    void beginResetsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Skill 9 sits in job slot 13. At the starting level resetState still picks basicSkill; at
        // level 100 it picks skill 9.
        this.self.job.skillIds[13] = 9;
        CasterBot bot = new CasterBot();
        bot.disabled = true;
        Bot.waiting = true;
        // Set away from the defaults so the assertions show resetState puts them back to -1 and
        // false.
        BotSettings.pointIndex = 3;
        bot.resetState();
        assertSame(this.self.basicSkill, Bot.activeSkill);
        assertFalse(bot.disabled || Bot.waiting);
        assertEquals(List.of(-1, -1), List.of(BotSettings.pointIndex, bot.targetZone));
        this.self.level = 100;
        bot.resetState();
        assertEquals(9, Bot.activeSkill.info.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        MapState.restrictedMaps.addElement(30);
        this.self.pkPoints = 1;
        CasterBot caster = begun(new CasterBot());
        caster.goTo(30, 5, 500, 300);
        // Map 30 is restricted, so with pkPoints 1 the request ends on map 23, zone 0, with pkType
        // set to 3.
        assertEquals(List.of(23, 0, 3), List.of(MapState.mapId, MapState.zoneId, this.self.pkType));
        // self is in zone 0, where it was sent, so it walks to the point
        caster.goTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(MapState.mapId, MapState.zoneId, this.self.x));
        // Zone -1 after "zones 4" is loaded moves the player to zone 4 before walking to the
        // point.
        caster.goTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(MapState.zoneId, this.self.x, this.self.y));
        // ArcherBot walks to the given point near mob 2 without targeting it. PartyBot, asked for
        // a nearby point, ends on mob 2's own position with mob 2 targeted.
        begun(new ArcherBot()).goTo(22, -1, 520, 310);
        assertEquals(List.of(520, 310), List.of(this.self.x, this.self.y));
        assertNull(this.self.target);
        begun(new PartyBot()).goTo(22, -1, 500, 290);
        assertSame(mob(2), this.self.target);
        assertEquals(List.of(520, 300), List.of(this.self.x, this.self.y));
        caster.goTo(22, -1, 520, 250);
        assertEquals(List.of(520, 250), List.of(this.self.x, this.self.y));
        // After Static.reset the same caster, re-begun, can change to zone 3 and walk to the new
        // point.
        Static.reset();
        begun(caster).goTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(MapState.zoneId, this.self.x, this.self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        MapState.mapId = 140;
        this.self.hp = 0;
        CasterBot bot = begun(new CasterBot());
        bot.goTo(21, -2, 300, 300);
        // On map 140 with hp 0, goTo stays on the map, walks to 500,250 and leaves
        // ActionSender.zones as the per-zone player counts.
        assertEquals(List.of(140, 500, 250), List.of(MapState.mapId, this.self.x, this.self.y));
        assertArrayEquals(ActionSender.zones, GameWorld.screen().playersPerZone);
        // Once the item at 500,250 is picked and mapBottom is 77, the same goTo moves down to y 77
        // instead.
        world("item 40 37 1 500 250");
        ActionSender.instance().pickItem(40);
        MapState.mapBottom = 77;
        bot.goTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        Bot.queueTarget(mob(2));
        MapState.mapId = 30;
        this.self.hp = 0;
        Bot.returnHome();
        assertTrue(Bot.targets.isEmpty());
        // One call empties the target queue, restores map 21 and full hp of 1000, and leaves
        // combat unpaused.
        assertEquals(List.of(21, 1000), List.of(MapState.mapId, this.self.hp));
        assertFalse(CombatState.paused);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        Bot.changeZone(3);
        // A second change straight after the first has no effect, so the zone stays 3.
        Bot.changeZone(5);
        assertEquals(3, MapState.zoneId);
        // With the interrupt flag already set, changeZone leaves it set. Thread.interrupted()
        // reads the flag and clears it, so later tests start clean.
        Thread.currentThread().interrupt();
        Bot.changeZone(5);
        assertTrue(Thread.interrupted());
        Static.reset();
        // With the player list emptied the change to 5 is refused on map 21, but on map 99 it goes
        // through.
        GameWorld.playerList.clear();
        Bot.changeZone(5);
        assertEquals(3, MapState.zoneId);
        MapState.mapId = 99;
        Bot.changeZone(5);
        assertEquals(5, MapState.zoneId);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        world("party 1");
        CasterBot caster = begun(new CasterBot());
        // In a party, with the last selectTarget argument true, no target comes back. The bot hops
        // to zone 1 and sends the "chat khu 1" line.
        caster.inParty = true;
        assertNull(caster.selectTarget(this.self, -1, 1, null, true));
        assertEquals(1, MapState.zoneId);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        // With normal hunting off, cycleZone from zone 1 goes to 2; PartyBot from zone 2 jumps to
        // 5.
        Player.huntNormal = false;
        caster.cycleZone(MapState.zoneId);
        assertEquals(2, MapState.zoneId);
        Static.reset();
        begun(new PartyBot()).cycleZone(MapState.zoneId);
        assertEquals(5, MapState.zoneId);
        Static.reset();
        // Once "zones 7 3" is loaded, the party hop goes to zone 3 and announces that zone.
        world("zones 7 3");
        begun(caster).inParty = true;
        caster.selectTarget(this.self, -1, 1, null, true);
        assertEquals(3, MapState.zoneId);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessDisabled() {
        CasterBot bot = new CasterBot();
        // The first and third arguments set bits worth 1 and 4, giving 5, and the middle one sets
        // 2. A disabled bot returns -1 whatever it is passed.
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(2, bot.buildFlags(false, true, false));
        bot.disabled = true;
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        CasterBot bot = begun(new CasterBot());
        bot.moveToTarget(mob(2));
        // moveToTarget stands on the mob, records that spot in lastX and lastY, and targets the
        // mob.
        assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.lastX, bot.lastY));
        assertSame(mob(2), this.self.target);
        Bot.chasePlayer(GameWorld.findPlayer(7));
        assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
        assertSame(GameWorld.findPlayer(7), this.self.chaseTarget);
        // A player with hp 0 neither moves (x stays 700) nor keeps a target.
        this.self.hp = 0;
        bot.moveToTarget(mob(2));
        assertNull(this.self.target);
        assertEquals(700, this.self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight monsters with x from 0 to 7, plus self as a player: all nine become selection
        // entries, monsters first and the player last.
        for (int i = 0; i < 8; ++i) {
            Target t = new Target();
            t.x = i;
            Bot.chosenTargets.addElement(t);
        }
        Bot.chosenPlayers.addElement(this.self);
        Bot.dispatchTargets(new Slot(1));
        Selection[] entries = this.self.selection;
        assertEquals(9, entries.length);
        assertSame(Bot.chosenTargets.firstElement(), entries[0].target);
        assertSame(this.self, entries[8].player);
        // The player entry carries GameWorld.attackEffects[0].
        assertSame(GameWorld.attackEffects[0], entries[8].effect);
        // The path holds six points starting at the first target's x of 0, though eight targets
        // were chosen.
        assertEquals(6, PathFinder.points.size());
        assertEquals(0, PathFinder.start.x);
        // With both lists empty, dispatchTargets leaves the previous selection array in place.
        Bot.chosenTargets.clear();
        Bot.chosenPlayers.clear();
        Bot.dispatchTargets(new Slot(1));
        assertSame(entries, this.self.selection);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        // Mob 5 sits exactly on the query point but is never returned. Mob 3 wins until its status
        // is 0, then mob 2; with jobId 2 nothing is found at all.
        assertSame(mob(3), Bot.findTargetAt(100, 250));
        mob(3).status = 0;
        assertSame(mob(2), Bot.findTargetAt(100, 250));
        this.self.job.jobId = 2;
        assertNull(Bot.findTargetAt(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        CasterBot bot = begun(new CasterBot());
        // With two route points and mob 2 at the first, one run ends on point 0 at x 300 with mob
        // 2 targeted and a selectMob sent.
        bot.runCombat(-1, 1);
        assertEquals(List.of(0, 300), List.of(BotSettings.pointIndex, this.self.x));
        assertSame(mob(2), this.self.target);
        assertTrue(sent().contains("sent: selectMob 2"));
        BotSettings.pointIndex = 1;
        // Starting from point 1, pickBestPoint(1, true) goes back to point 0 and hops to zone 1.
        bot.pickBestPoint(1, true);
        assertEquals(List.of(0, 1), List.of(BotSettings.pointIndex, MapState.zoneId));
        mob(2).status = 0;
        // With mob 2's status set to 0, the call must still return. assertTimeoutPreemptively runs
        // it on another thread and fails the test after five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.pickBestPoint(1, false));
        assertEquals(0, BotSettings.pointIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        CasterBot bot = begun(new CasterBot());
        // Mode 1 skips the nearer lone mob 2 for mob 3 among mobs 3 to 5, and mode 3 takes mob 6.
        // A second argument of 7 restricts the choice to mob 5, while 202 with mode -1 returns
        // nothing.
        assertSame(mob(3), bot.selectTarget(this.self, -1, 1, null, false));
        assertSame(mob(6), bot.selectTarget(this.self, -1, 3, null, false));
        assertSame(mob(5), bot.selectTarget(this.self, 7, 3, null, false));
        assertNull(bot.selectTarget(this.self, 202, -1, null, false));
        // A 200 range around 100,250 leaves mob 2 as the mode-3 pick; setting maxRange back to -1
        // removes the limit.
        BotSettings.maxRange = 200;
        BotSettings.centerX = 100;
        BotSettings.centerY = 250;
        assertSame(mob(2), bot.selectTarget(this.self, -1, 3, null, false));
        BotSettings.maxRange = -1;
        // Passing Guide as the reference player leaves the pick at mob 6. A player far out at x
        // 1300 turns the mode-1 pick into mob 5, the one of mobs 3 to 5 closest to it.
        assertSame(mob(6), bot.selectTarget(this.self, -1, 3, GameWorld.findPlayer(13), false));
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.selectTarget(this.self, -1, 1, GameWorld.findPlayer(8), false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheBossPointFollowsThem() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        NameFilter.names.addElement("Foe");
        // Mob 3 is queued while elites are not hunted, and the caster returns neither a monster
        // nor a player.
        Bot.queueTarget(mob(3));
        CasterBot bot = begun(new CasterBot());
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        assertNull(bot.findNearbyPlayer(this.self, 1));
        // With elites hunted and Guide removed, placing the boss's cell at 300,300 makes
        // findNearbyPlayer return null and print the boss-point message. Moving the cell away lets
        // it return Foe.
        Player.huntElite = true;
        GameWorld.playerList.removeElement(GameWorld.findPlayer(13));
        mob(3).cellX = 300;
        mob(3).cellY = 300;
        assertNull(bot.findNearbyPlayer(this.self, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        mob(3).cellY = 600;
        assertSame(GameWorld.findPlayer(8), bot.findNearbyPlayer(this.self, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        NameFilter.names.addElement("Rival");
        NameFilter.names.addElement("Foe");
        CasterBot bot = begun(new CasterBot());
        Player rival = GameWorld.findPlayer(7);
        Player duel = GameWorld.findPlayer(9);
        // At pkPoints 0 the nearby named Rival is chosen; at 15 the distant Foe is chosen instead.
        assertSame(rival, bot.findNearbyPlayer(this.self, 1));
        this.self.pkPoints = 15;
        assertSame(GameWorld.findPlayer(8), bot.findNearbyPlayer(this.self, 1));
        // Ignoring Foe leaves no named target, and findNearestEnemy finds nobody either.
        BotSettings.ignored.addElement("Foe");
        assertNull(bot.findNearbyPlayer(this.self, 1));
        assertNull(Bot.findNearestEnemy(this.self));
        // Duel's killId of 1 does not permit an attack. Once self.killId is 9, Duel's own id,
        // findNearestEnemy returns Duel and sets it as the chase target.
        duel.killId = 1;
        assertFalse(Bot.canAttack(this.self, duel));
        this.self.killId = 9;
        assertSame(duel, Bot.findNearestEnemy(this.self));
        assertSame(duel, this.self.chaseTarget);
        // Status 15 blocks attacking Duel. After that, pkType 4 against 5 may attack, while equal
        // pkTypes of 4 may not.
        duel.status = 15;
        assertFalse(Bot.canAttack(this.self, duel));
        this.self.pkType = 4;
        rival.pkType = 5;
        assertTrue(Bot.canAttack(this.self, rival));
        rival.pkType = 4;
        assertFalse(Bot.canAttack(this.self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighboursSelectingTheSkillOnlyWhenNeeded() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        CasterBot bot = begun(new CasterBot());
        bot.runCombat(-1, 1);
        // The first run selects the skill once, then attacks mobs 2 and 3 together, leaving mob 4
        // at x 400 out. Mob 3 lands in selection slot 1.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), this.self.selection[1].target);
        assertTrue(this.self.basicSkill.used);
        assertSame(GameWorld.skillAnimations[1], this.self.animation);
        // the active skill is selected again once: no re-send in the last 60 s, then one just now
        for (int i = 0; i < 2; ++i) {
            this.self.basicSkill.lastUsed = 0L;
            bot.runCombat(-1, 1);
        }
        // Over three runs the skill is selected twice and the attack is sent three times.
        assertEquals(2, sent().split("selectSkill 1").length - 1);
        assertEquals(3, sent().split("attack 1 mobs 2 3").length - 1);
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        NameFilter.names.addElement("Rival");
        BotSettings.attackPlayers = true;
        CasterBot bot = begun(new CasterBot());
        bot.runCombat(-1, 1);
        // With attackPlayers on and Rival named, the bot changes pkType to 3 and attacks Rival (7)
        // together with Guide (13). Once no players remain, pkType is back to 0.
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        GameWorld.playerList.clear();
        bot.runCombat(-1, 1);
        assertEquals(0, this.self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrWalkingBack() {
        world("mob 2 5 800 250 100 100 100 2 0", "mob 3 5 300 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        Bot.trackMonster(GameWorld.findPlayer(7));
        CasterBot bot = begun(new CasterBot());
        // The tracked rival is near, so runCombat prints the dodge notice and hops to zone 1.
        bot.runCombat(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, MapState.zoneId);
        // With autoAdvance off, mob 2 then mob 3 are visited; after mob 2's hp is set to 0,
        // runCombat ends at mob 2's spot, 800,250.
        Player.autoAdvance = false;
        bot.moveToTarget(mob(2));
        bot.moveToTarget(mob(3));
        mob(2).hp = 0;
        bot.runCombat(-1, 1);
        assertEquals(List.of(800, 250), List.of(this.self.x, this.self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMember() {
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        ActionSender.instance().pickItem(40);
        BotSettings.attackPlayers = true;
        this.self.pkPoints = 5;
        this.self.job.jobId = 6;
        Player friend = GameWorld.findPlayer(2);
        // Skill 14 is marked used just now. The run still drinks the picked-up item (bag slot 0),
        // walks to Friend and revives it, after which Friend's hp is 900.
        this.self.findSkill(14).lastUsed = System.currentTimeMillis();
        begun(new CasterBot()).runCombat(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        Bot.queueTarget(mob(3));
        CasterBot bot = begun(new CasterBot());
        this.self.target = mob(2);
        // Action time set to now. In mode 3 the queued mob 3 replaces the current target, mob 2,
        // and is the one attacked.
        bot.lastActionTime = System.currentTimeMillis();
        bot.runCombat(-1, 3);
        assertSame(mob(3), this.self.target);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunning() {
        world("skill 5 2 8000 0 0 1");
        Skill buff = this.self.findSkill(5);
        // The skill and the effect below share effectCode 30, which is how a running buff is
        // matched to its skill.
        buff.info.effectCode = 30;
        GuardBot bot = begun(new GuardBot());
        bot.runCombat(-1, 1);
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        buff.lastUsed = 0L;
        StatusEffect effect = new StatusEffect();
        effect.info.effectCode = 30;
        // Epoch seconds cast to int, so the 60-second effect counts as still running and GuardBot
        // does not recast.
        effect.startedAt = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.self.effects.addElement(effect);
        // Cleared so the next assertion sees only the second run's output.
        this.out.reset();
        bot.runCombat(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // CasterBot casts buffs only because autoBuff is now true and no effect is running.
        Player.autoBuff = true;
        this.self.effects.clear();
        begun(new CasterBot()).runCombat(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250");
        // Only item type 12 is wanted, and PartyBot reports no loot to pick.
        BotSettings.wanted.addElement(12);
        CasterBot bot = begun(new CasterBot());
        assertTrue(bot.hasLootToPick());
        assertFalse(begun(new PartyBot()).hasLootToPick());
        // One pick, and the player ends back at 100,250.
        bot.collectItems(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
        assertFalse(bot.hasLootToPick());
        // With jobId 1 and 13 passed, two more items are taken, bringing the bag to 3.
        this.self.job.jobId = 1;
        bot.collectItems(13);
        assertEquals(3, Player.bag.size());
        // with a full bag each wanted item is tried once and left
        world("item 43 12 19 300 250", "item 44 14 19 600 250");
        // The bag is already at its size of 3, so item 43 is requested once, marked tried, and no
        // longer counted as loot.
        Player.bagSize = 3;
        bot.collectItems(-1);
        assertEquals(1, sent().split("pickItem 43").length - 1);
        assertTrue(((MobSpawn) GameWorld.itemList.firstElement()).tried);
        assertFalse(bot.hasLootToPick());
    }

    @Test
    void stunAndAvailabilityChecks() {
        StatusEffect stun = new StatusEffect();
        stun.info.kind = 12;
        this.self.effects.addElement(stun);
        // The kind-12 effect counts as a stun only once self is loaded and has hp 999. Status 5 or
        // hp 0 mark self as down.
        assertFalse(Bot.isStunned());
        this.self.loaded = true;
        this.self.hp = 999;
        assertTrue(Bot.isStunned());
        assertFalse(Bot.isSelfDown());
        this.self.status = 5;
        assertTrue(Bot.isSelfDown());
        this.self.status = 0;
        this.self.hp = 0;
        assertTrue(Bot.isDown(this.self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        Bot.queueTarget(mob(2));
        begun(new CasterBot());
        // clears() nulls the statics, and initStatics() rebuilds them. Static.reset() then empties
        // the queue and activeSkill but keeps serverHost.
        Bot.clears();
        assertNull(Bot.targets);
        assertNull(Bot.serverHost);
        Bot.initStatics();
        Bot.queueTarget(mob(2));
        Static.reset();
        assertTrue(Bot.targets.isEmpty());
        assertNull(Bot.activeSkill);
        assertNotNull(Bot.serverHost);
    }

    @ParameterizedTest
    @ValueSource(strings = {"CasterBot", "ArcherBot", "PartyBot", "GuardBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        // Main.mode builds the bot from the mode name, so each of the four classes runs the same
        // scenario.
        Bot bot = Main.mode(mode);
        bot.resetState();
        this.self.hp = 0;
        MapState.mapId = 30;
        // execute() runs until interrupted; the InterruptedException is the normal way out and is
        // swallowed.
        Thread thread = new Thread(() -> {
            try {
                bot.execute();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls every 50 ms for up to five seconds until a selection exists and the zone is 2,
        // taken from the spot line.
        for (long end = System.currentTimeMillis() + 5000L; (this.self.selection == null || MapState.zoneId != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts and joins for 50 ms until the thread ends, so no bot keeps writing the
        // statics that the next test resets.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        // Home map 21, the spot's zone 2 and full hp of 1000, with mob 2 as the first selection.
        assertEquals(List.of(21, 2, 1000), List.of(MapState.mapId, MapState.zoneId, this.self.hp));
        assertSame(mob(2), this.self.selection[0].target);
    }
}
