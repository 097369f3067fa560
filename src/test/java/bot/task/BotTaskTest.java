package bot.task;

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

class BotTaskTest {
	private static final PrintStream console = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Player self;

	@BeforeEach
	void reset() throws Exception {
		System.setOut(new PrintStream(out, true));
		Static.reset();
		Config.clear();
		BotControl.reset();
		for (ObjectList list : new ObjectList[] { NameFilter.names, GameState.mobs, GameState.players, GameState.groundItems,
				GameState.partyMembers, Player.bag, MapUtil.townMaps, MapUtil.maps }) {
			list.clear();
		}
		GameState.getScreen().zonePlayers = null;
		Player.huntNormal = Player.avoidPlayers = Player.autoChangeZone = Player.reviveParty = Player.preferElites = true;
		Player.huntElite = Player.huntBoss = Player.useSkills = false;
		Player.me = null;
		world("map 21 0 5 0 3 8 1 4 2 6 7 9", "self 1 Hero 0 40 100 250 1000 1000", "skill 1 1 500 60 40 3",
				"char 13 Guide 100 250 1000 0");
		self = Player.self();
	}

	@AfterEach
	void restore() {
		System.setOut(console);
	}

	private static void world(String... lines) {
		Main.load(List.of(lines));
	}

	private static Mob mob(int id) {
		for (Object m : GameState.mobs) {
			if (((Mob) m).attackId == id)
				return (Mob) m;
		}
		return null;
	}

	private static List<Integer> ids(ObjectList mobs) {
		List<Integer> ids = new ArrayList<>();
		for (Object m : mobs)
			ids.add(((Mob) m).attackId);
		return ids;
	}

	private static <T extends BotTask> T begun(T bot) {
		bot.resetState();
		return bot;
	}

	private String sent() {
		return out.toString();
	}

	@Test
	void queueHoldsElitesAndBossesPromotedByMaxHpOnce() {
		world("mob 2 5 0 0 100 1000 100 2 0", "mob 3 5 0 0 100 10000 100 2 0", "mob 4 89 0 0 100 300 100 2 0",
				"mob 5 5 0 0 100 300 100 2 0", "mob 6 5 0 0 100 100 100 2 1", "mob 7 5 0 0 100 1000 100 0 0");
		mob(7).isBoss = true;
		for (int twice = 0; twice < 2; twice++) {
			for (Object m : GameState.mobs)
				BotTask.addTarget((Mob) m);
		}
		assertEquals(List.of(2, 3, 4, 7), ids(BotTask.targets));
		assertEquals(List.of(1, 2, 2, 0, 1, 0), List.of(mob(2).rank, mob(3).rank, mob(4).rank, mob(5).rank, mob(6).rank, mob(7).rank));
		BotTask.removeTarget(mob(3));
		assertEquals(List.of(2, 4, 7), ids(BotTask.targets));
		BotTask.clearTargets();
		assertTrue(BotTask.targets.isEmpty());
	}

	@Test
	void watchedPlayersKeepTheBotAwayUntilTheyTurnFriendly() {
		world("mob 2 5 300 250 100 100 100 2 0", "char 7 Rival 320 250 800 3");
		Player rival = GameState.findPlayer(7);
		AttackTask bot = begun(new AttackTask());
		BotTask.trackPlayer(rival);
		BotTask.trackPlayer(self);
		assertFalse(BotControl.stopWhenNear);
		assertNull(bot.findBestMob(self, -1, 1, null, false));
		assertSame(mob(2), begun(new MoveTask()).findBestMob(self, -1, 1, null, false));
		rival.pkMode = 0;
		rival.duelId = 1;
		BotTask.trackPlayer(rival);
		assertNull(bot.findBestMob(self, -1, 1, null, false));
		rival.duelId = -1;
		BotTask.trackPlayer(rival);
		assertSame(mob(2), bot.findBestMob(self, -1, 1, null, false));
		rival.pkMode = 3;
		BotTask.trackPlayer(rival);
		BotTask.clearPlayers();
		assertSame(mob(2), bot.findBestMob(self, -1, 1, null, false));
	}

