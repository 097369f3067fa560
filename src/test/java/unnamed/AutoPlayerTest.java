/*
 * JUnit tests that build a small game world from text lines through Main.load and drive the
 * AutoPlayer statics and the bot modes (WarriorBot, HealerBot, SupportBot, MageBot) against it.
 * Requests the code makes are printed to System.out, which each test captures and searches with
 * sent(). The tests share static state in AutoPlayer, World, MapState, Player, BotConfig and
 * Options, so reset() must rebuild all of it before every test. Most bot calls also need
 * beginCycle() first, which begun() does.
 */
package unnamed;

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

/**
 * Every test reads and writes the same statics, so these tests cannot run in parallel with one
 * another.
 */
class AutoPlayerTest {
    /**
     * Holds the real stdout, so restore() can put it back after each test's redirect.
     */
    private static final PrintStream console = System.out;
    /**
     * Collects everything printed since setup, including lines printed by the bot thread in the
     * parameterized test; it is only emptied by an explicit reset, as in the buff test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Player self;

    /**
     * Clears the statics first and loads the base world last, so the new self and the Guide are
     * the only characters present.
     */
    @BeforeEach
    void reset() throws Exception {
        // From here on, every "sent:", "screen:" or alert line goes into out instead of the
        // console.
        System.setOut(new PrintStream(this.out, true));
        // Static.reset is also called inside tests before a second zone change, because a change
        // made soon after another either waits or is refused.
        Static.reset();
        BotConfig.reset();
        Options.clear();
        // These lists are static and keep their contents between tests, so each one is emptied
        // here, including the name filter, the bag and the restricted maps.
        for (ObjectList list : new ObjectList[]{NameFilter.names, World.targets, World.players, World.items, World.partyMembers, Player.bag, MapState.restricted}) {
            list.clear();
        }
        // The event-map test checks these entries with assertArrayEquals, so they must start null
        // rather than hold a menu left by an earlier test.
        World.getMenu().entries = null;
        // Tests turn off huntNormal and autoCycle and turn on huntElites and autoBuff, so the
        // defaults are set again here.
        Player.huntNormal = Player.avoidPlayers = Player.autoCycle = Player.reviveParty = Player.huntQueued = true;
        Player.huntElites = Player.huntBosses = Player.autoBuff = false;
        // Cleared so that the "self" line below builds a fresh self, and getSelf then returns that
        // one.
        Player.self = null;
        // Base world: the returnHome assertions show it as map 21 with self at 1000 hp. Character
        // 13, the Guide, must be present for zone changes on this map; the zone test removes it to
        // show the change is refused.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        this.self = Player.getSelf();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Main.load appends to what is already loaded, so tests call this again to add mobs,
     * characters or items to the base world.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Linear search by id that returns null when no mob matches. Every element is cast, so
     * anything other than a Target in World.targets would throw.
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
     * Keeps list order, so the assertions also check the order of the queue.
     */
    private static List<Integer> ids(ObjectList targets) {
        List<Integer> ids = new ArrayList<>();
        for (Object t : targets) {
            ids.add(((Target) t).id);
        }
        return ids;
    }

    /**
     * beginCycle resets stopped, inCombat and listIndex and picks the active skill (see
     * beginResetsTheRunAndChoosesTheActiveSkill). Without it, chooseTarget and updateAi run on the
     * state a previous call left behind.
     */
    private static <T extends AutoPlayer> T begun(T bot) {
        bot.beginCycle();
        return bot;
    }

    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Each mob is offered twice below, so the queue must also show that a duplicate is not
        // added again.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        mob(7).boss = true;
        for (int twice = 0; twice < 2; ++twice) {
            for (Object t : World.targets) {
                AutoPlayer.addTarget((Target) t);
            }
        }
        // Only mobs 2, 3, 4 and 7 are queued, each once. Mob 7 gets in through its boss flag
        // although its rank stays 0. Mob 6 gets rank 1 yet stays out.
        assertEquals(List.of(2, 3, 4, 7), ids(AutoPlayer.targetList));
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).rank, mob(3).rank, mob(4).rank, mob(5).rank, mob(6).rank, mob(7).rank));
        // Removing the middle entry keeps the order of the others.
        AutoPlayer.removeTarget(mob(3));
        assertEquals(List.of(2, 4, 7), ids(AutoPlayer.targetList));
        AutoPlayer.clearTargets();
        assertTrue(AutoPlayer.targetList.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        Player rival = World.findPlayer(7);
        WarriorBot bot = begun(new WarriorBot());
        AutoPlayer.trackPlayer(rival);
        AutoPlayer.trackPlayer(this.self);
        // trackPlayer(self) adds no alert of its own; the rival with pk type 3 does.
        assertTrue(sent().contains("alert: a hostile player is near"));
        // While the rival is watched, WarriorBot takes no target, but HealerBot still picks mob 2.
        assertNull(bot.chooseTarget(this.self, -1, 1, null, false));
        assertSame(mob(2), begun(new HealerBot()).chooseTarget(this.self, -1, 1, null, false));
        rival.pkType = 0;
        // With pk type 0 but in a duel with self (id 1), the rival is still avoided.
        rival.duelOpponentId = 1;
        AutoPlayer.trackPlayer(rival);
        assertNull(bot.chooseTarget(this.self, -1, 1, null, false));
        // Only pk type 0 and no duel opponent clears the avoidance.
        rival.duelOpponentId = -1;
        AutoPlayer.trackPlayer(rival);
        assertSame(mob(2), bot.chooseTarget(this.self, -1, 1, null, false));
        rival.pkType = 3;
        AutoPlayer.trackPlayer(rival);
        // clearPlayers forgets the rival, which is hostile again, so the mob is chosen again.
        AutoPlayer.clearPlayers();
        assertSame(mob(2), bot.chooseTarget(this.self, -1, 1, null, false));
    }

    @Test
    void beginResetsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Skill 9 goes into slot 13 of the profile; it is chosen only once the level is raised to
        // 100 below.
        this.self.profile.skillIds[13] = 9;
        WarriorBot bot = new WarriorBot();
        bot.stopped = true;
        AutoPlayer.inCombat = true;
        BotConfig.listIndex = 3;
        bot.beginCycle();
        assertSame(this.self.attackSkill, AutoPlayer.activeSkill);
        assertFalse(bot.stopped || AutoPlayer.inCombat);
        // beginCycle sets listIndex back to -1, whatever value it had before.
        assertEquals(-1, BotConfig.listIndex);
        this.self.level = 100;
        bot.beginCycle();
        assertEquals(9, AutoPlayer.activeSkill.info.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // Map 30 is restricted, so travelling there with pkPoints 1 ends on map 23, zone 0, with
        // pk type set to 3.
        MapState.restricted.addElement(30);
        this.self.pkPoints = 1;
        WarriorBot melee = begun(new WarriorBot());
        melee.travelTo(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(MapState.mapId, MapState.zoneId, this.self.pkType));
        // the zone stays, and self is in the zone it was sent to
        melee.travelTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(MapState.mapId, MapState.zoneId, this.self.x));
        // Zone -1 takes the zone from the "zones 4" line, and self ends at the exact point.
        melee.travelTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(MapState.zoneId, this.self.x, this.self.y));
        HealerBot ranged = begun(new HealerBot());
        // The ranged mode attacks mob 2 when it is in reach and stays at x 520 on the way.
        ranged.travelTo(22, -1, 520, 310);
        assertSame(mob(2), this.self.target);
        assertEquals(520, this.self.x);
        melee.travelTo(22, -2, 520, 250);
        assertEquals(List.of(520, 250), List.of(this.self.x, this.self.y));
        // Clears the zone-change wait, so the explicit zone 3 is applied right away.
        Static.reset();
        melee.travelTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(MapState.zoneId, this.self.x, this.self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        MapState.mapId = 140;
        this.self.hp = 0;
        WarriorBot bot = begun(new WarriorBot());
        // On event map 140 with self dead, travel does not leave the map. Self steps to (500, 250)
        // and opens the zone menu, whose entries equal Connection.zones.
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(140, 500, 250), List.of(MapState.mapId, this.self.x, this.self.y));
        assertArrayEquals(Connection.zones, World.getMenu().entries);
        world("item 40 37 1 500 250");
        // Once an item is in the bag and baseY is 77, the same call goes to the safe row at y 77
        // instead.
        Connection.getInstance().pickUp(40);
        MapState.baseY = 77;
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        AutoPlayer.addTarget(mob(2));
        MapState.mapId = 30;
        this.self.hp = 0;
        // returnHome empties the target queue, and the assertions show map 21, hp back to 1000 and
        // Options.suspended false.
        AutoPlayer.returnHome();
        assertTrue(AutoPlayer.targetList.isEmpty());
        assertEquals(List.of(21, 1000), List.of(MapState.mapId, this.self.hp));
        assertFalse(Options.suspended);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        AutoPlayer.changeZone(3);
        // The interrupt lands while the second change is waiting for the window. The change is
        // dropped, zone stays 3, and the interrupt flag is left set, which Thread.interrupted()
        // both checks and clears.
        Thread.currentThread().interrupt();
        AutoPlayer.changeZone(5);
        assertTrue(Thread.interrupted());
        assertEquals(3, MapState.zoneId);
        Static.reset();
        // Without the Guide on map 21 the change is refused. On map 99 it succeeds with no NPC.
        World.players.clear();
        AutoPlayer.changeZone(5);
        assertEquals(3, MapState.zoneId);
        MapState.mapId = 99;
        AutoPlayer.changeZone(5);
        assertEquals(5, MapState.zoneId);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        world("party 1");
        WarriorBot melee = begun(new WarriorBot());
        melee.partyMode = true;
        // In party mode with the last argument true, no target is chosen. The bot hops to zone 1
        // and announces it in chat.
        assertNull(melee.chooseTarget(this.self, -1, 1, null, true));
        assertEquals(1, MapState.zoneId);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        Player.huntNormal = false;
        // With normal hunting off, WarriorBot hops from zone 1 to 2, while HealerBot below goes to
        // 5.
        melee.hopZone(MapState.zoneId);
        assertEquals(2, MapState.zoneId);
        Static.reset();
        begun(new HealerBot()).hopZone(MapState.zoneId);
        assertEquals(5, MapState.zoneId);
        Static.reset();
        // With the "zones 7 3" line, the party hop lands on zone 3 and announces that zone.
        world("zones 7 3");
        begun(melee).partyMode = true;
        melee.chooseTarget(this.self, -1, 1, null, true);
        assertEquals(3, MapState.zoneId);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessBlocked() {
        WarriorBot bot = new WarriorBot();
        // true, false, true gives 5 (bits 1 and 4) and false, true, false gives 2, so each
        // argument sets its own bit.
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(2, bot.buildFlags(false, true, false));
        bot.stopped = true;
        // When the bot is stopped, the result is -1 whatever the arguments.
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        WarriorBot bot = begun(new WarriorBot());
        bot.moveToTarget(mob(2));
        // moveToTarget moves self onto the mob, stores the point in savedX and savedY, and makes
        // the mob self's target.
        assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.savedX, bot.savedY));
        assertSame(mob(2), this.self.target);
        AutoPlayer.moveToPlayer(World.findPlayer(7));
        assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
        // moveToPlayer sets focus, not target.
        assertSame(World.findPlayer(7), this.self.focus);
        this.self.hp = 0;
        // With self dead, the call clears the target and does not move: x stays 700 from the
        // previous move.
        bot.moveToTarget(mob(2));
        assertNull(this.self.target);
        assertEquals(700, this.self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        for (int i = 0; i < 8; ++i) {
            Target t = new Target();
            t.screenX = i;
            // screenX 0 to 7 lets the assertions tell which targets feed the path points.
            AutoPlayer.queuedTargets.addElement(t);
        }
        AutoPlayer.queuedPlayers.addElement(this.self);
        // Eight targets plus one player give nine entries, with the player last. Command(1) gives
        // the player entry attackEffects[0]. Only six points are chained, starting at x 0, the
        // first target's screenX.
        AutoPlayer.dispatchQueued(new Command(1));
        TargetEntry[] entries = this.self.targets;
        assertEquals(9, entries.length);
        assertSame(AutoPlayer.queuedTargets.firstElement(), entries[0].target);
        assertSame(this.self, entries[8].player);
        assertSame(World.attackEffects[0], entries[8].effect);
        assertEquals(6, PathFinder.points.size());
        assertEquals(0, PathFinder.origin.x);
        // With both queues empty, nothing is dispatched and self keeps the same entries array.
        AutoPlayer.queuedTargets.clear();
        AutoPlayer.queuedPlayers.clear();
        AutoPlayer.dispatchQueued(new Command(1));
        assertSame(entries, this.self.targets);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        // Mob 5 sits exactly on the point but is skipped. Mob 3, about 11 away, is the nearest one
        // kept.
        assertSame(mob(3), AutoPlayer.findTargetAt(100, 250));
        mob(3).status = 0;
        // With mob 3 dead, mob 2, 70 above, is chosen over mob 4, only 40 below. So the box for
        // this job is not centred vertically. With job 2, no mob is found.
        assertSame(mob(2), AutoPlayer.findTargetAt(100, 250));
        this.self.profile.job = 2;
        assertNull(AutoPlayer.findTargetAt(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        WarriorBot bot = begun(new WarriorBot());
        // Self walks to the first route point (listIndex 0, x 300), selects mob 2 there and sends
        // selectMob 2.
        bot.updateAi(-1, 1);
        assertEquals(List.of(0, 300), List.of(BotConfig.listIndex, this.self.x));
        assertSame(mob(2), this.self.target);
        assertTrue(sent().contains("sent: selectMob 2"));
        BotConfig.listIndex = 1;
        // From index 1 with the flag true, the walk wraps to index 0 and hops to zone 1.
        bot.walkPath(1, true);
        assertEquals(List.of(0, 1), List.of(BotConfig.listIndex, MapState.zoneId));
        mob(2).status = 0;
        // With mob 2 dead, the walk must still end. The preemptive timeout fails the test instead
        // of hanging if it loops.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.walkPath(1, false));
        assertEquals(0, BotConfig.listIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        WarriorBot bot = begun(new WarriorBot());
        // Mob 3 is chosen over the lone mob 2; it is one of the cluster with mobs 4 and 5.
        assertSame(mob(3), bot.chooseTarget(this.self, -1, 1, null, false));
        // With 3 as the fourth argument, the rank-1 mob 6 beats the cluster. A type of 7 picks mob
        // 5, and type 202 finds nothing.
        assertSame(mob(6), bot.chooseTarget(this.self, -1, 3, null, false));
        assertSame(mob(5), bot.chooseTarget(this.self, 7, 3, null, false));
        assertNull(bot.chooseTarget(this.self, 202, -1, null, false));
        // A 200 radius around (100, 250) leaves only mob 2 among the mobs that can be picked.
        BotConfig.maxDistance = 200;
        BotConfig.centerX = 100;
        BotConfig.centerY = 250;
        assertSame(mob(2), bot.chooseTarget(this.self, -1, 3, null, false));
        BotConfig.maxDistance = -1;
        // Passing a character changes the pick: the Guide gives mob 6, and the far character at x
        // 1300 gives mob 5.
        assertSame(mob(6), bot.chooseTarget(this.self, -1, 3, World.findPlayer(13), false));
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.chooseTarget(this.self, -1, 1, World.findPlayer(8), false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheRallyPointFollowsThem() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        NameFilter.names.addElement("Foe");
        // Mob 3 is a queued elite; while elites are not hunted, it blocks both a mob target and a
        // player target.
        AutoPlayer.addTarget(mob(3));
        WarriorBot bot = begun(new WarriorBot());
        assertNull(bot.chooseTarget(this.self, -1, 1, null, false));
        assertNull(bot.findNearbyPlayer(this.self, 1));
        Player.huntElites = true;
        World.players.removeElement(World.findPlayer(13));
        mob(3).mapX = 300;
        mob(3).mapY = 300;
        // With elites hunted, the Guide gone and mob 3 at (300, 300), a rally point is announced
        // and Foe, 20 away, is not returned. Moving the mob to y 600 makes Foe eligible.
        assertNull(bot.findNearbyPlayer(this.self, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        mob(3).mapY = 600;
        assertSame(World.findPlayer(8), bot.findNearbyPlayer(this.self, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        NameFilter.names.addElement("Rival");
        NameFilter.names.addElement("Foe");
        WarriorBot bot = begun(new WarriorBot());
        Player rival = World.findPlayer(7);
        Player duel = World.findPlayer(9);
        assertSame(rival, bot.findNearbyPlayer(this.self, 1));
        // At 15 pkPoints, the named Foe at x 900 is preferred over the nearer Rival.
        this.self.pkPoints = 15;
        assertSame(World.findPlayer(8), bot.findNearbyPlayer(this.self, 1));
        BotConfig.ignored.addElement("Foe");
        assertNull(bot.findNearbyPlayer(this.self, 1));
        assertNull(AutoPlayer.findClosestPlayer(this.self));
        // An enemyId pointing at another player makes the duel player unattackable, unless self's
        // enemyId points back at it. findClosestPlayer also sets focus.
        duel.enemyId = 1;
        assertFalse(AutoPlayer.isAttackable(this.self, duel));
        this.self.enemyId = 9;
        assertSame(duel, AutoPlayer.findClosestPlayer(this.self));
        assertSame(duel, this.self.focus);
        duel.status = 15;
        assertFalse(AutoPlayer.isAttackable(this.self, duel));
        // With both pk types set, 4 against 5 may attack but equal types may not.
        this.self.pkType = 4;
        rival.pkType = 5;
        assertTrue(AutoPlayer.isAttackable(this.self, rival));
        rival.pkType = 4;
        assertFalse(AutoPlayer.isAttackable(this.self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighbours() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        WarriorBot bot = begun(new WarriorBot());
        bot.updateAi(-1, 1);
        // Mobs 2 and 3 share the attack; mob 4 at x 400 is left out. The reply sets targets, marks
        // the skill fired and sets skillAnimations[1].
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), this.self.targets[1].target);
        assertTrue(this.self.attackSkill.fired);
        assertSame(World.skillAnimations[1], this.self.animation);
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        NameFilter.names.addElement("Rival");
        BotConfig.attackPlayers = true;
        WarriorBot bot = begun(new WarriorBot());
        bot.updateAi(-1, 1);
        // To fight the named Rival, pk type changes to 3 first, and the attack also takes in
        // character 13.
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        World.players.clear();
        // With no players left, the next update sets pk type back to 0.
        bot.updateAi(-1, 1);
        assertEquals(0, this.self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrWalkingBack() {
        world("mob 2 5 500 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        AutoPlayer.trackPlayer(World.findPlayer(7));
        WarriorBot bot = begun(new WarriorBot());
        // A hostile tracked player 150 away makes the bot print "Né" and hop to zone 1.
        bot.updateAi(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, MapState.zoneId);
        // With autoCycle off, the bot does not hop but walks back to the spot moveToTarget saved,
        // (500, 250).
        Player.autoCycle = false;
        bot.moveToTarget(mob(2));
        Player.moveTo(160, 250);
        bot.updateAi(-1, 1);
        assertEquals(List.of(500, 250), List.of(this.self.x, this.self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMember() {
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        Connection.getInstance().pickUp(40);
        BotConfig.attackPlayers = true;
        this.self.pkPoints = 5;
        this.self.profile.job = 6;
        Player friend = World.findPlayer(2);
        // Marks skill 14 as just used, so reviving goes through the revive request rather than
        // that skill. The potion sits at bag slot 0, hence useItem 0.
        this.self.getSkill(14).lastUsed = System.currentTimeMillis();
        begun(new WarriorBot()).updateAi(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        AutoPlayer.addTarget(mob(3));
        WarriorBot bot = begun(new WarriorBot());
        this.self.target = mob(2);
        // A fresh lastAttackTime does not keep mob 2: at level 3, the queued mob 3 takes over.
        bot.lastAttackTime = System.currentTimeMillis();
        bot.updateAi(-1, 3);
        assertSame(mob(3), this.self.target);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunning() {
        world("skill 5 2 8000 0 0 1");
        Skill buff = this.self.getSkill(5);
        buff.info.buffId = 30;
        SupportBot bot = begun(new SupportBot());
        bot.updateAi(-1, 1);
        // SupportBot casts the buff on itself on the first update.
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // The cooldown is cleared and a matching buff (id 30, started now, 60 s) is added. The
        // buff check alone must then prevent a second cast, and out is emptied so the earlier cast
        // is not counted.
        buff.lastUsed = 0L;
        Buff effect = new Buff();
        effect.info.buffId = 30;
        effect.startTime = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.self.buffs.addElement(effect);
        this.out.reset();
        bot.updateAi(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // With autoBuff on and no buff running, WarriorBot casts it too.
        Player.autoBuff = true;
        this.self.buffs.clear();
        begun(new WarriorBot()).updateAi(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        BotConfig.wanted.addElement(12);
        WarriorBot bot = begun(new WarriorBot());
        // Item 12 is wanted, so WarriorBot sees something to pick and HealerBot does not.
        assertTrue(bot.hasItemToPick());
        assertFalse(begun(new HealerBot()).hasItemToPick());
        // With -1, only the wanted item is taken and self returns to its start at (100, 250).
        bot.pickUpItems(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
        assertFalse(bot.hasItemToPick());
        this.self.profile.job = 1;
        // After the change to job 1, passing 13 brings two more items into the bag, for three in
        // all.
        bot.pickUpItems(13);
        assertEquals(3, Player.bag.size());
    }

    @Test
    void stunAndAvailabilityChecks() {
        Buff stun = new Buff();
        stun.info.kind = 12;
        this.self.buffs.addElement(stun);
        // The kind-12 buff alone does not count as a stun. With canCast true and hp 999, it does.
        assertFalse(AutoPlayer.isStunned());
        this.self.canCast = true;
        this.self.hp = 999;
        assertTrue(AutoPlayer.isStunned());
        assertFalse(AutoPlayer.isSelfOutOfPlay());
        this.self.status = 5;
        assertTrue(AutoPlayer.isSelfOutOfPlay());
        this.self.status = 0;
        this.self.hp = 0;
        assertTrue(AutoPlayer.isOutOfPlay(this.self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        AutoPlayer.addTarget(mob(2));
        begun(new WarriorBot());
        // clears() nulls the statics, and cinitclone() rebuilds them. Static.reset then empties
        // the queue and clears activeSkill but keeps serverHost.
        AutoPlayer.clears();
        assertNull(AutoPlayer.targetList);
        assertNull(AutoPlayer.serverHost);
        AutoPlayer.cinitclone();
        AutoPlayer.addTarget(mob(2));
        Static.reset();
        assertTrue(AutoPlayer.targetList.isEmpty());
        assertNull(AutoPlayer.activeSkill);
        assertNotNull(AutoPlayer.serverHost);
    }

    @ParameterizedTest
    @ValueSource(strings = {"WarriorBot", "MageBot", "HealerBot", "SupportBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        AutoPlayer bot = Main.mode(mode);
        // Self starts dead away from home on map 30, so the loop must first go home and then reach
        // the spot's zone 2.
        bot.beginCycle();
        this.self.hp = 0;
        MapState.mapId = 30;
        // runLoop ends by InterruptedException; catching it is how the thread finishes.
        Thread thread = new Thread(() -> {
            try {
                bot.runLoop();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls for up to 5 s until an attack has set self's targets and the zone is 2.
        for (long end = System.currentTimeMillis() + 5000L; (this.self.targets == null || MapState.zoneId != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts and joins again until the thread has ended, so the loop never keeps running
        // into the next test's reset.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        // Home map 21 and full hp come from returnHome, zone 2 from the spot line, and the first
        // attack entry is mob 2.
        assertEquals(List.of(21, 2, 1000), List.of(MapState.mapId, MapState.zoneId, this.self.hp));
        assertSame(mob(2), this.self.targets[0].target);
    }
}
