package bot.task;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BotTask {
	
	public BotTask linkedTask;
	public int targetZone;
	public boolean inParty;
	/**
	 * Position before the last move, used to back away from a blocked spot.
	 */
	private int prevX, prevY;
	public static Skill activeAction;
	
	public int skillId;
	public boolean halted;
	public int lastX;
	public int lastY;
	/**
	 * Stored blocked tile; (0, 0) means none.
	 */
	private int blockX = 0;
	private int blockY = 0;
	public static ObjectList targets;
	private static ObjectList nearbyPlayers;
	public int savedLevel;
	public long startTime;
	public long timestamp;
	public static int defaultZone;
	public static ObjectList attackMobs;
	public static ObjectList attackPlayers;
	protected long lastActionTime = 0L;
	protected long lastMoveTime = 0L;
	private long lastCheckTime = 0L;
	protected boolean pkModeChanged = false;
	private int selectedSkill = -1;
    private long lastSelectTime = 0L;
	public static boolean working;
	private long lastResetTime = 0L;
	private static ObjectList pendingEntries;
	public static String serverVersion;
	/**
	 * Shared by all tasks, so the hop throttle spans every task.
	 */
	private static long lastHopTime;
	public static long lastClearTime;

	static {
		Static.regClass(57);
		cinitclone();
	}
	
	/**
	 * Only bosses, or mobs with a non-zero state that are not in rank 3 and whose maxHp differs
	 * from the template's baseHp, are listed. A mob is never listed twice.
	 */
	public static void addTarget(Mob mob) {
		if (mob.isBoss || (mob.state != 0 && mob.rank != 3 && mob.maxHp != mob.getTemplate().baseHp)) {
			if ((!mob.isBoss && (mob.rank == 0))) {
				// A rank-0 non-boss is classed by maxHp, and the rank is written onto the mob.
				// With baseHp 500, maxHp 5000 gives rank 1 and 50000 gives rank 2. Any other
				// maxHp is not listed.
				if ((mob.maxHp == (10 * mob.getTemplate().baseHp))) {
					mob.rank = 1;
				} else if (((mob.maxHp == (100 * mob.getTemplate().baseHp)) || (mob.templateId == 89))) {
					mob.rank = 2;
				} else
					return;
			}
			if (!(targets.contains(mob)))
				targets.addElement(mob);
		}
	}

	public static void removeTarget(Mob mob) {
		targets.removeElement(mob);
	}

	public static void clearTargets() {
		targets.removeAllElements();
	}

	/**
	 * Tracks other players in pk mode 3 or whose duelId equals our id. The player itself is never
	 * tracked. The stopWhenNear check (300 units on both axes) runs only when a player is first
	 * added.
	 */
	public static void trackPlayer(Player player) {
		if ((player != Player.self())) {
			if ((nearbyPlayers.contains(player))) {
				if (!(((player.pkMode == 3)) || (player.duelId == Player.self().id)))
					nearbyPlayers.removeElement(player);
			} else if ((((player.pkMode == 3)) || (player.duelId == Player.self().id))) {
				nearbyPlayers.addElement(player);
				if ((((BotControl.stopWhenNear) && (MathUtil.abs((Player.self().x - player.x)) <= 300))
						&& (MathUtil.abs((Player.self().y - player.y)) <= 300)))
					BotControl.stop();
			}
		}
	}

	public static void clearPlayers() {
		nearbyPlayers.removeAllElements();
	}
	
	/**
	 * -1 in skillId and targetZone means none is chosen. pathIndex -1 makes updateTask start path
	 * chasing. The skill in slot 13 is used only from level 100.
	 */
	public void resetState() {
		skillId = -1;
		targetZone = -1;
		halted = false;
		linkedTask = null;
		savedLevel = Player.self().baseLevel;
		startTime = Player.self().timestamp;
		timestamp = System.currentTimeMillis();
		inParty = false;
		Config.pathIndex = -1;
		Config.zoneIndex = 0;
		if (Player.self().level >= 100 && Player.self().getSkill(Player.self().job.skillIds[13]) != null)
			activeAction = Player.self().getSkill(Player.self().job.skillIds[13]);
		else
			activeAction = Player.self().defaultSkill;
		resetWorking();
	}

	protected void resetWorking() {
		working = false;
	}

	protected static boolean isUnavailable(Player player) {
		return ((player.hp <= 0) || ((player.state == 14) || (player.state == 5)));
	}

	protected static boolean isSelfUnavailable() {
		return isUnavailable(Player.self());
	}

	/**
	 * Moves to map mapId and zone zone, then toward (x, y). A zone of -1 means the first
	 * zone: the first configured zone, or zone 0 through nextZone(-1). A zone below -1 leaves the
	 * zone as it is. Coordinates of 0 or less skip the final walk.
	 */
	protected final void travelTo(int mapId, int zone, int x, int y) {
		serverVersion = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
		if (((((mapId >= 139) && (mapId <= 148)) || (MapUtil.mapId < 139)) || (MapUtil.mapId > 148))) {
			// A town map while pkPoints is above 0 is swapped for map 23, zone defaultZone and no
			// walk. Outside pk mode 3 this also sets PK mode 3 and pkModeChanged, so updateTask
			// sets PK mode 0 again once no player target is left.
			if ((MapUtil.isTownMap(mapId) && (Player.self().pkPoints > 0))) {
				mapId = 23;
				zone = defaultZone;
				y = -1;
				x = -1;
				if (Player.self().pkMode != 3) {
					pkModeChanged = true;
					PacketSender.instance().setPkMode(3);
				}
			}
			if ((MapUtil.mapId != mapId)) {
				if (!(MapUtil.goToMap(mapId))) {
					if ((MapUtil.isTownMap(mapId))) {
						try {
							Thread.sleep(2000L);
							return;
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
							return;
						}
					}
					return;
				}
				// A zone change takes a 4 s pause after the map change; otherwise the pause is
				// only 250 ms.
				if (((zone >= -1) && (MapUtil.zoneId != zone))) {

					try {
						Thread.sleep(4000L);
					} catch (Exception ex) {
						Thread.currentThread().interrupt();
					}
				} else {
					try {
						Thread.sleep(250L);
					} catch (Exception ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
			if (zone == -1) {
				if (Config.useZones) {
					Config.zoneIndex = 0;
					changeZone(targetZone = Config.zoneList[0]);
				} else {
					nextZone(zone);
				}
			} else if (zone >= 0) {
				targetZone = zone;
				changeZone(zone);
			}
			if ((((MapUtil.zoneId == targetZone) && (x > 0)) && (y > 0))
					&& (((Player.self().x != x) || (Player.self().y != y)))) {
				// AttackTask and LootTask move straight to the point. Other tasks walk only to a
				// mob found near it, so they stay put when findTargetAt returns null.
				if ((((this instanceof AttackTask)) || ((this instanceof LootTask)))) {
					Player.moveTo(x, y);
					return;
				}
				walkTo(findTargetAt(x, y));
			}
		} else {
			leaveEventMap();
		}
	}

	/**
	 * With item 37 or 35 it only moves to defaultY. Otherwise it steps 400 units sideways from a
	 * nearby findPlayer(13) player, to the right when that player's x is 400 or less. Then it
	 * waits up to 5 s, stopping early once hp reads 0 or below.
	 */
	protected static void leaveEventMap() {
		Player self = Player.self();
		if ((Player.hasItem(37)) || (Player.hasItem(35))) {
			Player.moveTo(self.x, MapUtil.defaultY);
		} else {
			Player npc;
			if ((((npc = GameState.findPlayer(13)) != null) && (Math.abs((npc.x - self.x)) <= 400))
					&& (Math.abs((npc.y - self.y)) <= 400)) {
				Player.moveTo((npc.x > 400) ? (npc.x - 400) : (npc.x + 400), npc.y);
			}
			PacketSender.instance().openZoneList();
		}
		long start = System.currentTimeMillis();
		while (((self.hp > 0) && ((System.currentTimeMillis() - start) < 5000L)))
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
				break;
			}
	}

	protected static void resetAll() {
		targets.removeAllElements();
		working = false;
		BotControl.paused = true;
		PacketSender.instance().returnHome();
		MapUtil.waitForLoad();
		BotControl.paused = false;
	}

	/**
	 * Hop throttle and position rules are the same as in nextZone. Inside the throttle window it
	 * sleeps 100 ms and returns without hopping, so callers must try again. Nothing is sent when
	 * already on that zone.
	 */
	protected static void changeZone(int zone) {
		if ((MapUtil.zoneId == zone))
			return;
		int itemIndex;
		if ((itemIndex = Player.bagIndex(37)) == -1)
			itemIndex = Player.bagIndex(35);
		long limit = ((itemIndex != -1 ? 5000L : 10000L));
		if (((System.currentTimeMillis() - lastHopTime) <= limit)) {
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		Player npc;
		if (((npc = GameState.findPlayer(13)) == null) || (npc.state == 15)) {
			if ((((((MapUtil.mapId != 99) && (MapUtil.mapId != 103)) && (MapUtil.mapId != 134)) && (MapUtil.mapId != 135)) && (MapUtil.mapId != 136)) && (MapUtil.mapId != 137))
				return;
		} else {
			if (((itemIndex == -1)
					&& (((Math.abs((npc.x - Player.self().x)) > 22) || (Math.abs((npc.y - Player.self().y)) > 22)))
						)) {
				Player.moveTo(npc.x, npc.y);
				try {
					Thread.sleep(500L);
				} catch (Exception exception) {
					Thread.currentThread().interrupt();
				}
			}
		}
		PacketSender.instance().changeZone(zone, itemIndex);
		MapUtil.waitForLoad();
		lastHopTime = System.currentTimeMillis();
		try {
			Thread.sleep(500L);
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Followers (inParty, a leader name set, and not the leader) never hop. Every early return
	 * copies the current zone into targetZone, so targetZone matches where the player stands.
	 */
	protected final void nextZone(int zone) {
		if (((inParty) && (Config.leaderName != null) && (!(Player.self().name.equals(Config.leaderName)))))
			return;
		int itemIndex;
		if ((itemIndex = Player.bagIndex(37)) == -1)
			itemIndex = Player.bagIndex(35);
		// Hops are throttled by the shared lastHopTime: 5 s apart with item 37 or 35, otherwise 10
		// s.
		long limit = ((itemIndex != -1 ? 5000L : 10000L));
		if (((System.currentTimeMillis() - lastHopTime) <= limit)) {
			targetZone = MapUtil.zoneId;
			try {
				Thread.sleep(100L);
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		Player npc;
		// Without the player found by findPlayer(13), or when its state is 15, hopping is allowed
		// only on maps 99, 103 and 134..137. Without an item, the bot first walks within 22 units
		// of that player.
		if (((npc = GameState.findPlayer(13)) == null) || (npc.state == 15)) {
			if ((((((MapUtil.mapId != 99) && (MapUtil.mapId != 103)) && (MapUtil.mapId != 134)) && (MapUtil.mapId != 135)) && (MapUtil.mapId != 136)) && (MapUtil.mapId != 137)) {
				targetZone = MapUtil.zoneId;
				return;
			}
		} else {
			if (((itemIndex == -1)
					&& ((Math.abs((npc.x - Player.self().x)) > 22) || (Math.abs((npc.y - Player.self().y)) > 22)))) {
				Player.moveTo(npc.x, npc.y);
				try {
					Thread.sleep(500L);
				} catch (Exception exception) {
					Thread.currentThread().interrupt();
				}
			}
		}
		if (itemIndex != -1) {
			GameState.getScreen().requestZoneList();
		} else {
			PacketSender.instance().openZoneList();
		}
		// Waits up to 50 x 100 ms = 5 s for the zone list to arrive.
		for (int i = 0; i < 50; i++) {
			try {
				Thread.sleep(100L);
			} catch (Exception exception) {
				Thread.currentThread().interrupt();
			}
			if (GameState.getScreen().zonePlayers != null)
				break;
		}
		if (GameState.getScreen().zonePlayers == null) {
			targetZone = MapUtil.zoneId;
			return;
		}
		int next = -1;
		// An out-of-range index wraps: a negative index becomes the last zone, and a too-large one
		// becomes 0.
		if (zone < 0) {
			zone = GameState.getScreen().zonePlayers.length - 1;
		} else if (zone >= (GameState.getScreen()).zonePlayers.length) {
			zone = 0;
		}
		if ((this instanceof MoveTask)) {
			// MoveTask jumps to the next multiple of 5: index 7 of 20 zones gives 10, and index 17
			// gives 20 % 20 = 0. Other tasks take the next index, so 19 of 20 gives 0.
			next = (zone / 5 + 1) * 5 % (GameState.getScreen()).zonePlayers.length;
		} else if (!(Player.huntNormal)) {
			next = (zone + 1) % (GameState.getScreen()).zonePlayers.length;
		} else {
			// pick the zone with the lowest value in the zone list
			int best = -1;
			// Scans every other zone, starting after zone. On equal values the first one scanned
			// is kept.
			for (int j = (zone + 1) % (GameState.getScreen()).zonePlayers.length; j != zone; j = (j + 1)
					% (GameState.getScreen()).zonePlayers.length) {
				if (best == -1 || GameState.getScreen().zonePlayers[j] < best) {
					next = j;
					best = GameState.getScreen().zonePlayers[j];
				}
			}
		}

		PacketSender.instance().changeZone(next, itemIndex);
		targetZone = next;
		MapUtil.waitForLoad();
		if (isPartyLeader()) // tell the party which zone was joined
			PacketSender.instance().chat("khu " + next);
		lastHopTime = System.currentTimeMillis();
		try {
			Thread.sleep(500L);
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean isValidTarget(Mob mob, int templateId) {
		if (mob.templateId == 202 && mob.state == 8) {
			return false;
		}
		return !(((templateId >= 0) && (mob.templateId != templateId)));
	}

	/**
	 * True when flags is negative, or when rank is 0..3 and bit (1 << rank) is set. With flags 5
	 * (binary 101), ranks 0 and 2 match and ranks 1 and 3 do not. Ranks above 3 never match
	 * non-negative flags.
	 */
	private static boolean matchesFlags(int rank, int flags) {
		return !((((((flags >= 0) && ((rank != 0) || ((flags & 0x1) <= 0))))
				&& ((rank != 1) || ((flags & 0x2) <= 0))) && ((rank != 2) || ((flags & 0x4) <= 0)))
				&& ((rank != 3) || ((flags & 0x8) <= 0)));
	}

	/**
	 * When halted, this returns -1, which matchesFlags treats as "any rank". Otherwise normal, elite, boss
	 * become bits 0, 1, 2: (true, false, true) gives 5.
	 */
	public final int buildFlags(boolean normal, boolean elite, boolean boss) {
		if ((halted)) {
			return -1;
		}
		int flags = 0;
		if (normal)
			flags = 1;
		if (elite)
			flags |= 2;
		if (boss)
			flags |= 4;
		return flags;
	}

	/**
	 * State 14, 5 or 15 is never attackable. Otherwise either side in pk mode 3, both in pk mode 1,
	 * pk modes 4 and 5 against each other, or a duel or hunt link allows it. Only the target's duelId is
	 * compared without a >= 0 check.
	 */
	protected static boolean isAttackable(Player attacker, Player target) {
		return target.state != 14 && target.state != 5 && target.state != 15
				&& (target.pkMode == 3 || attacker.pkMode == 3
						|| target.pkMode == 1 && attacker.pkMode == 1
						|| target.pkMode == 5 && attacker.pkMode == 4
						|| target.pkMode == 4 && attacker.pkMode == 5
						|| attacker.duelId >= 0 && attacker.duelId == target.id
						|| attacker.huntId >= 0 && attacker.huntId == target.id
						|| target.duelId >= 0 && target.duelId == attacker.id);
	}

	/**
	 * targetMob is set only when the mob's tile is reachable; otherwise it is cleared. prevX/prevY
	 * keep the spot before the last one so a dodge can step back there. A null mob changes
	 * nothing.
	 */
	protected final void walkTo(Mob mob) {
		if (mob != null) {
			Player self = Player.self();
			if (Player.walkTo(mob.tx, mob.ty)) {
				this.prevX = this.lastX;
				this.prevY = this.lastY;
				this.lastX = self.x;
				this.lastY = self.y;
				self.targetMob = mob;
				try {
					Thread.sleep(200L);
					return;
				} catch (Exception ex) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			self.targetMob = null;
		}
	}

	protected static void moveNearPlayer(Player target) {
		if (target != null) {
			Player self = Player.self();
			Player.moveTo(target.x, MapUtil.mapYAt(target.x, target.y));
			self.targetPlayer = target;
			try {
				Thread.sleep(100L);
				return;
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Mobs come first and players after, so index 0 is the first mob if there is one. Each
	 * entry's effect comes from attackEffects[id - 1], so attack info ids start at 1.
	 */
	public static void dispatchTargets(MapInfo attackInfo) {
		if ((((attackMobs.size() > 0) || (attackPlayers.size() > 0)))) {
			TargetEntry[] entries = new TargetEntry[attackMobs.size() + attackPlayers.size()];
			int i;
			for (i = 0; i < attackMobs.size(); i++) {
				(entries[i] = new TargetEntry()).effect = GameState.attackEffects[attackInfo.id - 1];
				entries[i].mob = (Mob) attackMobs.elementAt(i);
			}
			for (i = 0; i < attackPlayers.size(); i++) {
				(entries[i + attackMobs.size()] = new TargetEntry()).effect = GameState.attackEffects[attackInfo.id - 1];
				entries[i + attackMobs.size()].player = (Player) attackPlayers.elementAt(i);
			}
			if ((entries.length > 1)) {
				Point center = new Point();
				if ((entries[0].mob != null)) {
					center = new Point(entries[0].mob.px, entries[0].mob.py);
				} else if ((entries[0].player != null)) {
					center = new Point(entries[0].player.x, entries[0].player.y);
				}
				ObjectList points = new ObjectList();
				// The first entry is the center. At most 6 more points (entries 1..6) are passed
				// on for chaining.
				for (i = 1; i < entries.length; i++) {
					if ((entries[i].mob != null)) {
						points.addElement(new Point(entries[i].mob.px, entries[i].mob.py));
					} else if ((entries[i].player != null)) {
						points.addElement(new Point(entries[i].player.x, entries[i].player.y));
					}
					if (i > 5)
						break;
				}
				PathUtil.drawChain(points, center, Player.self().getFacing());
			}

			Player.self().targetArray = entries;
		}
	}

	private boolean isPartyLeader() {
		return ((inParty) && (GameState.partyMembers.size() > 0)
				&& (((PartyMember) GameState.partyMembers.firstElement()).id == Player.self().id));
	}

	/**
	 * With zones, the index wraps: index 2 of 3 zones goes to 0.
	 */
	private void rotateZone() {
		if (Config.useZones) {
			changeZone(targetZone = Config.zoneList[Config.zoneIndex = (Config.zoneIndex + 1) % Config.zoneList.length]);
			if (isPartyLeader()) {
				PacketSender.instance().chat("khu " + targetZone);
			}
		} else {
			nextZone(MapUtil.zoneId);
		}
	}

	/**
	 * True when the mob is of a kind the flags do not allow. A boss not in rank 3 needs both bits
	 * 1 and 2. Rank 1 needs bit 1 and rank 2 needs bit 2. Flags of -1 set every bit, so they never
	 * report a mob.
	 */
	private static boolean isUnhunted(Mob mob, int flags) {
		return (((((mob.rank != 3) && (mob.isBoss) && (((flags & 0x6) != 6))) || ((mob.rank == 1) && ((flags & 0x2) == 0)))
				|| ((mob.rank == 2) && ((flags & 0x4) == 0))));
	}

	/**
	 * Flags of 4 or more (bit 2, from huntBoss, is set) turn this check off. A stored point of
	 * (0, 0) means none, so a mob standing exactly on tile 0,0 cannot be stored as one.
	 */
	private boolean isBlocked(int flags, int x, int y) {
		if ((flags >= 4))
			return false;
		if ((((blockX == 0) && (blockY == 0)))) {
			for (int i = 0; i < targets.size(); i++) {
				Mob mob;
				// Rank-0, dead or state-0 entries are removed from the shared list. The i-- keeps
				// the next element from being skipped after the shift.
				if ((((mob = (Mob) targets.elementAt(i)).rank != 0) && ((mob.hp > 0) && (mob.state != 0)))) {
					if ((((!(Player.huntBoss)) && (Player.huntElite)) && (mob.rank == 2))) {
						blockX = mob.tx;
						blockY = mob.ty;
						GameState.logMessage("Thêm vị trí Thủ lĩnh");
					}
					// True when a disallowed mob's tile is within 100 units of (x, y) on both
					// axes.
					if ((isUnhunted(mob, flags)
							&& ((MathUtil.abs((x - mob.tx)) <= 100) && (MathUtil.abs((y - mob.ty)) <= 100))))
						return true;
				} else {
					targets.removeElement(mob);
					i--;
				}
			}
		} else {
			for (int i = 0; i < targets.size(); i++) {
				Mob mob;
				if ((((mob = (Mob) targets.elementAt(i)).rank != 0) && ((mob.hp > 0) && (mob.state != 0)))) {
					// A disallowed rank-2 mob still on the stored tile selects zone 0, waits for
					// the map, and drops the AuxClient connection, with 1 s and 2 s pauses. Each
					// call that finds it there does this again.
					if (((isUnhunted(mob, flags) && ((mob.tx == blockX) && (mob.ty == blockY)))
							&& ((mob.rank == 2) && (((blockX != 0) || (blockY != 0)))))) {
						MapUtil.selectZone(0);
						MapUtil.waitForLoad();
						try {
							Thread.sleep(1000L);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
						}
						AuxClient.instance().disconnect();
						GameState.logMessage("Disss thủ lĩnh");
						try {
							Thread.sleep(2000L);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
						}
					} else if ((((((mob.tx != blockX) || (mob.ty != blockY))) && (((blockX != 0) || (blockY != 0)))
							&& (mob.rank == 2)))) {
						blockX = 0;
						blockY = 0;
					}
				} else {
					targets.removeElement(mob);
					i--;
				}
			} 
			// With a point stored, anything within 80 units of it on both axes counts as blocked.
			if ((((((blockX != 0) || (blockY != 0))) && (MathUtil.abs((x - blockX)) <= 80))
					&& (MathUtil.abs((y - blockY)) <= 80)))
				return true;
		}
		return false;
	}

	/**
	 * Only active with avoidPlayers and outside MoveTask. Dead or state 14/5 players are ignored,
	 * and the range is 300 units on both axes.
	 */
	private boolean isPlayerNearby(int x, int y) {
		if ((((Player.avoidPlayers) && (!((this instanceof MoveTask)))))) {
			for (int i = 0; i < nearbyPlayers.size(); i++) {
				Player player;
				if ((!(isUnavailable(player = (Player) nearbyPlayers.elementAt(i)))
						&& ((MathUtil.abs((x - player.x)) <= 300) && (MathUtil.abs((y - player.y)) <= 300))))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Searches a box around (x, y): the player's width plus 10 on each side, the height above
	 * (plus 40 for job ids 0, 1, 3, 5), and the height below capped at 30. With width 20 and x
	 * 500, that is px 470..530.
	 */
	protected static Mob findTargetAt(int x, int y) {
		Mob found = null;
		Player self = Player.self();
		int minX = x - self.getWidth() - 10;
		int maxX = x + self.getWidth() + 10;
		int minY = y - self.getHeight()
				- (((self.job.id == 0) || (self.job.id == 1) || (self.job.id == 3) || (self.job.id == 5)) ? 40 : 0);
		int maxY = y + self.getHeight();
		if (maxY > y + 30)
			maxY = y + 30;
		int bestDist = -1;
		for (int i = 0; i < GameState.mobs.size(); i++) {
			Mob mob = (Mob) GameState.mobs.elementAt(i);
			int dx = Math.abs(x - mob.px);
			int dy = Math.abs(y - mob.py);
			// The larger of the two axis gaps is used as distance. On a tie the earlier mob in the
			// list is kept.
			int dist = (dx > dy) ? dx : dy;
			if (minX <= mob.px && mob.px <= maxX && minY <= mob.py && mob.py <= maxY && mob.state != 0
					&& mob.state != 1 && (bestDist == -1 || dist < bestDist)) {
				found = mob;
				bestDist = dist;
			}
		}
		return found;
	}

	/**
	 * Walks the path points in order and stops at the first one with a mob near it and no blocked
	 * mob or nearby player. Each point is tried once, and each pass over all points may rotate the
	 * zone.
	 */
	protected final void chaseNextTarget(int flags, boolean mayHop) {
		if (Config.pathIndex < 0 || Config.pathIndex >= Config.pathX.size()) {
			Config.pathIndex = 0;
		}
		for (int tried = 0; tried < Config.pathX.size(); tried++) {
			int x = (Integer) Config.pathX.elementAt(Config.pathIndex);
			int y = (Integer) Config.pathY.elementAt(Config.pathIndex);
			Mob mob = findTargetAt(x, y);
			if (!isBlocked(flags, x, y) && !isPlayerNearby(x, y) && mob != null
					&& !isBlocked(flags, mob.px, mob.py)) {
				prevX = Player.self().x;
				prevY = Player.self().y;
				Player.moveTo(x, y);
				Player.self().targetMob = mob;
				PacketSender.instance().focusMob(mob.attackId);
				try {
					Thread.sleep(100L);
					return;
				} catch (Exception ex) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (++Config.pathIndex == Config.pathX.size()) {
				Config.pathIndex = 0;
				if (Player.autoChangeZone && mayHop)
					rotateZone();
			}
		}
	}

	protected Mob findBestMob(Player player, int templateId, int flags, Player leader, boolean mayHop) {
		if (Config.usePath && Config.pathX.size() > 0) {
			chaseNextTarget(flags, mayHop);
			return findTargetAt(player.x, player.y);
		}
		int bestDist = -1;
		int bestRank = -1;
		int bestSort = -1;
		Mob best = null;
		ObjectList mobs = GameState.mobs;
		for (int i = 0; i < mobs.size(); i++) {
			Mob cand;
			if ((((cand = (Mob) mobs.elementAt(i)) == null) || (cand.hp <= 0) || (cand.state == 0))
					|| (cand.state == 1) || !isValidTarget(cand, templateId)
					|| !matchesFlags(cand.rank, flags) || (
					leader != null && leader.id != Player.self().id
							&& MathUtil.distance(cand.tx, cand.ty, leader.x, leader.y) > 1000) || 
							isBlocked(flags, cand.px, cand.py) || isPlayerNearby(cand.px, cand.py))
				continue;
			// In halted mode, skill ids 157..159 take the first boss found. Other ids replace the
			// pick on a lower rank, a lower ty, or an equal ty with a lower tx.
			if ((halted)) {
				if ((((skillId != 157) && (skillId != 158)) && (skillId != 159))) {
					if (((bestDist == -1) || (cand.rank < bestSort)
							|| ((cand.ty < bestDist || (cand.ty == bestDist && cand.tx < bestRank)))))
					{
						bestSort = cand.rank;
						bestDist = cand.ty;
						bestRank = cand.tx;
						best = cand;
					}
				} else if ((cand.isBoss)) {
					best = cand;
					break;
				}
			} else if (((Config.maxRange == -1)
					|| (MathUtil.distance(Config.centerX, Config.centerY, cand.tx, cand.ty) <= Config.maxRange))) {
				ObjectList list = mobs;
				Mob candMob = cand;
				int count = 0;
				for (int j = 0; j < list.size(); j++) {
					Mob near;
					if ((((((near = (Mob) list.elementAt(j)) != null) && (near.hp > 0))
							&& ((near.state != 0) && (near.state != 1)))
							&& isValidTarget(near, templateId)
							&& matchesFlags(near.rank, flags))
							&& ((MathUtil.abs((near.px - candMob.px)) <= 100)
									&& (MathUtil.abs((near.py - candMob.py)) <= 50))) {
						++count;
					}
				}
				if (count > activeAction.maxTargets) {
					count = activeAction.maxTargets;
				}
				// rank in the high bits, crowd size in the low four bits
				int score = (candMob.rank << 4) | (count & 0xf);
				// Distance is taken from the party leader when the leader is someone else, and
				// from the player otherwise. On equal score the nearer mob wins.
				int dist = ((((leader != null) && (leader.id != Player.self().id)))
						? MathUtil.distance(leader.x, leader.y, cand.tx, cand.ty)
						: MathUtil.distance(player.x, player.y, cand.tx, cand.ty));
				if (((score > bestSort) || ((score == bestSort) && (dist < bestDist)))) {
					bestSort = score;
					bestDist = dist;
					best = cand;
				}
			}
		}

		if (best != null) {
			walkTo(best);

			return best;
		} else if ((((((System.currentTimeMillis() - lastActionTime) > 1000L) && (!(hasItemToPick())))))) {
			int sk;
			if ((halted)) {
				if ((sk = MapUtil.skillForMap(MapUtil.mapId)) >= 0)
					skillId = sk;
				lastY = -1;
				lastX = -1;
				try {
					Thread.sleep(500L);
				} catch (Exception ex) {
					Thread.currentThread().interrupt();
				}
			} else if ((((mayHop) && (Player.autoChangeZone)))) {
				rotateZone();
			}
		}
		return null;
	}

	/**
	 * Returns the first player in list order that passes the checks, not the nearest.
	 */
	protected final Player findListedPlayer(Player player, int flags) {
		for (int i = 0; i < GameState.players.size(); i++) {
			Player candidate;
			if ((candidate = (Player) GameState.players.elementAt(i)) != null && !isUnavailable(candidate)
					&& !isBlocked(flags, candidate.x, candidate.y)
					&& !isPlayerNearby(candidate.x, candidate.y) && !Config.isIgnored(candidate.name)
					&& NameFilter.isAllowed(candidate.name)
					&& ((candidate.pkMode == 1) || ((candidate.duelId == player.id) || (player.pkPoints < 15))))
				return candidate;
		}

		return null;
	}

	/**
	 * Uses the same box as findTargetAt, but it also grows 40 below for those jobs and has no 30
	 * cap. The result, including null, is stored on player.targetPlayer.
	 */
	protected static Player findPlayerClosest(Player player) {
		int startY = player.y;
		int startX = player.x;
		Player found = null;
		Player self = Player.self();
		int minX = startX - self.getWidth() - 10;
		int maxX = startX + self.getWidth() + 10;
		int minY = startY - self.getHeight()
				- (((self.job.id == 0) || (self.job.id == 1) || (self.job.id == 3) || (self.job.id == 5)) ? 40 : 0);
		int maxY = startY + self.getHeight()
				+ (((self.job.id == 0) || (self.job.id == 1) || (self.job.id == 3) || (self.job.id == 5)) ? 40 : 0);
		int bestDist = -1;
		for (int i = 0; i < GameState.players.size(); i++) {
			Player candidate = (Player) GameState.players.elementAt(i);
			int dist = Math.abs(startX - candidate.x);
			int dy = Math.abs(startY - candidate.y);
			if (dist <= dy)
				dist = dy;
			if ((((((candidate != null) && (minX <= candidate.x)) && (candidate.x <= maxX))
					&& (minY <= candidate.y))
					&& (candidate.y <= maxY) && !isUnavailable(candidate)
					&& isAttackable(self, candidate) && !Config.isIgnored(candidate.name))
					&& (((bestDist == -1) || (dist < bestDist))))
			{
				found = candidate;
				bestDist = dist;
			}
		}
		player.targetPlayer = found;
		return found;
	}

	/**
	 * selectedSkill -1 means no skill has been selected yet. A different skill is always sent.
	 */
	private void selectSkill(int id) {
        if (selectedSkill >= -1 && id == selectedSkill) {
            // the same skill is only re-selected once a minute
            if (activeAction != null && id == activeAction.def.id && System.currentTimeMillis() - lastSelectTime > 60000L) {
                selectedSkill = id;
                PacketSender.instance().selectSkill(id);
                lastSelectTime = System.currentTimeMillis();
            }
        } else {
            selectedSkill = id;
            PacketSender.instance().selectSkill(id);
        }
    }

	/**
	 * templateId is a mob template filter (-1 for any mob) and flags is the rank flags from buildFlags.
	 */
	protected final void updateTask(int templateId, int flags) {
		if (!ConnectionInfo.host.endsWith(serverVersion) && !serverVersion.equals(ConnectionInfo.host)
				&& !serverVersion.equals(serverVersion)) {
			Config.clear();
			BotControl.reset();
			Config.session = null;
		}
		Player self = Player.self();
		if ((isStunned()))
			return;
		Player leader = ((((inParty) && (GameState.partyMembers.size() > 0))
				? ((PartyMember) GameState.partyMembers.firstElement()).player
				: null));
		// mayHop allows zone changes: when not in a party run, when no leader name is set, or when this
		// player is the leader and may follow.
		boolean mayHop = (!(inParty) || (Config.leaderName == null) || (((self.name.equals(Config.leaderName))
				&& (BotControl.canFollow()))));
		Mob targetMob = self.targetMob;
		Player targetPlayer = self.targetPlayer;
		if ((Config.autoFight)
				&& ((((targetPlayer == null) || (Config.isIgnored(targetPlayer.name))
						|| (!(NameFilter.isAllowed(targetPlayer.name)) && (!(isAttackable(self, targetPlayer))))))
						&& ((((targetPlayer = findListedPlayer(self, flags)) == null))))) {
			targetPlayer = findPlayerClosest(self);
		}

		boolean allowedTarget = ((((targetPlayer != null) && (NameFilter.isAllowed(targetPlayer.name)))));
		if ((((targetPlayer == null) && (pkModeChanged)))) {
			PacketSender.instance().setPkMode(0);
			pkModeChanged = false;
		}
		// Item 257 is used at most every 5 s while pkPoints is 5 or more.
		if ((((Config.autoFight) && (Player.self().pkPoints >= 5)) && ((System.currentTimeMillis() - lastCheckTime) > 5000L))) {
			SkillSlot bagItem;
			if ((((((bagItem = Player.getBagItem(257)) != null) && (bagItem.item.id == 257)))))
				PacketSender.instance().useItem(bagItem.index);
			lastCheckTime = System.currentTimeMillis();
		}
		// the remembered boss spot is dropped once a day between 03:15 and 03:35 (GMT+7)
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
		// The 400000 ms gap keeps a reset from repeating within 400 s.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		if ((((hour == 3) && (minute >= 15)) && (minute <= 35) && (blockX != 0 || blockY != 0)
				&& ((System.currentTimeMillis() - lastResetTime) >= 400000L))) {
			blockX = 0;
			blockY = 0;
			lastResetTime = System.currentTimeMillis();
		}
		if (((((Config.usePath) && (Config.pathX.size() > 0)) && (Config.pathIndex < 0)))) {
			chaseNextTarget(flags, mayHop);
			return;
		}
		boolean dodged = false;
		// A blocked spot rotates the zone when allowed. Otherwise the target is dropped, and the
		// bot steps back to prevX/prevY if no new mob is found.
		if (((((isBlocked(flags, self.x, self.y)) || (isPlayerNearby(self.x, self.y)))
				|| (((targetMob != null) && (isBlocked(flags, targetMob.px, targetMob.py)))))
				)) {
			GameState.logMessage("Né");
			if ((((Player.autoChangeZone) && (mayHop)))) {
				rotateZone();
				return;
			}
			dodged = true;
			targetMob = null;
		}
		// A target is picked again when it is gone, filtered out, or 5 s have passed since the
		// last action.
		if ((((targetMob == null) || (targetMob.state == 0)) || (!(isValidTarget(targetMob, templateId)))
				|| (!(matchesFlags(targetMob.rank, flags)))
				|| ((System.currentTimeMillis() - lastActionTime) > 5000L)))
			targetMob = findBestMob(self, templateId, flags, leader, mayHop);
		if (((targetMob == null) && (dodged)) && ((prevX > 0) && (prevY > 0))) {
			Player.moveTo(prevX, prevY);
		}
		// Only the first skill of type 4 is looked at. It revives the first dead member other than
		// the player, after walking within 50 units, and then returns for this tick.
		if ((((((Player.reviveParty) && (GameState.partyMembers.size() > 0))
				&& (self.job.id == 6))
				&& (self.hp > 0)))) {
			Skill skill;
			for (int i = 0; i < self.skills.size(); i++) {
				if ((((skill = (Skill) self.skills.elementAt(i)) != null)
						&& (skill.def.type == 4))) {
					if ((!(skill.isReady()))) {
						for (int j = 0; j < GameState.partyMembers.size(); j++) {
							PartyMember member;
							if ((((((member = (PartyMember) GameState.partyMembers
									.elementAt(j)).id != self.id) && (member.player != null)))
									&& (member.player.hp <= 0))) {
								Player memberPlayer = member.player;
								if ((((Math.abs((self.x - memberPlayer.x)) > 50)
										|| (Math.abs((self.y - memberPlayer.y)) > 50)))) {
									Player.moveTo(memberPlayer.x, memberPlayer.y);
								}
								try {
									Thread.sleep(500L);
								} catch (Exception ex) {
									Thread.currentThread().interrupt();
								}
								PacketSender.instance().revive(member.id);
								skill.lastUse = System.currentTimeMillis();
								skill.used = true;
								self.playAnimation(GameState.skillAnimations[skill.def.id], 0);
								try {
									Thread.sleep(1000L);
									return;
								} catch (Exception ex) {
									Thread.currentThread().interrupt();
									return;
								}
							}
						}
					}
					break;
				}
			}
		}
		if ((Player.preferElites && !halted && (((targetMob == null)
				|| ((targetMob.rank == 0) && ((flags & 0x6) != 0)))))) {
			int wantElite = ((flags & 0x2) != 0 ? 1 : 0);
			int wantBoss = ((flags & 0x4) != 0 ? 1 : 0);
			int i;
			Mob mob;
			for (i = 0; i < targets.size(); i++) {
				if ((((((mob = (Mob) targets.elementAt(i)).hp > 0) && ((mob.state != 0) && (mob.state != 1)))
						&& (!(isBlocked(flags, mob.px, mob.py)))
						&& (!(isPlayerNearby(mob.px, mob.py))))
						&& ((isValidTarget(mob, templateId)) && (((((wantElite != 0) && (mob.rank == 1))
								|| ((wantBoss != 0) && (mob.rank == 2)))))))) {
					targetMob = mob;
					walkTo(mob);
					break;
				}
			}
		}
		if ((activeAction != null)) {
			Skill chosen = activeAction;
			if (activeAction.isReady() && (Player.useSkills || ((this instanceof BuffTask)))) {
				Skill skill;
				for (int i = 0; i < self.skills.size(); i++) {
					if ((((skill = (Skill) self.skills.elementAt(i)) != null)
							&& ((System.currentTimeMillis() - skill.lastUse) >= skill.cooldown - 300L))) {
						if (skill.def.type == 2) {
							if (!((((self.pet == null) && (Player.allowNoSkill))
									|| (skill.def.id < 67) || (skill.def.id > 72))
									&& ((Player.hunting) || (skill.def.id != 31))
									&& ((skill.def.id != 15) || (!(Player.useHeal))
											|| (self.hp < ((self.maxHp * Player.healPercent) / 100))
													&& self.inCombat)
									&& ((skill.def.id != 6) || self.inCombat))) {
								continue;
							}
							// a buff is only recast when its effect is missing or about to run out
							int nowSec = (int) (System.currentTimeMillis() / 1000L);
							boolean effectActive = false;
							for (int k = 0; k < self.statusEffects.size(); k++) {
								StatusEffect effect;
								if ((((effect = (StatusEffect) self.statusEffects.elementAt(k)) != null)
										&& ((((effect.info.id == skill.def.effectId) || ((skill.def.id == 58) && (effect.info.type == 7)))))
										&& (effect.duration - (nowSec - effect.startTime) >= 2))) {
									effectActive = true;
									break;
								}
							}
							if (effectActive) {
								continue;
							}
						} else if (((skill.def.type == 3) && (targetMob != null) && (targetMob.rank == 0)
								&& (targetMob.hp > (targetMob.maxHp / 2)))
										? ((skill.def.id == 4)
												&& ((!(Player.useHeal))
														|| (self.hp >= (self.maxHp * Player.healPercent / 100))))
										: (((skill.def.id != 7) && (skill.def.id != 16)
												&& (skill.def.id != 25) && (skill.def.id != 34)
												&& (skill.def.id != 43))
												|| (targetMob == null)
												|| ((targetMob.rank == 0) && (targetMob.hp < (targetMob.maxHp / 2)))
												|| (((skill.def.id == 7) || (skill.def.id == 16)) && (targetMob.effectLocked))
												|| (((skill.def.id == 25) || (skill.def.id == 34)) && (!(targetMob.canDebuff)))
												|| ((skill.def.id == 43) && (!(targetMob.canSlow))))) {
							continue;
						}

						chosen = skill;
						try {
							Thread.sleep(500L);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
						}
						break;
					}
				}
			}
			if ((((System.currentTimeMillis() - chosen.lastUse) >= chosen.cooldown + 100L))) {
				if (chosen.def.type == 2) {
					selectSkill(chosen.def.id);
					PacketSender.instance().castSelf();
				} else {
					if (((!(Config.autoFight) || (targetPlayer == null) || (isUnavailable(targetPlayer))
							|| (!((allowedTarget)) && (!(isAttackable(self, targetPlayer))))))) {
						if ((((targetMob == null) || ((templateId != -1) && (targetMob.templateId != templateId)))
								|| (!(matchesFlags(targetMob.rank, flags)))))
							return;
						// Melee and type 3 skills allow 30 units of slack beyond the skill range.
						// Beyond that the target is cleared and nothing is cast.
						if ((((chosen.def.type == 1) || (chosen.def.type == 3))
								&& (((MathUtil.abs((self.x - targetMob.tx)) > (chosen.rangeX + 30))
										|| (MathUtil.abs((self.y - targetMob.ty)) > (chosen.rangeY + 30)))))) {
							self.targetMob = null;
							return;
						}
						int rangeX = chosen.rangeX;
						int rangeY = chosen.rangeY;
						// The main target goes in first. Mobs within 100 x 50 tiles of it follow,
						// then players in skill range, up to maxTargets in total.
						attackMobs.removeAllElements();
						attackPlayers.removeAllElements();
						attackMobs.addElement(targetMob);
						for (int i = 0; (((i < GameState.mobs.size())
								&& ((attackMobs.size() + attackPlayers.size()) < chosen.maxTargets))); i++) {
							Mob m;
							if ((((((m = (Mob) GameState.mobs.elementAt(i)).state != 0) && (m.state != 1))
									&& (!(m.equals(targetMob)))
									&& ((targetMob.tx - 100 <= m.tx) && (m.tx <= targetMob.tx + 100)))
									&& ((targetMob.ty - 50 <= m.ty) && (m.ty <= targetMob.ty + 50)))
									&& (((matchesFlags(m.rank, flags))
											&& (((templateId == -1) || (m.templateId == templateId)))))) {
								attackMobs.addElement(m);
							}
						}
						for (int i = 0; (((i < GameState.players.size())
								&& ((attackMobs.size() + attackPlayers.size()) < chosen.maxTargets))); i++) {
							Player player;
							if (((((((((player = (Player) GameState.players.elementAt(i)).hp > 0)
									&& (player.state != 14)) && (player.state != 5)) && (player.state != 15))
									&& ((((player.pkMode == 3) || (self.pkMode == 3))
											|| (((player.pkMode == 1) && (self.pkMode == 1))
													|| (((self.duelId >= 0) && (self.duelId == player.id))
															|| (((self.huntId >= 0) && (self.huntId == player.id))
																	|| (player.duelId == self.id))))))))
									&& (((!(Config.isIgnored(player.name)))
											&& (((targetMob.px - rangeX <= player.x)
												&& (player.x <= targetMob.px + rangeX))
											&& ((targetMob.py - rangeY <= player.y)
													&& (player.y <= targetMob.py + rangeY))))))) {
								attackPlayers.addElement(player);
							}
						}
						selectSkill(chosen.def.id);
						PacketSender.instance().attack(attackMobs, attackPlayers, 1);
					} else {
						if (allowedTarget) {
							// Moves toward an out-of-range player at most once per 1.5 s.
							if (((((chosen.def.type == 1) || (chosen.def.type == 3))
									&& ((MathUtil.abs((self.x - targetPlayer.x)) > (chosen.rangeX + 30))
											|| (MathUtil.abs((self.y - targetPlayer.y)) > (chosen.rangeY + 30))))
									&& ((System.currentTimeMillis() - lastMoveTime) > 1500L))) {
								moveNearPlayer(targetPlayer);
								lastMoveTime = System.currentTimeMillis();
							}
							// An unlinked player outside pk mode 3 is challenged or met with PK mode
							// 3. pkModeChanged makes updateTask set PK mode 0 once no player
							// target is left.
							if ((((targetPlayer.duelId != self.id)) && ((targetPlayer.pkMode != 3)))) {
								if ((Config.challengeFirst)) {
									PacketSender.instance().challenge(targetPlayer.id);
									try {
										Thread.sleep(500L);
									} catch (Exception ex) {
										Thread.currentThread().interrupt();
									}
								} else {
									PacketSender.instance().setPkMode(3);
								}
								pkModeChanged = true;
							}
						}
						int rangeX = chosen.rangeX;
						int rangeY = chosen.rangeY;
						attackMobs.removeAllElements();
						attackPlayers.removeAllElements();
						attackPlayers.addElement(targetPlayer);
						for (int i = 0; (((i < GameState.players.size())
								&& ((attackMobs.size() + attackPlayers.size()) < chosen.maxTargets))); i++) {
							Player player;
							if ((((((((((player = (Player) GameState.players.elementAt(i)).hp > 0)
									&& (player.state != 14)) && (player.state != 5)) && (player.state != 15))
									&& (!(player.equals(targetPlayer)))
									&& ((((player.pkMode == 3) || (self.pkMode == 3))
											|| (((player.pkMode == 1) && (self.pkMode == 1))
													|| (((self.duelId >= 0) && (self.duelId == player.id))
															|| (((self.huntId >= 0) && (self.huntId == player.id))
																	|| (player.duelId == self.id))))))))
									&& (((!(Config.isIgnored(player.name)))
											&& ((((targetPlayer.x - rangeX <= player.x)
													&& (player.x <= targetPlayer.x + rangeX))
													&& ((targetPlayer.y - rangeY <= player.y)
															&& (player.y <= targetPlayer.y + rangeY))))))))) {
								attackPlayers.addElement(player);
							}
						}
						for (int i = 0; (((i < GameState.mobs.size())
								&& ((attackMobs.size() + attackPlayers.size()) < chosen.maxTargets))); i++) {
							Mob m;
							if ((((((m = (Mob) GameState.mobs.elementAt(i)).state != 0) && (m.state != 1))
									&& ((targetPlayer.x - rangeX <= m.px)
											&& (m.px <= targetPlayer.x + rangeX))
									&& ((targetPlayer.y - rangeY <= m.py)
											&& (m.py <= targetPlayer.y + rangeY)))
									&& ((matchesFlags(m.rank, flags))
											&& (((templateId == -1) || (m.templateId == templateId)))))) {
								attackMobs.addElement(m);
							}
						}
						selectSkill(chosen.def.id);
						PacketSender.instance().attack(attackMobs, attackPlayers, 2);
					}
				}
				// The cooldown clock starts at the cast, whether or not the animation is also played.
				chosen.lastUse = System.currentTimeMillis();
				chosen.used = true;
				if ((!(Config.noAnimation)))
					self.playAnimation(GameState.skillAnimations[chosen.def.id], 0);
				lastActionTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * True while an undone entry qualifies for pickup. findBestMob then holds zone changes. A
	 * negative pickupRange means no distance limit.
	 */
	protected boolean hasItemToPick() {
		if ((((((this instanceof MoveTask)) || (Config.pickupDisabled)))))
			return false;
		Player self = Player.self();
		int maxDist = Config.pickupRange < 0 ? -1 : Config.pickupRange;
		for (int i = 0; i < GameState.groundItems.size(); i++) {
			MobEntry entry;
			if (!(((entry = (MobEntry) GameState.groundItems.elementAt(i)).done))) {
				if ((((self.job.id == 1) && (entry.info.id == 218))
						|| ((((Config.isWanted(entry.info))
								&& ((Player.freeSlots() > 2) || (entry.info.category == 19) || ((entry.info.stackable) && (Player.hasItem(entry.info.id))))))))
						&& ((maxDist < 0 || (MathUtil.distance(self.x, self.y, entry.x, entry.y) < maxDist)))
						&& (((!(isPlayerNearby(entry.originX, entry.originY)))))) {
					return true;
				}
			}
		}

		return false;
	}

	protected final void pickUpItems(int itemId) {
		if ((Config.pickupDisabled))
			return;
		Player self = Player.self();
		if ((isStunned()))
			return;
		pendingEntries.removeAllElements();
		int flags = buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss);
		for (int i = 0; i < GameState.groundItems.size(); i++) {
			MobEntry entry;
			if (!(((entry = (MobEntry) GameState.groundItems.elementAt(i)).done))) {
				if ((((((self.job.id == 1) && (entry.info.id == 218))
						|| ((Config.isWanted(entry.info)) || (entry.info.id == itemId))
						&& (((Player.freeSlots() > 2) || (entry.info.category == 19)
								|| ((entry.info.stackable) && (Player.hasItem(entry.info.id)))))))
						&& (((!(isBlocked(flags, entry.x, entry.y))))
								&& (((!(isPlayerNearby(entry.x, entry.y))))))
						&& ((Config.pickupRange < 0
								|| (MathUtil.distance(self.x, self.y, entry.x, entry.y) < Config.pickupRange))))) {
					pendingEntries.addElement(entry);
				}
			}
		}

		if ((pendingEntries.size() > 0)) {
			int savedX = self.x;
			int savedY = self.y;
			Mob savedTarget = self.targetMob;
			int i = 0;
			entries:
			while (i < pendingEntries.size()) {
				MobEntry entry;
				Player.moveTo((entry = (MobEntry) pendingEntries.elementAt(i)).x,
						MapUtil.mapYAt(entry.x, entry.y));
				self.currentEntry = entry;
				int tries = 0;
				// Up to 4 pickup requests per entry. A full bag stops retrying this entry only.
				while (((((tries < 4) && (entry.state != 2)) && (!entry.done)))) {
					PacketSender.instance().pickUp(entry.id);
					if (BotControl.isBagFull()) {
						break;
					}
					// a nearby player or death aborts the whole run
					if ((((isPlayerNearby(self.x, self.y)) || (((self.hp <= 0)))))) {
						break entries;
					}
					tries++;
					// Waits for the server's answer before asking again
					try {
						Thread.sleep(100L);
					} catch (Exception ex) {
						Thread.currentThread().interrupt();
					}
				}
				// Every visited entry is marked done even when the pickup failed, so it is not
				// tried again. Entries after an aborted run stay undone.
				entry.done = true;
				entry.doneTime = System.currentTimeMillis();
				i++;
			}
			// Position and target are restored even after the run is aborted.
			Player.moveTo(savedX, savedY);
			self.targetMob = savedTarget;
		}
	}

	/**
	 * Only checked in combat below full hp. An effect of type 12 then skips the tick.
	 */
	protected static boolean isStunned() {
		Player self;
		if ((((self = Player.self()).inCombat) && (((self.hp < self.maxHp))))) {
			for (int i = 0; i < self.statusEffects.size(); i++) {
				StatusEffect effect;
				if ((((effect = (StatusEffect) self.statusEffects.elementAt(i)) != null)
						&& (effect.info.type == 12)))
					return true;
			}
		}
		return false;
	}

	protected abstract void runTask() throws InterruptedException;

	public String toString() {
		return ("");
	}

	public static void cinitclone() {
		targets = new ObjectList();
		nearbyPlayers = new ObjectList();
		defaultZone = 0;
		attackMobs = new ObjectList();
		attackPlayers = new ObjectList();

		pendingEntries = new ObjectList();

		serverVersion = new String(
				new char[] { '2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3' });

		lastHopTime = 0L;

	}

	/**
	 * After this the shared lists are null until cinitclone runs again.
	 */
	public static void clears() {
		activeAction = null;
		working = false;
		targets = null;
		nearbyPlayers = null;
		defaultZone = 0;
		attackMobs = null;
		attackPlayers = null;
		pendingEntries = null;
		serverVersion = null;
		lastHopTime = 0L;
		lastClearTime = 0L;
	}

}
