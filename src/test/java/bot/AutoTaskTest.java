/*
 * Checks the AutoTask hunting modes (WalkTask, ZoneGroupTask, BuffTask and the others that
 * Main.mode builds) against a scripted world that Main.load creates from text lines. System.out is
 * captured so tests can assert on the "sent:" and "screen:" lines the code prints. reset() runs
 * before every test: it wipes the shared statics, empties every static ObjectList, restores the
 * Char hunt switches and loads the same map, self, default skill and NPC 13, so no test depends on
 * another's leftovers. Inside a test, order matters: tests change self and the statics directly
 * between calls and read the results straight after.
 */
package bot;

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

class AutoTaskTest {
    /**
     * Kept in a static so restore() can put back the stream that was in place before any test
     * redirected output.
     */
    private static final PrintStream console = System.out;
    /**
     * JUnit's default lifecycle makes a new instance per test method, so this buffer only ever
     * holds output from the current test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Char self;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush is on, so each println lands in the buffer at once and sent() can read it
        // without flushing.
        System.setOut(new PrintStream(this.out, true));
        // The shared statics are cleared before the world lines below are loaded, so those lines
        // go into a blank state.
        Static.reset();
        AutoSettings.reset();
        AutoController.shutdown();
        // These lists are static and outlive a test, so queued targets, party members, bag
        // contents and restricted maps would otherwise carry over.
        for (ObjectList list : new ObjectList[]{TargetList.names, GameScreen.mobs, GameScreen.chars, GameScreen.itemMaps,
                GameScreen.partyMembers, Char.bag, TileMap.pkRestrictedMaps}) {
            list.clear();
        }
        // Nulled so assertions on the zone counts, as in the event map test, only see what the
        // current test fills in.
        GameScreen.getInstance().zonePlayerCounts = null;
        // The hunt switches are static on Char and several tests flip them, so each one is set
        // back to a fixed baseline here.
        Char.huntNormal = Char.avoidPlayers = Char.autoChangeZone = Char.reviveParty = Char.chaseSpecialMobs = true;
        Char.huntElite = Char.huntBoss = Char.autoBuff = false;
        // Nulled so no character from an earlier test is left in place when the self line is
        // loaded.
        Char.myChar = null;
        // Baseline for every test: map 21, the Hero, skill 1 and the NPC with id 13; the zone
        // change, targeting and boss tests all depend on NPC 13 being present.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3",
                "char 13 Guide 100 250 1000 0");
        // Cached once; tests mutate this object directly to change hp, level, pk state and focus.
        this.self = Char.getMyChar();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Also called in the middle of tests to add mobs, chars, items, zones or route points on top
     * of the baseline.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Linear search by mobId that returns null when absent, so a wrong id shows up as a failed
     * assertSame rather than an exception here.
     */
    private static Mob mob(int id) {
        for (Object m : GameScreen.mobs) {
            if (((Mob) m).mobId == id) {
                return (Mob) m;
            }
        }
        return null;
    }

    /**
     * Casts each element to Mob, so a list holding any other type throws ClassCastException.
     */
    private static List<Integer> ids(ObjectList mobs) {
        List<Integer> ids = new ArrayList<>();
        for (Object m : mobs) {
            ids.add(((Mob) m).mobId);
        }
        return ids;
    }

    /**
     * Several task methods read state that only resetState sets up, so tests build tasks through
     * this helper; it returns the same task so both steps fit in one expression.
     */
    private static <T extends AutoTask> T begun(T task) {
        task.resetState();
        return task;
    }

