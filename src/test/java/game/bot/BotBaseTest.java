/*
 * Exercises the BotBase modes MoveBot, RouteBot, ZoneGroupBot and BuffBot against a world
 * assembled from script lines by Main.load. Results are read from shared statics in GameScreen,
 * GameMap, Player and AutoConfig, and from text printed to standard output. Before every test,
 * reset redirects that output to a buffer, puts lists, flags and bag size back to known values,
 * and loads one base world. Bots are readied through begun, which calls resetState, before the
 * test drives them.
 */
package game.bot;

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

class BotBaseTest {
    /**
     * The real standard output, captured at class load so restore can reinstate it after reset has
     * swapped it out.
     */
    private static final PrintStream console = System.out;
    /**
     * Receives every line printed during a test. Tests read it with sent(), and empty it with
     * out.reset() when only later output matters.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The self player of the freshly loaded base world, fetched again for every test.
     */
    private Player me;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush makes each printed line visible in the buffer before the next assertion reads
        // it.
        System.setOut(new PrintStream(this.out, true));
        // The classes under test hold their state in statics, so any flag, list or mode left
        // changed by one test would carry into the next unless restored here.
        Static.reset();
        AutoConfig.reset();
        AutoState.shutdown();
        // World lines add to these lists; choosesByRankThenCrowdThenDistance adds a player
        // mid-test. They are emptied first so only the base world remains.
        for (ObjectList list : new ObjectList[]{KillList.names, GameScreen.mobs, GameScreen.chars, GameScreen.itemMaps, GameScreen.party, Player.bag, GameMap.restricted}) {
            list.clear();
        }
        // Nulled so the event-map test can see the call fill it with Service.zones.
        GameScreen.instance().zonePlayers = null;
        // The event-map test expects a safe row only after setting safeY itself, so every test
        // starts from 0.
        GameMap.safeY = 0;
        // A bag size of 20 leaves room for the pickup tests. aFullBagEndsThePickAfterOneTry sets 0
        // to see a full bag.
        Player.bagSize = 20;
        // Flag starting values. Tests that need another value set it themselves, for example
        // huntNormal off in the hop test.
        Player.huntNormal = Player.avoidEnemies = Player.autoChangeZone = Player.autoRevive = Player.preferSpecialMobs = true;
        Player.huntElite = Player.huntLeader = Player.autoBuff = false;
        // Cleared before loading, so getMe below returns the player this load produced.
        Player.me = null;
        // Base world for every test: Hero as self at 100,250, skill 1, and the character Guide,
        // found by id 13 in the zone and travel tests.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        this.me = Player.getMe();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Each call adds its lines to the world already loaded.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Scans GameScreen.mobs for the id and returns null if no mob has it.
     */
    private static Mob mob(int id) {
        for (Object mob : GameScreen.mobs) {
            if (((Mob) mob).id == id) {
                return (Mob) mob;
            }
        }
        return null;
    }

    /**
     * Preserves order, so a comparison checks queue order as well as membership.
     */
    private static List<Integer> ids(ObjectList mobs) {
        List<Integer> ids = new ArrayList<>();
        for (Object mob : mobs) {
            ids.add(((Mob) mob).id);
        }
        return ids;
    }

    /**
     * Runs resetState and returns the same bot, so creating and preparing fit in one expression.
     */
    private static <T extends BotBase> T begun(T bot) {
        bot.resetState();
        return bot;
    }