	@Test
	void beginResetsTheRunAndChoosesTheActiveSkill() {
		world("skill 9 1 500 60 40 3");
		self.job.skillIds[13] = 9;
		AttackTask bot = new AttackTask();
		bot.halted = bot.inParty = BotTask.working = true;
		Config.pathIndex = 3;
		bot.resetState();
		assertSame(self.defaultSkill, BotTask.activeAction);
		assertFalse(bot.halted || bot.inParty || BotTask.working);
		assertEquals(List.of(-1, -1, -1), List.of(Config.pathIndex, bot.targetZone, bot.skillId));
		self.level = 100;
		bot.resetState();
		assertEquals(9, BotTask.activeAction.def.id);
	}

	@Test
	void travelsToTheMapZoneAndPoint() throws Exception {
		world("zones 4", "mob 2 5 520 300 100 100 100 2 0");
		MapUtil.townMaps.addElement(30);
		self.pkPoints = 1;
		AttackTask attack = begun(new AttackTask());
		attack.travelTo(30, 5, 500, 300);
		assertEquals(List.of(23, 0, 3), List.of(MapUtil.mapId, MapUtil.zoneId, self.pkMode));
		// the zone stays, and self is in the zone it was sent to
		attack.travelTo(22, -2, 500, 300);
		assertEquals(List.of(22, 0, 500), List.of(MapUtil.mapId, MapUtil.zoneId, self.x));
		attack.travelTo(22, -1, 500, 300);
		assertEquals(List.of(4, 500, 300), List.of(MapUtil.zoneId, self.x, self.y));
		MoveTask move = begun(new MoveTask());
		move.travelTo(22, -1, 520, 310);
		assertSame(mob(2), self.targetMob);
		assertEquals(520, self.x);
		attack.travelTo(22, -2, 520, 400);
		assertEquals(List.of(520, 400), List.of(self.x, self.y));
		Static.reset();
		attack.travelTo(22, 3, 450, 310);
		assertEquals(List.of(3, 450, 310), List.of(MapUtil.zoneId, self.x, self.y));
	}

	@Test
	void leavingAnEventMapStepsAsideFromTheNpcOrToTheSafeRow() {
		MapUtil.mapId = 140;
		self.hp = 0;
		AttackTask bot = begun(new AttackTask());
		bot.travelTo(21, -2, 300, 300);
		assertEquals(List.of(140, 500, 250), List.of(MapUtil.mapId, self.x, self.y));
		assertArrayEquals(PacketSender.zones, GameState.getScreen().zonePlayers);
		world("item 40 37 1 500 250");
		PacketSender.instance().pickUp(40);
		MapUtil.defaultY = 77;
		bot.travelTo(21, -2, 300, 300);
		assertEquals(List.of(500, 77), List.of(self.x, self.y));
	}

	@Test
	void returningHomeRestoresMapAndHp() {
		world("mob 2 5 0 0 100 1000 100 2 0");
		BotTask.addTarget(mob(2));
		MapUtil.mapId = 30;
		self.hp = 0;
		BotTask.working = true;
		BotTask.resetAll();
		assertTrue(BotTask.targets.isEmpty());
		assertEquals(List.of(21, 1000), List.of(MapUtil.mapId, self.hp));
		assertFalse(BotControl.paused || BotTask.working);
	}

	@Test
	void zoneChangesWaitForTheWindowAndNeedTheNpcOrAZoneMap() throws Exception {
		BotTask.changeZone(3);
		Thread.currentThread().interrupt();
		BotTask.changeZone(5);
		assertTrue(Thread.interrupted());
		assertEquals(3, MapUtil.zoneId);
		Static.reset();
		GameState.players.clear();
		BotTask.changeZone(5);
		assertEquals(3, MapUtil.zoneId);
		MapUtil.mapId = 99;
		BotTask.changeZone(5);
		assertEquals(5, MapUtil.zoneId);
	}