    /**
     * Holds everything printed since the buffer was last reset, so a contains check also matches
     * output from earlier calls in the same test.
     */
    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Mobs 2, 3 and 5 differ only in their sixth field, mob 4 in its second, mob 6 in its last
        // and mob 7 in its eighth; mob 7 is also flagged as a boss next.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        mob(7).isBoss = true;
        // Each mob is offered twice, and the expected list has no repeats, so a mob already queued
        // must not be added again or raised a second rank.
        for (int twice = 0; twice < 2; twice++) {
            for (Object m : GameScreen.mobs) {
                AutoTask.addPendingTarget((Mob) m);
            }
        }
        // Only 2, 3, 4 and 7 are queued, in the order they were offered; 5 and 6 are left out.
        assertEquals(List.of(2, 3, 4, 7), ids(AutoTask.pendingTargets));
        // levelBoss is set on every offered mob, queued or not: mob 6 gets 1 but stays out of the
        // queue, so the rank alone does not decide membership.
        assertEquals(List.of(1, 2, 2, 0, 1, 0),
                List.of(mob(2).levelBoss, mob(3).levelBoss, mob(4).levelBoss, mob(5).levelBoss, mob(6).levelBoss, mob(7).levelBoss));
        // Removing mob 3 keeps the rest in their original order.
        AutoTask.removePendingTarget(mob(3));
        assertEquals(List.of(2, 4, 7), ids(AutoTask.pendingTargets));
        AutoTask.clearPendingTargets();
        assertTrue(AutoTask.pendingTargets.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheTaskAwayUntilTheyTurnFriendly() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        Char rival = GameScreen.findNpc(7);
        WalkTask task = begun(new WalkTask());
        // Self is offered as well, yet the later results change only with the rival's state, so
        // adding self has no effect of its own.
        AutoTask.addNearbyPlayer(rival);
        AutoTask.addNearbyPlayer(this.self);
        assertTrue(sent().contains("alert: a hostile player is near"));
        // While a hostile player is watched, WalkTask returns no target, but ZoneGroupTask still
        // returns mob 2 in the same situation.
        assertNull(task.findBestTarget(this.self, -1, 1, null, false));
        assertSame(mob(2), begun(new ZoneGroupTask()).findBestTarget(this.self, -1, 1, null, false));
        // Clearing pkType is not enough while the rival's duel target is self's id 1; the task
        // still refuses a target.
        rival.pkType = 0;
        rival.duelTargetId = 1;
        AutoTask.addNearbyPlayer(rival);
        assertNull(task.findBestTarget(this.self, -1, 1, null, false));
        // With no pk type and no duel target, the rival no longer blocks and mob 2 comes back.
        rival.duelTargetId = -1;
        AutoTask.addNearbyPlayer(rival);
        assertSame(mob(2), task.findBestTarget(this.self, -1, 1, null, false));
        // The rival is made hostile and re-added, then clearNearbyPlayers empties the watch list,
        // so the target is returned anyway.
        rival.pkType = 3;
        AutoTask.addNearbyPlayer(rival);
        AutoTask.clearNearbyPlayers();
        assertSame(mob(2), task.findBestTarget(this.self, -1, 1, null, false));
    }

