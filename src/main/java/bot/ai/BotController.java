/*
 * Drives an automated hunting loop for the local player: a subclass's run() calls travelTo to
 * reach a map, zone and spot, updateCombat once per tick to choose a mob or player and fire a
 * skill, and pickUpItems to collect drops. Targets come from GameWorld's live mob, player and
 * spawn lists, filtered by kind flags from buildFlags, by guard spots recorded in targetList and
 * by hostile players tracked by trackPlayer. All controllers share the static lists and
 * lastZoneChangeTime; cinitclone creates the lists at class load and clears nulls them, so the
 * static helpers need cinitclone to have run since the last clears. Most helpers block with
 * Thread.sleep, so the code runs on a worker thread rather than one that must stay responsive.
 */
package bot.ai;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Subclasses supply run() and may override onReset; everything else is shared per-tick logic, and
 * the instance fields carry state between ticks.
 */
public abstract class BotController {


    /**
     * Copied from the local player in resetState.
     */
    public int playerSlot;
    /**
     * Copied from the local player's session id in resetState.
     */
    public long sessionStamp;
    /**
     * Wall-clock millis at the last resetState.
     */
    public long runStartTime;
    /**
     * Set to -1 by resetState; in paused mode findBestTarget checks it against 157, 158 and 159
     * and, when no mob is found, sets it from MapManager.actionIdFor.
     */
    public int actionId;
     /**
      * When true, buildFlags returns -1 so every mob kind matches, and findBestTarget uses its
      * position-ordered pick instead of the crowd score.
      */
     public boolean paused;
    /**
     * Zone the bot wants to be in; -1 after reset, set by travelTo, hopZone and cycleZone, and
     * compared with the current zone before travelTo's final move.
     */
    public int targetZone;
    /**
     * Cleared to null by resetState.
     */
    public BotController nextController;
    /**
     * Default attack skill chosen in resetState; its maxTargets caps the crowd count in
     * findBestTarget, and updateCombat stops before casting when it is null.
     */
    public static Skill activeSkill;
    /**
     * Cleared by onReset and returnHome.
     */
    public static boolean attacking;
    /**
     * Enables party rules: only the leader hops zones and announces them, and mob search stays
     * within 1000 of the leader.
     */
    public boolean partyMode;
    /**
     * Mobs registered by addTarget; isGuarded prunes dead entries from it while scanning.
     */
    public static EntityList targetList;
    /**
     * Players that are in PK type 3 or dueling the local player, kept current by trackPlayer and
     * read by isNearHostile.
     */
    private static EntityList hostilePlayers;
    /**
     * Zone used by travelTo when it redirects a trip away from a danger map.
     */
    public static int fallbackZone;
    /**
     * Mobs chosen for the current attack, rebuilt by updateCombat before each attack request and
     * read by broadcastSelection.
     */
    public static EntityList selectedTargets;
    /**
     * Players chosen for the current attack; filled alongside selectedTargets.
     */
    public static EntityList selectedPlayers;
    /**
     * Player position read after the last successful moveToTarget; set to -1 when paused mode
     * finds nothing.
     */
    public int savedX;
    public int savedY;
    /**
     * Retreat point for a dodge; followRoute stores the position before moving and moveToTarget
     * shifts the previous saved position in here.
     */
    private int lastX;
    private int lastY;
    /**
     * Tile of a recorded kind-2 mob; guardX and guardY both 0 means no guard spot is recorded.
     */
    private int guardX = 0;
    private int guardY = 0;
    /**
     * Time of the last attack or self-cast; more than 5000 ms since forces a new target search,
     * more than 1000 ms allows a zone hop when nothing is found.
     */
    protected long lastAttackTime = 0;
    /**
     * Limits moveToPlayer calls during player combat to one per 1500 ms.
     */
    protected long lastApproachTime = 0;
    /**
     * Limits use of item 257 to one attempt per 5000 ms.
     */
    private long lastCheckTime = 0;
    /**
     * Scratch list rebuilt on each pickUpItems call.
     */
    private static EntityList pickupCandidates;

    public static String serverHost;


    /**
     * Registers a mob when it is urgent, or when its state is nonzero, its kind is not 3 and its
     * maxHp differs from the base hp (&& binds tighter than ||). A non-urgent kind-0 mob is
     * classified in place by its hp multiple: base 500 with maxHp 5000 becomes kind 1, maxHp 50000
     * or typeId 89 becomes kind 2, and any other multiple is not registered.
     */
    public static void addTarget(Mob mob) {
        if (mob.urgent || mob.state != 0 && mob.kind != 3 && mob.maxHp != mob.stats().baseHp) {
            if (!mob.urgent && mob.kind == 0) {
                if (mob.maxHp == 10 * mob.stats().baseHp) {
                    mob.kind = 1;
                } else if (mob.maxHp == 100 * mob.stats().baseHp || mob.typeId == 89) {
                    mob.kind = 2;
                } else {
                    return;
                }
            }
            // A mob already in the list is not added twice.
            if (!BotController.targetList.contains(mob)) {
                BotController.targetList.addElement(mob);
            }
        }
    }

    public static void removeTarget(Mob mob) {
        BotController.targetList.removeElement(mob);
    }

    public static void clearTargets() {
        BotController.targetList.removeAllElements();
    }

    /**
     * A player counts as hostile while in PK type 3 or dueling the local player; the local player
     * is never tracked.
     */
    public static void trackPlayer(Player player) {
        if (player != Player.current()) {
            if (BotController.hostilePlayers.contains(player)) {
                // An already tracked player that no longer meets either rule is dropped; one that
                // still meets them is left as is.
                if (player.pkType != 3 && player.duelId != Player.current().id) {
                    BotController.hostilePlayers.removeElement(player);
                    return;
                }
            } else if (player.pkType == 3 || player.duelId == Player.current().id) {
                BotController.hostilePlayers.addElement(player);
                // A newly hostile player within 300 on both axes stops auto-select.
                if (ControlManager.autoSelect && MathUtil.abs(Player.current().x - player.x) <= 300 && MathUtil.abs(Player.current().y - player.y) <= 300) {
                    ControlManager.stopAutoSelect();
                }
            }
        }
    }

    public static void clearPlayers() {
        BotController.hostilePlayers.removeAllElements();
    }

    /**
     * Prepares the controller for a new run; BotConfig.routeIndex of -1 makes the next
     * updateCombat start the route at once when a route is configured.
     */
    public void resetState() {
        this.actionId = -1;
        this.targetZone = -1;
        this.paused = false;
        this.nextController = null;
        this.playerSlot = Player.current().slot;
        this.sessionStamp = Player.current().sessionId;
        this.runStartTime = System.currentTimeMillis();
        this.partyMode = false;
        BotConfig.routeIndex = -1;
        BotConfig.zoneIndex = 0;
        // At level 100 or more the skill bound to profile slot 13 becomes the default attack, if
        // one is there; otherwise the basic skill is used.
        if (Player.current().level >= 100 && Player.current().skillAt(Player.current().profile.skillSlots[13]) != null) {
            BotController.activeSkill = Player.current().skillAt(Player.current().profile.skillSlots[13]);
        } else {
            BotController.activeSkill = Player.current().basicSkill;
        }
        // Runs last so an override sees the fresh state; the base version only clears attacking.
        this.onReset();
    }

    protected void onReset() {
        BotController.attacking = false;
    }

    /**
     * True when the player has no hp or is in state 14 or 5; such players are skipped as targets
     * and hostiles.
     */
    protected static boolean isUnavailable(Player player) {
        return player.hp <= 0 || player.state == 14 || player.state == 5;
    }

    protected static boolean isLocalUnavailable() {
        return isUnavailable(Player.current());
    }