    /**
     * All text printed since the buffer was last emptied.
     */
    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Mob 2 and mob 5 differ only in the sixth value, 1000 against 300, and get ranks 1 and 0.
        // Mob 3 at 10000 gets rank 2, as does mob 4 at 300 through its second value. Mob 6 reaches
        // rank 1 through its last value but is not queued. Mob 7 keeps rank 0 yet is queued
        // because it is special.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        mob(7).isSpecial = true;
        // A second pass over the same mobs neither duplicates queue entries nor raises any rank
        // again.
        for (int twice = 0; twice < 2; ++twice) {
            for (Object mob : GameScreen.mobs) {
                BotBase.enqueueTarget((Mob) mob);
            }
        }
        // Queue order is World order, not rank order.
        assertEquals(List.of(2, 3, 4, 7), ids(BotBase.targets));
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).rank, mob(3).rank, mob(4).rank, mob(5).rank, mob(6).rank, mob(7).rank));
        // Removing mob 3 keeps mobs 2, 4 and 7 in order.
        BotBase.dequeueTarget(mob(3));
        assertEquals(List.of(2, 4, 7), ids(BotBase.targets));
        BotBase.clearTargets();
        assertTrue(BotBase.targets.isEmpty());
    }

    @Test
    void watchedEnemiesKeepTheBotAwayAndMakeItFleeWhenClose() {
        // Rival stands 20 from mob 2, and Far is 600 further along with the same last value.
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3", "char 8 Far 900 250 800 3");
        Player rival = GameScreen.findNpc(7);
        MoveBot bot = begun(new MoveBot());
        GameMap.mapId = 30;
        // Far is too distant and self is never an enemy, so the map stays 30. The close rival
        // sends returnHome and puts self on map 21.
        BotBase.updateEnemy(GameScreen.findNpc(8));
        BotBase.updateEnemy(this.me);
        assertEquals(30, GameMap.mapId);
        BotBase.updateEnemy(rival);
        assertTrue(sent().contains("sent: returnHome"));
        assertEquals(21, GameMap.mapId);
        // MoveBot keeps away from the watched rival, while ZoneGroupBot still picks mob 2.
        assertNull(bot.pickTarget(this.me, -1, 1, null, false));
        assertSame(mob(2), begun(new ZoneGroupBot()).pickTarget(this.me, -1, 1, null, false));
        // pkType 0 is not enough while fightTargetId is 1; setting it to -1 lets MoveBot hunt
        // again.
        rival.pkType = 0;
        rival.fightTargetId = 1;
        BotBase.updateEnemy(rival);
        assertNull(bot.pickTarget(this.me, -1, 1, null, false));
        rival.fightTargetId = -1;
        BotBase.updateEnemy(rival);
        assertSame(mob(2), bot.pickTarget(this.me, -1, 1, null, false));
        // With fleeOnEnemy off, a hostile rival no longer sends returnHome. The buffer is emptied
        // first so only this call's output is checked.
        AutoState.fleeOnEnemy = false;
        this.out.reset();
        rival.pkType = 3;
        BotBase.updateEnemy(rival);
        assertFalse(sent().contains("returnHome"));
        // clearEnemies forgets the rival, so hunting resumes.
        BotBase.clearEnemies();
        assertSame(mob(2), bot.pickTarget(this.me, -1, 1, null, false));
    }

    @Test
    void beginningARunResetsItAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Places skill 9 at index 13 of the class templates. resetState picks mySkill first and
        // skill 9 once level is 100.
        this.me.charClass.skillTemplates[13] = 9;
        MoveBot bot = new MoveBot();
        bot.paused = true;
        BotBase.fighting = true;
        AutoConfig.pathIndex = 3;
        // resetState also clears paused and fighting and sets both pathIndex and targetZone to -1.
        bot.resetState();
        assertSame(this.me.mySkill, BotBase.currentSkill);
        assertFalse(bot.paused || BotBase.fighting);
        assertEquals(List.of(-1, -1), List.of(AutoConfig.pathIndex, bot.targetZone));
        this.me.level = 100;
        bot.resetState();
        assertEquals(9, BotBase.currentSkill.template.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // Map 30 is restricted and self has one pk point. Travelling there ends on map 23, in zone
        // 0, with pkType 3.
        GameMap.restricted.addElement(30);
        this.me.pkPoint = 1;
        MoveBot move = begun(new MoveBot());
        move.travelTo(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(GameMap.mapId, GameMap.zoneId, this.me.pkType));
        // the zone stays, and self is in the zone it was sent to
        move.travelTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(GameMap.mapId, GameMap.zoneId, this.me.x));
        // Zone -1 lets the bot choose; the zones line gives 4. A second call that changes only y
        // moves self to 310.
        move.travelTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(GameMap.zoneId, this.me.x, this.me.y));
        move.travelTo(22, -1, 500, 310);
        assertEquals(310, this.me.y);
        ZoneGroupBot group = begun(new ZoneGroupBot());
        // Arriving at 520,310, ZoneGroupBot focuses mob 2 at 520,300.
        group.travelTo(22, -1, 520, 310);
        assertSame(mob(2), this.me.focusedMob);
        assertEquals(520, this.me.x);
        // After the static reset, the explicit zone 3 is used as given.
        Static.reset();
        move.travelTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(GameMap.zoneId, this.me.x, this.me.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        // Self is dead on map 140. Travelling to map 21 with zone -2 keeps map 140, moves self to
        // 500,250 and fills zonePlayers with Service.zones.
        GameMap.mapId = 140;
        this.me.hp = 0;
        MoveBot bot = begun(new MoveBot());
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(140, 500, 250), List.of(GameMap.mapId, this.me.x, this.me.y));
        assertArrayEquals(Service.zones, GameScreen.instance().zonePlayers);
        // Once item 40 is picked up and safeY is 77, the same call moves self to y 77 and keeps x
        // 500.
        world("item 40 37 1 500 250");
        Service.instance().pickItem(40);
        GameMap.safeY = 77;
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.me.x, this.me.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        BotBase.enqueueTarget(mob(2));
        GameMap.mapId = 30;
        this.me.hp = 0;
        // resetBattle empties the queue, puts self on map 21 at 1000 hp and leaves resetting
        // false.
        BotBase.resetBattle();
        assertTrue(BotBase.targets.isEmpty());
        assertEquals(List.of(21, 1000), List.of(GameMap.mapId, this.me.hp));
        assertFalse(AutoState.resetting);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        // Guide is moved to x 200, so the output shows self walking to that NPC before the change
        // request.
        GameScreen.findNpc(13).x = 200;
        BotBase.switchZone(3);
        // The second call follows at once and is ignored, so zone 3 stays.
        BotBase.switchZone(5);
        assertEquals(3, GameMap.zoneId);
        assertTrue(sent().contains("sent: move 200 250\nsent: changeZone 3 -1\n"));
        // The call must keep the interrupt flag set. Thread.interrupted checks the flag and also
        // clears it for later steps.
        Thread.currentThread().interrupt();
        BotBase.switchZone(5);
        assertTrue(Thread.interrupted());
        // Without any characters, Guide included, nothing changes on map 21. On map 99 the change
        // to zone 5 happens.
        Static.reset();
        GameScreen.chars.clear();
        BotBase.switchZone(5);
        assertEquals(3, GameMap.zoneId);
        GameMap.mapId = 99;
        BotBase.switchZone(5);
        assertEquals(5, GameMap.zoneId);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        world("party 1");
        MoveBot move = begun(new MoveBot());
        // With party mode, hopping allowed and no target, the bot opens the zone menu, changes to
        // zone 1 and announces it in chat, in that order.
        move.partyMode = true;
        assertNull(move.pickTarget(this.me, -1, 1, null, true));
        assertEquals(1, GameMap.zoneId);
        assertTrue(sent().contains("sent: openZoneMenu\nsent: changeZone 1 -1\nsent: chat khu 1\n"));
        Static.reset();
        // With normal monsters off, MoveBot goes from zone 1 to 2, while ZoneGroupBot goes to 5.
        Player.huntNormal = false;
        move.hopZone(GameMap.zoneId);
        assertEquals(2, GameMap.zoneId);
        Static.reset();
        begun(new ZoneGroupBot()).hopZone(GameMap.zoneId);
        assertEquals(5, GameMap.zoneId);
        Static.reset();
        // A zones line of 7 and 3 makes party mode pick 3 and announce it.
        world("zones 7 3");
        begun(move).partyMode = true;
        move.pickTarget(this.me, -1, 1, null, true);
        assertEquals(3, GameMap.zoneId);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessPaused() {
        MoveBot bot = new MoveBot();
        // Arguments map to bits 1, 2 and 4 in order, so true,false,true gives 5 and
        // false,true,false gives 2. A paused bot gives -1 whatever the arguments.
        assertEquals(5, bot.computeFlags(true, false, true));
        assertEquals(2, bot.computeFlags(false, true, false));
        bot.paused = true;
        assertEquals(-1, bot.computeFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        MoveBot bot = begun(new MoveBot());
        // Moving to a mob puts self on it and records the point in targetX and targetY.
        bot.moveToMob(mob(2));
        assertEquals(List.of(300, 260, 300, 260), List.of(this.me.x, this.me.y, bot.targetX, bot.targetY));
        assertSame(mob(2), this.me.focusedMob);
        // walkTo moves self onto the character and focuses it.
        BotBase.walkTo(GameScreen.findNpc(7));
        assertEquals(List.of(700, 240), List.of(this.me.x, this.me.y));
        assertSame(GameScreen.findNpc(7), this.me.focusedChar);
        // With 0 hp, moveToMob clears focusedMob and self stays at x 700.
        this.me.hp = 0;
        bot.moveToMob(mob(2));
        assertNull(this.me.focusedMob);
        assertEquals(700, this.me.x);
    }

    @Test
    void attackOrdersGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight mobs with x from 0 to 7, and self as the one pending enemy.
        for (int i = 0; i < 8; ++i) {
            Mob mob = new Mob();
            mob.x = i;
            BotBase.pendingTargets.addElement(mob);
        }
        BotBase.pendingEnemies.addElement(this.me);
        BotBase.dispatchGroup(new AttackRequest(1));
        AttackOrder[] orders = this.me.attackOrders;
        // Mobs come first in the order they were added and the enemy last, nine orders in all. The
        // enemy order carries attackEffects[0].
        assertEquals(9, orders.length);
        assertSame(BotBase.pendingTargets.firstElement(), orders[0].mob);
        assertSame(this.me, orders[8].target);
        assertSame(GameScreen.attackEffects[0], orders[8].effect);
        // The chain is capped at six points despite eight mobs, and it starts at x 0, the first
        // mob.
        assertEquals(6, ChainEffect.points.size());
        assertEquals(0, ChainEffect.origin.x);
        // With nothing pending, attackOrders keeps the same array.
        BotBase.pendingTargets.clear();
        BotBase.pendingEnemies.clear();
        BotBase.dispatchGroup(new AttackRequest(1));
        assertSame(orders, this.me.attackOrders);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        // Seen from 100,250: mob 3 is about 11 away, mob 4 is 40 towards larger y, and mob 2 is 70
        // towards smaller y. Mob 5 sits on the point but differs in its eighth value, 1 against 2.
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        // Mob 3 is nearest. Mob 5 never counts, despite a distance of 0.
        assertSame(mob(3), BotBase.findTargetAt(100, 250));
        // With mob 3 at status 0, mob 2 at 70 wins over mob 4 at 40, so this class's box reaches
        // further towards smaller y.
        mob(3).status = 0;
        assertSame(mob(2), BotBase.findTargetAt(100, 250));
        // With class id 2, none of the mobs is found.
        this.me.charClass.id = 2;
        assertNull(BotBase.findTargetAt(100, 250));
    }

    @Test
    void walksThePathToThePointWithAMonsterAndHopsAtTheEnd() {
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        MoveBot bot = begun(new MoveBot());
        // autoAttack walks to path point 0 at x 300, focuses mob 2 there and sends selectMob 2.
        bot.autoAttack(-1, 1);
        assertEquals(List.of(0, 300), List.of(AutoConfig.pathIndex, this.me.x));
        assertSame(mob(2), this.me.focusedMob);
        assertTrue(sent().contains("sent: selectMob 2"));
        // From index 1, the last point, walkPath with hopping wraps to 0 and moves to zone 1.
        AutoConfig.pathIndex = 1;
        bot.walkPath(1, true);
        assertEquals(List.of(0, 1), List.of(AutoConfig.pathIndex, GameMap.zoneId));
        mob(2).status = 0;
        // With mob 2 dead, the walk must end within 5 seconds. The preemptive timeout runs it on
        // its own thread and aborts it otherwise.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.walkPath(1, false));
        assertEquals(0, AutoConfig.pathIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        // Self is at 100,250. Mobs 3, 4 and 5 form a group within 60 around x 430, and mob 2
        // stands alone at 150. Mob 6 is at 900 and differs in its last value. Mob 7, of type 202,
        // differs in its eighth value.
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        MoveBot bot = begun(new MoveBot());
        // The group beats the nearer lone mob 2, so crowd counts before distance.
        assertSame(mob(3), bot.pickTarget(this.me, -1, 1, null, false));
        // A third argument of 3 makes mob 6 win although it is furthest. Type 7 limits the choice
        // to mob 5, and type 202 finds nothing.
        assertSame(mob(6), bot.pickTarget(this.me, -1, 3, null, false));
        assertSame(mob(5), bot.pickTarget(this.me, 7, 3, null, false));
        assertNull(bot.pickTarget(this.me, 202, -1, null, false));
        // A circle of radius 200 around 100,250 holds only mob 2; mob 3 is 300 away.
        AutoConfig.maxDistance = 200;
        AutoConfig.centerX = 100;
        AutoConfig.centerY = 250;
        assertSame(mob(2), bot.pickTarget(this.me, -1, 3, null, false));
        AutoConfig.maxDistance = -1;
        // A reference player at Guide's point changes nothing. Far at 1300 makes mob 5, the group
        // member nearest to it, the choice.
        assertSame(mob(6), bot.pickTarget(this.me, -1, 3, GameScreen.findNpc(13), false));
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.pickTarget(this.me, -1, 1, GameScreen.findNpc(8), false));
        // A paused bot given -1 twice takes mob 2. With stateCode 157, the special mob 6 wins
        // instead.
        bot.paused = true;
        assertSame(mob(2), bot.pickTarget(this.me, -1, -1, null, false));
        bot.stateCode = 157;
        mob(6).isSpecial = true;
        assertSame(mob(6), bot.pickTarget(this.me, -1, -1, null, false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheBossPointFollowsThem() {
        // Boss mob 3 at 350,300, with 10000, is queued beside mob 2 and beside Foe, who is on the
        // kill list at 320,300.
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        KillList.names.addElement("Foe");
        BotBase.enqueueTarget(mob(3));
        MoveBot bot = begun(new MoveBot());
        // With elites off, neither mob 2 nor Foe near the boss is taken.
        assertNull(bot.pickTarget(this.me, -1, 1, null, false));
        assertNull(bot.findFreeEnemy(this.me, 1));
        // With elites on and Guide removed, a boss spawning at 300,300 makes findFreeEnemy return
        // null and print the message adding the boss point. Moving the spawn to y 600 frees Foe.
        Player.huntElite = true;
        GameScreen.chars.removeElement(GameScreen.findNpc(13));
        mob(3).spawnX = 300;
        mob(3).spawnY = 300;
        assertNull(bot.findFreeEnemy(this.me, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        mob(3).spawnY = 600;
        assertSame(GameScreen.findNpc(8), bot.findFreeEnemy(this.me, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        KillList.names.addElement("Rival");
        KillList.names.addElement("Foe");
        MoveBot bot = begun(new MoveBot());
        Player rival = GameScreen.findNpc(7);
        Player duel = GameScreen.findNpc(9);
        // Rival at 110 is the nearest listed player. With 15 pk points, Foe is chosen instead.
        // Once Foe is ignored, neither is chosen.
        assertSame(rival, bot.findFreeEnemy(this.me, 1));
        this.me.pkPoint = 15;
        assertSame(GameScreen.findNpc(8), bot.findFreeEnemy(this.me, 1));
        AutoConfig.ignored.addElement("Foe");
        assertNull(bot.findFreeEnemy(this.me, 1));
        // Without a challenge, findClosestEnemy finds nobody. Duel's challengeTargetId alone does
        // not make it hostile; self's challengeTargetId of 9 does, and it also focuses duel.
        assertNull(BotBase.findClosestEnemy(this.me));
        duel.challengeTargetId = 1;
        assertFalse(BotBase.isHostile(this.me, duel));
        this.me.challengeTargetId = 9;
        assertSame(duel, BotBase.findClosestEnemy(this.me));
        assertSame(duel, this.me.focusedChar);
        // State 15 makes duel not hostile. pkType 4 against 5 is hostile, while equal pkType 4 is
        // not.
        duel.state = 15;
        assertFalse(BotBase.isHostile(this.me, duel));
        this.me.pkType = 4;
        rival.pkType = 5;
        assertTrue(BotBase.isHostile(this.me, rival));
        rival.pkType = 4;
        assertFalse(BotBase.isHostile(this.me, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighboursAndReselectsTheSkillOnlyAfterAMinute() {
        // Mob 2 at 130 is attacked with its neighbour mob 3 at 200,270. Mob 4 at 400 is left out.
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        MoveBot bot = begun(new MoveBot());
        bot.autoAttack(-1, 1);
        // The skill is selected before the attack line, and the second order is mob 3.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), this.me.attackOrders[1].mob);
        assertTrue(this.me.mySkill.justUsed);
        assertSame(GameScreen.skillAnimations[1], this.me.animation);
        // Two more casts with lastUseTime cleared give three attack lines but only two selectSkill
        // lines, so the skill is not reselected on every cast.
        for (int cast = 0; cast < 2; ++cast) {
            this.me.mySkill.lastUseTime = 0L;
            bot.autoAttack(-1, 1);
        }
        assertEquals(3, sent().split("attack 1 mobs 2 3").length - 1);
        assertEquals(2, sent().split("selectSkill 1").length - 1);
    }

    @Test
    void fightsAListedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        KillList.names.addElement("Rival");
        AutoConfig.attackPlayers = true;
        MoveBot bot = begun(new MoveBot());
        // A listed player within reach makes the bot switch pkType to 3 before selecting the skill
        // and attacking players 7 and 13.
        bot.autoAttack(-1, 1);
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        // With no characters left, the next call restores pkType 0.
        GameScreen.chars.clear();
        bot.autoAttack(-1, 1);
        assertEquals(0, this.me.pkType);
    }

    @Test
    void dodgesAnEnemyByHoppingOrWalkingBack() {
        // Rival is 50 from self, so autoAttack shows Né and hops to zone 1.
        world("mob 2 5 500 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        BotBase.updateEnemy(GameScreen.findNpc(7));
        MoveBot bot = begun(new MoveBot());
        bot.autoAttack(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, GameMap.zoneId);
        // With hopping off, self approaches mob 2 at 500, the mob dies and self steps to 160,250
        // beside Rival. The next call then shows Né and walks back to 500,250, with nothing else
        // printed.
        Player.autoChangeZone = false;
        bot.moveToMob(mob(2));
        bot.moveToMob(mob(2));
        mob(2).status = 0;
        Player.moveTo(160, 250);
        this.out.reset();
        bot.autoAttack(-1, 1);
        assertEquals("screen: Né\nsent: move 500 250\n", sent());
    }

    @Test
    void drinksAPotionAndRevivesAPartyMemberWhenTheSkillHasCooledDown() {
        // Friend at 400,250 is a dead party member. Item 40 goes into the bag and skill 14 is
        // added.
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        Service.instance().pickItem(40);
        AutoConfig.attackPlayers = true;
        Player.autoChangeZone = false;
        this.me.pkPoint = 5;
        this.me.charClass.id = 6;
        Player friend = GameScreen.findNpc(2);
        Skill revive = this.me.getSkill(14);
        // While revive has just been used, the call only uses bag item 0. After lastUseTime is 0,
        // the bot walks to the friend and revives it, leaving friend at 900 hp.
        revive.lastUseTime = System.currentTimeMillis();
        MoveBot bot = begun(new MoveBot());
        bot.autoAttack(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertFalse(sent().contains("revive"));
        revive.lastUseTime = 0L;
        bot.autoAttack(-1, 1);
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalMonster() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        BotBase.enqueueTarget(mob(3));
        MoveBot bot = begun(new MoveBot());
        this.me.focusedMob = mob(2);
        // Even with an attack just made and mob 2 focused, the queued mob 3 takes over.
        bot.lastAttackAt = System.currentTimeMillis();
        bot.autoAttack(-1, 3);
        assertSame(mob(3), this.me.focusedMob);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunningWhileTheMainSkillCoolsDown() {
        world("skill 5 2 8000 0 0 1");
        Player.autoChangeZone = false;
        Skill buff = this.me.getSkill(5);
        buff.template.effectId = 30;
        // A cooldown of 60000 on the main skill. The buff is only cast while the main skill cools
        // down, so the first call casts nothing.
        this.me.mySkill.cooldown = 60000;
        BuffBot bot = begun(new BuffBot());
        bot.autoAttack(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // Marking the main skill as just used lets BuffBot select and cast buff 5.
        this.me.mySkill.lastUseTime = System.currentTimeMillis();
        bot.autoAttack(-1, 1);
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // The buff is ready again, but effect 30 is running for 60 seconds from now, so no cast
        // follows. The output is emptied first so only this call is checked.
        buff.lastUseTime = 0L;
        Effect effect = new Effect();
        effect.template.id = 30;
        effect.startTime = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.me.effects.addElement(effect);
        this.out.reset();
        bot.autoAttack(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // With autoBuff on and the effect gone, MoveBot casts the buff as well.
        Player.autoBuff = true;
        this.me.effects.clear();
        begun(new MoveBot()).autoAttack(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        // Item 40, of type 12, is wanted; items 41 to 43 are not in the wanted list.
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        AutoConfig.wanted.addElement(12);
        MoveBot bot = begun(new MoveBot());
        // MoveBot sees an item to pick up, ZoneGroupBot does not.
        assertTrue(bot.hasItemToPick());
        assertFalse(begun(new ZoneGroupBot()).hasItemToPick());
        // Picking with -1 takes one item and walks back to 100,250, after which nothing wanted is
        // left.
        bot.pickUpItems(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(this.me.x, this.me.y));
        assertFalse(bot.hasItemToPick());
        // With class 1 and argument 13, two more items are picked, three in all.
        this.me.charClass.id = 1;
        bot.pickUpItems(13);
        assertEquals(3, Player.bag.size());
    }

    @Test
    void aFullBagEndsThePickAfterOneTry() {
        world("item 40 12 19 300 250");
        // With no bag room, pickItem 40 is sent exactly once and the item is marked picked, so it
        // is not tried again.
        Player.bagSize = 0;
        begun(new MoveBot()).pickUpItems(-1);
        assertEquals(1, sent().split("pickItem 40").length - 1);
        assertTrue(((ItemMap) GameScreen.itemMaps.firstElement()).picked);
    }

    @Test
    void castingAndIgnoreChecks() {
        // An effect of type 12 counts as casting only once self is ready with 999 hp. State 5, or
        // 0 hp, makes a player ignorable.
        Effect effect = new Effect();
        effect.template.type = 12;
        this.me.effects.addElement(effect);
        assertFalse(BotBase.isCasting());
        this.me.ready = true;
        this.me.hp = 999;
        assertTrue(BotBase.isCasting());
        assertFalse(BotBase.isSelfIgnorable());
        this.me.state = 5;
        assertTrue(BotBase.isSelfIgnorable());
        this.me.state = 0;
        this.me.hp = 0;
        assertTrue(BotBase.isIgnorable(this.me));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        BotBase.enqueueTarget(mob(2));
        begun(new MoveBot());
        // clears nulls the queue and expectedHost. cinitclone rebuilds them, after which
        // Static.reset empties the queue, nulls currentSkill and leaves expectedHost set.
        BotBase.clears();
        assertNull(BotBase.targets);
        assertNull(BotBase.expectedHost);
        BotBase.cinitclone();
        BotBase.enqueueTarget(mob(2));
        Static.reset();
        assertTrue(BotBase.targets.isEmpty());
        assertNull(BotBase.currentSkill);
        assertNotNull(BotBase.expectedHost);
    }

    @ParameterizedTest
    @ValueSource(strings = {"MoveBot", "RouteBot", "ZoneGroupBot", "BuffBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        // Main.mode builds the bot by name. Each starts dead on map 30 and must come home to map
        // 21 at 1000 hp, reach zone 2 from the spot line and attack mob 2.
        BotBase bot = Main.mode(mode);
        bot.resetState();
        this.me.hp = 0;
        GameMap.mapId = 30;
        // The loop runs on its own thread, and an InterruptedException ends it quietly.
        Thread thread = new Thread(() -> {
            try {
                bot.runLoop();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls every 50 ms for up to 5 seconds until attack orders exist and the zone is 2. A
        // timeout shows up as a failed assertion below.
        for (long end = System.currentTimeMillis() + 5000L; (this.me.attackOrders == null || GameMap.zoneId != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts repeat until the thread is dead, so the test does not rely on the loop
        // stopping at the first interrupt, and no loop keeps running into later tests.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        assertEquals(List.of(21, 2, 1000), List.of(GameMap.mapId, GameMap.zoneId, this.me.hp));
        assertSame(mob(2), this.me.attackOrders[0].mob);
    }
}