	@Test
	void hopsToTheLeastCrowdedNextBlockOrListedZone() throws Exception {
		world("party 1");
		AttackTask attack = begun(new AttackTask());
		attack.inParty = true;
		assertNull(attack.findBestMob(self, -1, 1, null, true));
		assertEquals(1, MapUtil.zoneId);
		assertTrue(sent().contains("sent: chat khu 1"));
		Static.reset();
		Player.huntNormal = false;
		attack.nextZone(MapUtil.zoneId);
		assertEquals(2, MapUtil.zoneId);
		Static.reset();
		begun(new MoveTask()).nextZone(MapUtil.zoneId);
		assertEquals(5, MapUtil.zoneId);
		Static.reset();
		world("zones 7 3");
		begun(attack).inParty = true;
		attack.findBestMob(self, -1, 1, null, true);
		assertEquals(3, MapUtil.zoneId);
		assertTrue(sent().contains("sent: chat khu 3"));
	}

	@Test
	void huntFlagsSetOneBitEachUnlessHalted() {
		AttackTask bot = new AttackTask();
		assertEquals(5, bot.buildFlags(true, false, true));
		assertEquals(2, bot.buildFlags(false, true, false));
		bot.halted = true;
		assertEquals(-1, bot.buildFlags(true, true, true));
	}

	@Test
	void approachesMonstersAndPlayers() {
		world("mob 2 5 300 260 100 100 100 2 0", "char 7 Rival 700 240 800 0");
		AttackTask bot = begun(new AttackTask());
		bot.walkTo(mob(2));
		assertEquals(List.of(300, 260, 300, 260), List.of(self.x, self.y, bot.lastX, bot.lastY));
		assertSame(mob(2), self.targetMob);
		BotTask.moveNearPlayer(GameState.findPlayer(7));
		assertEquals(List.of(700, 240), List.of(self.x, self.y));
		assertSame(GameState.findPlayer(7), self.targetPlayer);
		self.hp = 0;
		bot.walkTo(mob(2));
		assertNull(self.targetMob);
		assertEquals(700, self.x);
	}

	@Test
	void attackEntriesGetTheEffectAndAChainOfAtMostSixMorePoints() {
		for (int i = 0; i < 8; i++) {
			Mob m = new Mob();
			m.px = i;
			BotTask.attackMobs.addElement(m);
		}
		BotTask.attackPlayers.addElement(self);
		BotTask.dispatchTargets(new MapInfo(1));
		TargetEntry[] entries = self.targetArray;
		assertEquals(9, entries.length);
		assertSame(BotTask.attackMobs.firstElement(), entries[0].mob);
		assertSame(self, entries[8].player);
		assertSame(GameState.attackEffects[0], entries[8].effect);
		assertEquals(6, PathUtil.points.size());
		assertEquals(List.of(0, 1), List.of(PathUtil.center.x, ((Point) PathUtil.points.firstElement()).x));
		BotTask.attackMobs.clear();
		BotTask.attackPlayers.clear();
		BotTask.dispatchTargets(new MapInfo(1));
		assertSame(entries, self.targetArray);
	}

	@Test
	void findsTheNearestMonsterInTheClassBox() {
		world("mob 2 5 100 180 100 100 100 2 0", "mob 3 5 105 240 100 100 100 2 0", "mob 4 5 100 290 100 100 100 2 0",
				"mob 5 5 100 250 100 100 100 1 0");
		assertSame(mob(3), BotTask.findTargetAt(100, 250));
		mob(3).state = 0;
		assertSame(mob(2), BotTask.findTargetAt(100, 250));
		self.job.id = 2;
		assertNull(BotTask.findTargetAt(100, 250));
	}