    /**
     * Moves the bot toward a map, zone and point over one or more calls: a failed or throttled
     * step returns early and the caller calls again. A zone of -1 means pick a zone automatically,
     * and below -1 means leave the zone as is; x or y not above 0 skips the final move.
     */
    protected final void travelTo(int map, int zone, int x, int y) {
        BotController.serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});

        // Goes ahead when the destination is in 139..148 or the bot is outside that range; from
        // inside it toward another map, exitEventMap is called instead.
        if (map >= 139 && map <= 148 || MapManager.currentMap < 139 || MapManager.currentMap > 148) {
            // With pk points above 0, a danger-map trip is redirected to map 23 in fallbackZone
            // with no final point.
            if (MapManager.isDangerMap(map) && Player.current().pkPoints > 0) {
                map = 23;
                zone = BotController.fallbackZone;
                y = -1;
                x = -1;
                // Switches to PK type 3 and sets restorePkType so updateCombat switches back to 0
                // once there is no focus player.
                if (Player.current().pkType != 3) {
                    this.restorePkType = true;
                    NetworkClient.getInstance().changePkType(3);
                }
            }
            if (MapManager.currentMap != map) {
                if (!MapManager.changeMap(map)) {
                    // A failed change to a danger map waits 2 s before returning so the caller
                    // does not retry at once.
                    if (MapManager.isDangerMap(map)) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    return;
                }
                // Waits 4 s after loading when a zone change is still due, since zone >= -1
                // includes the automatic -1 case, and 250 ms otherwise.
                if (zone >= -1 && MapManager.currentZone != zone) {
                    try {
                        Thread.sleep(4000);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    try {
                        Thread.sleep(250);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            if (zone == -1) {
                // With configured zones, the first one in the list is used; otherwise hopZone(-1)
                // starts its search from the last zone index.
                if (BotConfig.useZones) {
                    BotConfig.zoneIndex = 0;
                    this.targetZone = BotConfig.zones[BotConfig.zoneIndex];
                    switchZone(this.targetZone);
                } else {
                    this.hopZone(zone);
                }
            } else if (zone >= 0) {
                this.targetZone = zone;
                this.switchZone(zone);
            }
            // The final move runs only once the zone matches targetZone and the player is not
            // already on the point.
            if (MapManager.currentZone == this.targetZone && x > 0 && y > 0 && (Player.current().x != x || Player.current().y != y)) {
                // MeleeBot and SupportBot walk to the point; other subclasses target the mob found
                // there, and moveToTarget does nothing when none is found.
                if (this instanceof MeleeBot || this instanceof SupportBot) {
                    Player.moveTo(x, y);
                    return;
                }
                this.moveToTarget(this.findTargetAt(x, y));
            }
        } else {
            exitEventMap();
        }
    }

    /**
     * Waits up to 5 s after asking to leave, polling every 100 ms, and stops early if the player's
     * hp reaches 0 or the thread is interrupted.
     */
    protected static void exitEventMap() {
        Player current = Player.current();
        // Holding item 37 or 35 moves the player to MapManager.exitY; otherwise the zone menu is
        // opened.
        if (Player.hasItem(37) || Player.hasItem(35)) {
            Player.moveTo(current.x, MapManager.exitY);
        } else {
            Player npc = GameWorld.findPlayer(13);
            if (npc != null && Math.abs(npc.x - current.x) <= 400 && Math.abs(npc.y - current.y) <= 400) {
                // If NPC 13 is within 400 on both axes, steps 400 away from it, to the right when
                // its x is 400 or less and to the left otherwise.
                Player.moveTo((npc.x <= 400) ? (npc.x + 400) : (npc.x - 400), npc.y);
            }
            NetworkClient.getInstance().openZoneMenu();
        }
        long startTime = System.currentTimeMillis();
        while (current.hp > 0 && System.currentTimeMillis() - startTime < 5000L) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * locked is true only while the return request and the map load are in flight.
     */
    protected static void returnHome() {
        BotController.targetList.removeAllElements();
        BotController.attacking = false;
        ControlManager.locked = true;
        NetworkClient.getInstance().returnHome();
        MapManager.waitForLoad();
        ControlManager.locked = false;
    }

    /**
     * Does nothing when already in the zone, and makes at most one change request per call.
     */
    protected static void switchZone(final int zone) {
        if (MapManager.currentZone != zone) {
            // Slot of item 37, else item 35; -1 means neither is held, and the change then goes
            // through NPC 13.
            int zoneItemSlot = Player.findItemSlot(37);
            if (zoneItemSlot == -1) {
                zoneItemSlot = Player.findItemSlot(35);
            }
            // Cooldown between zone changes is 5 s when a zone item is held and 10 s otherwise;
            // during it the call sleeps 100 ms and returns, so callers must call again.
            final long delay = (zoneItemSlot != -1) ? 5000L : 10000L;
            if (System.currentTimeMillis() - BotController.lastZoneChangeTime <= delay) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            final Player npc = GameWorld.findPlayer(13);
            // Without NPC 13, or with it in state 15, a change is only attempted on maps 99, 103
            // and 134 to 137.
            if (npc == null || npc.state == 15) {
                if (MapManager.currentMap != 99 && MapManager.currentMap != 103 && MapManager.currentMap != 134 && MapManager.currentMap != 135 && MapManager.currentMap != 136 && MapManager.currentMap != 137) {
                    return;
                }
            } else if (zoneItemSlot == -1 && (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22)) {
                // Without a zone item the player first walks to the NPC when it is more than 22
                // away on either axis.
                Player.moveTo(npc.x, npc.y);
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            }
            NetworkClient.getInstance().changeZone(zone, zoneItemSlot);
            MapManager.waitForLoad();
            // Stamped after the load finishes, so the cooldown counts from arrival.
            BotController.lastZoneChangeTime = System.currentTimeMillis();
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Moves to another zone chosen from the server's per-zone player counts, starting after the
     * zone given; on any early return targetZone becomes the current zone so travelTo's final
     * check still passes.
     */
    protected final void hopZone(final int zone) {
        // In party mode with a leader name set, only the leader hops.
        if (this.partyMode && BotConfig.leaderName != null && !Player.current().name.equals(BotConfig.leaderName)) {
            return;
        }
        int zoneItemSlot = Player.findItemSlot(37);
        if (zoneItemSlot == -1) {
            zoneItemSlot = Player.findItemSlot(35);
        }
        final long delay = (zoneItemSlot != -1) ? 5000L : 10000L;
        if (System.currentTimeMillis() - BotController.lastZoneChangeTime <= delay) {
            this.targetZone = MapManager.currentZone;
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        final Player npc = GameWorld.findPlayer(13);
        if (npc == null || npc.state == 15) {
            if (MapManager.currentMap != 99 && MapManager.currentMap != 103 && MapManager.currentMap != 134 && MapManager.currentMap != 135 && MapManager.currentMap != 136 && MapManager.currentMap != 137) {
                this.targetZone = MapManager.currentZone;
                return;
            }
        } else if (zoneItemSlot == -1 && (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22)) {
            Player.moveTo(npc.x, npc.y);
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
        }
        // Opens the zone menu through NPC 13 when no zone item is held, or through the skill bar
        // otherwise, then polls for playersPerZone up to 50 times at 100 ms, about 5 s.
        if (zoneItemSlot == -1) {
            NetworkClient.getInstance().openZoneMenu();
        } else {
            GameWorld.skillBar().openMenu();
        }
        for (int i = 0; i < 50; ++i) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            if (GameWorld.skillBar().playersPerZone != null) {
                break;
            }
        }
        if (GameWorld.skillBar().playersPerZone == null) {
            this.targetZone = MapManager.currentZone;
            return;
        }
        int nextZone = -1;
        int fromZone = zone;
        // Wraps the start index: a negative zone starts from the last index, one past the end
        // starts from 0.
        if (fromZone < 0) {
            fromZone = GameWorld.skillBar().playersPerZone.length - 1;
        } else if (fromZone >= GameWorld.skillBar().playersPerZone.length) {
            fromZone = 0;
        }
        if (this instanceof RangedBot) {
            // RangedBot jumps to the next multiple of 5: with 12 zones, 7 gives 10 and 11 gives 15
            // % 12 = 3.
            nextZone = (fromZone / 5 + 1) * 5 % GameWorld.skillBar().playersPerZone.length;
        } else if (!Player.huntNormal) {
            // When normal mobs are not hunted, the next zone in order is used.
            nextZone = (fromZone + 1) % GameWorld.skillBar().playersPerZone.length;
        } else {
            // Otherwise picks the least populated zone other than the start, scanning forward with
            // wraparound; on a tie the first zone found wins.
            int lowestCount = -1;
            for (int idx = (fromZone + 1) % GameWorld.skillBar().playersPerZone.length; idx != fromZone; idx = (idx + 1) % GameWorld.skillBar().playersPerZone.length) {
                if (lowestCount == -1 || GameWorld.skillBar().playersPerZone[idx] < lowestCount) {
                    nextZone = idx;
                    lowestCount = GameWorld.skillBar().playersPerZone[idx];
                }
            }
        }
        NetworkClient.getInstance().changeZone(nextZone, zoneItemSlot);
        this.targetZone = nextZone;
        MapManager.waitForLoad();
        // The party leader announces the new zone number in chat.
        if (this.isPartyLeader()) {
            NetworkClient.getInstance().sendChat(new StringBuffer().append("khu ").append(nextZone).toString());
        }
        BotController.lastZoneChangeTime = System.currentTimeMillis();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Excludes typeId 202 in state 8; a negative mobType accepts any type.
     */
    private static boolean isValidTarget(Mob mob, int mobType) {
        return (mob.typeId != 202 || mob.state != 8) && (mobType < 0 || mob.typeId == mobType);
    }

    /**
     * Bits 1, 2, 4 and 8 enable kinds 0, 1, 2 and 3; a negative value accepts every kind. Example:
     * flags 5 hunts kinds 0 and 2.
     */
    private static boolean isKindHunted(int kind, int flags) {
        return flags < 0 || ((kind == 0 && (flags & 0x1) > 0) || (kind == 1 && (flags & 0x2) > 0) || (kind == 2 && (flags & 0x4) > 0) || (kind == 3 && (flags & 0x8) > 0));
    }

    /**
     * Never sets bit 8, so kind-3 mobs only match while paused, when the result is -1. Example:
     * normal and boss give 1 | 4 = 5.
     */
    public final int buildFlags(final boolean normal, final boolean elite, final boolean boss) {
        if (this.paused) {
            return -1;
        }
        int flags = 0;
        if (normal) {
            flags = 1;
        }
        if (elite) {
            flags |= 0x2;
        }
        if (boss) {
            flags |= 0x4;
        }
        return flags;
    }

    /**
     * The target must not be in state 14, 5 or 15, and one of these must hold: either side in PK
     * type 3, both in type 1, types 4 and 5 facing each other, a duel link either way, or the
     * attacker hunting the target.
     */
    protected static boolean canAttack(final Player attacker, final Player target) {
        return target.state != 14 && target.state != 5 && target.state != 15 && (target.pkType == 3 || attacker.pkType == 3 || (target.pkType == 1 && attacker.pkType == 1) || (target.pkType == 5 && attacker.pkType == 4) || (target.pkType == 4 && attacker.pkType == 5) || (attacker.duelId >= 0 && attacker.duelId == target.id) || (attacker.huntId >= 0 && attacker.huntId == target.id) || (target.duelId >= 0 && target.duelId == attacker.id));
    }

    /**
     * Walks by tile coordinates; on success the previous saved position moves into lastX and
     * lastY, and the position read after walkTo becomes the new saved position.
     */
    protected final void moveToTarget(final Mob mob) {
        if (mob == null) {
            return;
        }
        final Player player = Player.current();
        if (Player.walkTo(mob.tileX, mob.tileY)) {
            this.lastX = this.savedX;
            this.lastY = this.savedY;
            this.savedX = player.x;
            this.savedY = player.y;
            player.attackTarget = mob;
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
        } else {
            // A failed walk clears the attack target so the next tick searches again.
            player.attackTarget = null;
        }
    }

    protected static void moveToPlayer(final Player target) {
        if (target == null) {
            return;
        }
        final Player player = Player.current();
        // Uses the ground height under the target rather than its own y.
        Player.moveTo(target.x, MapManager.groundY(target.x, target.y));
        player.focus = target;
        try {
            Thread.sleep(100);
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns without touching the selection when nothing is selected; otherwise builds one entry
     * per selected mob, then one per selected player, and stores them on the local player.
     */
    public static void broadcastSelection(final TeamInfo attackInfo) {
        if (BotController.selectedTargets.size() <= 0 && BotController.selectedPlayers.size() <= 0) {
            return;
        }
        final SelectionEntry[] entries = new SelectionEntry[BotController.selectedTargets.size() + BotController.selectedPlayers.size()];
        for (int i = 0; i < BotController.selectedTargets.size(); ++i) {
            entries[i] = new SelectionEntry();
            // Indexes hitEffects with id - 1, so attackInfo.id must be at least 1.
            entries[i].hitEffect = GameWorld.hitEffects[attackInfo.id - 1];
            entries[i].mob = (Mob) BotController.selectedTargets.elementAt(i);
        }
        for (int i = 0; i < BotController.selectedPlayers.size(); ++i) {
            entries[i + BotController.selectedTargets.size()] = new SelectionEntry();
            entries[i + BotController.selectedTargets.size()].hitEffect = GameWorld.hitEffects[attackInfo.id - 1];
            entries[i + BotController.selectedTargets.size()].player = (Player) BotController.selectedPlayers.elementAt(i);
        }
        // With several entries, a chain is drawn from the first entry through at most six more:
        // the break runs after j = 6 is added.
        if (entries.length > 1) {
            Point origin = new Point();
            if (entries[0].mob != null) {
                origin = new Point(entries[0].mob.x, entries[0].mob.y);
            } else if (entries[0].player != null) {
                origin = new Point(entries[0].player.x, entries[0].player.y);
            }
            final EntityList candidates = new EntityList();
            for (int j = 1; j < entries.length; ++j) {
                if (entries[j].mob != null) {
                    candidates.addElement(new Point(entries[j].mob.x, entries[j].mob.y));
                } else if (entries[j].player != null) {
                    candidates.addElement(new Point(entries[j].player.x, entries[j].player.y));
                }
                if (j > 5) {
                    break;
                }
            }
            PathPlanner.drawChain(candidates, origin, Player.current().facing());
        }
        Player.current().selection = entries;
    }

    /**
     * True only in party mode when the first party member is the local player.
     */
    private boolean isPartyLeader() {
        return this.partyMode && GameWorld.partyMembers.size() > 0 && ((PartyMember) GameWorld.partyMembers.firstElement()).playerId == Player.current().id;
    }

    /**
     * With configured zones, steps to the next one with wraparound: 3 zones at index 2 go to index
     * 0. Without them, hops from the current zone.
     */
    private void cycleZone() {
        if (BotConfig.useZones) {
            BotConfig.zoneIndex = (BotConfig.zoneIndex + 1) % BotConfig.zones.length;
            this.targetZone = BotConfig.zones[BotConfig.zoneIndex];
            this.switchZone(this.targetZone);
            if (this.isPartyLeader()) {
                NetworkClient.getInstance().sendChat(new StringBuffer().append("khu ").append(this.targetZone).toString());
            }
        } else {
            this.hopZone(MapManager.currentZone);
        }
    }

    /**
     * Kind 3 never blocks. An urgent mob blocks unless both elite and boss bits are set, and a
     * kind-1 or kind-2 mob blocks when its bit is off. Example: flags 1 makes every elite
     * blocking, while flags -1 makes nothing block.
     */
    private static boolean isBlockingTarget(Mob mob, int flags) {
        return mob.kind != 3 && (mob.urgent && (flags & 0x6) != 0x6 || mob.kind == 1 && (flags & 0x2) == 0x0 || mob.kind == 2 && (flags & 0x4) == 0x0);
    }

    /**
     * Reports whether a point is too close to a mob the bot should avoid; any flags of 4 or more,
     * meaning the boss bit is set, disables the check.
     */
    private boolean isGuarded(final int flags, int x, int y) {
        if (flags >= 4) {
            return false;
        }
        // Without a recorded guard spot, scans the registered mobs, returning true for a blocking
        // one within 100 on both axes; a return stops the scan early, so later entries are not
        // pruned on that call.
        if (this.guardX == 0 && this.guardY == 0) {
            Mob mob;
            for (int i = 0; i < BotController.targetList.size(); ++i) {
                mob = (Mob) BotController.targetList.elementAt(i);
                // Entries of kind 0, with no hp or in state 0 are removed, and i steps back so the
                // next entry is not skipped.
                if (mob.kind != 0 && mob.hp > 0 && mob.state != 0) {
                    // When elites but not bosses are hunted, a live kind-2 mob's tile becomes the
                    // guard spot.
                    if (!Player.huntBoss && Player.huntElite && mob.kind == 2) {
                        this.guardX = mob.tileX;
                        this.guardY = mob.tileY;
                        GameWorld.showMessage("Thêm vị trí Thủ lĩnh");
                    }
                    if (isBlockingTarget(mob, flags) && MathUtil.abs(x - mob.tileX) <= 100 && MathUtil.abs(y - mob.tileY) <= 100) {
                        return true;
                    }
                } else {
                    BotController.targetList.removeElement(mob);
                    --i;
                }
            }
        } else {
            // With a guard spot recorded, a blocking kind-2 mob still on it triggers selecting
            // zone 0 and a disconnect, while a kind-2 mob seen elsewhere clears the spot.
            Mob mob;
            for (int i = 0; i < BotController.targetList.size(); ++i) {
                mob = (Mob) BotController.targetList.elementAt(i);
                if (mob.kind != 0 && mob.hp > 0 && mob.state != 0) {
                    if (isBlockingTarget(mob, flags) && mob.tileX == this.guardX && mob.tileY == this.guardY && mob.kind == 2 && (this.guardX != 0 || this.guardY != 0)) {
                        MapManager.selectZone(0);
                        MapManager.waitForLoad();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                        AlertManager.getInstance().disconnect();
                        GameWorld.showMessage("Disss thủ lĩnh");
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                    } else if ((mob.tileX != this.guardX || mob.tileY != this.guardY) && (this.guardX != 0 || this.guardY != 0) && mob.kind == 2) {
                        this.guardX = 0;
                        this.guardY = 0;
                    }
                } else {
                    BotController.targetList.removeElement(mob);
                    --i;
                }
            }
            // The point is guarded when it lies within 80 of the recorded spot on both axes.
            if ((this.guardX != 0 || this.guardY != 0) && MathUtil.abs(x - this.guardX) <= 80 && MathUtil.abs(y - this.guardY) <= 80) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only applies when avoidPlayers is on and the controller is not a RangedBot; a hostile within
     * 300 on both axes makes the point unsafe, and unavailable hostiles are ignored.
     */
    private boolean isNearHostile(final int x, final int y) {
        if (Player.avoidPlayers && !(this instanceof RangedBot)) {
            for (int i = 0; i < BotController.hostilePlayers.size(); ++i) {
                final Player target = (Player) BotController.hostilePlayers.elementAt(i);
                if (!isUnavailable(target) && MathUtil.abs(x - target.x) <= 300 && MathUtil.abs(y - target.y) <= 300) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the nearest mob in a box around the point, measured by the larger axis difference;
     * mobs in state 0 or 1 are skipped and ties keep the earlier mob.
     */
    protected static Mob findTargetAt(int x, int y) {
        Mob best = null;
        int bestDist = -1;
        Player me = Player.current();
        // Horizontal reach is half the player's width plus 10 on each side.
        int minX = x - me.halfWidth() - 10;
        int maxX = x + me.halfWidth() + 10;
        // Classes 0, 1, 3 and 5 reach 40 further upward.
        int minY = y - me.halfHeight() - ((me.profile.classId == 0 || me.profile.classId == 1 || me.profile.classId == 3 || me.profile.classId == 5) ? 40 : 0);
        int maxY = y + me.halfHeight();
        // Downward reach is capped at 30. Example: half width 20, half height 40, class 0 gives x
        // ± 30 and y from y - 80 to y + 30.
        if (maxY > y + 30) {
            maxY = y + 30;
        }

        for (int i = 0; i < GameWorld.mobs.size(); ++i) {
            Mob mob = (Mob) GameWorld.mobs.elementAt(i);
            int dx = Math.abs(x - mob.x);
            int dy = Math.abs(y - mob.y);
            int dist = (dx > dy) ? dx : dy;

            // Kiểm tra điều kiện
            boolean inRange = (minX <= mob.x && mob.x <= maxX && minY <= mob.y && mob.y <= maxY);
            boolean validState = (mob.state != 0 && mob.state != 1);

            if (inRange && validState) {
                // Nếu bestDist chưa có (-1) hoặc tìm thấy dist nhỏ hơn
                if (bestDist == -1 || dist < bestDist) {
                    bestDist = dist;
                    best = mob;
                }
            }
        }
        return best;
    }

    /**
     * Tries each route point at most once per call, starting at the current index; routeXs and
     * routeYs must have the same length.
     */
    protected final void followRoute(final int flags, final boolean canHop) {
        // An out-of-range index, including the -1 set by resetState, restarts the route at 0.
        if (BotConfig.routeIndex < 0 || BotConfig.routeIndex >= BotConfig.routeXs.size()) {
            BotConfig.routeIndex = 0;
        }
        for (int tried = 0; tried < BotConfig.routeXs.size(); ++tried) {
            final int x = (Integer) BotConfig.routeXs.elementAt(BotConfig.routeIndex);
            final int y = (Integer) BotConfig.routeYs.elementAt(BotConfig.routeIndex);
            final Mob mob = findTargetAt(x, y);
            // A point is used only if it and its mob are unguarded, no hostile is near it and
            // findTargetAt finds a mob there.
            if (!this.isGuarded(flags, x, y) && !this.isNearHostile(x, y) && mob != null && !this.isGuarded(flags, mob.x, mob.y)) {
                // Stores the position before moving so a dodge in updateCombat can return to it.
                this.lastX = Player.current().x;
                this.lastY = Player.current().y;
                Player.moveTo(x, y);
                Player.current().attackTarget = mob;
                NetworkClient.getInstance().selectMob(mob.id);
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            // On success the index is not advanced, so the same point is tried first next call; a
            // full wrap hops zones when autoCycle is on and hopping is allowed.
            if (++BotConfig.routeIndex == BotConfig.routeXs.size()) {
                BotConfig.routeIndex = 0;
                if (Player.autoCycle && canHop) {
                    this.cycleZone();
                }
            }
        }
    }

    /**
     * Returns the chosen mob after moving toward it, or null; with a route configured it delegates
     * to followRoute and returns whatever mob is at the player's own position.
     */
    protected Mob findBestTarget(final Player player, final int mobType, final int flags, final Player leader, final boolean canHop) {
        if (BotConfig.hasRoute && BotConfig.routeXs.size() > 0) {
            this.followRoute(flags, canHop);
            return findTargetAt(player.x, player.y);
        }
        final int originY = player.y;
        final int originX = player.x;
        int bestDist = -1;
        int bestX = -1;
        int bestScore = -1;
        Mob best = null;
        Mob picked = null;
        final EntityList mobs = GameWorld.mobs;
        for (int i = 0; i < mobs.size(); ++i) {
            final Mob mob = (Mob) mobs.elementAt(i);
            // A mob qualifies when alive, not in state 0 or 1, of the wanted type and kind, within
            // 1000 of a party leader other than the local player, unguarded and away from
            // hostiles.
            if (mob != null && mob.hp > 0 && mob.state != 0 && mob.state != 1 && isValidTarget(mob, mobType) && isKindHunted(mob.kind, flags)
                    && (leader == null || leader.id == Player.current().id || MathUtil.distance(mob.tileX, mob.tileY, leader.x, leader.y) <= 1000)
                    && !this.isGuarded(flags, mob.x, mob.y) && !this.isNearHostile(mob.x, mob.y)) {
                if (this.paused) {
                    // In paused mode, outside actions 157 to 159, a mob replaces the best when its
                    // kind is lower or its tileY is lower, or on the same tileY with lower tileX;
                    // because any one of these is enough, the result depends on list order.
                    if (this.actionId != 157 && this.actionId != 158 && this.actionId != 159) {
                        if (bestDist == -1 || mob.kind < bestScore || mob.tileY < bestDist || mob.tileY == bestDist && mob.tileX < bestX) {
                            bestScore = mob.kind;
                            bestDist = mob.tileY;
                            bestX = mob.tileX;
                            best = mob;
                        }
                    } else if (mob.urgent) {
                        // During actions 157 to 159 the first urgent mob is taken at once.
                        picked = mob;
                        break;
                    }
                } else if (BotConfig.huntRadius == -1 || MathUtil.distance(BotConfig.centerX, BotConfig.centerY, mob.tileX, mob.tileY) <= BotConfig.huntRadius) {
                    // Counts qualifying mobs within 100 in x and 50 in y, itself included, capped
                    // at the active skill's target limit.
                    int crowd = 0;
                    for (int j = 0; j < mobs.size(); ++j) {
                        final Mob other = (Mob) mobs.elementAt(j);
                        if (other != null && other.hp > 0 && other.state != 0 && other.state != 1
                                && isValidTarget(other, mobType) && isKindHunted(other.kind, flags) && MathUtil.abs(other.x - mob.x) <= 100
                                && MathUtil.abs(other.y - mob.y) <= 50) {
                            ++crowd;
                        }
                    }
                    if (crowd > BotController.activeSkill.maxTargets) {
                        crowd = BotController.activeSkill.maxTargets;
                    }
                    // Ưu tiên loại quái, sau đó số quái xung quanh
                    final int score = mob.kind << 4 | crowd & 0xF;
                    // Distance is measured from the leader when following one, otherwise from the
                    // player's position at the start of the call.
                    final int dist = (leader != null && leader.id != Player.current().id) ? MathUtil.distance(leader.x, leader.y, mob.tileX, mob.tileY)
                            : MathUtil.distance(originX, originY, mob.tileX, mob.tileY);
                    // Kind dominates the score, then crowd size: kind 1 with crowd 3 scores 19 and
                    // beats kind 0 with crowd 15 at 15. Equal scores go to the nearer mob.
                    if (score > bestScore || score == bestScore && dist < bestDist) {
                        bestScore = score;
                        bestDist = dist;
                        best = mob;
                    }
                }
            }
        }
        if (picked == null) {
            picked = best;
        }
        if (picked != null) {
            this.moveToTarget(picked);
            return picked;
        }
        // When nothing is found, more than 1 s since the last attack and no pickup is waiting,
        // paused mode takes a new actionId for the map and clears the saved position; otherwise
        // the bot hops if allowed.
        if (System.currentTimeMillis() - this.lastAttackTime > 1000L && !this.hasItemToPick()) {
            if (this.paused) {
                final int action = MapManager.actionIdFor(MapManager.currentMap);
                if (action >= 0) {
                    this.actionId = action;
                }
                this.savedY = -1;
                this.savedX = -1;
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            } else if (canHop && Player.autoCycle) {
                this.cycleZone();
            }
        }
        return null;
    }

    /**
     * Returns the first suitable player in list order, not the nearest.
     */
    protected final Player findNearbyPlayer(final Player player, final int flags) {
        for (int i = 0; i < GameWorld.players.size(); ++i) {
            final Player target = (Player) GameWorld.players.elementAt(i);
            if (target != null && !isUnavailable(target) && !this.isGuarded(flags, target.x, target.y) && !this.isNearHostile(target.x, target.y) && !BotConfig.isIgnored(target.name) && NameFilter.isAllowed(target.name)) {
                // Players not in PK type 1 and not dueling the local player are skipped once it
                // has 15 or more pk points.
                if (target.pkType != 1) {
                    if (target.duelId != player.id) {
                        if (player.pkPoints >= 15) {
                            continue;
                        }
                    }
                }
                return target;
            }
        }
        return null;
    }

    /**
     * Like findTargetAt, but the vertical range gets the 40 extra on both sides for classes 0, 1,
     * 3 and 5 with no 30 cap, and only attackable, non-ignored players count.
     */
    protected static Player findNearestPlayer(final Player center) {
        final int centerY = center.y;
        final int centerX = center.x;
        Player nearest = null;
        final Player current = Player.current();
        int horizontalThreshold = centerX - current.halfWidth() - 10;
        final int horizontalLimit = centerX + current.halfWidth() + 10;
        final int verticalThreshold = centerY - current.halfHeight() - ((current.profile.classId == 0 || current.profile.classId == 1 || current.profile.classId == 3 || current.profile.classId == 5) ? 40 : 0);
        int verticalLimit = centerY + current.halfHeight() + ((current.profile.classId == 0 || current.profile.classId == 1 || current.profile.classId == 3 || current.profile.classId == 5) ? 40 : 0);
        int bestDistance = -1;
        for (int i = 0; i < GameWorld.players.size(); ++i) {
            final Player candidate = (Player) GameWorld.players.elementAt(i);
            final int dx = Math.abs(centerX - candidate.x);
            final int dy = Math.abs(centerY - candidate.y);
            final int distance = (dx > dy) ? dx : dy;
            if (candidate != null && horizontalThreshold <= candidate.x && candidate.x <= horizontalLimit && verticalThreshold <= candidate.y && candidate.y <= verticalLimit) {
                if (!isUnavailable(candidate)) {
                    if (canAttack(current, candidate)) {
                        if (!BotConfig.isIgnored(candidate.name)) {
                            if (bestDistance == -1 || distance < bestDistance) {
                                bestDistance = distance;
                                nearest = candidate;
                            }
                        }
                    }
                }
            }
        }
        // The result, possibly null, is written to center.focus.
        center.focus = nearest;
        return nearest;
    }

    /**
     * Sends a selection only when the skill changes, or when it is the active skill and more than
     * 60 s have passed since the last resend; lastSkillSelectTime is only updated on that resend.
     */
    private void selectSkill(final int skillId) {
        if (this.selectedSkillId >= -1 && skillId == this.selectedSkillId) {
            if (BotController.activeSkill != null && skillId == BotController.activeSkill.def.id && System.currentTimeMillis() - this.lastSkillSelectTime > 60000L) {
                this.selectedSkillId = skillId;
                NetworkClient.getInstance().selectSkill(skillId);
                this.lastSkillSelectTime = System.currentTimeMillis();
            }
        } else {
            this.selectedSkillId = skillId;
            NetworkClient.getInstance().selectSkill(skillId);
        }
    }

    /**
     * Runs one combat tick: pick a target, then cast at most one skill, buffs first, then players,
     * then mobs. Early returns end the tick without casting.
     */
    protected final void updateCombat(final int mobType, final int flags) {
        if (!ServerInfo.currentHost.endsWith(BotController.serverHost) && !BotController.serverHost.equals(ServerInfo.currentHost) && !BotController.serverHost.equals(BotController.serverHost)) {
            BotConfig.reset();
            ControlManager.clearState();
            BotConfig.currentProfile = null;
        }
        final Player player = Player.current();
        // Returns while isStunned holds, before any target work.
        if (isStunned()) {
            return;
        }
        // The first party member is the leader in party mode.
        final Player leader = (!this.partyMode || GameWorld.partyMembers.size() <= 0) ? null : ((PartyMember) GameWorld.partyMembers.firstElement()).player;
        // Hopping is allowed when solo, when no leader name is set, or when the local player is
        // the named leader and the party is ready.
        final boolean canHop = !this.partyMode || BotConfig.leaderName == null || (player.name.equals(BotConfig.leaderName) && ControlManager.isPartyReady());
        Mob currentTarget = player.attackTarget;
        Player focus = player.focus;
        // When fighting players, a new focus is sought if the current one is missing, ignored, or
        // neither name-allowed nor attackable; the first suitable nearby player is tried before
        // the nearest attackable one.
        if (BotConfig.fightPlayers && (focus == null || BotConfig.isIgnored(focus.name) || (!NameFilter.isAllowed(focus.name) && !canAttack(player, focus)))) {
            focus = this.findNearbyPlayer(player, flags);
            if (focus == null) {
                focus = findNearestPlayer(player);
            }
        }
        // A name-allowed focus is approached and challenged below even when canAttack fails.
        final boolean focusNamed = focus != null && NameFilter.isAllowed(focus.name);
        // Restores PK type 0 once no player is in focus after the bot changed it.
        if (focus == null && this.restorePkType) {
            NetworkClient.getInstance().changePkType(0);
            this.restorePkType = false;
        }
        // With 5 or more pk points while fighting players, item 257 is used at most every 5 s.
        if (BotConfig.fightPlayers && Player.current().pkPoints >= 5 && System.currentTimeMillis() - this.lastCheckTime > 5000L) {
            final SkillRef item = Player.findItem(257);
            if (item != null && item.def.id == 257) {
                NetworkClient.getInstance().useItem(item.slot);
            }
            this.lastCheckTime = System.currentTimeMillis();
        }
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        // Clears the guard spot during 03:15 to 03:35 in GMT+7, at most once every 400 s.
        if (hour == 3 && minute >= 15 && minute <= 35 && (this.guardX != 0 || this.guardY != 0) && System.currentTimeMillis() - this.lastResetTime >= 400000L) {
            this.guardX = 0;
            this.guardY = 0;
            this.lastResetTime = System.currentTimeMillis();
        }
        // The first tick after resetState, when routeIndex is -1, only starts the route.
        if (BotConfig.hasRoute && BotConfig.routeXs.size() > 0 && BotConfig.routeIndex < 0) {
            this.followRoute(flags, canHop);
            return;
        }
        boolean dodged = false;
        // When the bot or its target is guarded, or a hostile is near, it hops if allowed and ends
        // the tick; otherwise it drops the target and remembers the dodge.
        if (this.isGuarded(flags, player.x, player.y) || this.isNearHostile(player.x, player.y) || (currentTarget != null && this.isGuarded(flags, currentTarget.x, currentTarget.y))) {
            GameWorld.showMessage("Né");
            if (Player.autoCycle && canHop) {
                this.cycleZone();
                return;
            }
            dodged = true;
            currentTarget = null;
        }
        // Searches again when the target is gone, dead, of the wrong type or kind, or no attack
        // has happened for 5 s.
        if (currentTarget == null || currentTarget.state == 0 || !isValidTarget(currentTarget, mobType) || !isKindHunted(currentTarget.kind, flags) || System.currentTimeMillis() - this.lastAttackTime > 5000L) {
            currentTarget = this.findBestTarget(player, mobType, flags, leader, canHop);
        }
        // A dodge with no replacement target walks back to the last stored position, if there is
        // one.
        if (currentTarget == null && dodged && this.lastX > 0 && this.lastY > 0) {
            Player.moveTo(this.lastX, this.lastY);
        }
        // For class 6 with auto-revive in a party, only the first skill of kind 4 is considered;
        // the break follows it.
        if (Player.autoRevive && GameWorld.partyMembers.size() > 0 && player.profile.classId == 6 && player.hp > 0) {
            for (int s = 0; s < player.skills.size(); ++s) {
                final Skill skill = (Skill) player.skills.elementAt(s);
                if (skill != null && skill.def.kind == 4) {
                    if (!skill.isReady()) {
                        for (int a = 0; a < GameWorld.partyMembers.size(); ++a) {
                            final PartyMember ally = (PartyMember) GameWorld.partyMembers.elementAt(a);
                            // Revives the first dead ally other than the local player, walking to
                            // it if more than 50 away on either axis, and ends the tick after
                            // marking the skill used.
                            if (ally.playerId != player.id && ally.player != null && ally.player.hp <= 0) {
                                final Player dead = ally.player;
                                if (Math.abs(player.x - dead.x) > 50 || Math.abs(player.y - dead.y) > 50) {
                                    Player.moveTo(dead.x, dead.y);
                                }
                                try {
                                    Thread.sleep(500);
                                } catch (Exception ex) {
                                    Thread.currentThread().interrupt();
                                }
                                NetworkClient.getInstance().revive(ally.playerId);
                                skill.lastUsed = System.currentTimeMillis();
                                skill.queued = true;
                                player.playAnimation(GameWorld.skillAnimations[skill.def.id], 0);
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ex) {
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
        // With preferQueued, a missing target or a normal mob while elites or bosses are hunted
        // gives way to the first eligible elite or boss in targetList.
        if (Player.preferQueued && !this.paused && (currentTarget == null || (currentTarget.kind == 0 && (flags & 0x6) != 0x0))) {
            final boolean huntsElites = (flags & 0x2) != 0x0;
            final boolean huntsBosses = (flags & 0x4) != 0x0;
            for (int i = 0; i < BotController.targetList.size(); ++i) {
                final Mob other = (Mob) BotController.targetList.elementAt(i);
                if (other.hp > 0 && other.state != 0 && other.state != 1 && !this.isGuarded(flags, other.x, other.y) && !this.isNearHostile(other.x, other.y) && isValidTarget(other, mobType) && ((huntsElites && other.kind == 1) || (huntsBosses && other.kind == 2))) {
                    currentTarget = other;
                    this.moveToTarget(other);
                    break;
                }
            }
        }
        if (BotController.activeSkill == null) {
            return;
        }
        // Starts from the default skill; while it is ready and auto-buff or BuffBot is on, the
        // first acceptable other skill in the player's list replaces it.
        Skill bestSkill = BotController.activeSkill;
        if (BotController.activeSkill.isReady() && (Player.autoBuff || this instanceof BuffBot)) {
            for (int i = 0; i < player.skills.size(); ++i) {
                final Skill candidate = (Skill) player.skills.elementAt(i);
                // A skill is considered from 300 ms before its cooldown ends.
                if (candidate != null && System.currentTimeMillis() - candidate.lastUsed >= candidate.cooldown - 300L) {
                    if (candidate.def.kind == 2) {
                        // Self skills are filtered: ids 67 to 72 need no pet with buffWithoutPet
                        // on, id 31 needs autoHeal, id 15 with conserveMp needs hp below the
                        // threshold and canHeal, and id 6 needs canHeal. Example: threshold 50 and
                        // maxHp 1000 means hp below 500.
                        if (!(((player.pet == null && Player.buffWithoutPet) || candidate.def.id < 67 || candidate.def.id > 72)
                                && (Player.autoHeal || candidate.def.id != 31)
                                && (candidate.def.id != 15 || !Player.conserveMp || (player.hp < player.maxHp * Player.thresholdPercent / 100 && player.canHeal))
                                && (candidate.def.id != 6 || player.canHeal))) {
                            continue;
                        }
                        final int currentSec = (int) (System.currentTimeMillis() / 1000L);
                        boolean skip = false;
                        for (int e = 0; e < player.effects.size(); ++e) {
                            final StatusEffect eff = (StatusEffect) player.effects.elementAt(e);
                            // Skips a buff whose status, or for id 58 any kind-7 effect, still has
                            // at least 2 s left.
                            if (eff != null && (eff.def.statusId == candidate.def.statusId || (candidate.def.id == 58 && eff.def.kind == 7)) && eff.duration - (currentSec - eff.startSeconds) >= 2) {
                                skip = true;
                                break;
                            }
                        }
                        if (skip) {
                            continue;
                        }
                    }
                    else if (candidate.def.kind == 3 && currentTarget != null && currentTarget.kind == 0 && currentTarget.hp > currentTarget.maxHp / 2) {
                        // Against a normal mob above half hp, skill 4 is skipped unless conserveMp
                        // is on and hp is below the threshold.
                        if (candidate.def.id == 4 && (!Player.conserveMp || player.hp >= player.maxHp * Player.thresholdPercent / 100)) {
                            continue;
                        }
                    }
                    else if (candidate.def.id != 7 && candidate.def.id != 16 && candidate.def.id != 25 && candidate.def.id != 34 && candidate.def.id != 43
                            || currentTarget == null
                            || (currentTarget.kind == 0 && currentTarget.hp < currentTarget.maxHp / 2)
                            || ((candidate.def.id == 7 || candidate.def.id == 16) && currentTarget.rooted)
                            || ((candidate.def.id == 25 || candidate.def.id == 34) && !currentTarget.silenced)
                            || (candidate.def.id == 43 && !currentTarget.blinded)) {
                        // Any other skill is used only if its id is 7, 16, 25, 34 or 43, with a
                        // target that is not a normal mob below half hp; 7 and 16 need the target
                        // not rooted, 25 and 34 need it silenced, 43 needs it blinded.
                        continue;
                    }
                    // The 500 ms pause comes before the cast, and the scan stops at the first
                    // accepted skill.
                    bestSkill = candidate;
                    try {
                        Thread.sleep(500);
                        break;
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        // Waits for the chosen skill's cooldown plus 100 ms.
        if (System.currentTimeMillis() - bestSkill.lastUsed < bestSkill.cooldown + 100L) {
            return;
        }
        // Self skills are cast on the player with no target list.
        if (bestSkill.def.kind == 2) {
            this.selectSkill(bestSkill.def.id);
            NetworkClient.getInstance().useSelfSkill();
        }
        else if (BotConfig.fightPlayers && focus != null && !isUnavailable(focus) && (focusNamed || canAttack(player, focus))) {
            // The player branch runs when fighting players and the focus is available and either
            // name-allowed or attackable; a name-allowed focus out of skill range plus 30 is
            // approached at most every 1500 ms.
            if (focusNamed && (bestSkill.def.kind == 1 || bestSkill.def.kind == 3) && (MathUtil.abs(player.x - focus.x) > bestSkill.rangeX + 30 || MathUtil.abs(player.y - focus.y) > bestSkill.rangeY + 30)) {
                if (System.currentTimeMillis() - this.lastApproachTime > 1500L) {
                    moveToPlayer(focus);
                    this.lastApproachTime = System.currentTimeMillis();
                }
            }
            // A name-allowed focus not already in a duel with the bot and not in PK type 3 is
            // invited to duel, or the bot switches itself to PK type 3, and restorePkType is set
            // either way.
            if (focusNamed && focus.duelId != player.id && focus.pkType != 3) {
                if (BotConfig.inviteToDuel) {
                    NetworkClient.getInstance().inviteDuel(focus.id);
                    try {
                        Thread.sleep(500);
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                else {
                    NetworkClient.getInstance().changePkType(3);
                }
                this.restorePkType = true;
            }
            final int rangeX = bestSkill.rangeX;
            final int rangeY = bestSkill.rangeY;
            // The focus is listed first, then other attackable, non-ignored players within skill
            // range of it, then hunted mobs in the same range, until maxTargets entries are taken.
            BotController.selectedTargets.removeAllElements();
            BotController.selectedPlayers.removeAllElements();
            BotController.selectedPlayers.addElement(focus);
            for (int p = 0; p < GameWorld.players.size() && BotController.selectedTargets.size() + BotController.selectedPlayers.size() < bestSkill.maxTargets; ++p) {
                final Player nearPlayer = (Player) GameWorld.players.elementAt(p);
                if (nearPlayer.hp > 0 && nearPlayer.state != 14 && nearPlayer.state != 5 && nearPlayer.state != 15) {
                    if (!nearPlayer.equals(focus)) {
                        if (nearPlayer.pkType == 3 || player.pkType == 3 || (nearPlayer.pkType == 1 && player.pkType == 1) || (player.duelId >= 0 && player.duelId == nearPlayer.id) || (player.huntId >= 0 && player.huntId == nearPlayer.id) || nearPlayer.duelId == player.id) {
                            if (!BotConfig.isIgnored(nearPlayer.name)) {
                                if (focus.x - rangeX <= nearPlayer.x && nearPlayer.x <= focus.x + rangeX) {
                                    if (focus.y - rangeY <= nearPlayer.y && nearPlayer.y <= focus.y + rangeY) {
                                        BotController.selectedPlayers.addElement(nearPlayer);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (int m = 0; m < GameWorld.mobs.size() && BotController.selectedTargets.size() + BotController.selectedPlayers.size() < bestSkill.maxTargets; ++m) {
                final Mob nearMob = (Mob) GameWorld.mobs.elementAt(m);
                if (nearMob.state != 0 && nearMob.state != 1) {
                    if (focus.x - rangeX <= nearMob.x && nearMob.x <= focus.x + rangeX) {
                        if (focus.y - rangeY <= nearMob.y && nearMob.y <= focus.y + rangeY) {
                            if (isKindHunted(nearMob.kind, flags)) {
                                if (mobType == -1 || nearMob.typeId == mobType) {
                                    BotController.selectedTargets.addElement(nearMob);
                                }
                            }
                        }
                    }
                }
            }
            this.selectSkill(bestSkill.def.id);
            // Attack mode 2 is used for player combat and mode 1 for mob combat.
            NetworkClient.getInstance().attack(BotController.selectedTargets, BotController.selectedPlayers, 2);
        }
        else {
            // The mob branch needs a target of the wanted type and kind.
            if (currentTarget == null) return;
            if (mobType != -1 && currentTarget.typeId != mobType) {
                return;
            }
            if (!isKindHunted(currentTarget.kind, flags)) {
                return;
            }
            // Skills of kind 1 or 3 need the target within range plus 30; if it is farther, the
            // attack target is cleared so the next tick searches and moves again.
            if ((bestSkill.def.kind == 1 || bestSkill.def.kind == 3) && (MathUtil.abs(player.x - currentTarget.tileX) > bestSkill.rangeX + 30 || MathUtil.abs(player.y - currentTarget.tileY) > bestSkill.rangeY + 30)) {
                player.attackTarget = null;
                return;
            }
            else {
                final int rangeX = bestSkill.rangeX;
                final int rangeY = bestSkill.rangeY;
                BotController.selectedTargets.removeAllElements();
                BotController.selectedPlayers.removeAllElements();
                // The target comes first, then hunted mobs within 100 tiles in x and 50 in y of
                // it, then attackable players within skill range, up to maxTargets.
                BotController.selectedTargets.addElement(currentTarget);
                for (int m = 0; m < GameWorld.mobs.size() && BotController.selectedTargets.size() + BotController.selectedPlayers.size() < bestSkill.maxTargets; ++m) {
                    final Mob nearMob = (Mob) GameWorld.mobs.elementAt(m);
                    if (nearMob.state != 0 && nearMob.state != 1) {
                        if (!nearMob.equals(currentTarget)) {
                            if (currentTarget.tileX - 100 <= nearMob.tileX && nearMob.tileX <= currentTarget.tileX + 100) {
                                if (currentTarget.tileY - 50 <= nearMob.tileY && nearMob.tileY <= currentTarget.tileY + 50) {
                                    if (isKindHunted(nearMob.kind, flags)) {
                                        if (mobType == -1 || nearMob.typeId == mobType) {
                                            BotController.selectedTargets.addElement(nearMob);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                for (int p = 0; p < GameWorld.players.size() && BotController.selectedTargets.size() + BotController.selectedPlayers.size() < bestSkill.maxTargets; ++p) {
                    final Player nearPlayer = (Player) GameWorld.players.elementAt(p);
                    if (nearPlayer.hp > 0 && nearPlayer.state != 14 && nearPlayer.state != 5 && nearPlayer.state != 15 && (nearPlayer.pkType == 3 || player.pkType == 3 || (nearPlayer.pkType == 1 && player.pkType == 1) || (player.duelId >= 0 && player.duelId == nearPlayer.id) || (player.huntId >= 0 && player.huntId == nearPlayer.id) || nearPlayer.duelId == player.id)) {
                        if (!BotConfig.isIgnored(nearPlayer.name)) {
                            if (currentTarget.x - rangeX <= nearPlayer.x && nearPlayer.x <= currentTarget.x + rangeX) {
                                if (currentTarget.y - rangeY <= nearPlayer.y && nearPlayer.y <= currentTarget.y + rangeY) {
                                    BotController.selectedPlayers.addElement(nearPlayer);
                                }
                            }
                        }
                    }
                }
                this.selectSkill(bestSkill.def.id);
                NetworkClient.getInstance().attack(BotController.selectedTargets, BotController.selectedPlayers, 1);
            }
        }
        // Marks the cast as used so the cooldown check above applies from now; self-casts also
        // reset lastAttackTime.
        bestSkill.lastUsed = System.currentTimeMillis();
        bestSkill.queued = true;
        if (!BotConfig.hideAnimations) {
            player.playAnimation(GameWorld.skillAnimations[bestSkill.def.id], 0);
        }
        this.lastAttackTime = System.currentTimeMillis();
    }

    /**
     * Applies the same item rules as pickUpItems, without the guard check or the extra item id,
     * and tests hostiles at the spawn point rather than the item position.
     */
    protected boolean hasItemToPick() {
        // A RangedBot never picks up items.
        if (this instanceof RangedBot || BotConfig.noPickup) {
            return false;
        }
        final Player player = Player.current();
        // A negative maxDistance means no distance limit.
        final int range = (BotConfig.maxDistance < 0) ? -1 : BotConfig.maxDistance;
        for (int i = 0; i < GameWorld.spawns.size(); ++i) {
            final Spawn spawn = (Spawn) GameWorld.spawns.elementAt(i);
            if (!spawn.claimed) {
                // Class 1 always wants item 218; other items must be wanted and fit, with more
                // than 2 free bag slots, kind 19, or a stackable item already held.
                if ((player.profile.classId == 1 && spawn.def.id == 218) || (BotConfig.isWanted(spawn.def) && (Player.freeBagSlots() > 2 || spawn.def.kind == 19 || (spawn.def.stackable && Player.hasItem(spawn.def.id))))) {
                    if (range < 0 || MathUtil.distance(player.x, player.y, spawn.x, spawn.y) < range) {
                        if (!this.isNearHostile(spawn.spawnX, spawn.spawnY)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects wanted drops near the player, then returns to where it started and resumes the
     * previous attack target; itemId adds one more item to the wanted set.
     */
    protected final void pickUpItems(final int itemId) {
        if (BotConfig.noPickup) {
            return;
        }
        final Player player = Player.current();
        if (isStunned()) {
            return;
        }
        BotController.pickupCandidates.removeAllElements();
        // The flags follow the player's hunt settings so guarded spots are avoided while
        // collecting.
        final int flags = this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss);
        for (int i = 0; i < GameWorld.spawns.size(); ++i) {
            final Spawn spawn = (Spawn) GameWorld.spawns.elementAt(i);
            if (!spawn.claimed) {
                if ((player.profile.classId == 1 && spawn.def.id == 218) || ((BotConfig.isWanted(spawn.def) || spawn.def.id == itemId) && (Player.freeBagSlots() > 2 || spawn.def.kind == 19 || (spawn.def.stackable && Player.hasItem(spawn.def.id))))) {
                    if (!this.isGuarded(flags, spawn.x, spawn.y)) {
                        if (!this.isNearHostile(spawn.x, spawn.y)) {
                            if ((BotConfig.maxDistance < 0 || MathUtil.distance(player.x, player.y, spawn.x, spawn.y) < BotConfig.maxDistance)) {
                                BotController.pickupCandidates.addElement(spawn);
                            }
                        }
                    }
                }
            }
        }
        if (BotController.pickupCandidates.size() > 0) {
            final int origX = player.x;
            final int origY = player.y;
            // Saved so the attack target can be restored after collecting.
            final Mob resumeTarget = player.attackTarget;
            candidates:
            for (int j = 0; j < BotController.pickupCandidates.size(); ++j) {
                final Spawn pick = (Spawn) BotController.pickupCandidates.elementAt(j);
                Player.moveTo(pick.x, MapManager.groundY(pick.x, pick.y));
                player.pendingSpawn = pick;
                int ticks = 0;
                // Each drop gets up to 4 pick requests; the loop stops early when the drop is
                // taken, state 2, or the bag is full.
                while (ticks < 4) {
                    if (pick.state == 2 || pick.claimed) {
                        break;
                    }
                    NetworkClient.getInstance().pickItem(pick.uid);
                    if (ControlManager.isBagFull()) {
                        break;
                    }
                    // Dừng hẳn khi có người chơi thù địch gần hoặc đã chết
                    if (this.isNearHostile(player.x, player.y) || player.hp <= 0) {
                        // A nearby hostile or death abandons the remaining drops; the current one
                        // is not marked claimed, and the return move still runs.
                        break candidates;
                    }
                    // Chờ máy chủ trả lời rồi mới xin nhặt lại
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                    ++ticks;
                }
                // Marked claimed whether or not the pick worked, so neither this method nor
                // hasItemToPick tries it again.
                pick.claimed = true;
                pick.claimedAt = System.currentTimeMillis();
            }
            Player.moveTo(origX, origY);
            player.attackTarget = resumeTarget;
        }
    }

    /**
     * True only when the player can heal, is below max hp and has an effect of kind 12.
     */
    protected static boolean isStunned() {
        final Player player = Player.current();
        if (!player.canHeal || player.hp >= player.maxHp) {
            return false;
        }
        for (int i = 0; i < player.effects.size(); ++i) {
            final StatusEffect eff = (StatusEffect) player.effects.elementAt(i);
            if (eff != null && eff.def.kind == 12) {
                return true;
            }
        }
        return false;
    }

    /**
     * Main loop of the concrete controller, which is expected to call resetState before the
     * helpers.
     */
    protected abstract void run() throws InterruptedException;

    @Override
    public String toString() {
        // Always an empty string.
        return "";
    }

    /**
     * Creates the shared lists and resets the zone-change timer; it must run again after clears
     * before any static helper is used.
     */
    public static void cinitclone() {
        BotController.targetList = new EntityList();
        BotController.hostilePlayers = new EntityList();
        BotController.fallbackZone = 0;
        BotController.selectedTargets = new EntityList();
        BotController.selectedPlayers = new EntityList();
        BotController.pickupCandidates = new EntityList();
        BotController.serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
        BotController.lastZoneChangeTime = 0L;
    }

    /**
     * Drops the shared state so it can be collected; every list is null afterwards.
     */
    public static void clears() {
        BotController.activeSkill = null;
        BotController.attacking = false;
        BotController.targetList = null;
        BotController.hostilePlayers = null;
        BotController.fallbackZone = 0;
        BotController.selectedTargets = null;
        BotController.selectedPlayers = null;
        BotController.pickupCandidates = null;
        BotController.serverHost = null;
        BotController.lastZoneChangeTime = 0L;
        BotController.sessionTimer = 0L;
    }
    /**
     * Time the guard spot was last cleared by the GMT+7 window check in updateCombat.
     */
    private long lastResetTime = 0L;

    /**
     * Set whenever the bot changes its own PK type, and cleared after it switches back to 0.
     */
    protected boolean restorePkType = false;
    /**
     * Last skill id sent; -1 means none yet.
     */
    private int selectedSkillId = -1;
    /**
     * Time of the last same-skill resend in selectSkill.
     */
    private long lastSkillSelectTime = 0L;
    /**
     * Shared by all controllers, so one controller's zone change also throttles the others.
     */
    private static long lastZoneChangeTime;

    static {
        Static.regClass(57);
        // Runs at class load so the shared lists exist before any static helper is called.
        cinitclone();
    }
    /**
     * Reset to 0 by clears.
     */
    public static long sessionTimer;
}
