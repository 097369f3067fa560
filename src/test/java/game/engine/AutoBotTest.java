/*
 * Drives the bot's static target queue, player watching, travel, zone hopping, target choice,
 * combat, item pickup and state registry through small scripted worlds. Each test builds a world
 * by passing record lines through world() to Main.load, then runs a DirectBot, LeaderBot, SkillBot
 * or RunBot and checks shared statics such as GameMap, Player.current(), AutoBot.pendingTargets
 * and BotSettings. Client traffic is observed by capturing System.out, so sent() checks match
 * printed lines. All of this state is static, so reset() must wipe it before every test, and tests
 * that call Static.reset partway through rely on it clearing what earlier steps left.
 */
package game.engine;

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
 * Tests share one world through statics, so they are not independent unless reset() runs first;
 * they also assume the base world built there.
 */
class AutoBotTest {
    /**
     * Held statically so the real stdout is captured before any test redirects it, and restore()
     * can put it back.
     */
    private static final PrintStream console = System.out;
    /**
     * Collects everything printed during one test; it is never cleared between steps unless a test
     * calls out.reset().
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The player built by the "self" record in reset(), fetched after load so it is the fresh
     * instance, not one left by a previous test.
     */
    private Player self;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush makes each printed line visible in the buffer as soon as it is written.
        System.setOut(new PrintStream(out, true));
        Static.reset();
        BotSettings.reset();
        InputControl.clear();
        // world() appends to these lists, so without clearing them records from earlier tests
        // would pile up.
        for (ObjectList list : new ObjectList[] {MonsterFilter.names, GameWorld.monsters, GameWorld.players, GameWorld.targets, GameWorld.party, Player.bag, GameMap.towns}) {
            list.clear();
        }
        // Cleared so the event-map test can prove travelTo fills the menu with NetClient.zones.
        GameWorld.menu().options = null;
        GameMap.viewY = 0;
        // Default hunt flags: normal monsters are hunted and elites and bosses are not, so tests
        // needing elites turn huntElite on themselves.
        Player.huntNormal = Player.avoidEnemies = Player.autoChangeLevel = Player.autoRevive = Player.chaseQueued = true;
        Player.huntElite = Player.huntBoss = Player.castBuffs = false;
        // Cleared before loading so the "self" record creates a new current player.
        Player.me = null;
        // Later tests rely on this base: self at (100,250) with hp 1000, skill 1 as the basic
        // skill, and character 13, whose removal in the zone-change test stops goToLevel on this
        // map.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        self = Player.current();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Each string is one record; loading appends to the world rather than replacing it, which is
     * why one test clears monsters before reloading.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Linear search by uid; returns null when no monster has it.
     */
    private static Monster mob(int uid) {
        for (Object monster : GameWorld.monsters) {
            if (((Monster) monster).uid == uid) {
                return (Monster) monster;
            }
        }
        return null;
    }

    /**
     * Keeps list order, so assertions on the result also check queue order.
     */
    private static List<Integer> uids(ObjectList monsters) {
        List<Integer> uids = new ArrayList<>();
        for (Object monster : monsters) {
            uids.add(((Monster) monster).uid);
        }
        return uids;
    }

    /**
     * Resets the bot and hands back the same typed instance, so a test can build and start a bot
     * in one expression.
     */
    private static <T extends AutoBot> T begun(T bot) {
        bot.reset();
        return bot;
    }