    @Test
    void resetStateBeginsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Slot 13 of the class skill table is pointed at skill 9, which only becomes the active
        // skill once the level is raised below.
        this.self.charClass.skillTemplates[13] = 9;
        WalkTask task = new WalkTask();
        // Each flag and index is given a non-start value so the assertions show that resetState
        // puts it back.
        task.disabled = true;
        AutoTask.busy = true;
        AutoSettings.routeIndex = 3;
        AutoSettings.zoneListIndex = 2;
        task.resetState();
        // At the starting level, the default skill is chosen.
        assertSame(this.self.defaultSkill, AutoTask.activeSkill);
        assertFalse(task.disabled || AutoTask.busy);
        assertEquals(List.of(-1, 0), List.of(AutoSettings.routeIndex, AutoSettings.zoneListIndex));
        // At level 100, the same call picks skill 9 from slot 13 instead.
        this.self.level = 100;
        task.resetState();
        assertEquals(9, AutoTask.activeSkill.template.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // Map 30 is marked as restricted and self carries a pk point.
        TileMap.pkRestrictedMaps.addElement(30);
        this.self.pkPoint = 1;
        WalkTask walk = begun(new WalkTask());
        // Asking for map 30 ends on map 23, zone 0, with pkType 3, so a restricted map plus pk
        // points on self diverts the trip.
        walk.goToSpot(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(TileMap.mapId, TileMap.zoneId, this.self.pkType));
        // the zone stays, and self is in the zone it was sent to
        walk.goToSpot(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(TileMap.mapId, TileMap.zoneId, this.self.x));
        // Zone -1 is handled differently from -2: here the zone changes to 4 and self also reaches
        // the point.
        walk.goToSpot(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(TileMap.zoneId, this.self.x, this.self.y));
        // A ZoneGroupTask arriving near mob 2 also takes it as mobFocus.
        ZoneGroupTask group = begun(new ZoneGroupTask());
        group.goToSpot(22, -1, 520, 310);
        assertSame(mob(2), this.self.mobFocus);
        assertEquals(520, this.self.x);
        // After Static.reset, an explicit zone 3 is honoured together with the point.
        Static.reset();
        walk.goToSpot(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(TileMap.zoneId, this.self.x, this.self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        // Self starts dead on map 140.
        TileMap.mapId = 140;
        this.self.hp = 0;
        WalkTask task = begun(new WalkTask());
        // The trip does not leave map 140; self moves to 500,250 instead, away from NPC 13 at
        // 100,250.
        task.goToSpot(21, -2, 300, 300);
        assertEquals(List.of(140, 500, 250), List.of(TileMap.mapId, this.self.x, this.self.y));
        // The per-zone player counts are filled from Service.zones on the way.
        assertArrayEquals(Service.zones, GameScreen.getInstance().zonePlayerCounts);
        // Once this item is in the bag and safeY is 77, the same call moves self to row 77 and
        // keeps x at 500.
        world("item 40 37 1 500 250");
        Service.getInstance().pickItem(40);
        TileMap.safeY = 77;
        task.goToSpot(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
    }

    @Test
    void returnHomeGoesBackWithFullHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        // The queue is filled first so the test can show that returnHome empties it.
        AutoTask.addPendingTarget(mob(2));
        TileMap.mapId = 30;
        this.self.hp = 0;
        // returnHome takes self back to map 21 with hp at 1000 and leaves the controller not
        // suspended.
        AutoTask.returnHome();
        assertTrue(AutoTask.pendingTargets.isEmpty());
        assertEquals(List.of(21, 1000), List.of(TileMap.mapId, this.self.hp));
        assertFalse(AutoController.suspended);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        // The second call falls inside the waiting window after the first, so it is dropped and
        // the zone stays 3.
        AutoTask.changeZone(3);
        AutoTask.changeZone(5);
        assertEquals(3, TileMap.zoneId);
        // After the reset the window is open, but with the NPC list empty on map 21 the change
        // still does not happen.
        Static.reset();
        GameScreen.chars.clear();
        AutoTask.changeZone(5);
        assertEquals(3, TileMap.zoneId);
        // On map 99 the change goes through with no NPC present.
        TileMap.mapId = 99;
        AutoTask.changeZone(5);
        assertEquals(5, TileMap.zoneId);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        // A party made up of self alone.
        world("party 1");
        WalkTask walk = begun(new WalkTask());
        // In party mode with no target available, the search hops zone and announces it in chat,
        // ending in zone 1.
        walk.inParty = true;
        assertNull(walk.findBestTarget(this.self, -1, 1, null, true));
        assertEquals(1, TileMap.zoneId);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        // With normal hunting off, hopToNextZone from zone 1 lands on 2.
        Char.huntNormal = false;
        walk.hopToNextZone(TileMap.zoneId);
        assertEquals(2, TileMap.zoneId);
        Static.reset();
        // From zone 2, ZoneGroupTask goes to 5 instead.
        begun(new ZoneGroupTask()).hopToNextZone(TileMap.zoneId);
        assertEquals(5, TileMap.zoneId);
        Static.reset();
        // After a zones line listing 7 and 3, the party search moves to 3 and announces that zone.
        world("zones 7 3");
        begun(walk).inParty = true;
        walk.findBestTarget(this.self, -1, 1, null, true);
        assertEquals(3, TileMap.zoneId);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessDisabled() {
        WalkTask task = new WalkTask();
        // The arguments set one bit each, worth 1, 2 and 4, so true,false,true gives 1+4=5 and
        // false,true,false gives 2.
        assertEquals(5, task.buildFlags(true, false, true));
        assertEquals(2, task.buildFlags(false, true, false));
        // A disabled task returns -1 whatever the arguments.
        task.disabled = true;
        assertEquals(-1, task.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        WalkTask task = begun(new WalkTask());
        // moveToTarget puts self on the mob's point and records that point in savedX and savedY.
        task.moveToTarget(mob(2));
        assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, task.savedX, task.savedY));
        assertSame(mob(2), this.self.mobFocus);
        AutoTask.moveToPlayer(GameScreen.findNpc(7));
        assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
        assertSame(GameScreen.findNpc(7), this.self.charFocus);
        // With self dead, moveToTarget drops mobFocus and does not move, so x stays at the
        // player's 700.
        this.self.hp = 0;
        task.moveToTarget(mob(2));
        assertNull(this.self.mobFocus);
        assertEquals(700, this.self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight bare mobs with x from 0 to 7 plus one player give nine entries.
        for (int i = 0; i < 8; i++) {
            Mob m = new Mob();
            m.x = i;
            AutoTask.selectedTargets.addElement(m);
        }
        AutoTask.selectedPlayers.addElement(this.self);
        AutoTask.dispatchSelection(new AttackInfo(1));
        AttackTarget[] entries = this.self.attackTargets;
        // Mobs come first in selection order, then players; the player entry gets the first attack
        // effect.
        assertEquals(9, entries.length);
        assertSame(AutoTask.selectedTargets.firstElement(), entries[0].mob);
        assertSame(this.self, entries[8].character);
        assertSame(GameScreen.attackEffects[0], entries[8].effect);
        // Only six chain points are kept although eight mobs were selected, and the chain is
        // centred on the first mob at x 0.
        assertEquals(6, EffectManager.positions.size());
        assertEquals(0, EffectManager.center.x);
        // With both lists empty, the call leaves the earlier array on self untouched.
        AutoTask.selectedTargets.clear();
        AutoTask.selectedPlayers.clear();
        AutoTask.dispatchSelection(new AttackInfo(1));
        assertSame(entries, this.self.attackTargets);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        // Around 100,250: mob 3 is 10 above, mob 4 is 40 below, mob 2 is 70 above, and mob 5 sits
        // on the point but differs in its eighth field and is never picked.
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0",
                "mob 5 5 100 250 100 100 100 1 0");
        assertSame(mob(3), AutoTask.findTargetNear(100, 250));
        // With mob 3 out, mob 2 at 70 above wins while mob 4 at 40 below is not taken, so the box
        // reaches further up than down.
        mob(3).status = 0;
        assertSame(mob(2), AutoTask.findTargetNear(100, 250));
        // For class 2, none of these mobs fall inside the box.
        this.self.charClass.classId = 2;
        assertNull(AutoTask.findTargetNear(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithAMonsterAndHopsAtTheEnd() {
        // Two route points, with a mob standing on the first.
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        WalkTask task = begun(new WalkTask());
        task.updateAction(-1, 1);
        assertEquals(List.of(0, 300), List.of(AutoSettings.routeIndex, this.self.x));
        assertSame(mob(2), this.self.mobFocus);
        assertTrue(sent().contains("sent: selectMob 2"));
        // From the last index, walkRoute wraps to 0 and hops to zone 1.
        AutoSettings.routeIndex = 1;
        task.walkRoute(1, true);
        assertEquals(List.of(0, 1), List.of(AutoSettings.routeIndex, TileMap.zoneId));
        mob(2).status = 0;
        // The preemptive timeout fails the test if walkRoute has not returned within five seconds
        // once the mob is gone.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> task.walkRoute(1, false));
        assertEquals(0, AutoSettings.routeIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        WalkTask task = begun(new WalkTask());
        // Mob 3 is chosen over mob 2 at 150 because 3 has mobs 4 and 5 close by while 2 stands
        // alone.
        assertSame(mob(3), task.findBestTarget(this.self, -1, 1, null, false));
        // With 3 as the third argument, mob 6, which differs in its last field, is chosen even
        // though it stands far off at 900.
        assertSame(mob(6), task.findBestTarget(this.self, -1, 3, null, false));
        // A second argument of 7 matches only mob 5's second field.
        assertSame(mob(5), task.findBestTarget(this.self, 7, 3, null, false));
        // Mob 7 matches 202, yet null comes back with -1 as the third argument.
        assertNull(task.findBestTarget(this.self, 202, -1, null, false));
        // A 200 radius around 100,250 leaves mob 2 at 150 as the candidate that wins over mob 6.
        AutoSettings.huntRadius = 200;
        AutoSettings.huntCenterX = 100;
        AutoSettings.huntCenterY = 250;
        assertSame(mob(2), task.findBestTarget(this.self, -1, 3, null, false));
        AutoSettings.huntRadius = -1;
        // With the radius off again, passing NPC 13 still yields mob 6.
        assertSame(mob(6), task.findBestTarget(this.self, -1, 3, GameScreen.findNpc(13), false));
        // With Far at 1300 passed in, mob 5 at 460 replaces mob 3, so distance is measured from
        // the char passed rather than from self.
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), task.findBestTarget(this.self, -1, 1, GameScreen.findNpc(8), false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheBossPointFollowsThem() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        // Foe is listed by name and mob 3 is queued.
        TargetList.names.addElement("Foe");
        AutoTask.addPendingTarget(mob(3));
        WalkTask task = begun(new WalkTask());
        // Without elite hunting, both lookups return nothing.
        assertNull(task.findBestTarget(this.self, -1, 1, null, false));
        assertNull(task.findListedPlayer(this.self, 1));
        // With 5 as the third argument, the queued mob 3 is returned despite elite hunting being
        // off.
        assertSame(mob(3), task.findBestTarget(this.self, -1, 5, null, false));
        // Elite hunting is turned on and NPC 13 removed before Foe is looked up.
        Char.huntElite = true;
        GameScreen.chars.removeElement(GameScreen.findNpc(13));
        // With the mob's first position at 300,300, next to Foe at 320,300, Foe is passed over and
        // a screen line is printed.
        mob(3).xFirst = 300;
        mob(3).yFirst = 300;
        assertNull(task.findListedPlayer(this.self, 3));
        assertTrue(sent().contains("screen: Thêm vị trí Thủ lĩnh"));
        // Moving yFirst to 600 takes the mob away from Foe, who is then returned.
        mob(3).yFirst = 600;
        assertSame(GameScreen.findNpc(8), task.findListedPlayer(this.self, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        TargetList.names.addElement("Rival");
        TargetList.names.addElement("Foe");
        WalkTask task = begun(new WalkTask());
        Char rival = GameScreen.findNpc(7);
        Char duel = GameScreen.findNpc(9);
        // Rival at 110 is the nearest listed name.
        assertSame(rival, task.findListedPlayer(this.self, 1));
        // With 15 pk points, Foe at 900 is chosen instead.
        this.self.pkPoint = 15;
        assertSame(GameScreen.findNpc(8), task.findListedPlayer(this.self, 1));
        // Once Foe is ignored, no listed player is left.
        AutoSettings.ignoreList.addElement("Foe");
        assertNull(task.findListedPlayer(this.self, 1));
        // No one has a kill target yet, so findClosestPlayer finds nothing.
        assertNull(AutoTask.findClosestPlayer(this.self));
        // Duel's kill target is self's id 1, yet isHostileTo stays false while self has no kill
        // target of its own.
        duel.killTargetId = 1;
        assertFalse(AutoTask.isHostileTo(this.self, duel));
        // Once self's killTargetId names Duel's id 9, Duel is found and also becomes charFocus.
        this.self.killTargetId = 9;
        assertSame(duel, AutoTask.findClosestPlayer(this.self));
        assertSame(duel, this.self.charFocus);
        // A status of 15 on Duel makes it not hostile again.
        duel.status = 15;
        assertFalse(AutoTask.isHostileTo(this.self, duel));
        // pkType 4 against 5 counts as hostile, while 4 against 4 does not.
        this.self.pkType = 4;
        rival.pkType = 5;
        assertTrue(AutoTask.isHostileTo(this.self, rival));
        rival.pkType = 4;
        assertFalse(AutoTask.isHostileTo(this.self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighboursSelectingTheSkillOnce() {
        // Mob 3 at 200,270 is near mob 2 at 130,250 and joins the attack; mob 4 at 400 is left
        // out.
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        WalkTask task = begun(new WalkTask());
        task.updateAction(-1, 1);
        // selectSkill is sent only ahead of the first attack.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 chars\n"));
        assertSame(mob(3), this.self.attackTargets[1].mob);
        assertTrue(this.self.defaultSkill.used);
        assertSame(GameScreen.skillPaints[1], this.self.skillPaint);
        this.self.defaultSkill.lastTimeUse = 0L;
        // the first refresh of the active skill is due at once
        task.updateAction(-1, 1);
        // With the buffer cleared and the cooldown reset, the third cycle sends the attack alone,
        // without selectSkill.
        this.out.reset();
        this.self.defaultSkill.lastTimeUse = 0L;
        task.updateAction(-1, 1);
        assertEquals("sent: attack 1 mobs 2 3 chars\n", sent());
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        TargetList.names.addElement("Rival");
        AutoSettings.attackPlayers = true;
        WalkTask task = begun(new WalkTask());
        task.updateAction(-1, 1);
        // pkType is switched to 3 before attacking, and the attack names chars 7 and 13, so NPC 13
        // next to the rival is hit too.
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs chars 7 13\n"));
        // With the chars gone, the next cycle sets pkType back to 0.
        GameScreen.chars.clear();
        task.updateAction(-1, 1);
        assertEquals(0, this.self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrWalkingBack() {
        world("mob 2 5 400 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        AutoTask.addNearbyPlayer(GameScreen.findNpc(7));
        WalkTask task = begun(new WalkTask());
        // With zone hopping on, the cycle prints a screen line and hops, ending in zone 1.
        task.updateAction(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, TileMap.zoneId);
        // With hopping off, two approaches to mob 2 at 400 and then a teleport to 160 beside the
        // rival make the next cycle walk back to 400,250.
        Char.autoChangeZone = false;
        task.moveToTarget(mob(2));
        task.moveToTarget(mob(2));
        Char.teleportTo(160, 250);
        task.updateAction(-1, 1);
        assertEquals(List.of(400, 250), List.of(this.self.x, this.self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMember() {
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        // The picked item ends up used from slot 0 in the cycle below.
        Service.getInstance().pickItem(40);
        AutoSettings.attackPlayers = true;
        this.self.pkPoint = 5;
        this.self.charClass.classId = 6;
        Char friend = GameScreen.findNpc(2);
        // One cycle uses the item, walks to Friend at 400,250 and revives it, bringing its hp to
        // 900.
        begun(new WalkTask()).updateAction(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        AutoTask.addPendingTarget(mob(3));
        WalkTask task = begun(new WalkTask());
        // Self is focused on mob 2 and lastActionTime was just set, yet the queued mob 3 takes
        // over focus at 3.
        this.self.mobFocus = mob(2);
        task.lastActionTime = System.currentTimeMillis();
        task.updateAction(-1, 3);
        assertSame(mob(3), this.self.mobFocus);
        assertTrue(sent().contains("attack 1 mobs 3 chars"));
    }

    @Test
    void whileTheSkillCoolsDownBuffModeCastsABuffThatIsNotRunning() {
        world("skill 5 2 8000 0 0 1");
        Skill buff = this.self.getSkill(5);
        // Skill 5 is put in buff group 30 while the default skill has just been used with a 5000
        // cooldown.
        buff.template.buffGroup = 30;
        this.self.defaultSkill.coolDown = 5000;
        this.self.defaultSkill.lastTimeUse = System.currentTimeMillis();
        BuffTask task = begun(new BuffTask());
        task.updateAction(-1, 1);
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // An effect of group 30 started now and lasting 60 seconds marks the buff as running, so
        // no useSelfSkill is sent.
        buff.lastTimeUse = 0L;
        Effect effect = new Effect();
        effect.template.group = 30;
        effect.startSecond = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.self.effects.addElement(effect);
        this.out.reset();
        task.updateAction(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        this.self.effects.clear();
        // A WalkTask does not cast the buff while autoBuff is off.
        WalkTask walk = begun(new WalkTask());
        walk.updateAction(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // With autoBuff on, the same WalkTask casts skill 5.
        Char.autoBuff = true;
        walk.updateAction(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        // Only template 12 is wanted, which makes item 40 the one to collect.
        AutoSettings.pickupList.addElement(12);
        WalkTask task = begun(new WalkTask());
        assertTrue(task.needsLooting());
        // A ZoneGroupTask reports nothing to loot from the same ground.
        assertFalse(begun(new ZoneGroupTask()).needsLooting());
        // lootItems(-1) takes only item 40 and brings self back to 100,250.
        task.lootItems(-1);
        assertEquals(1, Char.bag.size());
        assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
        assertFalse(task.needsLooting());
        // For class 1, lootItems(13) picks two more items, bringing the bag to 3.
        this.self.charClass.classId = 1;
        task.lootItems(13);
        assertEquals(3, Char.bag.size());
    }

    @Test
    void stunAndAvailabilityChecks() {
        Effect stun = new Effect();
        // A type 12 effect alone does not count; isUnderBuff turns true only once healEnabled is
        // set and hp is 999.
        stun.template.type = 12;
        this.self.effects.addElement(stun);
        assertFalse(AutoTask.isUnderBuff());
        this.self.healEnabled = true;
        this.self.hp = 999;
        assertTrue(AutoTask.isUnderBuff());
        // While that holds, a WalkTask cycle prints nothing at all.
        begun(new WalkTask()).updateAction(-1, 1);
        assertEquals("", sent());
        assertFalse(AutoTask.isSelfUnavailable());
        // Status 5 makes self unavailable, and so does hp 0 after the status is cleared.
        this.self.status = 5;
        assertTrue(AutoTask.isSelfUnavailable());
        this.self.status = 0;
        this.self.hp = 0;
        assertTrue(AutoTask.isUnavailableTarget(this.self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        AutoTask.addPendingTarget(mob(2));
        begun(new WalkTask());
        // clears() sets the statics to null rather than emptying them.
        AutoTask.clears();
        assertNull(AutoTask.pendingTargets);
        assertNull(AutoTask.serverHost);
        // cinitclone rebuilds the statics; Static.reset then empties the queue and activeSkill
        // while serverHost stays set.
        AutoTask.cinitclone();
        AutoTask.addPendingTarget(mob(2));
        Static.reset();
        assertTrue(AutoTask.pendingTargets.isEmpty());
        assertNull(AutoTask.activeSkill);
        assertNotNull(AutoTask.serverHost);
    }

    @ParameterizedTest
    @ValueSource(strings = {"WalkTask", "WaypointTask", "ZoneGroupTask", "BuffTask"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        // The spot line gives map 21, zone 2 and a point on mob 2.
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        AutoTask task = Main.mode(mode);
        task.resetState();
        // Self starts dead on map 30, so each mode has to return home before it travels and hunts.
        this.self.hp = 0;
        TileMap.mapId = 30;
        // runCycle keeps running in its own thread and is stopped by interruption, so
        // InterruptedException is expected and ignored.
        Thread thread = new Thread(() -> {
            try {
                task.runCycle();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls for up to five seconds until an attack array exists and the zone is 2.
        for (long end = System.currentTimeMillis() + 5000L; (this.self.attackTargets == null || TileMap.zoneId != 2)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts repeatedly, with 50 ms joins in between, so the thread is never left running
        // into the next test.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        assertEquals(List.of(21, 2, 1000), List.of(TileMap.mapId, TileMap.zoneId, this.self.hp));
        assertSame(mob(2), this.self.attackTargets[0].mob);
    }
}
