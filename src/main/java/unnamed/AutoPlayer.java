/*
 * Drives an automated character: each tick a subclass calls updateAi, which keeps or picks a
 * monster or player target, may cast a buff or revive, then sends one batched attack through
 * Connection. travelTo, changeZone and hopZone move the character between maps and zones, sharing
 * one cooldown timestamp, and pickUpItems collects drops. Static lists hold shared state:
 * targetList for ranked targets fed by addTarget, nearbyPlayers for hostile players fed by
 * trackPlayer, and queuedTargets and queuedPlayers for the attack being built. cinitclone, run
 * from the static initializer, must create these lists before use, and clears nulls them again.
 * Most movement and casting steps block the calling thread with Thread.sleep.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class AutoPlayer {
    /**
     * Set to -1 by beginCycle; in stopped mode chooseTarget stores MapState.getIndex here when it
     * finds nothing, and indexes 157 to 159 make it take the first boss target instead of ranking.
     */
    public int mapIndex;
    /**
     * Zone the bot wants to be in, -1 until travelTo, cycleZone or hopZone picks one; hopZone
     * falls back to the current zone whenever it cannot change, so travelTo's walk check still
     * passes.
     */
    public int targetZone;
    /**
     * When true, buildFlags returns -1 (every rank accepted) and chooseTarget switches to its
     * stopped ordering.
     */
    public boolean stopped;
    public AutoPlayer pendingFocus;
    /**
     * moveToTarget shifts savedX/savedY into prevX/prevY before recording the new spot;
     * chooseTarget sets both to -1 in stopped mode.
     */
    public int savedX;
    public int savedY;
    /**
     * Fallback spot: updateAi walks back here when it drops a target in a skipped area and finds
     * no other, and only if both values are positive.
     */
    private int prevX;
    private int prevY;
    public int moveSpeed;
    /**
     * Remembered boss position, with 0,0 meaning none; shouldSkip sets, uses and clears it, and
     * updateAi clears it in its daily reset window.
     */
    private int bossX   = 0; 
    private int bossY   = 0;
    public long lastSeen;
    public long startTime;
    public boolean partyMode;

    /**
     * Main attack skill picked by beginCycle; updateAi starts each cast from it and chooseTarget
     * reads its maxTargets, so it must be set before a non-stopped chooseTarget finds a candidate.
     */
    public static Skill activeSkill;
    public static boolean inCombat;
    /**
     * Ranked targets accepted by addTarget; shouldSkip prunes dead, unranked or status-0 entries
     * while scanning.
     */
    public static ObjectList targetList;
    /**
     * Players seen as hostile by trackPlayer; inAreaOfPlayers keeps the bot 300 units away from
     * the live ones.
     */
    private static ObjectList nearbyPlayers;
    /**
     * Zone used by travelTo when it redirects to map 23.
     */
    public static int defaultZone;
    /**
     * Attack batch rebuilt by updateAi before every sendAttack and read back by dispatchQueued.
     */
    public static ObjectList queuedTargets;
    public static ObjectList queuedPlayers;
    /**
     * Stamped after every attack sent; updateAi re-picks a target after 5 s without one, and
     * chooseTarget only cycles zones after 1 s.
     */
    protected long lastAttackTime;
    protected long lastMoveTime;
    /**
     * Throttles use of item 257 to once every 5 s.
     */
    private long lastCheckTime;
    /**
     * True after the bot itself switched to pk type 3; updateAi switches back to 0 once no player
     * target remains.
     */
    protected boolean turnedHostile;
    /**
     * Last skill id sent with setSkill, starting at -1 so the first selectSkill call always sends.
     */
    private int lastSkillId;
    private long lastSkillTime;
    private long lastResetTime;
    private static ObjectList pickups;
    public static String serverHost;
    /**
     * Shared by changeZone and hopZone, so a change by either starts the 5 s (with a zone item) or
     * 10 s (without) cooldown for both.
     */
    private static long lastZoneChangeTime;
    public static long clearedAt;

    /**
     * Only bosses, or targets with nonzero status, rank other than 3 and maxHp different from
     * their base hp, are kept. An unranked non-boss is ranked by its hp multiple: with baseHp 500,
     * maxHp 5000 gives rank 1, maxHp 50000 gives rank 2, and maxHp 2000 is dropped unless its code
     * is 89, which also gets rank 2.
     */
    public static void addTarget(Target t) {
        if (t.boss || t.status != 0 && t.rank != 3 && t.maxHp != t.getInfo().baseHp) {
            if (!t.boss && t.rank == 0) {
                if (t.maxHp == 10 * t.getInfo().baseHp) {
                    t.rank = 1;
                } else if (t.maxHp != 100 * t.getInfo().baseHp && t.code != 89) {
                    return;
                } else {
                    t.rank = 2;
                }
            }

            // contains keeps duplicates out, so repeated reports of the same target are harmless.
            if (!AutoPlayer.targetList.contains(t)) {
                AutoPlayer.targetList.addElement(t);
            }
        }
    }

    public static void removeTarget(Target t) {
        AutoPlayer.targetList.removeElement(t);
    }

    public static void clearTargets() {
        AutoPlayer.targetList.removeAllElements();
    }

    /**
     * Keeps nearbyPlayers in step with hostility: a listed player stays only while it has pk type
     * 3 or is dueling self and is removed otherwise, and an unlisted one is added only when
     * hostile. Self is never tracked.
     */
    public static void trackPlayer(Player p) {
        if (p != Player.getSelf()) {
            if (AutoPlayer.nearbyPlayers.contains(p)) {
                if (p.pkType == 3 || p.duelOpponentId == Player.getSelf().id) {
                    return;
                }

                AutoPlayer.nearbyPlayers.removeElement(p);
            } else if (p.pkType == 3 || p.duelOpponentId == Player.getSelf().id) {
                AutoPlayer.nearbyPlayers.addElement(p);
                // Alert fires only on first sighting, when the new hostile player is within 300
                // units of self on both axes.
                if (Options.alert && MathUtil.abs(Player.getSelf().x - p.x) <= 300 && MathUtil.abs(Player.getSelf().y - p.y) <= 300) {
                    Options.trigger();
                }

            }
        }
    }

    public static void clearPlayers() {
        AutoPlayer.nearbyPlayers.removeAllElements();
    }

    /**
     * Resets per-run state before a subclass starts its loop. At level 100 or more the skill at
     * profile.skillIds[13] becomes activeSkill if self owns it; otherwise the plain attackSkill is
     * used.
     */
    public void beginCycle() {
        this.mapIndex = -1;
        this.targetZone = -1;
        this.stopped = false;
        this.pendingFocus = null;
        this.moveSpeed = Player.getSelf().speed;
        this.lastSeen = Player.getSelf().timestamp;
        this.startTime = System.currentTimeMillis();
        this.partyMode = false;
        BotConfig.listIndex = -1;
        BotConfig.zoneIndex = 0;
        if (Player.getSelf().level >= 100 && Player.getSelf().getSkill(Player.getSelf().profile.skillIds[13]) != null) {
            AutoPlayer.activeSkill = Player.getSelf().getSkill(Player.getSelf().profile.skillIds[13]);
        } else {
            AutoPlayer.activeSkill = Player.getSelf().attackSkill;
        }

        // Called last so an overriding resetCombat sees the fields already reset.
        this.resetCombat();
    }

    protected void resetCombat() {
        AutoPlayer.inCombat = false;
    }

    /**
     * Out of play means no hp or status 14 or 5; isAttackable also excludes status 15, this check
     * does not.
     */
    protected static boolean isOutOfPlay(Player p) {
        return p.hp <= 0 || p.status == 14 || p.status == 5;
    }

    protected static boolean isSelfOutOfPlay() {
        return isOutOfPlay(Player.getSelf());
    }

    /**
     * Sends the character to a map, zone and position over several calls. Leaving an event map
     * (139 to 148) for another map only starts the exit and returns, so the caller must call
     * again. zone -1 means pick a zone, zone 0 or more means that zone, and anything below -1
     * leaves the zone alone. x or y of zero or less means do not walk.
     */
    protected final void travelTo(int mapId, int zone, int x, int y) {
        // Rebuilds serverHost to the same fixed value cinitclone sets; updateAi compares
        // ServerInfo.serverName against it.
        AutoPlayer.serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
        if ((mapId < 139 || mapId > 148) && MapState.mapId >= 139 && MapState.mapId <= 148) {
            leaveEventMap();
        } else {
            // With pk points, a restricted map is replaced by map 23 in defaultZone with no walk
            // target, and the bot goes pk type 3 and records that in turnedHostile so updateAi can
            // undo it.
            if (MapState.isRestricted(mapId) && Player.getSelf().pkPoints > 0) {
                mapId = 23;
                zone = AutoPlayer.defaultZone;
                y = -1;
                x = -1;
                if (Player.getSelf().pkType != 3) {
                    this.turnedHostile = true;
                    Connection.getInstance().changePkType(3);
                }
            }

            if (MapState.mapId != mapId) {
                // A failed change returns at once; on restricted maps it first waits 2 s so the
                // next retry is not immediate.
                if (!MapState.changeMap(mapId)) {
                    if (MapState.isRestricted(mapId)) {
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    return;
                }

                // A longer 4 s wait before changing zone right after arriving, 250 ms when no zone
                // change follows.
                if (zone >= -1 && MapState.zoneId != zone) {
                    try {
                        Thread.sleep(4000L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    try {
                        Thread.sleep(250L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // With a zone list the first entry is taken; otherwise hopZone(-1) starts from the
            // last zone entry, so without huntNormal it wraps to zone 0.
            if (zone == -1) {
                if (BotConfig.useZoneList) {
                    BotConfig.zoneIndex = 0;
                    this.changeZone(this.targetZone = BotConfig.zoneList[0]);
                } else {
                    this.hopZone(zone);
                }
            } else if (zone >= 0) {
                this.targetZone = zone;
                this.changeZone(zone);
            }

            // Walks only once in the wanted zone, so a pending zone change delays the walk to a
            // later call.
            if (MapState.zoneId == this.targetZone && x > 0 && y > 0 && (Player.getSelf().x != x || Player.getSelf().y != y)) {
                if (!(this instanceof WarriorBot) && !(this instanceof MageBot)) {
                    // moveToTarget ignores null, so nothing moves when no target stands at the
                    // point.
                    this.moveToTarget(findTargetAt(x, y));
                } else {
                    Player.moveTo(x, y);
                }
            }

        }
    }

    /**
     * Starts leaving an event map and then blocks up to 5 s, polling every 100 ms while self is
     * alive, to give the move time. With item 37 or 35 it walks to MapState.baseY. Otherwise it
     * steps 400 units sideways away from NPC 13 when within 400 of it, e.g. NPC at x 600 gives x
     * 200 and at x 300 gives x 700, then opens the zone menu.
     */
    protected static void leaveEventMap() {
        Player self = Player.getSelf();
        Player zoneNpc;
        long start;
        if (Player.hasItem(37) || Player.hasItem(35)) {
            Player.moveTo(self.x, MapState.baseY);
        } else {
            if ((zoneNpc = World.findPlayer(13)) != null && Math.abs(zoneNpc.x - self.x) <= 400 && Math.abs(zoneNpc.y - self.y) <= 400) {
                Player.moveTo(zoneNpc.x > 400 ? zoneNpc.x - 400 : zoneNpc.x + 400, zoneNpc.y);
            }

            Connection.getInstance().openZoneMenu();
        }

        start = System.currentTimeMillis();
        while (self.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

    }

    /**
     * Options.suspended stays true from the request until MapState.waitForLoad returns, and
     * targets and combat state are dropped first since they belong to the old map.
     */
    protected static void returnHome() {
        targetList.removeAllElements();
        inCombat = false;
        Options.suspended = true;
        Connection.getInstance().returnHome();
        MapState.waitForLoad();
        Options.suspended = false;
    }

    /**
     * Requests a zone change, respecting the shared cooldown; while it is running it sleeps 100 ms
     * and returns, so callers retry on later ticks. The zone item (slot of item 37, else 35, else
     * -1) shortens the cooldown and removes the need to stand by NPC 13. With no usable NPC only
     * maps 99, 103 and 134 to 137 allow a change; elsewhere it returns silently.
     */
    protected static void changeZone(int zone) {
        if (MapState.zoneId != zone) {
            int zoneItem;
            if ((zoneItem = Player.getItemIndex(37)) == -1) {
                zoneItem = Player.getItemIndex(35);
            }

            long cooldown;
            if (zoneItem != -1) {
                cooldown = 5000L;
            } else {
                cooldown = 10000L;
            }

            if (System.currentTimeMillis() - lastZoneChangeTime > cooldown) {
                Player zoneNpc;
                if ((zoneNpc = World.findPlayer(13)) != null && zoneNpc.status != 15) {
                    // Without an item the bot must be within 22 units of the NPC on both axes; it
                    // walks there and waits 500 ms, then sends without checking again.
                    if (zoneItem == -1 && (Math.abs(zoneNpc.x - Player.getSelf().x) > 22 || Math.abs(zoneNpc.y - Player.getSelf().y) > 22)) {
                        Player.moveTo(zoneNpc.x, zoneNpc.y);

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else if (MapState.mapId != 99 && MapState.mapId != 103 && MapState.mapId != 134 && MapState.mapId != 135 && MapState.mapId != 136 && MapState.mapId != 137) {
                    return;
                }

                Connection.getInstance().changeZone(zone, zoneItem);
                // The cooldown clock starts after the new zone has loaded, not when the request
                // was sent.
                MapState.waitForLoad();
                lastZoneChangeTime = System.currentTimeMillis();

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }

    /**
     * Changes to a zone chosen from the server's zone menu. Party members other than the named
     * leader never hop, so they stay put. Cooldown, item and NPC rules match changeZone, but every
     * early exit sets targetZone to the current zone.
     */
    protected final void hopZone(int zone) {
        if (this.partyMode && BotConfig.leaderName != null && !Player.getSelf().name.equals(BotConfig.leaderName)) {
            return;
        }

        int zoneItem;
        if ((zoneItem = Player.getItemIndex(37)) == -1) {
            zoneItem = Player.getItemIndex(35);
        }

        long cooldown;
        if (zoneItem != -1) {
            cooldown = 5000L;
        } else {
            cooldown = 10000L;
        }

        if (System.currentTimeMillis() - lastZoneChangeTime > cooldown) {
            Player zoneNpc;
            if ((zoneNpc = World.findPlayer(13)) != null && zoneNpc.status != 15) {
                if (zoneItem == -1 && (Math.abs(zoneNpc.x - Player.getSelf().x) > 22 || Math.abs(zoneNpc.y - Player.getSelf().y) > 22)) {
                    Player.moveTo(zoneNpc.x, zoneNpc.y);

                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else if (MapState.mapId != 99 && MapState.mapId != 103 && MapState.mapId != 134 && MapState.mapId != 135 && MapState.mapId != 136 && MapState.mapId != 137) {
                this.targetZone = MapState.zoneId;
                return;
            }

            if (zoneItem != -1) {
                World.getMenu().open();
            } else {
                Connection.getInstance().openZoneMenu();
            }

            // Polls the menu every 100 ms for up to 50 rounds, about 5 s; no entries after that
            // counts as failure.
            for(int i = 0; i < 50; ++i) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }

                if (World.getMenu().entries != null) {
                    break;
                }
            }

            if (World.getMenu().entries == null) {
                this.targetZone = MapState.zoneId;
            } else {
                int nextZone = -1;
                // Out-of-range zones are clamped: a negative zone becomes the last entry and one
                // past the end becomes 0.
                if (zone < 0) {
                    zone = World.getMenu().entries.length - 1;
                } else if (zone >= World.getMenu().entries.length) {
                    zone = 0;
                }

                // Healers jump to the start of the next block of five: zone 7 of 20 gives
                // (7/5+1)*5 = 10, zone 17 gives 20 % 20 = 0.
                if (this instanceof HealerBot) {
                    nextZone = (zone / 5 + 1) * 5 % World.getMenu().entries.length;
                } else if (!Player.huntNormal) {
                    nextZone = (zone + 1) % World.getMenu().entries.length;
                } else {
                    int fewest = -1;

                    // With huntNormal every other zone is scanned, starting after the current one,
                    // for the smallest entry value; ties keep the first found. Entries [5,3,8,3]
                    // from zone 1 check 2 (8), 3 (3), 0 (5) and pick zone 3.
                    for(int i = (zone + 1) % World.getMenu().entries.length; i != zone; i = (i + 1) % World.getMenu().entries.length) {
                        if (fewest == -1 || World.getMenu().entries[i] < fewest) {
                            nextZone = i;
                            fewest = World.getMenu().entries[i];
                        }
                    }
                }

                Connection.getInstance().changeZone(nextZone, zoneItem);
                this.targetZone = nextZone;
                MapState.waitForLoad();
                // The party leader announces the new zone in chat as "khu " followed by the
                // number.
                if (this.isPartyLeader()) {
                    Connection.getInstance().say(new StringBuffer("khu ").append(nextZone).toString());
                }

                lastZoneChangeTime = System.currentTimeMillis();

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            this.targetZone = MapState.zoneId;

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Rejects code 202 while in status 8, and with targetCode 0 or more any other code; -1 accepts
     * all.
     */
    private static boolean isTargetAllowed(Target t, int targetCode) {
        if (t.code == 202 && t.status == 8 || targetCode >= 0 && t.code != targetCode) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each rank 0 to 3 maps to mask bit 1, 2, 4 or 8; a negative mask accepts every rank. Mask 3
     * accepts ranks 0 and 1.
     */
    private static boolean isAllowedMask(int rank, int mask) {
        return mask < 0 || rank == 0 && (mask & 1) > 0 || rank == 1 && (mask & 2) > 0 || rank == 2 && (mask & 4) > 0 || rank == 3 && (mask & 8) > 0;
    }

    /**
     * Turns the hunt options into the rank mask used by isAllowedMask: normal+bosses gives 1|4 =
     * 5. Stopped bots get -1, which isAllowedMask reads as any rank and shouldSkip (mask below 4)
     * still checks.
     */
    public final int buildFlags(boolean huntNormal, boolean huntElites, boolean huntBosses) {
        if (this.stopped) {
            return -1;
        } else {
            int mask = 0;
            if (huntNormal) {
                mask = 1;
            }

            if (huntElites) {
                mask |= 2;
            }

            if (huntBosses) {
                mask |= 4;
            }

            return mask;
        }
    }

    /**
     * Other must not be in status 14, 5 or 15, and one hostility rule must hold: either side pk 3,
     * both pk 1, the 4/5 pairing in either order, or a duel or enemy link between them.
     */
    protected static boolean isAttackable(Player self, Player other) {
        return other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || other.pkType == 5 && self.pkType == 4 || other.pkType == 4 && self.pkType == 5 || self.duelOpponentId >= 0 && self.duelOpponentId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelOpponentId >= 0 && other.duelOpponentId == self.id);
    }

    /**
     * On a successful move the previous savedX/savedY become prevX/prevY and self's position
     * becomes the saved one, then it waits 200 ms; a failed move clears self.target so the caller
     * reselects.
     */
    protected final void moveToTarget(Target t) {
        if (t != null) {
            Player self = Player.getSelf();
            if (Player.tryMoveTo(t.mapX, t.mapY)) {
                this.prevX = this.savedX;
                this.prevY = this.savedY;
                this.savedX = self.x;
                this.savedY = self.y;
                self.target = t;

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                self.target = null;
            }
        }

    }

    protected static void moveToPlayer(Player p) {
        if (p != null) {
            Player self = Player.getSelf();
            // Y is recomputed by MapState.computeY from the player's position instead of using p.y
            // directly.
            Player.moveTo(p.x, MapState.computeY(p.x, p.y));
            self.focus = p;

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Turns the queued batch into TargetEntry objects, monsters first then players, all with the
     * effect at cmd.index - 1, so cmd.index counts from 1. With more than one entry, entry 0 is
     * the origin and up to six later positions go to PathFinder.plan with self's facing. Monsters
     * contribute screen coordinates and players their x/y. Nothing changes when both queues are
     * empty.
     */
    public static void dispatchQueued(Command cmd) {
        if (AutoPlayer.queuedTargets.size() > 0 || AutoPlayer.queuedPlayers.size() > 0) {
            TargetEntry[] entries = new TargetEntry[AutoPlayer.queuedTargets.size() + AutoPlayer.queuedPlayers.size()];

            for(int i = 0; i < AutoPlayer.queuedTargets.size(); ++i) {
                entries[i] = new TargetEntry();
                entries[i].effect = World.attackEffects[cmd.index - 1];
                entries[i].target = (Target)AutoPlayer.queuedTargets.elementAt(i);
            }

            for(int i = 0; i < AutoPlayer.queuedPlayers.size(); ++i) {
                entries[i + AutoPlayer.queuedTargets.size()] = new TargetEntry();
                entries[i + AutoPlayer.queuedTargets.size()].effect = World.attackEffects[cmd.index - 1];
                entries[i + AutoPlayer.queuedTargets.size()].player = (Player)AutoPlayer.queuedPlayers.elementAt(i);
            }

            if (entries.length > 1) {
                Point origin = new Point();
                ObjectList points;
                if (entries[0].target != null) {
                    origin = new Point(entries[0].target.screenX, entries[0].target.screenY);
                } else if (entries[0].player != null) {
                    origin = new Point(entries[0].player.x, entries[0].player.y);
                }

                points = new ObjectList();

                for(int i = 1; i < entries.length; ++i) {
                    if (entries[i].target != null) {
                        points.addElement(new Point(entries[i].target.screenX, entries[i].target.screenY));
                    } else if (entries[i].player != null) {
                        points.addElement(new Point(entries[i].player.x, entries[i].player.y));
                    }

                    // The check runs after adding, so entries 1 to 6 are planned and the rest
                    // ignored.
                    if (i > 5) {
                        break;
                    }
                }

                PathFinder.plan(points, origin, Player.getSelf().getFacing());
            }

            Player.getSelf().targets = entries;
        }
    }

    /**
     * Leader means party mode is on and self is the first member in World.partyMembers.
     */
    private boolean isPartyLeader() {
        return this.partyMode && World.partyMembers.size() > 0 && ((PartyMember)World.partyMembers.firstElement()).id == Player.getSelf().id;
    }

    private void cycleZone() {
        if (BotConfig.useZoneList) {
            // Advances the zone list with wrap-around: list [2,5,9] at index 2 moves to index 0
            // and zone 2.
            changeZone(this.targetZone = BotConfig.zoneList[BotConfig.zoneIndex = (BotConfig.zoneIndex + 1) % BotConfig.zoneList.length]);
            if (this.isPartyLeader()) {
                Connection.getInstance().say(new StringBuffer("khu ").append(this.targetZone).toString());
            }
        } else {
            // Without a zone list, hopZone starts from the current zone and picks the next by its
            // own rules.
            hopZone(MapState.zoneId);
        }

    }

    /**
     * True for a ranked target the mask does not hunt, which shouldSkip then keeps away from.
     * Boss-flagged targets count as unhunted unless both bits 2 and 4 are set; rank 3 never
     * counts. Mask 3 leaves rank 2 unhunted.
     */
    private static boolean isUnhunted(Target t, int mask) {
        return t.rank != 3 && (t.boss && (mask & 6) != 6 || t.rank == 1 && (mask & 2) == 0 || t.rank == 2 && (mask & 4) == 0);
    }

    /**
     * Only with avoidPlayers and never for HealerBot: a point is blocked when a live tracked
     * hostile player is within 300 units on both axes.
     */
    private boolean inAreaOfPlayers(int x, int y) {
        if (Player.avoidPlayers && !(this instanceof HealerBot)) {
            for(int i = 0; i < AutoPlayer.nearbyPlayers.size(); ++i) {
                Player p;
                if (!isOutOfPlay(p = (Player)AutoPlayer.nearbyPlayers.elementAt(i)) && MathUtil.abs(x - p.x) <= 300 && MathUtil.abs(y - p.y) <= 300) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the nearest targetable monster, by the larger of x and y distance, inside a box
     * around the point sized from self's half extents. The box reaches 10 units wider than the
     * half width; vertically it goes up halfHeight plus 40 (jobs 0, 1, 3, 5) or plus 0, and down
     * at most 30. Monsters in status 0 or 1 are ignored; null when none qualify.
     */
    protected static Target findTargetAt(int x, int y) {
        Target found = null;
        Player self = Player.getSelf();
        int hw = self.getHalfWidth();
        int hh = self.getHalfHeight();
        int minX = x - hw - 10;
        int maxX = x + hw + 10;
        int yUp = self.profile.job != 0 && self.profile.job != 1 && self.profile.job != 3 && self.profile.job != 5 ? 0 : 40;
        int minY = y - hh - yUp;
        int maxY = y + hh;
        // Caps the lower edge: half height 50 would give y+50, cut to y+30.
        if (maxY > y + 30) {
            maxY = y + 30;
        }

        int foundDist = -1;

        for(int i = 0; i < World.targets.size(); ++i) {
            Target t = (Target)World.targets.elementAt(i);
            int dx = Math.abs(x - t.screenX);
            int dy = Math.abs(y - t.screenY);
            int dist = dx > dy ? dx : dy;
            if (minX <= t.screenX && t.screenX <= maxX && minY <= t.screenY && t.screenY <= maxY && t.status != 0 && t.status != 1 && (foundDist == -1 || dist < foundDist)) {
                found = t;
                foundDist = dist;
            }
        }

        return found;
    }

    /**
     * Steps through the configured coordinate list, checking each point at most once per call
     * starting at listIndex. A point is passed over when it or the monster at it lies in a skipped
     * area, hostile players are near, or no monster stands there. Wrapping back to index 0
     * triggers a zone cycle when allowed. On success listIndex is not advanced, so the same point
     * is tried first next time.
     */
    protected final void walkPath(int mask, boolean mayHop) {
        // An unset (-1) or stale index restarts at the first point.
        if (BotConfig.listIndex < 0 || BotConfig.listIndex >= BotConfig.xList.size()) {
            BotConfig.listIndex = 0;
        }

        for(int tried = 0; tried < BotConfig.xList.size(); ++tried) {
            int pathX = (Integer)BotConfig.xList.elementAt(BotConfig.listIndex);
            int pathY = (Integer)BotConfig.yList.elementAt(BotConfig.listIndex);
            Target target = findTargetAt(pathX, pathY);
            if (this.shouldSkip(mask, pathX, pathY) || this.inAreaOfPlayers(pathX, pathY) || target == null || this.shouldSkip(mask, target.screenX, target.screenY)) {
                ++BotConfig.listIndex;
                if (BotConfig.listIndex == BotConfig.xList.size()) {
                    BotConfig.listIndex = 0;
                    if (Player.autoCycle && mayHop) {
                        this.cycleZone();
                    }
                }
            } else {
                // Saves the current spot as the fallback before moving to the point.
                this.prevX = Player.getSelf().x;
                this.prevY = Player.getSelf().y;
                Player.moveTo(pathX, pathY);
                Player.getSelf().target = target;
                Connection.getInstance().selectMob(target.id);

                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }

                return;
            }
        }
    }

    /**
     * Returns the first live, acceptable player in World.players order with no distance sort.
     * Beyond the area and name filters, the player must be pk type 1, dueling self, or self must
     * have fewer than 15 pk points.
     */
    protected final Player findNearbyPlayer(Player self, int mask) {
        for(int i = 0; i < World.players.size(); ++i) {
            Player p;
            if ((p = (Player)World.players.elementAt(i)) != null && !isOutOfPlay(p) && !this.shouldSkip(mask, p.x, p.y) && !this.inAreaOfPlayers(p.x, p.y) && !BotConfig.isIgnored(p.name) && NameFilter.isAllowedName(p.name) && (p.pkType == 1 || p.duelOpponentId == self.id || self.pkPoints < 15)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Finds the nearest attackable, non-ignored player, by the larger axis distance, in a box
     * around centre: 10 units beyond the half width, and half height plus 40 above and below for
     * jobs 0, 1, 3 and 5. The result, even null, is also stored in centre.focus.
     */
    protected static Player findClosestPlayer(Player centre) {
        Player foundPlayer = null;
        Player self = Player.getSelf();
        int centerX = centre.x;
        int centerY = centre.y;
        int extraTop = 0;
        int extraBottom = 0;
        int halfWidth = self.getHalfWidth();
        int halfHeight = self.getHalfHeight();
        extraTop = self.profile.job != 0 && self.profile.job != 1 && self.profile.job != 3 && self.profile.job != 5 ? 0 : 40;
        extraBottom = self.profile.job != 0 && self.profile.job != 1 && self.profile.job != 3 && self.profile.job != 5 ? 0 : 40;
        int minX = centerX - halfWidth - 10;
        int maxX = centerX + halfWidth + 10;
        int minY = centerY - halfHeight - extraTop;
        int maxY = centerY + halfHeight + extraBottom;
        int foundDist = -1;

        for(int i = 0; i < World.players.size(); ++i) {
            Player p = (Player)World.players.elementAt(i);
            int dx2 = Math.abs(centerX - p.x);
            int dy2 = Math.abs(centerY - p.y);
            int dist2 = dx2 > dy2 ? dx2 : dy2;
            if (p != null && minX <= p.x && p.x <= maxX && minY <= p.y && p.y <= maxY && !isOutOfPlay(p) && isAttackable(self, p) && !BotConfig.isIgnored(p.name) && (foundDist == -1 || dist2 < foundDist)) {
                foundPlayer = p;
                foundDist = dist2;
            }
        }

        centre.focus = foundPlayer;
        return foundPlayer;
    }

    /**
     * One AI step: picks a player or monster target, optionally revives a party member, casts a
     * due buff or debuff, or else fires the main skill as a batched attack. Returns early while
     * stunned, after a zone cycle, a revive, or when the monster target is missing, filtered or
     * out of range.
     */
    protected final void updateAi(int targetCode, int mask) {
        if (!ServerInfo.serverName.endsWith(AutoPlayer.serverHost)) {
            if (!AutoPlayer.serverHost.equals(ServerInfo.serverName)) {
                if (!AutoPlayer.serverHost.equals(AutoPlayer.serverHost)) {
                    BotConfig.reset();
                    Options.clear();
                    BotConfig.lastTarget = null;
                }
            }
        }

        Player self = Player.getSelf();
        if (!isStunned()) {
            // Leader is the first party member's player only in party mode; chooseTarget measures
            // distances from it.
            Player leader = !this.partyMode || World.partyMembers.size() <= 0 ? null : ((PartyMember)World.partyMembers.firstElement()).player;
            // Hopping is allowed outside party mode, without a named leader, or for the named
            // leader once Options.isPartyReady holds.
            boolean mayHop = !this.partyMode || BotConfig.leaderName == null || self.name.equals(BotConfig.leaderName) && Options.isPartyReady();
            Target currentTarget = self.target;
            Player preferredTarget = self.focus;
            // With player attacks on, the current focus is kept unless missing, ignored, or both
            // name-filtered and not attackable; then findNearbyPlayer, then findClosestPlayer,
            // supplies one.
            if (BotConfig.attackPlayers && (preferredTarget == null || BotConfig.isIgnored(preferredTarget.name) || !NameFilter.isAllowedName(preferredTarget.name) && !isAttackable(self, preferredTarget)) && (preferredTarget = this.findNearbyPlayer(self, mask)) == null) {
                preferredTarget = findClosestPlayer(self);
            }

            // allowed marks a player the bot may provoke into combat (duel or pk switch) even when
            // not yet attackable.
            boolean allowed = preferredTarget != null && NameFilter.isAllowedName(preferredTarget.name);
            if (preferredTarget == null && this.turnedHostile) {
                Connection.getInstance().changePkType(0);
                this.turnedHostile = false;
            }

            SpellEntry item;
            // Every 5 s, with pk points of 5 or more, item 257 is used if held.
            if (BotConfig.attackPlayers && Player.getSelf().pkPoints >= 5 && System.currentTimeMillis() - this.lastCheckTime > 5000L) {
                if ((item = Player.getItem(257)) != null && item.info.id == 257) {
                    Connection.getInstance().useItem(item.slot);
                }

                this.lastCheckTime = System.currentTimeMillis();
            }

            // Clears the remembered boss position between 03:15 and 03:35 in a fixed UTC+7 zone,
            // at most once per 400 s (6 min 40 s).
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (hour == 3 && minute >= 15 && minute <= 35 && (bossX != 0 || bossY != 0) && System.currentTimeMillis() - lastResetTime >= 400000L) {
                bossX = 0;
                bossY = 0;
                lastResetTime = System.currentTimeMillis();
            }

            // The first step in coordinate mode (listIndex still -1) only walks the path.
            if (BotConfig.useCoords && BotConfig.xList.size() > 0 && BotConfig.listIndex < 0) {
                this.walkPath(mask, mayHop);
            } else {
                boolean skippedPos = false;
                // Standing in a skipped area, near hostile players, or targeting something inside
                // one logs a message and either cycles zones or drops the target.
                if (this.shouldSkip(mask, self.x, self.y) || this.inAreaOfPlayers(self.x, self.y) || currentTarget != null && this.shouldSkip(mask, currentTarget.screenX, currentTarget.screenY)) {
                    World.log("Né");
                    if (Player.autoCycle && mayHop) {
                        this.cycleZone();
                        return;
                    }

                    skippedPos = true;
                    currentTarget = null;
                }

                // The target is re-chosen when gone, in status 0, filtered by code or mask, or
                // idle for more than 5 s.
                if (currentTarget == null || currentTarget.status == 0 || !isTargetAllowed(currentTarget, targetCode) || !isAllowedMask(currentTarget.rank, mask) || System.currentTimeMillis() - this.lastAttackTime > 5000L) {
                    currentTarget = this.chooseTarget(self, targetCode, mask, leader, mayHop);
                }

                // With nothing to fight after leaving a skipped spot, the bot walks back to
                // prevX/prevY.
                if (currentTarget == null && skippedPos && this.prevX > 0 && this.prevY > 0) {
                    Player.moveTo(this.prevX, this.prevY);
                }

                // Job 6 with party revive: the first kind-4 skill found ends the scan, and a dead
                // party member other than self is revived only when that skill's isReady() is
                // false. The bot walks closer if beyond 50 units, waits, sends revive, marks the
                // skill used, and returns.
                if (Player.reviveParty && World.partyMembers.size() > 0 && self.profile.job == 6 && self.hp > 0) {
                    Skill sk;
                    PartyMember pm;
                    for(int i = 0; i < self.skills.size(); ++i) {
                        if ((sk = (Skill)self.skills.elementAt(i)) != null && sk.info.kind == 4) {
                            if (!sk.isReady()) {
                                for(int j = 0; j < World.partyMembers.size(); ++j) {
                                    if ((pm = (PartyMember)World.partyMembers.elementAt(j)).id != self.id && pm.player != null && pm.player.hp <= 0) {
                                        Player p = pm.player;
                                        if (Math.abs(self.x - p.x) > 50 || Math.abs(self.y - p.y) > 50) {
                                            Player.moveTo(p.x, p.y);
                                        }

                                        try {
                                            Thread.sleep(500L);
                                        } catch (Exception e) {
                                            Thread.currentThread().interrupt();
                                        }

                                        Connection.getInstance().revive(pm.id);
                                        sk.lastUsed = System.currentTimeMillis();
                                        sk.fired = true;
                                        self.playAnimation(World.skillAnimations[sk.info.id], 0);

                                        try {
                                            Thread.sleep(1000L);
                                        } catch (Exception e) {
                                            Thread.currentThread().interrupt();
                                        }

                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // Queued elite or boss hunting runs when there is no target, or the target is rank
                // 0 while the mask wants higher ranks; the first live, reachable queued target of
                // a wanted rank replaces it.
                if (Player.huntQueued && !this.stopped && (currentTarget == null || currentTarget.rank == 0 && (mask & 6) != 0)) {
                    boolean huntElites = (mask & 2) != 0;
                    boolean huntBosses = (mask & 4) != 0;

                    for(int index = 0; index < AutoPlayer.targetList.size(); ++index) {
                        Target t = (Target)AutoPlayer.targetList.elementAt(index);
                        if (t.hp > 0 && t.status != 0 && t.status != 1 && !this.shouldSkip(mask, t.screenX, t.screenY) && !this.inAreaOfPlayers(t.screenX, t.screenY) && isTargetAllowed(t, targetCode) && (huntElites && t.rank == 1 || huntBosses && t.rank == 2)) {
                            currentTarget = t;
                            this.moveToTarget(t);
                            break;
                        }
                    }
                }

                if (activeSkill != null) {
                    Skill sk = activeSkill;
                    // Buff scan runs only while the main skill is ready and autoBuff is on or this
                    // is a SupportBot; it takes the first skill whose cooldown ends within 300 ms
                    // and passes its kind's rules, then waits 500 ms.
                    if (activeSkill.isReady() && (Player.autoBuff || this instanceof SupportBot)) {
                        Skill sk2;
                        for(int i = 0; i < self.skills.size(); ++i) {
                            if ((sk2 = (Skill)self.skills.elementAt(i)) != null && System.currentTimeMillis() - sk2.lastUsed >= sk2.cooldown - 300L) {
                                if (sk2.info.kind == 2) {
                                    // Kind 2 skills 67 to 72 are skipped while mounted, or always
                                    // when allowNoMount is off.
                                    if ((self.mount != null || !Player.allowNoMount) && sk2.info.id >= 67 && sk2.info.id <= 72) {
                                        continue;
                                    }

                                    // Skill 31 needs autoRecover; skill 15 with healLow needs hp
                                    // below healPercent of max (40% of 1000 means below 400) and
                                    // canCast; skill 6 needs canCast.
                                    if (!Player.autoRecover && sk2.info.id == 31 || sk2.info.id == 15 && Player.healLow && (self.hp >= self.maxHp * Player.healPercent / 100 || !self.canCast) || sk2.info.id == 6 && !self.canCast) {
                                        continue;
                                    }

                                    int nowSeconds = (int)(System.currentTimeMillis() / 1000L);

                                    // skip buffs that still have at least two seconds left
                                    boolean already = false;
                                    Buff buff;
                                    for(int j = 0; j < self.buffs.size(); ++j) {
                                        // Skill 58 also counts any kind-7 buff as already active.
                                        if ((buff = (Buff)self.buffs.elementAt(j)) != null && (buff.info.buffId == sk2.info.buffId || sk2.info.id == 58 && buff.info.kind == 7) && buff.duration - (nowSeconds - buff.startTime) >= 2) {
                                            already = true;
                                            break;
                                        }
                                    }

                                    if (already) {
                                        continue;
                                    }
                                } else if (sk2.info.kind == 3 && currentTarget != null && currentTarget.rank == 0 && currentTarget.hp > currentTarget.maxHp / 2) {
                                    if (sk2.info.id == 4 && (!Player.healLow || self.hp >= self.maxHp * Player.healPercent / 100)) {
                                        continue;
                                    }
                                } else {
                                    // Remaining skills are limited to ids 7, 16, 25, 34 and 43,
                                    // and need a target that is not a rank-0 monster under half
                                    // hp.
                                    if (sk2.info.id != 7 && sk2.info.id != 16 && sk2.info.id != 25 && sk2.info.id != 34 && sk2.info.id != 43) {
                                        continue;
                                    }

                                    // 7 and 16 are skipped when the target is poisoned; 25 and 34
                                    // need it cursed, 43 needs it frozen.
                                    if (currentTarget == null || currentTarget.rank == 0 && currentTarget.hp < currentTarget.maxHp / 2 || (sk2.info.id == 7 || sk2.info.id == 16) && currentTarget.poisoned || (sk2.info.id == 25 || sk2.info.id == 34) && !currentTarget.cursed || sk2.info.id == 43 && !currentTarget.frozen) {
                                        continue;
                                    }
                                }

                                sk = sk2;

                                try {
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                        }
                    }

                    // The chosen skill fires only when its cooldown plus 100 ms has passed since
                    // lastUsed; otherwise this step sends nothing.
                    if (System.currentTimeMillis() - sk.lastUsed >= sk.cooldown + 100L) {
                        int i;
                        // Kind 2 skills are self-cast, with no target batch.
                        if (sk.info.kind == 2) {
                            this.selectSkill(sk.info.id);
                            Connection.getInstance().useSelfSkill();
                        } else {
                            // Player mode: the preferred player must be alive and either allowed
                            // or already attackable.
                            if (BotConfig.attackPlayers && preferredTarget != null && !isOutOfPlay(preferredTarget) && (allowed || isAttackable(self, preferredTarget))) {
                                Target mon;
                                if (allowed) {
                                    // Out of range means more than 30 units past the skill range
                                    // on either axis; re-approaches are spaced at least 1.5 s
                                    // apart.
                                    if ((sk.info.kind == 1 || sk.info.kind == 3) && (MathUtil.abs(self.x - preferredTarget.x) > sk.rangeX + 30 || MathUtil.abs(self.y - preferredTarget.y) > sk.rangeY + 30) && System.currentTimeMillis() - this.lastMoveTime > 1500L) {
                                        moveToPlayer(preferredTarget);
                                        this.lastMoveTime = System.currentTimeMillis();
                                    }

                                    // An allowed player not yet dueling self or in pk 3 is invited
                                    // to a duel, or self switches to pk 3, and turnedHostile
                                    // records it.
                                    if (preferredTarget.duelOpponentId != self.id && preferredTarget.pkType != 3) {
                                        if (BotConfig.useDuel) {
                                            Connection.getInstance().inviteDuel(preferredTarget.id);

                                            try {
                                                Thread.sleep(500L);
                                            } catch (Exception e) {
                                                Thread.currentThread().interrupt();
                                            }
                                        } else {
                                            Connection.getInstance().changePkType(3);
                                        }

                                        this.turnedHostile = true;
                                    }
                                }

                                int maxDx = sk.rangeX;
                                int maxDy = sk.rangeY;
                                AutoPlayer.queuedTargets.removeAllElements();
                                AutoPlayer.queuedPlayers.removeAllElements();
                                AutoPlayer.queuedPlayers.addElement(preferredTarget);

                                // Batch order is the preferred player, other hostile players
                                // within the skill range box around it, then monsters in that box
                                // matching mask and code, stopping once sk.maxTargets entries are
                                // queued.
                                for(i = 0; i < World.players.size() && AutoPlayer.queuedTargets.size() + AutoPlayer.queuedPlayers.size() < sk.maxTargets; ++i) {
                                    Player other = (Player)World.players.elementAt(i);
                                    if (other.hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(preferredTarget) && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelOpponentId >= 0 && self.duelOpponentId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelOpponentId == self.id) && !BotConfig.isIgnored(other.name) && preferredTarget.x - maxDx <= other.x && other.x <= preferredTarget.x + maxDx && preferredTarget.y - maxDy <= other.y && other.y <= preferredTarget.y + maxDy) {
                                        AutoPlayer.queuedPlayers.addElement(other);
                                    }
                                }

                                for(i = 0; i < World.targets.size() && AutoPlayer.queuedTargets.size() + AutoPlayer.queuedPlayers.size() < sk.maxTargets; ++i) {
                                    mon = (Target)World.targets.elementAt(i);
                                    if (mon.status != 0 && mon.status != 1 && preferredTarget.x - maxDx <= mon.screenX && mon.screenX <= preferredTarget.x + maxDx && preferredTarget.y - maxDy <= mon.screenY && mon.screenY <= preferredTarget.y + maxDy && isAllowedMask(mon.rank, mask) && (targetCode == -1 || mon.code == targetCode)) {
                                        AutoPlayer.queuedTargets.addElement(mon);
                                    }
                                }

                                this.selectSkill(sk.info.id);
                                // Mode 2 marks a player-led attack; the monster-led branch below
                                // sends mode 1.
                                Connection.getInstance().sendAttack(AutoPlayer.queuedTargets, AutoPlayer.queuedPlayers, 2);
                            } else {
                                if (currentTarget == null) {
                                    return;
                                }

                                // Monster mode returns when the code or rank no longer fits,
                                // leaving the target for the next reselection.
                                if (targetCode != -1 && currentTarget.code != targetCode || !isAllowedMask(currentTarget.rank, mask)) {
                                    return;
                                }

                                // Beyond range+30 the target is dropped so the next step picks
                                // again and moves through chooseTarget.
                                if ((sk.info.kind == 1 || sk.info.kind == 3) && (MathUtil.abs(self.x - currentTarget.mapX) > sk.rangeX + 30 || MathUtil.abs(self.y - currentTarget.mapY) > sk.rangeY + 30)) {
                                    self.target = null;
                                    return;
                                }

                                int maxDx = sk.rangeX;
                                int maxDy = sk.rangeY;
                                AutoPlayer.queuedTargets.removeAllElements();
                                AutoPlayer.queuedPlayers.removeAllElements();
                                AutoPlayer.queuedTargets.addElement(currentTarget);

                                // Nearby monsters within 100 units horizontally and 50 vertically
                                // of the target's map position join the batch, then hostile
                                // players within skill range of the target's screen position, up
                                // to maxTargets.
                                for(i = 0; i < World.targets.size() && AutoPlayer.queuedTargets.size() + AutoPlayer.queuedPlayers.size() < sk.maxTargets; ++i) {
                                    Target mon = (Target)World.targets.elementAt(i);
                                    if (mon.status != 0 && mon.status != 1 && !mon.equals(currentTarget) && currentTarget.mapX - 100 <= mon.mapX && mon.mapX <= currentTarget.mapX + 100 && currentTarget.mapY - 50 <= mon.mapY && mon.mapY <= currentTarget.mapY + 50 && isAllowedMask(mon.rank, mask) && (targetCode == -1 || mon.code == targetCode)) {
                                        AutoPlayer.queuedTargets.addElement(mon);
                                    }
                                }

                                for(i = 0; i < World.players.size() && AutoPlayer.queuedTargets.size() + AutoPlayer.queuedPlayers.size() < sk.maxTargets; ++i) {
                                    Player other = (Player)World.players.elementAt(i);
                                    if (other.hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelOpponentId >= 0 && self.duelOpponentId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelOpponentId == self.id) && !BotConfig.isIgnored(other.name) && currentTarget.screenX - maxDx <= other.x && other.x <= currentTarget.screenX + maxDx && currentTarget.screenY - maxDy <= other.y && other.y <= currentTarget.screenY + maxDy) {
                                        AutoPlayer.queuedPlayers.addElement(other);
                                    }
                                }

                                this.selectSkill(sk.info.id);
                                Connection.getInstance().sendAttack(AutoPlayer.queuedTargets, AutoPlayer.queuedPlayers, 1);
                            }
                        }

                        // lastUsed and fired are set on every cast, including self-casts;
                        // lastAttackTime drives the 5 s reselection.
                        sk.lastUsed = System.currentTimeMillis();
                        sk.fired = true;
                        if (!BotConfig.hideAnimation) {
                            self.playAnimation(World.skillAnimations[sk.info.id], 0);
                        }

                        this.lastAttackTime = System.currentTimeMillis();
                    }
                }

            }
        }
    }

    /**
     * Same eligibility as pickUpItems minus the skipped-area check, used by chooseTarget to delay
     * zone cycling while loot remains. HealerBot and noPickup never pick. A negative pickupRange
     * means unlimited. An item qualifies when it is item 218 for job 1, or wanted with more than
     * two free bag slots, category 19, or stackable and already held.
     */
    protected boolean hasItemToPick() {
        if (!(this instanceof HealerBot) && !BotConfig.noPickup) {
            Player self = Player.getSelf();
            int radius = BotConfig.pickupRange < 0 ? -1 : BotConfig.pickupRange;

            for(int i = 0; i < World.items.size(); ++i) {
                Monster m;
                if (!(m = (Monster)World.items.elementAt(i)).done && (self.profile.job == 1 && m.info.id == 218 || BotConfig.isWanted(m.info) && (Player.getEmptyBagSlots() > 2 || m.info.category == 19 || m.info.stackable && Player.hasItem(m.info.id))) && (radius < 0 || MathUtil.distance(self.x, self.y, m.x, m.y) < radius) && !this.inAreaOfPlayers(m.tileX, m.tileY)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Collects every eligible drop, plus extraItemId, then walks to each in turn and asks the
     * server to pick it up. Each item gets at most four requests while its state is not 2, and is
     * then marked done with a time so it is not retried. A full bag ends that item early.
     * Afterwards the bot returns to its starting spot and target.
     */
    protected final void pickUpItems(int extraItemId) {
        if (!BotConfig.noPickup) {
            Player self = Player.getSelf();
            if (!isStunned()) {
                pickups.removeAllElements();
                int mask = this.buildFlags(Player.huntNormal, Player.huntElites, Player.huntBosses);

                for(int i = 0; i < World.items.size(); ++i) {
                    Monster m;
                    if (!(m = (Monster)World.items.elementAt(i)).done && (self.profile.job == 1 && m.info.id == 218 || (BotConfig.isWanted(m.info) || m.info.id == extraItemId) && (Player.getEmptyBagSlots() > 2 || m.info.category == 19 || m.info.stackable && Player.hasItem(m.info.id))) && !this.shouldSkip(mask, m.x, m.y) && !this.inAreaOfPlayers(m.x, m.y) && (BotConfig.pickupRange < 0 || MathUtil.distance(self.x, self.y, m.x, m.y) < BotConfig.pickupRange)) {
                        pickups.addElement(m);
                    }
                }

                if (pickups.size() > 0) {
                    int prevX = self.x;
                    int prevY = self.y;
                    Target prevTarget = self.target;

                    // stop visiting items once the spot becomes unsafe or the player dies
                    items:
                    for(int i = 0; i < pickups.size(); ++i) {
                        Monster m = (Monster)pickups.elementAt(i);
                        Player.moveTo(m.x, MapState.computeY(m.x, m.y));
                        self.focusItem = m;
                        int attempts = 0;

                        while(attempts < 4 && m.state != 2 && !m.done) {
                            Connection.getInstance().pickUp(m.uid);
                            if (!Options.isBagFull()) {
                                // Hostile players nearby or death abandon all remaining items; the
                                // return to the start below still runs.
                                if (this.inAreaOfPlayers(self.x, self.y) || self.hp <= 0) {
                                    break items;
                                }

                                ++attempts;
                            } else {
                                m.done = true;
                                m.doneTime = System.currentTimeMillis();
                                break;
                            }

                            // wait for the server's answer before asking again
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                Thread.currentThread().interrupt();
                            }
                        }

                        m.done = true;
                        m.doneTime = System.currentTimeMillis();
                    }

                    Player.moveTo(prevX, prevY);
                    self.target = prevTarget;
                }

            }
        }
    }

    /**
     * Counts as stunned only while canCast is true and hp is below max, and some kind-12 buff is
     * present; at full hp this is always false.
     */
    protected static boolean isStunned() {
        Player self = Player.getSelf();
        if (self.canCast && self.hp < self.maxHp) {
            for(int i = 0; i < self.buffs.size(); ++i) {
                Buff b;
                if ((b = (Buff)self.buffs.elementAt(i)) != null && b.info.kind == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Subclass main loop; it is expected to call beginCycle and then updateAi and pickUpItems
     * repeatedly.
     */
    protected abstract void runLoop() throws InterruptedException;

    public String toString() {
        return "";
    }

    /**
     * Sends setSkill only when the id changes. A repeat of the same id is re-sent only if it is
     * activeSkill's id and more than 60 s have passed since lastSkillTime, which only that path
     * updates.
     */
    private void selectSkill(int skillId) {
        if (this.lastSkillId < -1 || skillId != this.lastSkillId) {
            this.lastSkillId = skillId;
            Connection.getInstance().setSkill(skillId);
            return;
        } else if (activeSkill == null || skillId != activeSkill.info.id || System.currentTimeMillis() - lastSkillTime <= 60000L) {
            return;
        }

        this.lastSkillId = skillId;
        Connection.getInstance().setSkill(skillId);
        lastSkillTime = System.currentTimeMillis();
    }

    /**
     * Decides whether a point lies in an area to avoid because of a ranked target the mask does
     * not hunt. A mask of 4 or more (bosses hunted) never skips. The scan also prunes targetList
     * of dead, unranked and status-0 entries, stepping i back after each removal.
     */
    private boolean shouldSkip(int mask, int x, int y) {
        if (mask >= 4) {
            return false;
        }

        int i;
        // With a remembered boss position, an unhunted boss still standing exactly there makes the
        // bot select zone 0, wait for load, disconnect through Combat and log; a boss-rank target
        // elsewhere clears the memory. Points within 80 units of the remembered spot are skipped.
        if (this.bossX != 0 || bossY != 0) {
            for(i = 0; i < targetList.size(); ++i) {
                Target t;
                if ((t = (Target)targetList.elementAt(i)).rank != 0 && t.hp > 0 && t.status != 0) {
                    if (isUnhunted(t, mask) && t.mapX == this.bossX && t.mapY == bossY && t.rank == 2 && (this.bossX != 0 || bossY != 0)) {
                        MapState.selectZone(0);
                        MapState.waitForLoad();

                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }

                        Combat.getInstance().disconnect();
                        World.log("Disss thủ lĩnh");

                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    } else if ((t.mapX != this.bossX || t.mapY != bossY) && (this.bossX != 0 || bossY != 0) && t.rank == 2) {
                        this.bossX = 0;
                        bossY = 0;
                    }
                } else {
                    targetList.removeElement(t);
                    --i;
                }
            }

            if ((this.bossX != 0 || bossY != 0) && MathUtil.abs(x - this.bossX) <= 80 && MathUtil.abs(y - bossY) <= 80) {
                return true;
            }

            return false;
        } else {
            for(i = 0; i < targetList.size(); ++i) {
                Target t;
                if ((t = (Target)targetList.elementAt(i)).rank != 0 && t.hp > 0 && t.status != 0) {
                    boolean unhunted = isUnhunted(t, mask);
                    // When hunting elites but not bosses, a boss-rank target's position is
                    // remembered for the branch above.
                    if (!Player.huntBosses && Player.huntElites && t.rank == 2) {
                        this.bossX = t.mapX;
                        bossY = t.mapY;
                        World.log("Thêm vị trí Thủ lĩnh");
                    }

                    // Points within 100 units of any unhunted target are skipped: mask 3 with a
                    // boss at (500,300) skips (580,390).
                    if (unhunted && MathUtil.abs(x - t.mapX) <= 100 && MathUtil.abs(y - t.mapY) <= 100) {
                        return true;
                    }
                } else {
                    targetList.removeElement(t);
                    --i;
                }
            }

            return false;
        }
    }

    /**
     * Returns the target to attack and starts moving to it. Coordinate mode delegates to walkPath
     * and returns the monster under self. Otherwise candidates must be alive, in status other than
     * 0 or 1, pass code and mask filters, stay within 1000 units of a leader other than self, and
     * avoid skipped or player-occupied areas.
     */
    protected Target chooseTarget(Player self, int targetCode, int mask, Player leader, boolean mayHop) {
        if (BotConfig.useCoords && BotConfig.xList.size() > 0) {
            this.walkPath(mask, mayHop);
            return findTargetAt(self.x, self.y);
        } else {
            int originalMask = mask;
            int wantedCode = targetCode;
            int playerY = self.y;
            int playerX = self.x;
            AutoPlayer bot = this;
            int bestDistance = -1;
            int bestX = -1;
            int bestPriority = -1;
            Target bestTarget = null;
            ObjectList activeTargets = World.targets;

            for(int i = 0; i < activeTargets.size(); ++i) {
                Target target;
                if ((target = (Target)activeTargets.elementAt(i)) != null && target.hp > 0 && target.status != 0 && target.status != 1 && isTargetAllowed(target, wantedCode) && isAllowedMask(target.rank, originalMask) && (leader == null || leader.id == Player.getSelf().id || MathUtil.distance(target.mapX, target.mapY, leader.x, leader.y) <= 1000) && !bot.shouldSkip(originalMask, target.screenX, target.screenY) && !bot.inAreaOfPlayers(target.screenX, target.screenY)) {
                    if (bot.stopped) {
                        if (bot.mapIndex != 157 && bot.mapIndex != 158 && bot.mapIndex != 159) {
                            // Stopped ordering replaces the best on a lower rank, a smaller mapY,
                            // or an equal mapY with smaller mapX.
                            if (bestDistance == -1 || target.rank < bestPriority || target.mapY < bestDistance || target.mapY == bestDistance && target.mapX < bestX) {
                                bestPriority = target.rank;
                                bestDistance = target.mapY;
                                bestX = target.mapX;
                                bestTarget = target;
                            }
                        } else if (target.boss) {
                            bestTarget = target;
                            break;
                        }
                    } else if (BotConfig.maxDistance == -1 || MathUtil.distance(BotConfig.centerX, BotConfig.centerY, target.mapX, target.mapY) <= BotConfig.maxDistance) {
                        ObjectList list = activeTargets;
                        Target first = target;
                        int count = 0;

                        for(int j = 0; j < list.size(); ++j) {
                            Target t2;
                            // Counts eligible monsters within 100 by 50 screen units of the
                            // candidate, itself included, as a cluster size.
                            if ((t2 = (Target)list.elementAt(j)) != null && t2.hp > 0 && t2.status != 0 && t2.status != 1 && isTargetAllowed(t2, wantedCode) && isAllowedMask(t2.rank, originalMask) && MathUtil.abs(t2.screenX - first.screenX) <= 100 && MathUtil.abs(t2.screenY - first.screenY) <= 50) {
                                ++count;
                            }
                        }

                        if (count > AutoPlayer.activeSkill.maxTargets) {
                            count = AutoPlayer.activeSkill.maxTargets;
                        }

                        // rank in the high bits, nearby count in the low four bits
                        count &= 15;
                        // Rank outweighs cluster size: rank 1 with 3 nearby gives 16+3 = 19, above
                        // any rank 0 value (at most 15). Ties go to the shorter distance from the
                        // leader, or from self.
                        int priority = (target.rank << 4) + count;
                        int distance = leader != null && leader.id != Player.getSelf().id ? MathUtil.distance(leader.x, leader.y, target.mapX, target.mapY) : MathUtil.distance(playerX, playerY, target.mapX, target.mapY);
                        if (priority > bestPriority || priority == bestPriority && distance < bestDistance) {
                            bestPriority = priority;
                            bestDistance = distance;
                            bestTarget = target;
                        }
                    }
                }
            }

            if (bestTarget != null) {
                this.moveToTarget(bestTarget);
                return bestTarget;
            } else {
                // With nothing found, the bot waits until 1 s after its last attack and until no
                // loot remains before moving on.
                if (System.currentTimeMillis() - this.lastAttackTime > 1000L && !this.hasItemToPick()) {
                    if (this.stopped) {
                        // Stopped bots record the map index, clear the saved position and pause
                        // 500 ms; others cycle zones when allowed.
                        int index = MapState.getIndex(MapState.mapId);
                        if (index >= 0) {
                            this.mapIndex = index;
                        }

                        this.savedY = -1;
                        this.savedX = -1;

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    } else if (mayHop && Player.autoCycle) {
                        this.cycleZone();
                    }
                }

                return null;
            }
        }
    }

    public AutoPlayer() {
        this.bossX = this.bossY = 0;
        this.lastAttackTime = 0L;
        this.lastMoveTime = 0L;
        this.lastCheckTime = 0L;
        this.turnedHostile = false;
        this.lastSkillId = -1;
        this.lastSkillTime = 0L;
        this.lastResetTime = 0L;
    }

    /**
     * Creates the shared lists and resets serverHost and the zone cooldown; the static initializer
     * calls it after Static.regClass(57), and it must run again after clears before any list
     * method is used.
     */
    public static void cinitclone() {
        AutoPlayer.targetList = new ObjectList();
        AutoPlayer.nearbyPlayers = new ObjectList();
        AutoPlayer.defaultZone = 0;
        AutoPlayer.queuedTargets = new ObjectList();
        AutoPlayer.queuedPlayers = new ObjectList();
        AutoPlayer.pickups = new ObjectList();
        serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
        AutoPlayer.lastZoneChangeTime = 0L;
    }

    /**
     * Drops all shared state to null or zero; methods touching targetList, nearbyPlayers, the
     * queues or pickups fail until cinitclone runs again.
     */
    public static void clears() {
        AutoPlayer.activeSkill = null;
        AutoPlayer.inCombat = false;
        AutoPlayer.targetList = null;
        AutoPlayer.nearbyPlayers = null;
        AutoPlayer.defaultZone = 0;
        AutoPlayer.queuedTargets = null;
        AutoPlayer.queuedPlayers = null;
        AutoPlayer.pickups = null;
        AutoPlayer.serverHost = null;
        AutoPlayer.lastZoneChangeTime = 0L;
        AutoPlayer.clearedAt = 0L;
    }
    static {
        Static.regClass(57);
        cinitclone();
    }
}