    /**
     * Returns everything captured so far in the test, so contains() checks also match output from
     * earlier steps.
     */
    private String sent() {
        return out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Monsters differ in type, max hp and the last two fields; only some qualify for the
        // queue.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
                "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        // Mob 7 has no marking (mark 0) yet is queued, so the priority flag alone admits a
        // monster.
        mob(7).priority = true;
        // Enqueueing every monster a second time proves duplicates are ignored and the queue holds
        // each uid once.
        for (int twice = 0; twice < 2; twice++) {
            for (Object monster : GameWorld.monsters) {
                AutoBot.enqueueTarget((Monster) monster);
            }
        }
        assertEquals(List.of(2, 3, 4, 7), uids(AutoBot.pendingTargets));
        // Marks are assigned even to monsters left out of the queue: mob 6 gets 1 but is not
        // queued, so a mark alone does not queue a monster.
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).markType, mob(3).markType, mob(4).markType, mob(5).markType, mob(6).markType, mob(7).markType));
        // Dequeueing removes only that monster and keeps the order of the rest.
        AutoBot.dequeueTarget(mob(3));
        assertEquals(List.of(2, 4, 7), uids(AutoBot.pendingTargets));
        AutoBot.clearTargets();
        assertTrue(AutoBot.pendingTargets.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
        // The rival stands 20 px from the mob with pkType 3.
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        Player rival = GameWorld.findPlayer(7);
        DirectBot bot = begun(new DirectBot());
        AutoBot.trackNearby(rival);
        // Tracking self is accepted and leaves alertEnabled off.
        AutoBot.trackNearby(self);
        assertFalse(InputControl.alertEnabled);
        // A DirectBot refuses every target while a hostile watched player is near, but a LeaderBot
        // still picks mob 2.
        assertNull(bot.chooseTarget(self, -1, 1, null, false));
        assertSame(mob(2), begun(new LeaderBot()).chooseTarget(self, -1, 1, null, false));
        // A pkType of 0 is not enough while duelId is set; only once duelId is -1 does the
        // re-tracked rival stop blocking the hunt.
        rival.pkType = 0;
        rival.duelId = 1;
        AutoBot.trackNearby(rival);
        assertNull(bot.chooseTarget(self, -1, 1, null, false));
        rival.duelId = -1;
        AutoBot.trackNearby(rival);
        assertSame(mob(2), bot.chooseTarget(self, -1, 1, null, false));
        // Re-tracking a hostile rival would block again, but clearNearby drops every watched
        // player, so mob 2 is chosen.
        rival.pkType = 3;
        AutoBot.trackNearby(rival);
        AutoBot.clearNearby();
        assertSame(mob(2), bot.chooseTarget(self, -1, 1, null, false));
    }

    @Test
    void resetBeginsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Skill 9 sits in profile slot 13, but reset uses it only once the level is high enough;
        // at the default level basicSkill is picked.
        self.profile.skillIds[13] = 9;
        DirectBot bot = new DirectBot();
        bot.stopped = true;
        AutoBot.busy = true;
        BotSettings.candidateIndex = 3;
        // Reset must clear stopped and busy and set candidateIndex to -1, starting a fresh run.
        bot.reset();
        assertSame(self.basicSkill, AutoBot.activeSkill);
        assertFalse(bot.stopped || AutoBot.busy);
        assertEquals(-1, BotSettings.candidateIndex);
        self.level = 100;
        bot.reset();
        assertEquals(9, AutoBot.activeSkill.info.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // With map 30 listed as a town and pkPoints set, the asserted trip ends on map 23 at level
        // 0 with pkType 3.
        GameMap.towns.addElement(30);
        self.pkPoints = 1;
        DirectBot direct = begun(new DirectBot());
        direct.travelTo(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(GameMap.currentMap, GameMap.currentLevel, self.pkType));
        // the zone stays, and self is in the zone it was sent to
        direct.travelTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(GameMap.currentMap, GameMap.currentLevel, self.x));
        // A zone of -1 takes the level from the "zones 4" record, so the bot changes to level 4
        // and walks to the point.
        direct.travelTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(GameMap.currentLevel, self.x, self.y));
        // A LeaderBot arriving near mob 2 also selects it and ends at the mob's x, 520, not at the
        // requested 520/310 point alone.
        LeaderBot leader = begun(new LeaderBot());
        leader.travelTo(22, -1, 520, 310);
        assertSame(mob(2), self.targetMonster);
        assertEquals(520, self.x);
        // Clears statics left by earlier trips so the explicit zone 3 trip starts clean.
        Static.reset();
        direct.travelTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(GameMap.currentLevel, self.x, self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        GameMap.currentMap = 140;
        // Self is dead on event map 140 when asked to leave.
        self.hp = 0;
        DirectBot bot = begun(new DirectBot());
        bot.travelTo(21, -2, 300, 300);
        // The bot stays on map 140, moves to (500,250) and opens the menu with NetClient.zones.
        assertEquals(List.of(140, 500, 250), List.of(GameMap.currentMap, self.x, self.y));
        assertArrayEquals(NetClient.zones, GameWorld.menu().options);
        // After an item is picked at that spot, the next attempt goes to the viewY row (77)
        // instead, keeping x at 500.
        world("item 40 37 1 500 250");
        NetClient.instance().pickItem(40);
        GameMap.viewY = 77;
        bot.travelTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(self.x, self.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        AutoBot.enqueueTarget(mob(2));
        GameMap.currentMap = 30;
        self.hp = 0;
        // resetState empties the queue, brings self home to map 21 with hp 1000 and leaves input
        // unsuppressed.
        AutoBot.resetState();
        assertTrue(AutoBot.pendingTargets.isEmpty());
        assertEquals(List.of(21, 1000), List.of(GameMap.currentMap, self.hp));
        assertFalse(InputControl.suppressed);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        AutoBot.goToLevel(3);
        // With the interrupt flag set, goToLevel must return without changing the level and must
        // leave the flag set, which the next assertion consumes.
        Thread.currentThread().interrupt();
        AutoBot.goToLevel(5);
        assertTrue(Thread.interrupted());
        assertEquals(3, GameMap.currentLevel);
        Static.reset();
        // Without character 13 present, the change from map 21 is refused; on map 99 the same call
        // works with nobody present.
        GameWorld.players.clear();
        AutoBot.goToLevel(5);
        assertEquals(3, GameMap.currentLevel);
        GameMap.currentMap = 99;
        AutoBot.goToLevel(5);
        assertEquals(5, GameMap.currentLevel);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        world("party 1");
        DirectBot direct = begun(new DirectBot());
        // In a party with no monsters, chooseTarget with hopping on returns null, stays on level 1
        // and sends a chat line naming level 1.
        direct.inParty = true;
        assertNull(direct.chooseTarget(self, -1, 1, null, true));
        assertEquals(1, GameMap.currentLevel);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        // With normal hunting off, a DirectBot steps to the next level (1 to 2) while a LeaderBot
        // goes from 2 to 5.
        Player.huntNormal = false;
        direct.navigateLevel(GameMap.currentLevel);
        assertEquals(2, GameMap.currentLevel);
        Static.reset();
        begun(new LeaderBot()).navigateLevel(GameMap.currentLevel);
        assertEquals(5, GameMap.currentLevel);
        Static.reset();
        // With a "zones 7 3" list loaded, the hop picks 3 from the list and announces it in chat.
        world("zones 7 3");
        begun(direct).inParty = true;
        direct.chooseTarget(self, -1, 1, null, true);
        assertEquals(3, GameMap.currentLevel);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessStopped() {
        DirectBot bot = new DirectBot();
        // Each flag sets its own bit: true,false,true gives 1+4 = 5 and false,true,false gives 2.
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(2, bot.buildFlags(false, true, false));
        // A stopped bot returns -1 whatever flags are given.
        bot.stopped = true;
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        DirectBot bot = begun(new DirectBot());
        // Moving records the target position in lastX/lastY and selects the monster.
        bot.moveToTarget(mob(2));
        assertEquals(List.of(300, 260, 300, 260), List.of(self.x, self.y, bot.lastX, bot.lastY));
        assertSame(mob(2), self.targetMonster);
        AutoBot.moveToPlayer(GameWorld.findPlayer(7));
        assertEquals(List.of(700, 240), List.of(self.x, self.y));
        assertSame(GameWorld.findPlayer(7), self.targetPlayer);
        // A dead self neither moves nor keeps the target: targetMonster becomes null and x stays
        // at the player's 700.
        self.hp = 0;
        bot.moveToTarget(mob(2));
        assertNull(self.targetMonster);
        assertEquals(700, self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight monsters with x 0 to 7 plus one player give nine entries, monsters first and the
        // player last.
        for (int i = 0; i < 8; i++) {
            Monster monster = new Monster();
            monster.x = i;
            AutoBot.attackTargets.addElement(monster);
        }
        AutoBot.attackedPlayers.addElement(self);
        AutoBot.publishTargets(new ServerInfo(1));
        TargetEntry[] entries = self.targetList;
        assertEquals(9, entries.length);
        assertSame(AutoBot.attackTargets.firstElement(), entries[0].monster);
        assertSame(self, entries[8].player);
        // Only the player entry is checked for attackEffects[0].
        assertSame(GameWorld.attackEffects[0], entries[8].effect);
        // The route through the targets is capped at six points after the origin, which is the
        // first monster at x 0.
        assertEquals(6, RoutePlanner.path.size());
        assertEquals(0, RoutePlanner.origin.x);
        // Publishing with no targets leaves the previous targetList array in place.
        AutoBot.attackTargets.clear();
        AutoBot.attackedPlayers.clear();
        AutoBot.publishTargets(new ServerInfo(1));
        assertSame(entries, self.targetList);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        // Mob 5 has status 1 and is never chosen; the rest sit at different heights around the
        // query point.
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        assertSame(mob(3), AutoBot.findTargetAt(100, 250));
        // With mob 3 out, mob 2 (70 px above) wins over mob 4 (40 px below), so mob 4 lies outside
        // this job's box.
        mob(3).status = 0;
        assertSame(mob(2), AutoBot.findTargetAt(100, 250));
        // A different job changes the box so that nothing is found.
        self.profile.jobId = 2;
        assertNull(AutoBot.findTargetAt(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        DirectBot bot = begun(new DirectBot());
        // The bot walks to route point 0 at x 300, selects mob 2 and sends selectMob 2.
        bot.updateBehavior(-1, 1);
        assertEquals(List.of(0, 300), List.of(BotSettings.candidateIndex, self.x));
        assertSame(mob(2), self.targetMonster);
        assertTrue(sent().contains("sent: selectMob 2"));
        // Cycling from index 1 wraps back to 0 and hops to level 1.
        BotSettings.candidateIndex = 1;
        bot.cycleCandidates(1, true);
        assertEquals(List.of(0, 1), List.of(BotSettings.candidateIndex, GameMap.currentLevel));
        mob(2).status = 0;
        // Run in another thread so the test fails, not hangs, if cycling loops over the route
        // without a live target for five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.cycleCandidates(1, false));
        assertEquals(0, BotSettings.candidateIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        // Mobs 3, 4 and 5 form a cluster, mob 2 is alone near self, mob 6 differs in its last
        // field and mob 7 has another type and status.
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
                "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        DirectBot bot = begun(new DirectBot());
        // In mode 1 the cluster's mob 3 wins over the nearer lone mob 2, so crowd outranks
        // distance.
        assertSame(mob(3), bot.chooseTarget(self, -1, 1, null, false));
        // Mode 3 prefers mob 6 by rank despite its distance; a type filter of 7 narrows the choice
        // to mob 5, and type 202 yields nothing.
        assertSame(mob(6), bot.chooseTarget(self, -1, 3, null, false));
        assertSame(mob(5), bot.chooseTarget(self, 7, 3, null, false));
        assertNull(bot.chooseTarget(self, 202, -1, null, false));
        // A 200 px range around (100,250) leaves only mob 2 among the huntable ones.
        BotSettings.maxRange = 200;
        BotSettings.centerX = 100;
        BotSettings.centerY = 250;
        assertSame(mob(2), bot.chooseTarget(self, -1, 3, null, false));
        BotSettings.maxRange = -1;
        // Passing a player as the second argument changes the pick: character 13 gives mob 6, and
        // a far player at 1300 gives mob 5 in mode 1.
        assertSame(mob(6), bot.chooseTarget(self, -1, 3, GameWorld.findPlayer(13), false));
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.chooseTarget(self, -1, 1, GameWorld.findPlayer(8), false));
        GameWorld.monsters.clear();
        world("mob 10 5 800 250 100 100 100 2 0", "mob 11 5 850 250 100 100 100 2 0",
                "mob 12 5 500 250 100 100 100 2 0", "mob 13 7 520 250 100 100 100 2 0", "mob 14 7 540 250 100 100 100 2 0");
        // Mob 10 wins over the nearer mob 12, so the type-7 monsters beside mob 12 do not add to
        // its crowd under a type 5 filter.
        assertSame(mob(10), bot.chooseTarget(self, 5, 1, null, false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheBossPointFollowsThem() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        MonsterFilter.names.addElement("Foe");
        // A queued boss while huntElite is off makes the bot refuse both monsters and named
        // players.
        AutoBot.enqueueTarget(mob(3));
        DirectBot bot = begun(new DirectBot());
        assertNull(bot.chooseTarget(self, -1, 1, null, false));
        assertNull(bot.findNamedPlayer(self, 1));
        Player.huntElite = true;
        GameWorld.players.removeElement(GameWorld.findPlayer(13));
        // With elites hunted and the boss tile near Foe, no player is returned and the asserted
        // screen text is printed; moving the tile away returns Foe.
        mob(3).tileX = 300;
        mob(3).tileY = 300;
        assertNull(bot.findNamedPlayer(self, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        mob(3).tileY = 600;
        assertSame(GameWorld.findPlayer(8), bot.findNamedPlayer(self, 3));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        MonsterFilter.names.addElement("Rival");
        MonsterFilter.names.addElement("Foe");
        DirectBot bot = begun(new DirectBot());
        Player rival = GameWorld.findPlayer(7);
        Player duel = GameWorld.findPlayer(9);
        assertSame(rival, bot.findNamedPlayer(self, 1));
        // With pkPoints at 15 the far Foe (pkType 1) is picked over the near Rival; excluding Foe
        // leaves nobody.
        self.pkPoints = 15;
        assertSame(GameWorld.findPlayer(8), bot.findNamedPlayer(self, 1));
        BotSettings.excluded.addElement("Foe");
        assertNull(bot.findNamedPlayer(self, 1));
        assertNull(AutoBot.findNearestPlayer(self));
        // A huntId on the other player alone does not allow attacking; once self's huntId matches
        // the player's uid 9, the nearest search picks and targets it.
        duel.huntId = 1;
        assertFalse(AutoBot.canAttack(self, duel));
        self.huntId = 9;
        assertSame(duel, AutoBot.findNearestPlayer(self));
        assertSame(duel, self.targetPlayer);
        // State 15 makes the player unattackable again.
        duel.state = 15;
        assertFalse(AutoBot.canAttack(self, duel));
        // Different pkTypes 4 and 5 allow an attack; equal pkTypes do not.
        self.pkType = 4;
        rival.pkType = 5;
        assertTrue(AutoBot.canAttack(self, rival));
        rival.pkType = 4;
        assertFalse(AutoBot.canAttack(self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighbours() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        DirectBot bot = begun(new DirectBot());
        bot.updateBehavior(-1, 1);
        // Mob 3, 70 px from mob 2, joins the attack while mob 4 at 400 does not; the skill is
        // selected before the attack is sent.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), self.targetList[1].monster);
        assertTrue(self.basicSkill.active);
        assertSame(GameWorld.skillAnimations[1], self.animation);
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        MonsterFilter.names.addElement("Rival");
        BotSettings.autoAttack = true;
        DirectBot bot = begun(new DirectBot());
        bot.updateBehavior(-1, 1);
        // Fighting a named player first switches pkType to 3; the attack lists Rival 7 and also
        // character 13.
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        GameWorld.players.clear();
        // Once no player is left, the next cycle puts pkType back to 0.
        bot.updateBehavior(-1, 1);
        assertEquals(0, self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrRetargeting() {
        world("mob 2 5 500 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        AutoBot.trackNearby(GameWorld.findPlayer(7));
        DirectBot bot = begun(new DirectBot());
        bot.updateBehavior(-1, 1);
        // A hostile watched player nearby makes the bot print its dodge message while staying on
        // level 1.
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, GameMap.currentLevel);
        // With auto level change off, after targeting mob 2 and being moved next to the rival, the
        // cycle returns self to the mob at (500,250).
        Player.autoChangeLevel = false;
        bot.moveToTarget(mob(2));
        Player.moveTo(160, 250);
        bot.updateBehavior(-1, 1);
        assertEquals(List.of(500, 250), List.of(self.x, self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMember() {
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        // Picking the item puts it in bag slot 0, which the cycle later uses.
        NetClient.instance().pickItem(40);
        BotSettings.autoAttack = true;
        self.pkPoints = 5;
        self.profile.jobId = 6;
        Player friend = GameWorld.findPlayer(2);
        // Skill 14 is marked as just used.
        self.findSkill(14).lastUsed = System.currentTimeMillis();
        begun(new DirectBot()).updateBehavior(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        // The bot walks to the dead party member before sending revive, and the friend's hp
        // becomes 900.
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        AutoBot.enqueueTarget(mob(3));
        DirectBot bot = begun(new DirectBot());
        self.targetMonster = mob(2);
        // A fresh lastAttackTime on the normal target does not stop the queued elite from taking
        // over in mode 3.
        bot.lastAttackTime = System.currentTimeMillis();
        bot.updateBehavior(-1, 3);
        assertSame(mob(3), self.targetMonster);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunning() {
        world("skill 5 2 8000 0 0 1");
        Skill buff = self.findSkill(5);
        buff.info.effectId = 30;
        SkillBot bot = begun(new SkillBot());
        bot.updateBehavior(-1, 1);
        // SkillBot casts buff 5 on itself because no effect 30 is running.
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // Clearing lastUsed leaves the running effect as the only thing blocking a second cast.
        buff.lastUsed = 0L;
        StatusEffect effect = new StatusEffect();
        effect.info.effectId = 30;
        // startTime is in whole seconds since the epoch, so with duration 60 the effect is still
        // active during this cycle.
        effect.startTime = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        self.effects.addElement(effect);
        // Empties the capture so the next check sees only this cycle's output.
        out.reset();
        bot.updateBehavior(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // With castBuffs on and the effect gone, a DirectBot casts the buff too.
        Player.castBuffs = true;
        self.effects.clear();
        begun(new DirectBot()).updateBehavior(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        BotSettings.wanted.addElement(12);
        DirectBot bot = begun(new DirectBot());
        assertTrue(bot.hasItemToPick());
        BotSettings.maxDist = 200;
        // A maxDist of 200 leaves nothing to pick, and a LeaderBot never reports items to pick.
        assertFalse(bot.hasItemToPick());
        BotSettings.maxDist = -1;
        assertFalse(begun(new LeaderBot()).hasItemToPick());
        // Picking gathers one item into the bag and returns self to its start at (100,250).
        bot.pickUpItems(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(self.x, self.y));
        assertFalse(bot.hasItemToPick());
        // With job 1 and type 13 requested, two more items are picked, making three.
        self.profile.jobId = 1;
        bot.pickUpItems(13);
        assertEquals(3, Player.bag.size());
    }

    @Test
    void stunAndAvailabilityChecks() {
        StatusEffect stun = new StatusEffect();
        stun.info.type = 12;
        self.effects.addElement(stun);
        // A stun effect alone is not enough; isStunned turns true only with autoHeal on and hp
        // below full.
        assertFalse(AutoBot.isStunned());
        self.autoHeal = true;
        self.hp = 999;
        assertTrue(AutoBot.isStunned());
        assertFalse(AutoBot.isSelfOutOfFight());
        // State 5 marks self out of the fight, and hp 0 does so too.
        self.state = 5;
        assertTrue(AutoBot.isSelfOutOfFight());
        self.state = 0;
        self.hp = 0;
        assertTrue(AutoBot.isOutOfFight(self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        AutoBot.enqueueTarget(mob(2));
        begun(new DirectBot());
        // clears nulls the statics, including the queue and hostAddress; cinitclone builds them
        // again.
        AutoBot.clears();
        assertNull(AutoBot.pendingTargets);
        assertNull(AutoBot.hostAddress);
        AutoBot.cinitclone();
        AutoBot.enqueueTarget(mob(2));
        // Static.reset empties the queue and drops activeSkill but keeps hostAddress.
        Static.reset();
        assertTrue(AutoBot.pendingTargets.isEmpty());
        assertNull(AutoBot.activeSkill);
        assertNotNull(AutoBot.hostAddress);
    }

    @ParameterizedTest
    @ValueSource(strings = {"DirectBot", "RunBot", "LeaderBot", "SkillBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        // The spot record gives map 21 level 2 and point (300,250), where mob 2 waits.
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        AutoBot bot = Main.mode(mode);
        bot.reset();
        // Each mode starts dead on map 30, so the cycle must first return home and restore hp.
        self.hp = 0;
        GameMap.currentMap = 30;
        Thread thread = new Thread(() -> {
            try {
                bot.runCycle();
            } catch (InterruptedException e) {
            }
        });
        thread.start();
        // Polls for up to five seconds until the bot has attacked and reached level 2.
        for (long end = System.currentTimeMillis() + 5000L; (self.targetList == null || GameMap.currentLevel != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }
        // Interrupts repeatedly because one interrupt may land between blocking calls; each join
        // waits at most 50 ms.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }
        assertEquals(List.of(21, 2, 1000), List.of(GameMap.currentMap, GameMap.currentLevel, self.hp));
        assertSame(mob(2), self.targetList[0].monster);
    }
}