	@Test
	void walksTheRouteToThePointWithATargetAndHopsAtTheEnd() {
		world("route 300 250", "route 500 250", "mob 2 5 300 250 100 100 100 2 0");
		AttackTask bot = begun(new AttackTask());
		bot.updateTask(-1, 1);
		assertEquals(List.of(0, 300), List.of(Config.pathIndex, self.x));
		assertSame(mob(2), self.targetMob);
		assertTrue(sent().contains("sent: selectMob 2"));
		Config.pathIndex = 1;
		bot.chaseNextTarget(1, true);
		assertEquals(List.of(0, 1), List.of(Config.pathIndex, MapUtil.zoneId));
		mob(2).state = 0;
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> bot.chaseNextTarget(1, false));
		assertEquals(0, Config.pathIndex);
	}

	@Test
	void choosesByRankThenCrowdThenDistance() {
		world("mob 2 5 150 250 100 100 100 2 0", "mob 3 5 400 250 100 100 100 2 0", "mob 4 5 430 250 100 100 100 2 0",
				"mob 5 7 460 250 100 100 100 2 0", "mob 6 5 900 250 100 100 100 2 1", "mob 7 202 120 250 100 100 100 8 0");
		AttackTask bot = begun(new AttackTask());
		assertSame(mob(3), bot.findBestMob(self, -1, 1, null, false));
		assertSame(mob(6), bot.findBestMob(self, -1, 3, null, false));
		assertSame(mob(5), bot.findBestMob(self, 7, 3, null, false));
		assertNull(bot.findBestMob(self, 202, -1, null, false));
		Config.maxRange = 200;
		Config.centerX = 100;
		Config.centerY = 250;
		assertSame(mob(2), bot.findBestMob(self, -1, 3, null, false));
		Config.maxRange = -1;
		assertSame(mob(6), bot.findBestMob(self, -1, 3, GameState.findPlayer(13), false));
		world("char 8 Far 1300 250 800 0");
		assertSame(mob(5), bot.findBestMob(self, -1, 1, GameState.findPlayer(8), false));
	}

	@Test
	void aHaltedBotTakesTheTopmostMonsterOrAfterSkill157TheFirstBoss() {
		world("mob 2 5 300 250 100 100 100 2 1", "mob 3 5 400 200 100 100 100 2 1", "mob 4 5 350 200 100 100 100 2 1");
		AttackTask bot = begun(new AttackTask());
		bot.halted = true;
		assertSame(mob(4), bot.findBestMob(self, -1, bot.buildFlags(true, false, false), null, false));
		mob(2).isBoss = true;
		bot.skillId = 157;
		assertSame(mob(2), bot.findBestMob(self, -1, -1, null, false));
		GameState.mobs.clear();
		MapUtil.maps.addElement(21);
		bot.findBestMob(self, -1, -1, null, false);
		assertEquals(List.of(0, -1, -1), List.of(bot.skillId, bot.lastX, bot.lastY));
	}

	@Test
	void unhuntedBossesAreAvoidedAndTheBossSpotFollowsThem() {
		world("mob 2 5 300 250 100 100 100 2 0", "mob 3 9 350 300 100 10000 100 2 0", "char 8 Foe 320 300 800 1");
		NameFilter.names.addElement("Foe");
		BotTask.addTarget(mob(3));
		AttackTask bot = begun(new AttackTask());
		assertNull(bot.findBestMob(self, -1, 1, null, false));
		assertNull(bot.findListedPlayer(self, 1));
		Player.huntElite = true;
		GameState.players.removeElement(GameState.findPlayer(13));
		mob(3).tx = 300;
		mob(3).ty = 300;
		assertNull(bot.findListedPlayer(self, 3));
		assertTrue(sent().contains("Thêm vị trí Thủ lĩnh"));
		mob(3).ty = 600;
		assertSame(GameState.findPlayer(8), bot.findListedPlayer(self, 3));
	}

	@Test
	void picksPlayersToFight() {
		world("char 7 Rival 110 250 800 0", "char 8 Foe 900 250 800 1", "char 9 Duel 120 260 800 0");
		NameFilter.names.addElement("Rival");
		NameFilter.names.addElement("Foe");
		AttackTask bot = begun(new AttackTask());
		Player rival = GameState.findPlayer(7);
		Player duel = GameState.findPlayer(9);
		assertSame(rival, bot.findListedPlayer(self, 1));
		self.pkPoints = 15;
		assertSame(GameState.findPlayer(8), bot.findListedPlayer(self, 1));
		Config.ignored.addElement("Foe");
		assertNull(bot.findListedPlayer(self, 1));
		assertNull(BotTask.findPlayerClosest(self));
		duel.huntId = 1;
		assertFalse(BotTask.isAttackable(self, duel));
		self.huntId = 9;
		assertSame(duel, BotTask.findPlayerClosest(self));
		assertSame(duel, self.targetPlayer);
		duel.state = 15;
		assertFalse(BotTask.isAttackable(self, duel));
		self.pkMode = 4;
		rival.pkMode = 5;
		assertTrue(BotTask.isAttackable(self, rival));
		rival.pkMode = 4;
		assertFalse(BotTask.isAttackable(self, rival));
	}

	@Test
	void castsOnTheMonsterAndItsNeighbours() {
		world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 200 270 100 100 100 2 0", "mob 4 5 400 250 100 100 100 2 0");
		AttackTask bot = begun(new AttackTask());
		bot.updateTask(-1, 1);
		assertTrue(sent().contains("sent: selectSkill 1\nsent: attack 1 mobs 2 3 players\n"));
		assertSame(mob(3), self.targetArray[1].mob);
		assertTrue(self.defaultSkill.used);
		assertSame(GameState.skillAnimations[1], self.animation);
	}

	@Test
	void fightsANamedPlayerThenRestoresThePkMode() {
		world("char 7 Rival 130 250 800 0");
		NameFilter.names.addElement("Rival");
		Config.autoFight = true;
		AttackTask bot = begun(new AttackTask());
		bot.updateTask(-1, 1);
		assertTrue(sent().contains("sent: changePkType 3\nsent: selectSkill 1\nsent: attack 2 mobs players 7 13\n"));
		GameState.players.clear();
		bot.updateTask(-1, 1);
		assertEquals(0, self.pkMode);
	}

	@Test
	void dodgesAHostilePlayerByHoppingOrWalkingBack() {
		world("mob 2 5 500 250 100 100 100 2 0", "mob 3 5 170 250 100 100 100 2 0", "char 7 Rival 150 250 800 3");
		BotTask.trackPlayer(GameState.findPlayer(7));
		AttackTask bot = begun(new AttackTask());
		bot.updateTask(-1, 1);
		assertTrue(sent().contains("screen: Né"));
		assertEquals(1, MapUtil.zoneId);
		Player.autoChangeZone = false;
		bot.walkTo(mob(2));
		bot.walkTo(mob(3));
		mob(2).hp = 0;
		bot.updateTask(-1, 1);
		assertEquals(List.of(500, 250), List.of(self.x, self.y));
	}

	@Test
	void drinksAPotionAndRevivesAPartyMember() {
		world("item 40 257 1 100 250", "skill 14 4 5000 0 0 1", "char 2 Friend 400 250 0 0 900", "party 1 2");
		PacketSender.instance().pickUp(40);
		Config.autoFight = true;
		self.pkPoints = 5;
		self.job.id = 6;
		Player friend = GameState.findPlayer(2);
		self.getSkill(14).lastUse = System.currentTimeMillis();
		begun(new AttackTask()).updateTask(-1, 1);
		assertTrue(sent().contains("sent: useItem 0\n"));
		assertTrue(sent().contains("sent: move 400 250\nsent: revive 2\n"));
		assertEquals(900, friend.hp);
	}

	@Test
	void prefersAQueuedEliteOverANormalTarget() {
		world("mob 2 5 130 250 100 100 100 2 0", "mob 3 5 600 250 1000 1000 100 2 0");
		BotTask.addTarget(mob(3));
		AttackTask bot = begun(new AttackTask());
		self.targetMob = mob(2);
		bot.lastActionTime = System.currentTimeMillis();
		bot.updateTask(-1, 3);
		assertSame(mob(3), self.targetMob);
		assertTrue(sent().contains("attack 1 mobs 3 players"));
	}

	@Test
	void buffModeCastsABuffThatIsNotRunning() {
		world("skill 5 2 8000 0 0 1");
		Skill buff = self.getSkill(5);
		buff.def.effectId = 30;
		BuffTask bot = begun(new BuffTask());
		bot.updateTask(-1, 1);
		assertTrue(sent().contains("sent: selectSkill 5\nsent: useSelfSkill 5\n"));
		buff.lastUse = 0L;
		StatusEffect effect = new StatusEffect();
		effect.info.id = 30;
		effect.startTime = (int) (System.currentTimeMillis() / 1000L);
		effect.duration = 60;
		self.statusEffects.addElement(effect);
		out.reset();
		bot.updateTask(-1, 1);
		assertFalse(sent().contains("useSelfSkill"));
		Player.useSkills = true;
		self.statusEffects.clear();
		begun(new AttackTask()).updateTask(-1, 1);
		assertTrue(sent().contains("useSelfSkill 5"));
	}

	@Test
	void picksUpWantedItemsAndReturns() {
		world("item 40 12 19 300 250", "item 41 13 1 400 250", "item 42 218 1 500 250", "item 43 14 19 600 250");
		Config.wanted.addElement(12);
		AttackTask bot = begun(new AttackTask());
		assertTrue(bot.hasItemToPick());
		assertFalse(begun(new MoveTask()).hasItemToPick());
		bot.pickUpItems(-1);
		assertEquals(1, Player.bag.size());
		assertEquals(List.of(100, 250), List.of(self.x, self.y));
		assertFalse(bot.hasItemToPick());
		self.job.id = 1;
		bot.pickUpItems(13);
		assertEquals(3, Player.bag.size());
	}

	@Test
	void stunAndAvailabilityChecks() {
		StatusEffect stun = new StatusEffect();
		stun.info.type = 12;
		self.statusEffects.addElement(stun);
		assertFalse(BotTask.isStunned());
		self.inCombat = true;
		self.hp = 999;
		assertTrue(BotTask.isStunned());
		assertFalse(BotTask.isSelfUnavailable());
		self.state = 5;
		assertTrue(BotTask.isSelfUnavailable());
		self.state = 0;
		self.hp = 0;
		assertTrue(BotTask.isUnavailable(self));
	}

	@Test
	void theRegistryClearsAndRebuildsTheStatics() throws Exception {
		world("mob 2 5 0 0 100 1000 100 2 0");
		BotTask.addTarget(mob(2));
		begun(new AttackTask());
		BotTask.clears();
		assertNull(BotTask.targets);
		assertNull(BotTask.serverVersion);
		BotTask.cinitclone();
		BotTask.addTarget(mob(2));
		Static.reset();
		assertTrue(BotTask.targets.isEmpty());
		assertNull(BotTask.activeAction);
		assertNotNull(BotTask.serverVersion);
	}

	@ParameterizedTest
	@ValueSource(strings = { "AttackTask", "LootTask", "MoveTask", "BuffTask" })
	void eachModeReturnsHomeTravelsAndHunts(String mode) throws Exception {
		world("mob 2 5 300 250 100 100 100 2 0", "spot 21 2 300 250");
		BotTask bot = Main.mode(mode);
		bot.resetState();
		self.hp = 0;
		MapUtil.mapId = 30;
		Thread thread = new Thread(() -> {
			try {
				bot.runTask();
			} catch (InterruptedException e) {
			}
		});
		thread.start();
		for (long end = System.currentTimeMillis() + 5000L; (self.targetArray == null || MapUtil.zoneId != 2)
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50L);
		}
		while (thread.isAlive()) {
			thread.interrupt();
			thread.join(50L);
		}
		assertEquals(List.of(21, 2, 1000), List.of(MapUtil.mapId, MapUtil.zoneId, self.hp));
		assertSame(mob(2), self.targetArray[0].mob);
	}
}
