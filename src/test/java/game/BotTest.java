/*
 * Drives the Bot modes MeleeBot, HealBot, RangedBot and GuardBot against a world built from script
 * lines by Main.load. Each test checks the outcome through shared static state in World, Game,
 * Player and Settings, and through the text the code prints to standard output. Because all of
 * that state is static, reset rebuilds it before every test: output goes to a buffer, lists and
 * flags return to known values, and a base world is loaded. Bots are prepared through begun before
 * a test drives them.
 */
package game;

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
     * The real standard output, captured when the class loads, so restore can put it back after
     * reset has replaced it.
     */
    private static final PrintStream console = System.out;

    /**
     * Collects everything the code under test prints. Tests read it through sent(), and
     * out.reset() empties it when only later output should be checked.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * The self player of the base world. It is fetched again after each reset, so it never refers
     * to a player from an earlier test.
     */
    private Player self;

    @BeforeEach
    void reset() throws Exception {
        // Autoflush is on, so each printed line is already in the buffer when an assertion reads
        // it.
        System.setOut(new PrintStream(this.out, true));
        // Every class under test keeps its state in statics, so a flag or list changed by one test
        // would leak into the next unless it is put back here.
        Static.reset();
        Settings.stop();
        Combat.stop();

        // World lines add to these lists rather than replace them;
        // choosesByRankThenCrowdThenDistance adds a player to a world that is already loaded. The
        // lists are therefore emptied before the base world goes in.
        for (ObjectList list : new ObjectList[] {Blacklist.names, World.mobs, World.players, World.items, World.partyMembers, Player.bag, Game.restrictedMaps}) {
            list.clear();
        }

        // Nulled so a test can see when a call fills it, as the event-map test does by comparing
        // it with Network.zones.
        World.getInstance().zonePlayerCounts = null;
        // Tests rely on these starting values. A test that needs a different value sets it itself,
        // for example attackNormal off in the hop test or autoChangeZone off in the dodge test.
        Player.attackNormal = Player.avoidPlayers = Player.autoChangeZone = Player.reviveParty = Player.huntSpecial = true;
        Player.attackElite = Player.attackBoss = Player.useAllSkills = false;
        // Cleared before the base world is loaded, so the getSelf call below reads the player
        // produced by this load.
        Player.self = null;
        // Every test builds on this world: the self player Hero, skill 1, and the character Guide,
        // looked up elsewhere by id 13. Self starts at 100,250, the point the pickup test expects
        // it to return to.
        world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3", "char 13 Guide 100 250 1000 0");
        this.self = Player.getSelf();
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    /**
     * Each call adds its lines to whatever world is already loaded.
     */
    private static void world(String... lines) {
        Main.load(List.of(lines));
    }

    /**
     * Linear search of World.mobs by id. It returns null when no mob has that id.
     */
    private static Structure mob(int id) {
        for (Object mob : World.mobs) {
            if (((Structure) mob).id == id) {
                return (Structure) mob;
            }
        }

        return null;
    }

    /**
     * Keeps the list order, so an assertion on the result checks queue order as well as contents.
     */
    private static List<Integer> ids(ObjectList mobs) {
        List<Integer> ids = new ArrayList<>();

        for (Object mob : mobs) {
            ids.add(((Structure) mob).id);
        }

        return ids;
    }

    /**
     * Prepares a bot through reset and returns the same instance, so a bot can be created and
     * prepared in one expression.
     */
    private static <T extends Bot> T begun(T bot) {
        bot.reset();

        return bot;
    }

    /**
     * Everything printed since the buffer was last emptied, as one string of newline-separated
     * lines.
     */
    private String sent() {
        return this.out.toString();
    }

    @Test
    void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
        // Mobs 2 and 5 differ only in the sixth value, 1000 against 300, and end with ranks 1 and
        // 0. Mob 3, with 10000, gets rank 2. Mob 4 also gets rank 2 with only 300, through its
        // second value. Mob 6 gets rank 1 through its last value but is never queued. Mob 7 stays
        // at rank 0 yet is queued because it is marked special.
        world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
              "mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
        mob(7).isSpecial = true;

        // Every mob is offered twice. The queue still holds each mob once and the ranks match a
        // single pass, so queueTarget neither duplicates a mob nor promotes it again.
        for (int twice = 0; twice < 2; twice++) {
            for (Object mob : World.mobs) {
                Bot.queueTarget((Structure) mob);
            }
        }

        // The queue follows World.mobs order, not rank order.
        assertEquals(List.of(2, 3, 4, 7), ids(Bot.pendingTargets));
        assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).rank, mob(3).rank, mob(4).rank, mob(5).rank, mob(6).rank, mob(7).rank));
        // Removing one target keeps the others in their order.
        Bot.dropTarget(mob(3));
        assertEquals(List.of(2, 4, 7), ids(Bot.pendingTargets));
        Bot.clearTargets();
        assertTrue(Bot.pendingTargets.isEmpty());
    }

    @Test
    void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
        Player rival = World.findNpc(7);
        MeleeBot bot = begun(new MeleeBot());
        // The rival stands 20 away from mob 2. Later steps change its pkType and enemyId to see
        // when it stops counting. Registering it prints the alert.
        Bot.updateNearbyPlayer(rival);
        Bot.updateNearbyPlayer(this.self);
        assertTrue(sent().contains("alert: a hostile player is near"));
        // While the rival is watched, MeleeBot finds no target, yet RangedBot still picks mob 2.
        // Keeping away therefore depends on the mode.
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        assertSame(mob(2), begun(new RangedBot()).selectTarget(this.self, -1, 1, null, false));
        // Setting pkType to 0 is not enough while enemyId is 1. Only enemyId -1 lets the bot hunt
        // mob 2 again.
        rival.pkType = 0;
        rival.enemyId = 1;
        Bot.updateNearbyPlayer(rival);
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        rival.enemyId = -1;
        Bot.updateNearbyPlayer(rival);
        assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
        // The rival turns hostile again, but clearNearby forgets it, so hunting resumes.
        rival.pkType = 3;
        Bot.updateNearbyPlayer(rival);
        Bot.clearNearby();
        assertSame(mob(2), bot.selectTarget(this.self, -1, 1, null, false));
    }

    @Test
    void resetBeginsTheRunAndChoosesTheActiveSkill() {
        world("skill 9 1 500 60 40 3");
        // Puts skill 9 at index 13 of the class skill table. reset takes defaultSkill at the start
        // and switches to skill 9 once progress is 100.
        this.self.playerClass.skills[13] = 9;
        MeleeBot bot = new MeleeBot();
        bot.disabled = true;
        Bot.busy = true;
        Settings.positionIndex = 3;
        // reset also clears disabled and busy and sets positionIndex back to -1.
        bot.reset();
        assertSame(this.self.defaultSkill, Bot.activeSkill);
        assertFalse(bot.disabled || Bot.busy);
        assertEquals(-1, Settings.positionIndex);
        this.self.progress = 100;
        bot.reset();
        assertEquals(9, Bot.activeSkill.template.id);
    }

    @Test
    void travelsToTheMapZoneAndPoint() throws Exception {
        world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
        // Map 30 is restricted and self has one pk point. Going there ends on map 23, in zone 0,
        // with pkType 3.
        Game.restrictedMaps.addElement(30);
        this.self.pkPoints = 1;
        MeleeBot melee = begun(new MeleeBot());
        melee.goTo(30, 5, 500, 300);
        assertEquals(List.of(23, 0, 3), List.of(Game.mapId, Game.zoneId, this.self.pkType));
        // the zone stays, and self is in the zone it was sent to
        melee.goTo(22, -2, 500, 300);
        assertEquals(List.of(22, 0, 500), List.of(Game.mapId, Game.zoneId, this.self.x));
        // Zone -1 leaves the choice to the bot. With the zones line listing 4, it ends in zone 4
        // at the requested point.
        begun(new HealBot()).goTo(22, -1, 500, 300);
        assertEquals(List.of(4, 500, 300), List.of(Game.zoneId, this.self.x, this.self.y));
        RangedBot ranged = begun(new RangedBot());
        // Mob 2 stands at 520,300. A RangedBot arriving at 520,310 also targets it.
        ranged.goTo(22, -1, 520, 310);
        assertSame(mob(2), this.self.targetMob);
        assertEquals(520, this.self.x);
        // After the static reset, an explicit zone 3 is used exactly as given.
        Static.reset();
        begun(melee).goTo(22, 3, 450, 310);
        assertEquals(List.of(3, 450, 310), List.of(Game.zoneId, this.self.x, this.self.y));
    }

    @Test
    void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
        // Self is on map 140 with 0 hp. Going to map 21 with zone -2 leaves the map as it is,
        // moves self to 500,250 and fills zonePlayerCounts with Network.zones.
        Game.mapId = 140;
        this.self.hp = 0;
        MeleeBot bot = begun(new MeleeBot());
        bot.goTo(21, -2, 300, 300);
        assertEquals(List.of(140, 500, 250), List.of(Game.mapId, this.self.x, this.self.y));
        assertArrayEquals(Network.zones, World.getInstance().zonePlayerCounts);
        // Once item 40 is picked up and safeY is 77, the same call moves self to the safe row at y
        // 77 and keeps x at 500.
        world("item 40 37 1 500 250");
        Network.getInstance().pickItem(40);
        Game.safeY = 77;
        bot.goTo(21, -2, 300, 300);
        assertEquals(List.of(500, 77), List.of(this.self.x, this.self.y));
    }

    @Test
    void returningHomeRestoresMapAndHp() {
        world("mob 2 5 0 0 100 1000 100 2 0");
        Bot.queueTarget(mob(2));
        Game.mapId = 30;
        this.self.hp = 0;
        // returnHome empties the target queue, puts self on map 21 at 1000 hp and leaves Combat
        // unpaused.
        Bot.returnHome();
        assertTrue(Bot.pendingTargets.isEmpty());
        assertEquals(List.of(21, 1000), List.of(Game.mapId, this.self.hp));
        assertFalse(Combat.paused);
    }

    @Test
    void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
        // The second call follows at once and is ignored, so the zone stays 3.
        Bot.changeZone(3);
        Bot.changeZone(5);
        assertEquals(3, Game.zoneId);
        // The call must leave the interrupt flag set. Thread.interrupted both checks the flag and
        // clears it, so later steps run uninterrupted.
        Thread.currentThread().interrupt();
        Bot.changeZone(5);
        assertTrue(Thread.interrupted());
        // With no players at all, Guide included, the change does not happen on map 21. On map 99
        // it does.
        Static.reset();
        World.players.clear();
        Bot.changeZone(5);
        assertEquals(3, Game.zoneId);
        Game.mapId = 99;
        Bot.changeZone(5);
        assertEquals(5, Game.zoneId);
    }

    @Test
    void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
        world("party 1");
        MeleeBot melee = begun(new MeleeBot());
        // In party mode with hopping allowed and no target, selectTarget moves to zone 1 and
        // announces it in chat.
        melee.partyMode = true;
        assertNull(melee.selectTarget(this.self, -1, 1, null, true));
        assertEquals(1, Game.zoneId);
        assertTrue(sent().contains("sent: chat khu 1"));
        Static.reset();
        // With normal monsters switched off, MeleeBot hops from zone 1 to 2, while RangedBot goes
        // to 5.
        Player.attackNormal = false;
        melee.hopZone(Game.zoneId);
        assertEquals(2, Game.zoneId);
        Static.reset();
        begun(new RangedBot()).hopZone(Game.zoneId);
        assertEquals(5, Game.zoneId);
        Static.reset();
        // A zones line of 7 and 3 makes party mode choose 3 and announce it.
        world("zones 7 3");
        begun(melee).partyMode = true;
        melee.selectTarget(this.self, -1, 1, null, true);
        assertEquals(3, Game.zoneId);
        assertTrue(sent().contains("sent: chat khu 3"));
    }

    @Test
    void huntFlagsSetOneBitEachUnlessDisabled() {
        MeleeBot bot = new MeleeBot();
        // Each argument sets one bit: the first sets 1, the second 2 and the third 4. So
        // true,false,true gives 5 and false,true,false gives 2. A disabled bot returns -1 whatever
        // the arguments.
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(2, bot.buildFlags(false, true, false));
        bot.disabled = true;
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    @Test
    void approachesMonstersAndPlayers() {
        world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
        MeleeBot bot = begun(new MeleeBot());
        // Moving to a monster puts self on it and records the point in lastX and lastY.
        bot.moveToTarget(mob(2));
        assertEquals(List.of(300, 260, 300, 260), List.of(this.self.x, this.self.y, bot.lastX, bot.lastY));
        assertSame(mob(2), this.self.targetMob);
        Bot.moveToPlayer(World.findNpc(7));
        assertEquals(List.of(700, 240), List.of(this.self.x, this.self.y));
        assertSame(World.findNpc(7), this.self.targetPlayer);
        // At 0 hp, moveToTarget clears targetMob and leaves self at x 700.
        this.self.hp = 0;
        bot.moveToTarget(mob(2));
        assertNull(this.self.targetMob);
        assertEquals(700, this.self.x);
    }

    @Test
    void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
        // Eight mobs with x from 0 to 7, plus self as the one selected player.
        for (int i = 0; i < 8; i++) {
            Structure mob = new Structure();
            mob.x = i;
            Bot.selectedTargets.addElement(mob);
        }

        Bot.selectedPlayers.addElement(this.self);
        Bot.dispatchTargets(new Group(1));
        TargetEntry[] entries = this.self.targetEntries;
        // Mobs come first in selection order and the player last, nine entries in all. The player
        // entry carries attackEffects[0].
        assertEquals(9, entries.length);
        assertSame(Bot.selectedTargets.firstElement(), entries[0].mob);
        assertSame(this.self, entries[8].player);
        assertSame(World.attackEffects[0], entries[8].effect);
        // The chain holds at most six points although eight mobs were selected, and it starts at x
        // 0, the first mob's position.
        assertEquals(6, PathFinder.points.size());
        assertEquals(0, PathFinder.origin.x);
        // With nothing selected, targetEntries stays the same array.
        Bot.selectedTargets.clear();
        Bot.selectedPlayers.clear();
        Bot.dispatchTargets(new Group(1));
        assertSame(entries, this.self.targetEntries);
    }

    @Test
    void findsTheNearestMonsterInTheClassBox() {
        // Seen from 100,250: mob 3 is about 11 away, mob 4 is 40 towards larger y, and mob 2 is 70
        // towards smaller y. Mob 5 stands on the point itself but differs in its eighth value, 1
        // against 2.
        world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0", "mob 5 5 100 250 100 100 100 1 0");
        // Mob 3 is the nearest valid mob. Mob 5 is never picked, despite a distance of 0.
        assertSame(mob(3), Bot.findTargetAt(100, 250));
        // With mob 3 at state 0, the pick is mob 2 at 70 rather than mob 4 at 40. The box for this
        // class therefore reaches further towards smaller y than towards larger y.
        mob(3).state = 0;
        assertSame(mob(2), Bot.findTargetAt(100, 250));
        // With class id 2, none of the four mobs is found.
        this.self.playerClass.id = 2;
        assertNull(Bot.findTargetAt(100, 250));
    }

    @Test
    void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
        world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
        MeleeBot bot = begun(new MeleeBot());
        // think walks to route point 0 at x 300, selects mob 2 standing there and sends selectMob
        // 2.
        bot.think(-1, 1);
        assertEquals(List.of(0, 300), List.of(Settings.positionIndex, this.self.x));
        assertSame(mob(2), this.self.targetMob);
        assertTrue(sent().contains("sent: selectMob 2"));
        // From index 1, the last of the two points, followRoute with hopping wraps back to 0 and
        // changes to zone 1.
        Settings.positionIndex = 1;
        bot.followRoute(1, true);
        assertEquals(List.of(0, 1), List.of(Settings.positionIndex, Game.zoneId));
        mob(2).state = 0;
        // With mob 2 dead, the walk must finish within 5 seconds. The preemptive timeout runs it
        // in another thread and aborts it otherwise.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.followRoute(1, false));
        assertEquals(0, Settings.positionIndex);
    }

    @Test
    void choosesByRankThenCrowdThenDistance() {
        // Self is at 100,250. Mobs 3, 4 and 5 stand within 60 of each other around x 430, and mob
        // 2 stands alone at 150. Mob 6 is far off at 900 and differs in its last value. Mob 7, of
        // type 202, differs in its eighth value.
        world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
              "mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
        MeleeBot bot = begun(new MeleeBot());
        // The group between 400 and 460 beats the nearer lone mob 2, so crowd counts before
        // distance.
        assertSame(mob(3), bot.selectTarget(this.self, -1, 1, null, false));
        // A third argument of 3 lets mob 6 win, even though it is furthest away.
        assertSame(mob(6), bot.selectTarget(this.self, -1, 3, null, false));
        // Type 7 limits the choice to mob 5. Type 202 finds nothing, because mob 7 is excluded.
        assertSame(mob(5), bot.selectTarget(this.self, 7, 3, null, false));
        assertNull(bot.selectTarget(this.self, 202, -1, null, false));
        // A hunt circle of radius 200 around 100,250 leaves only mob 2 inside; mob 3 is 300 away.
        Settings.huntRadius = 200;
        Settings.huntCenterX = 100;
        Settings.huntCenterY = 250;
        assertSame(mob(2), bot.selectTarget(this.self, -1, 3, null, false));
        Settings.huntRadius = -1;
        // A reference player at Guide's point changes nothing. Far at 1300 makes mob 5, the group
        // member nearest to it, the choice.
        assertSame(mob(6), bot.selectTarget(this.self, -1, 3, World.findNpc(13), false));
        world("char 8 Far 1300 250 800 0");
        assertSame(mob(5), bot.selectTarget(this.self, -1, 1, World.findNpc(8), false));
    }

    @Test
    void unhuntedBossesAreAvoidedAndTheLeaderPointFollowsThem() {
        // Boss mob 3 at 350,300, with 10000, is queued next to mob 2 and to the blacklisted Foe at
        // 320,300.
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
        Blacklist.names.addElement("Foe");
        Bot.queueTarget(mob(3));
        MeleeBot bot = begun(new MeleeBot());
        // With elites off, the bot takes neither mob 2 nor Foe beside the boss.
        assertNull(bot.selectTarget(this.self, -1, 1, null, false));
        assertNull(bot.findNamedPlayer(this.self, 1));
        Player.attackElite = true;
        // With elites on and Guide removed, a boss whose home is 300,300 makes findNamedPlayer
        // return null and print the message adding the leader point. Moving the home to y 600
        // frees Foe.
        World.players.removeElement(World.findNpc(13));
        mob(3).homeX = 300;
        mob(3).homeY = 300;
        assertNull(bot.findNamedPlayer(this.self, 3));
        assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
        mob(3).homeY = 600;
        assertSame(World.findNpc(8), bot.findNamedPlayer(this.self, 3));
    }

    @Test
    void aBossStillAtTheLeaderPointDropsTheConnection() {
        world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0");
        Bot.queueTarget(mob(3));
        Player.attackElite = true;
        MeleeBot bot = begun(new MeleeBot());
        // The first call with the boss still present sends no disconnect. The second sends
        // selectZone 0 and disconnect, then shows the screen message, in that order.
        assertNull(bot.selectTarget(this.self, -1, 3, null, false));
        assertFalse(sent().contains("disconnect"));
        assertNull(bot.selectTarget(this.self, -1, 3, null, false));
        assertTrue(sent().contains("sent: selectZone 0\nsent: disconnect\nscreen: Disss thủ lĩnh\n"));
    }

    @Test
    void picksPlayersToFight() {
        world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
        Blacklist.names.addElement("Rival");
        Blacklist.names.addElement("Foe");
        MeleeBot bot = begun(new MeleeBot());
        Player rival = World.findNpc(7);
        Player duel = World.findNpc(9);
        // Rival at 110 is the nearest named player. With 15 pk points, Foe is chosen instead. Once
        // Foe is ignored, neither is chosen.
        assertSame(rival, bot.findNamedPlayer(this.self, 1));
        this.self.pkPoints = 15;
        assertSame(World.findNpc(8), bot.findNamedPlayer(this.self, 1));
        Settings.ignored.addElement("Foe");
        assertNull(bot.findNamedPlayer(this.self, 1));
        // With no rivalry set, findNearestPlayer finds nobody. Duel's rivalId alone does not make
        // it hostile. Self's rivalId of 9 does, and it also sets targetPlayer.
        assertNull(Bot.findNearestPlayer(this.self));
        duel.rivalId = 1;
        assertFalse(Bot.isHostile(this.self, duel));
        this.self.rivalId = 9;
        assertSame(duel, Bot.findNearestPlayer(this.self));
        assertSame(duel, this.self.targetPlayer);
        // State 15 makes duel not hostile. pkType 4 against 5 is hostile, while equal pkType 4 is
        // not.
        duel.state = 15;
        assertFalse(Bot.isHostile(this.self, duel));
        this.self.pkType = 4;
        rival.pkType = 5;
        assertTrue(Bot.isHostile(this.self, rival));
        rival.pkType = 4;
        assertFalse(Bot.isHostile(this.self, rival));
    }

    @Test
    void castsOnTheMonsterAndItsNeighbours() {
        // Mob 2 at 130 is attacked together with its neighbour mob 3 at 200,270. Mob 4 at 400 is
        // left out.
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
        MeleeBot bot = begun(new MeleeBot());
        bot.think(-1, 1);
        // The skill is selected before the attack line, and the second entry is mob 3.
        assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
        assertSame(mob(3), this.self.targetEntries[1].mob);
        assertTrue(this.self.defaultSkill.used);
        assertSame(World.skillEffects[1], this.self.effect);
    }

    @Test
    void fightsANamedPlayerThenRestoresThePkType() {
        world("char 7 Rival 130 250 800 0");
        Blacklist.names.addElement("Rival");
        Settings.attackPlayers = true;
        MeleeBot bot = begun(new MeleeBot());
        // A blacklisted player within reach makes the bot switch pkType to 3 before selecting the
        // skill and attacking. The attack line lists players 7 and 13.
        bot.think(-1, 1);
        assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
        // With no players left, the next think puts pkType back to 0.
        World.players.clear();
        bot.think(-1, 1);
        assertEquals(0, this.self.pkType);
    }

    @Test
    void dodgesAHostilePlayerByHoppingOrWalkingBack() {
        world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
        // Rival is 50 from self, so think shows Né and hops to zone 1.
        Bot.updateNearbyPlayer(World.findNpc(7));
        MeleeBot bot = begun(new MeleeBot());
        bot.think(-1, 1);
        assertTrue(sent().contains("screen: Né"));
        assertEquals(1, Game.zoneId);
        // With hopping off, the bot walks to 600,260 instead.
        Player.autoChangeZone = false;
        bot.lastX = 600;
        bot.lastY = 260;
        bot.moveToTarget(mob(2));
        bot.think(-1, 1);
        assertEquals(List.of(600, 260), List.of(this.self.x, this.self.y));
    }

    @Test
    void drinksAPotionAndRevivesAPartyMemberOnceTheSkillIsReady() {
        // Friend at 400,250 is in the party with 0 hp. Item 40 goes into the bag and skill 14 is
        // given.
        world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
        Network.getInstance().pickItem(40);
        Settings.attackPlayers = true;
        this.self.pkPoints = 5;
        this.self.playerClass.id = 6;
        Player friend = World.findNpc(2);
        Skill revive = this.self.findSkill(14);
        // While revive has just been used, think only uses bag item 0. Once lastUse is 0, the bot
        // walks to the friend and revives it, and friend ends at 900 hp.
        revive.lastUse = System.currentTimeMillis();
        MeleeBot bot = begun(new MeleeBot());
        bot.think(-1, 1);
        assertTrue(sent().contains("sent: useItem 0\n"));
        assertFalse(sent().contains("revive"));
        revive.lastUse = 0L;
        bot.think(-1, 1);
        assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
        assertEquals(900, friend.hp);
    }

    @Test
    void prefersAQueuedEliteOverANormalTarget() {
        world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
        Bot.queueTarget(mob(3));
        MeleeBot bot = begun(new MeleeBot());
        this.self.targetMob = mob(2);
        // Even with lastAttackTime set to now and mob 2 already targeted, the queued mob 3 takes
        // over.
        bot.lastAttackTime = System.currentTimeMillis();
        bot.think(-1, 3);
        assertSame(mob(3), this.self.targetMob);
        assertTrue(sent().contains("attack 1 mobs 3 players"));
    }

    @Test
    void buffModeCastsABuffThatIsNotRunningWhileTheMainSkillCoolsDown() {
        world("skill 5 2 8000 0 0 1");
        Skill buff = this.self.findSkill(5);
        // Buff skill 5 applies effect 30. The main skill is ready at first, so no buff is cast.
        buff.template.effectId = 30;
        Player.autoChangeZone = false;
        GuardBot bot = begun(new GuardBot());
        bot.think(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        // Marking the main skill as just used lets GuardBot cast the buff, selecting it first.
        Bot.activeSkill.lastUse = System.currentTimeMillis();
        bot.think(-1, 1);
        assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
        // The buff is ready again, but effect 30 is running for 60 seconds from now. The output is
        // emptied here, so the later assertion also covers this GuardBot call, which must not
        // cast.
        buff.lastUse = 0L;
        Effect effect = new Effect();
        effect.template.id = 30;
        effect.startTime = (int) (System.currentTimeMillis() / 1000L);
        effect.duration = 60;
        this.self.effects.addElement(effect);
        this.out.reset();
        Bot.activeSkill.lastUse = System.currentTimeMillis();
        bot.think(-1, 1);
        this.self.effects.clear();
        // While the main skill cools down, MeleeBot casts no buff unless useAllSkills is on.
        MeleeBot melee = begun(new MeleeBot());
        Bot.activeSkill.lastUse = System.currentTimeMillis();
        melee.think(-1, 1);
        assertFalse(sent().contains("useSelfSkill"));
        Player.useAllSkills = true;
        melee.think(-1, 1);
        assertTrue(sent().contains("useSelfSkill 5"));
    }

    @Test
    void picksUpWantedItemsAndReturns() {
        // Item 40, of type 12, is in the wanted list; items 41 to 43 are not.
        world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
        Settings.wanted.addElement(12);
        MeleeBot bot = begun(new MeleeBot());
        assertTrue(bot.hasLoot());
        assertFalse(begun(new RangedBot()).hasLoot());
        // Picking with -1 takes one item and walks back to 100,250, after which nothing wanted is
        // left.
        bot.pickUpLoot(-1);
        assertEquals(1, Player.bag.size());
        assertEquals(List.of(100, 250), List.of(this.self.x, this.self.y));
        assertFalse(bot.hasLoot());
        // With class 1 and argument 13, two more items are picked, leaving three in the bag.
        this.self.playerClass.id = 1;
        bot.pickUpLoot(13);
        assertEquals(3, Player.bag.size());
    }

    @Test
    void stunAndAvailabilityChecks() {
        // An effect of type 12 disables self only once self is active and has 999 hp. State 5, or
        // 0 hp, puts a player out of action.
        Effect stun = new Effect();
        stun.template.type = 12;
        this.self.effects.addElement(stun);
        assertFalse(Bot.isDisabledByEffect());
        this.self.active = true;
        this.self.hp = 999;
        assertTrue(Bot.isDisabledByEffect());
        assertFalse(Bot.isSelfOutOfAction());
        this.self.state = 5;
        assertTrue(Bot.isSelfOutOfAction());
        this.self.state = 0;
        this.self.hp = 0;
        assertTrue(Bot.isOutOfAction(this.self));
    }

    @Test
    void theRegistryClearsAndRebuildsTheStatics() throws Exception {
        world("mob 2 5 0 0 100 1000 100 2 0");
        Bot.queueTarget(mob(2));
        begun(new MeleeBot());
        // clears nulls the queue and hostName. cinitclone rebuilds them, after which Static.reset
        // empties the queue, nulls activeSkill and leaves hostName set.
        Bot.clears();
        assertNull(Bot.pendingTargets);
        assertNull(Bot.hostName);
        Bot.cinitclone();
        Bot.queueTarget(mob(2));
        Static.reset();
        assertTrue(Bot.pendingTargets.isEmpty());
        assertNull(Bot.activeSkill);
        assertNotNull(Bot.hostName);
    }

    @ParameterizedTest
    @ValueSource(strings = {"MeleeBot", "HealBot", "RangedBot", "GuardBot"})
    void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
        world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
        // Main.mode builds the bot by name. Each bot starts dead on map 30 and must return to map
        // 21 with 1000 hp, reach zone 2 from the spot line and attack mob 2.
        Bot bot = Main.mode(mode);
        bot.reset();
        this.self.hp = 0;
        Game.mapId = 30;
        // The loop runs in its own thread, and an InterruptedException ends it quietly.
        Thread thread = new Thread(() -> {
            try {
                bot.loop();
            } catch (InterruptedException ex) {
            }
        });
        thread.start();

        // Polls every 50 ms, for at most 5 seconds, until attack entries exist and the zone is 2.
        // If time runs out, the assertions below report the failure.
        for (long end = System.currentTimeMillis() + 5000L; (this.self.targetEntries == null || Game.zoneId != 2) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
        }

        // Interrupts repeat until the thread ends, so the test does not rely on the loop leaving
        // at the first interrupt, and no loop outlives the test.
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(50L);
        }

        assertEquals(List.of(21, 2, 1000), List.of(Game.mapId, Game.zoneId, this.self.hp));
        assertSame(mob(2), this.self.targetEntries[0].mob);
    }
}
