/*
 * Runs an automated character as a shared base that concrete bots extend through execute and
 * onStart, with static lists of queued targets, hostile players and the recipients of the current
 * attack. runCombat is the per-tick core: it settles on an enemy player and a Target, may swap the
 * default skill for a buff or special one, gathers everything in range into chosenTargets and
 * chosenPlayers, and sends one attack that dispatchTargets later turns into Selections. goTo,
 * changeZone, cycleZone and advanceZone move between maps and zones, throttled by the shared
 * lastZoneChange. Waits are Thread.sleep calls, so these methods block their caller.
 */
package app.bot3;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class Bot {
    /**
     * Default attack skill picked by resetState. runCombat falls back to it when no buff or
     * special skill qualifies, and its maxTargets caps the neighbour count that selectTarget
     * scores.
     */
    public static Skill activeSkill;
    /**
     * Cleared by onStart, returnHome and clears; nothing shown here sets it to true.
     */
    public static boolean waiting;
    /**
     * Queue of notable targets fed by queueTarget. isSpotTaken prunes dead or status 0 entries
     * from it while scanning, and runCombat hunts its tier 1 and 2 entries when huntQueued is on.
     */
    public static VectorList targets;
    /**
     * Players seen with pkType 3 or in a duel with this character, kept current by trackMonster
     * and read by hasHostilePlayerNear.
     */
    private static VectorList hostilePlayers;
    /**
     * Zone goTo uses when a restricted map with pk points forces the trip to map 23.
     */
    public static int defaultZone;
    /**
     * Recipients of the latest attack, shared by every bot. runCombat rebuilds both lists before
     * each attack and dispatchTargets reads them afterwards, so they must not be cleared in
     * between.
     */
    public static VectorList chosenTargets;
    public static VectorList chosenPlayers;
    /**
     * Time of the last attack sent. runCombat reselects a target after 5 s without one, and
     * selectTarget only idles or advances zone once more than 1 s has passed.
     */
    protected long lastActionTime = 0L;
    /**
     * Limits chasePlayer in runCombat to once every 1.5 s.
     */
    protected long lastChaseTime = 0L;
    /**
     * Limits the item 257 use in runCombat to once every 5 s.
     */
    private long lastCheckTime = 0L;
    /**
     * Set when this bot made itself hostile (pkType 3) or sent a duel invite; runCombat switches
     * pkType back to 0 and clears it once no enemy is found.
     */
    protected boolean turnedHostile = false;
    /**
     * Skill id last sent by selectSkill, so the same id is not resent every tick; -1 means nothing
     * sent yet.
     */
    private int lastSkillId = -1;
    /**
     * When activeSkill was last resent by selectSkill; the same id is resent at most once per 60
     * s.
     */
    private long lastSkillTime = 0L;
    /**
     * Keeps the early-morning boss-cell reset in runCombat from firing more than once per 400 s.
     */
    private long lastResetTime = 0L;
    /**
     * Scratch list of items collectItems will walk to; emptied at the start of every call.
     */
    private static VectorList candidates;
    public boolean inParty;
    /**
     * Zone the bot wants to be in. cycleZone sets it to the current zone whenever it cannot or
     * need not change.
     */
    public int targetZone;
    public Bot parent;
    /**
     * Per-run behaviour of each concrete bot; may block in sleeps, hence the InterruptedException.
     */
    protected abstract void execute() throws InterruptedException;
    /**
     * Mode code, -1 after resetState. A disabled bot in states 157 to 159 accepts only urgent
     * targets in selectTarget, which may also set it from MapState.stateForMap.
     */
    public int state;
    /**
     * When true, buildFlags returns -1 so every tier matches, and selectTarget ranks by tier and
     * position instead of by score.
     */
    public boolean disabled;
    /**
     * Set from the character's speed in resetState.
     */
    public int speedLimit;
    /**
     * Set from the character's spawnTime in resetState.
     */
    public long startTime;
    /**
     * Set to the current time in resetState.
     */
    public long lastTick;
    /**
     * Cell of a tier 2 target remembered by isSpotTaken while hunting elite but not boss; (0, 0)
     * means nothing is remembered.
     */
    private int bossX = 0;
    private int bossY = 0;
    /**
     * Position recorded by moveToTarget after a successful walk; selectTarget sets both to -1 when
     * a disabled bot finds nothing.
     */
    public int lastX;
    public int lastY;
    /**
     * Position to walk back to: saved by pickBestPoint before moving, or taken from the old
     * lastX/lastY by moveToTarget. runCombat returns there when its spot was blocked and no new
     * target appears.
     */
    private int prevX;
    private int prevY;
    /**
     * Host string set by initStatics and rebuilt by goTo on every call, then compared with
     * ServerConfig.host in runCombat.
     */
    public static String serverHost;
    /**
     * Time of the last zone change, shared by all bots. changeZone and cycleZone wait 5 s after it
     * when item 37 or 35 is in the bag, 10 s otherwise.
     */
    private static long lastZoneChange;
    /**
     * Only reset to 0 here, by clears.
     */
    public static long resetTime;

    /**
     * Queues a target when it is urgent, or when it has a nonzero status, is not tier 3 and its
     * maxHp differs from the template's baseHp. A non-urgent tier 0 target is tiered by that
     * ratio: with baseHp 500, maxHp 5000 becomes tier 1, maxHp 50000 (or template 89) tier 2, and
     * maxHp 1500 is dropped. Urgent targets keep their tier and skip the status check. A target
     * already queued is not added twice.
     */
    public static void queueTarget(Target target) {
        if (target.urgent || target.status != 0 && target.tier != 3 && target.maxHp != target.info().baseHp) {
            if (!target.urgent && target.tier == 0) {
                if (target.maxHp == 10 * target.info().baseHp) {
                    target.tier = 1;
                } else {
                    if (target.maxHp != 100 * target.info().baseHp && target.templateId != 89) {
                        return;
                    }

                    target.tier = 2;
                }
            }

            if (!targets.contains(target)) {
                targets.addElement(target);
            }
        }
    }

    public static void removeTarget(Target target) {
        targets.removeElement(target);
    }

    public static void clearTargets() {
        targets.removeAllElements();
    }

    /**
     * Keeps hostilePlayers in step with one player's state; the current character is never
     * tracked. A listed player stays while still pkType 3 or dueling this character and is removed
     * otherwise; an unlisted one is added once either holds.
     */
    public static void trackMonster(Player player) {
        if (player != Player.current()) {
            if (hostilePlayers.contains(player)) {
                if (player.pkType == 3 || player.duelId == Player.current().id) {
                    return;
                }

                hostilePlayers.removeElement(player);
            } else if (player.pkType == 3 || player.duelId == Player.current().id) {
                hostilePlayers.addElement(player);
                // A newly added hostile player within 300 units on both axes stops CombatState
                // while it is active.
                if (CombatState.active && MathUtil.abs(Player.current().x - player.x) <= 300 && MathUtil.abs(Player.current().y - player.y) <= 300) {
                    CombatState.stop();
                    return;
                }
            }
        }

    }

    public static void clearMonsters() {
        hostilePlayers.removeAllElements();
    }

    /**
     * Restores per-run defaults before a bot starts: speed limit and start time from the current
     * character, point index to -1, zone index to 0, no parent or party. onStart runs last, after
     * all defaults are in place.
     */
    public void resetState() {
        this.state = -1;
        this.targetZone = -1;
        this.disabled = false;
        this.parent = null;
        this.speedLimit = Player.current().speed;
        this.startTime = Player.current().spawnTime;
        this.lastTick = System.currentTimeMillis();
        this.inParty = false;
        BotSettings.pointIndex = -1;
        BotSettings.zoneIndex = 0;
        // A character at level 100 or above that owns the job's skill at index 13 of skillIds uses
        // it as activeSkill; anyone else uses basicSkill.
        if (Player.current().level >= 100 && Player.current().findSkill(Player.current().job.skillIds[13]) != null) {
            activeSkill = Player.current().findSkill(Player.current().job.skillIds[13]);
        } else {
            activeSkill = Player.current().basicSkill;
        }

        this.onStart();
    }

    /**
     * Hook at the end of resetState; overriding bots replace this default, which only clears
     * waiting.
     */
    protected void onStart() {
        waiting = false;
    }

    /**
     * Counts a player as down when hp is zero or below or status is 14 or 5; every player scan
     * here uses it to skip such players.
     */
    protected static boolean isDown(Player player) {
        if (player.hp <= 0 || player.status == 14 || player.status == 5) {
            return true;
        } else {
            return false;
        }
    }

    protected static boolean isSelfDown() {
        return isDown(Player.current());
    }

    /**
     * Moves to a map, zone and point in stages, returning early when a stage fails. newZone -1
     * means choose a zone, a value of 0 or more means that zone, anything below -1 leaves the zone
     * alone; newX or newY of 0 or less means no point to walk to.
     */
    protected final void goTo(int newMapId, int newZone, int newX, int newY) {
        // Rebuilds serverHost character by character on every call, overwriting the value set by
        // initStatics.
        StringBuilder hostBuilder = new StringBuilder();
        hostBuilder.append('2').append('0').append('3');
        hostBuilder.append('.').append('0');
        hostBuilder.append('.').append('1').append('1').append('3');
        hostBuilder.append('.').append('8').append('3');
        serverHost = hostBuilder.toString();
        // Goes ahead when the destination is in maps 139 to 148 or the character is outside that
        // band; leaving the band for another map calls moveToSafety instead.
        if (newMapId >= 139 && newMapId <= 148 || MapState.mapId < 139 || MapState.mapId > 148) {
            // With pk points, a restricted destination is replaced by map 23 in defaultZone with
            // no point to walk to, and pkType is switched to 3 when needed, setting turnedHostile
            // so runCombat can switch it back.
            if (MapState.isRestricted(newMapId) && Player.current().pkPoints > 0) {
                newZone = defaultZone;
                newMapId = 23;
                newY = -1;
                newX = -1;
                if (Player.current().pkType != 3) {
                    this.turnedHostile = true;
                    ActionSender.instance().changePkType(3);
                }
            }

            if (MapState.mapId != newMapId) {
                // If entering the map fails, a restricted map waits 2 s before returning and any
                // other returns at once.
                if (!MapState.enterMap(newMapId)) {
                    if (!MapState.isRestricted(newMapId)) {
                        return;
                    }

                    try {
                        Thread.sleep(2000L);
                        return;
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

                // Waits 4 s after arriving when a zone change will follow and 250 ms otherwise;
                // e.g. newZone -1 while in zone 3 takes the 4 s wait.
                if (newZone >= -1 && MapState.zoneId != newZone) {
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

            // Zone -1 with cycleZones restarts the configured list at index 0; without it
            // cycleZone picks from the menu, starting its search from the wrapped-around last
            // zone.
            if (newZone == -1) {
                if (BotSettings.cycleZones) {
                    BotSettings.zoneIndex = 0;
                    this.targetZone = BotSettings.zoneIds[0];
                    changeZone(this.targetZone);
                } else {
                    this.cycleZone(newZone);
                }
            } else if (newZone >= 0) {
                this.targetZone = newZone;
                changeZone(newZone);
            }

            // Walks to the point only once in the wanted zone and not already on it. CasterBot and
            // ArcherBot move straight to the coordinates; other bots walk to the nearest target
            // around the point, which does nothing when findTargetAt finds none.
            if (MapState.zoneId == this.targetZone && newX > 0 && newY > 0 && (Player.current().x != newX || Player.current().y != newY)) {
                if (!(this instanceof CasterBot) && !(this instanceof ArcherBot)) {
                    this.moveToTarget(findTargetAt(newX, newY));
                    return;
                }

                Player.moveTo(newX, newY);
                return;
            }
        } else {
            moveToSafety();
        }

    }

    /**
     * Without item 37 or 35 it steps away from the player GameWorld.findPlayer(13) returns when
     * within 400 units on both axes, then opens the zone menu; with either item it walks to the
     * map bottom at the same x. Then it blocks for up to 5 s, ending early on death or interrupt.
     */
    protected static void moveToSafety() {
        Player self = Player.current();
        if (!Player.hasItem(37) && !Player.hasItem(35)) {
            Player npc;
            if ((npc = GameWorld.findPlayer(13)) != null && Math.abs(npc.x - self.x) <= 400 && Math.abs(npc.y - self.y) <= 400) {
                // Steps 400 units to whichever side stays on the map: x 900 goes to 500, x 300
                // goes to 700.
                Player.moveTo(npc.x > 400 ? npc.x - 400 : npc.x + 400, npc.y);
            }

            ActionSender.instance().openZoneMenu();
        } else {
            Player.moveTo(self.x, MapState.mapBottom);
        }

        long start = System.currentTimeMillis();

        while(self.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

    }

    /**
     * Drops every queued target and holds CombatState.paused true only while the home request is
     * sent and the new map loads.
     */
    protected static void returnHome() {
        targets.removeAllElements();
        waiting = false;
        CombatState.paused = true;
        ActionSender.instance().returnHome();
        MapState.waitForLoad();
        CombatState.paused = false;
    }

    /**
     * Switches to zone when not already there and the shared cooldown since lastZoneChange has
     * passed; while on cooldown it sleeps 100 ms and returns without changing.
     */
    protected static void changeZone(int zone) {
        if (MapState.zoneId != zone) {
            int itemIndex;
            // Prefers item 37, falls back to 35, and leaves itemIndex at -1 with neither; holding
            // one halves the cooldown.
            if ((itemIndex = Player.findItemIndex(37)) == -1) {
                itemIndex = Player.findItemIndex(35);
            }

            long delay;
            if (itemIndex != -1) {
                delay = 5000L;
            } else {
                delay = 10000L;
            }

            if (System.currentTimeMillis() - lastZoneChange > delay) {
                Player npc;
                // Without an item the character first walks to within 22 units of player 13 and
                // waits 500 ms. On maps 99, 103 and 134 to 137 the change goes ahead even when
                // that player is absent or in status 15; on other maps it ends the call.
                if ((npc = GameWorld.findPlayer(13)) != null && npc.status != 15) {
                    if (itemIndex == -1 && (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22)) {
                        Player.moveTo(npc.x, npc.y);

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else if (MapState.mapId != 99 && MapState.mapId != 103 && MapState.mapId != 134 && MapState.mapId != 135 && MapState.mapId != 136 && MapState.mapId != 137) {
                    return;
                }

                // Sends the bag index, or -1 when no item is used; lastZoneChange is stamped only
                // after waitForLoad, so the cooldown counts from arrival.
                ActionSender.instance().changeZone(zone, itemIndex == -1 ? -1 : itemIndex);
                MapState.waitForLoad();
                lastZoneChange = System.currentTimeMillis();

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
     * Picks and enters a new zone using the player counts the zone menu returns. In a party with a
     * named leader only that leader acts. It follows changeZone's cooldown and player 13 rules,
     * but every path that does not change zone sets targetZone to the current zone.
     */
    protected final void cycleZone(int zone) {
        if (!this.inParty || BotSettings.leaderName == null || Player.current().name.equals(BotSettings.leaderName)) {
            int itemIndex;
            if ((itemIndex = Player.findItemIndex(37)) == -1) {
                itemIndex = Player.findItemIndex(35);
            }

            long delay;
            if (itemIndex != -1) {
                delay = 5000L;
            } else {
                delay = 10000L;
            }

            if (System.currentTimeMillis() - lastZoneChange > delay) {
                Player npc;
                if ((npc = GameWorld.findPlayer(13)) != null && npc.status != 15) {
                    if (itemIndex == -1 && (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22)) {
                        Player.moveTo(npc.x, npc.y);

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

                // Uses the item-based menu when item 37 or 35 is held, otherwise the normal zone
                // menu.
                if (itemIndex != -1) {
                    GameWorld.screen().openZoneItemMenu();
                } else {
                    ActionSender.instance().openZoneMenu();
                }

                // Polls up to 50 times at 100 ms, about 5 s, for playersPerZone to arrive; if it
                // never does, the bot stays in its current zone.
                for(int attempt = 0; attempt < 50; ++attempt) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }

                    if (GameWorld.screen().playersPerZone != null) {
                        break;
                    }
                }

                if (GameWorld.screen().playersPerZone == null) {
                    this.targetZone = MapState.zoneId;
                    return;
                }

                int nextZone = -1;
                // Out-of-range start zones wrap: below 0 becomes the last zone, past the end
                // becomes zone 0.
                if (zone < 0) {
                    zone = GameWorld.screen().playersPerZone.length - 1;
                } else if (zone >= GameWorld.screen().playersPerZone.length) {
                    zone = 0;
                }

                // Party bots jump to the start of the next block of five zones; with 12 zones,
                // zone 7 gives (7 / 5 + 1) * 5 = 10, and zone 11 gives 15 % 12 = 3.
                if (this instanceof PartyBot) {
                    nextZone = (zone / 5 + 1) * 5 % GameWorld.screen().playersPerZone.length;
                } else if (!Player.huntNormal) {
                    nextZone = (zone + 1) % GameWorld.screen().playersPerZone.length;
                } else {
                    // With huntNormal every other zone is checked once, starting after the current
                    // one, keeping the first with the fewest players. From zone 2 with counts [5,
                    // 1, 9, 1] it checks 3, 0, 1 and picks 3, since zone 1's equal count does not
                    // replace it.
                    int lowest = -1;

                    for(int index = (zone + 1) % GameWorld.screen().playersPerZone.length; index != zone; index = (index + 1) % GameWorld.screen().playersPerZone.length) {
                        if (lowest == -1 || GameWorld.screen().playersPerZone[index] < lowest) {
                            nextZone = index;
                            lowest = GameWorld.screen().playersPerZone[index];
                        }
                    }
                }

                // targetZone is set before waiting for the load; afterwards a party leader
                // announces the new zone in chat as a fixed word followed by its number.
                ActionSender.instance().changeZone(nextZone, itemIndex);
                this.targetZone = nextZone;
                MapState.waitForLoad();
                if (this.isPartyLeader()) {
                    StringBuilder chat = new StringBuilder();
                    chat.append("khu ");
                    chat.append(nextZone);
                    ActionSender.instance().sendChat(chat.toString());
                }

                lastZoneChange = System.currentTimeMillis();

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                // Still on cooldown: stays put and reports the current zone as the target.
                this.targetZone = MapState.zoneId;

                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

    /**
     * Accepts any target when targetId is negative, otherwise only that template; template 202 in
     * status 8 is always rejected.
     */
    private static boolean matchesFilter(Target target, int targetId) {
        if (target.templateId == 202 && target.status == 8) {
            return false;
        } else {
            return targetId < 0 || target.templateId == targetId;
        }
    }

    /**
     * flags is a bit set over tiers: 1 for tier 0, 2 for tier 1, 4 for tier 2, 8 for tier 3. A
     * negative value, as a disabled bot's buildFlags gives, accepts every tier. E.g. flags 5
     * accepts tiers 0 and 2; a tier 4 target never matches non-negative flags.
     */
    private static boolean matchesFlags(int tier, int flags) {
        if (flags >= 0 && (tier != 0 || (flags & 1) <= 0) && (tier != 1 || (flags & 2) <= 0) && (tier != 2 || (flags & 4) <= 0) && (tier != 3 || (flags & 8) <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps normal, elite and boss to bits 1, 2 and 4; e.g. elite and boss give 6. Bit 8 is never
     * set, so only a disabled bot's -1 accepts tier 3.
     */
    public final int buildFlags(boolean normal, boolean elite, boolean boss) {
        if (this.disabled) {
            return -1;
        } else {
            int flags = 0;
            if (normal) {
                flags = 1;
            }

            if (elite) {
                flags |= 2;
            }

            if (boss) {
                flags |= 4;
            }

            return flags;
        }
    }

    /**
     * Marks targets to keep away from: urgent ones unless both elite and boss bits are set, tier 1
     * without the elite bit, tier 2 without the boss bit. Tier 3 is never avoided, and -1 avoids
     * nothing. With flags 2, a tier 2 target is avoided and a tier 1 is not.
     */
    private static boolean shouldAvoid(Target target, int flags) {
        if (target.tier != 3 && (target.urgent && (flags & 6) != 6 || target.tier == 1 && (flags & 2) == 0 || target.tier == 2 && (flags & 4) == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether (x, y) is too close to a target this bot should stay clear of. It also
     * removes queued entries that are tier 0, dead or in status 0, stepping index back so the
     * following entry is not skipped.
     */
    private boolean isSpotTaken(int flags, int x, int y) {
        // Flags of 4 or more, boss hunting included, skip every check and never block.
        if (flags >= 4) {
            return false;
        }

        // With no remembered cell: when hunting elite but not boss, each live tier 2 entry's cell
        // is remembered and a message shown, and any avoidable entry within 100 units on both axes
        // blocks the spot at once.
        if (this.bossX == 0 && this.bossY == 0) {
            for(int index = 0; index < targets.size(); ++index) {
                Target target;
                if ((target = (Target)targets.elementAt(index)).tier != 0 && target.hp > 0 && target.status != 0) {
                    if (!Player.huntBoss && Player.huntElite && target.tier == 2) {
                        this.bossX = target.cellX;
                        this.bossY = target.cellY;
                        GameWorld.message("Th\u00eam v\u1ecb tr\u00ed Th\u1ee7 l\u0129nh");
                    }

                    if (shouldAvoid(target, flags) && MathUtil.abs(x - target.cellX) <= 100 && MathUtil.abs(y - target.cellY) <= 100) {
                        return true;
                    }
                } else {
                    targets.removeElement(target);
                    --index;
                }
            }
        } else {
            for(int index = 0; index < targets.size(); ++index) {
                Target target;
                if ((target = (Target)targets.elementAt(index)).tier != 0 && target.hp > 0 && target.status != 0) {
                    // With a remembered cell, an avoidable tier 2 entry still on exactly that cell
                    // triggers a switch to zone 0, a load wait and a disconnect; a tier 2 entry
                    // anywhere else clears the memory.
                    if (shouldAvoid(target, flags) && target.cellX == this.bossX && target.cellY == this.bossY && target.tier == 2 && (this.bossX != 0 || this.bossY != 0)) {
                        MapState.selectZone(0);
                        MapState.waitForLoad();

                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }

                        Controller.instance().disconnect();
                        GameWorld.message("Disss th\u1ee7 l\u0129nh");

                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    } else if ((target.cellX != this.bossX || target.cellY != this.bossY) && (this.bossX != 0 || this.bossY != 0) && target.tier == 2) {
                        this.bossX = 0;
                        this.bossY = 0;
                    }
                } else {
                    targets.removeElement(target);
                    --index;
                }
            }

            // After the scan, anything within 80 units of the still-remembered cell on both axes
            // counts as taken.
            if ((this.bossX != 0 || this.bossY != 0) && MathUtil.abs(x - this.bossX) <= 80 && MathUtil.abs(y - this.bossY) <= 80) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when avoidPlayers is on, this is not a PartyBot, and a tracked hostile player who
     * is not down stands within 300 units on both axes of (x, y).
     */
    private boolean hasHostilePlayerNear(int x, int y) {
        if (Player.avoidPlayers && !(this instanceof PartyBot)) {
            for(int index = 0; index < hostilePlayers.size(); ++index) {
                Player player;
                if (!isDown(player = (Player)hostilePlayers.elementAt(index)) && MathUtil.abs(x - player.x) <= 300 && MathUtil.abs(y - player.y) <= 300) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Finds the target nearest to (x, y) inside a box built from the character's reach, skipping
     * status 0 and 1; distance is the larger of the two axis gaps, and null means nothing fits.
     */
    protected static Target findTargetAt(int x, int y) {
        Target found = null;
        Player self = Player.current();
        // The x range is reach plus 10 on each side: reachX 50 around x 200 gives 140 to 260.
        int minX = x - self.reachX() - 10;
        int maxX = x + self.reachX() + 10;
        // Jobs 0, 1, 3 and 5 get 40 more units toward smaller y.
        int minY = y - self.reachY() - (self.job.jobId != 0 && self.job.jobId != 1 && self.job.jobId != 3 && self.job.jobId != 5 ? 0 : 40);
        int reachY;
        // The larger-y edge is capped at 30 past y: reachY 60 around y 300 gives 330, not 360.
        int maxY = (reachY = y + self.reachY()) > y + 30 ? y + 30 : reachY;
        int bestDistance = -1;

        for(int index = 0; index < GameWorld.targetList.size(); ++index) {
            Target target;
            int distanceX = Math.abs(x - (target = (Target)GameWorld.targetList.elementAt(index)).x);
            int distanceY = Math.abs(y - target.y);
            int distance = distanceX > distanceY ? distanceX : distanceY;
            if (minX <= target.x && target.x <= maxX && minY <= target.y && target.y <= maxY && target.status != 0 && target.status != 1 && (bestDistance == -1 || distance < bestDistance)) {
                found = target;
                bestDistance = distance;
            }
        }

        return found;
    }

    /**
     * Walks the configured patrol points from pointIndex, trying each at most once, and stops at
     * the first whose spot, and the target found there, are not taken and have no hostile player
     * near. A point with no target nearby is skipped. On success it saves the current position in
     * prevX/prevY, moves to the point, sets and selects that target, then pauses 100 ms.
     */
    protected final void pickBestPoint(int flags, boolean canAdvance) {
        // An unset or stale index, such as -1 after resetState, restarts at the first point.
        if (BotSettings.pointIndex < 0 || BotSettings.pointIndex >= BotSettings.pointsX.size()) {
            BotSettings.pointIndex = 0;
        }

        for(int tried = 0; tried < BotSettings.pointsX.size(); ++tried) {
            int pointX = (Integer)BotSettings.pointsX.elementAt(BotSettings.pointIndex);
            int pointY = (Integer)BotSettings.pointsY.elementAt(BotSettings.pointIndex);
            Target target = findTargetAt(pointX, pointY);
            if (!isSpotTaken(flags, pointX, pointY) && !this.hasHostilePlayerNear(pointX, pointY) && target != null && !isSpotTaken(flags, target.x, target.y)) {
                this.prevX = Player.current().x;
                this.prevY = Player.current().y;
                Player.moveTo(pointX, pointY);
                Player.current().target = target;
                ActionSender.instance().selectMob(target.mobId);

                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
                break;
            }

            // Passing the last point wraps to 0 and, with autoAdvance and canAdvance, moves on to
            // another zone before the remaining tries.
            ++BotSettings.pointIndex;
            if (BotSettings.pointIndex == BotSettings.pointsX.size()) {
                BotSettings.pointIndex = 0;
                if (Player.autoAdvance && canAdvance) {
                    this.advanceZone();
                }
            }
        }

    }

    /**
     * Returns the target to attack now, after walking toward it, or null. With patrol points it
     * delegates to pickBestPoint and returns whatever lies near the character afterwards.
     */
    protected Target selectTarget(Player self, int targetId, int flags, Player leader, boolean canAdvance) {
        if (BotSettings.usePoints && BotSettings.pointsX.size() > 0) {
            this.pickBestPoint(flags, canAdvance);
            return findTargetAt(self.x, self.y);
        }

        int selfY = self.y;
        int selfX = self.x;
        int bestSecondary = -1;
        int bestX = -1;
        int bestScore = -1;
        Target best = null;
        VectorList list = GameWorld.targetList;
        Target chosen = null;

        for(int index = 0; index < list.size(); ++index) {
            Target target;
            // Candidates must be alive, not in status 0 or 1, match filter and flags, lie within
            // 1000 of the leader when a leader other than this character is set, and have a free
            // spot with no hostile player near.
            if ((target = (Target)list.elementAt(index)) != null && target.hp > 0 && target.status != 0 && target.status != 1 && matchesFilter(target, targetId) && matchesFlags(target.tier, flags) && (leader == null || leader.id == Player.current().id || MathUtil.distance(target.cellX, target.cellY, leader.x, leader.y) <= 1000) && !this.isSpotTaken(flags, target.x, target.y) && !this.hasHostilePlayerNear(target.x, target.y)) {
                if (this.disabled) {
                    if (this.state != 157 && this.state != 158 && this.state != 159) {
                        // A disabled bot outside states 157 to 159 replaces its pick when a
                        // candidate has a lower tier or a smaller cellY, or the same cellY and a
                        // smaller cellX.
                        if (bestSecondary == -1 || target.tier < bestScore || target.cellY < bestSecondary || target.cellY == bestSecondary && target.cellX < bestX) {
                            bestScore = target.tier;
                            bestSecondary = target.cellY;
                            bestX = target.cellX;
                            best = target;
                        }
                    } else if (target.urgent) {
                        chosen = target;
                        break;
                    }
                } else if (BotSettings.maxRange == -1 || MathUtil.distance(BotSettings.centerX, BotSettings.centerY, target.cellX, target.cellY) <= BotSettings.maxRange) {
                    int nearby = 0;

                    // Counts candidates, the target itself included, within 100 horizontally and
                    // 50 vertically; the count is capped at activeSkill.maxTargets.
                    for(int other = 0; other < list.size(); ++other) {
                        Target neighbour;
                        if ((neighbour = (Target)list.elementAt(other)) != null && neighbour.hp > 0 && neighbour.status != 0 && neighbour.status != 1 && matchesFilter(neighbour, targetId) && matchesFlags(neighbour.tier, flags) && MathUtil.abs(neighbour.x - target.x) <= 100 && MathUtil.abs(neighbour.y - target.y) <= 50) {
                            ++nearby;
                        }
                    }

                    if (nearby > activeSkill.maxTargets) {
                        nearby = activeSkill.maxTargets;
                    }

                    // tier in the high bits, neighbour count in the low four bits
                    int score = target.tier << 4 | nearby & 0xf;
                    // Ties are broken by distance from the leader when one other than this
                    // character is set, else from this character.
                    int distance = leader != null && leader.id != Player.current().id ? MathUtil.distance(leader.x, leader.y, target.cellX, target.cellY) : MathUtil.distance(selfX, selfY, target.cellX, target.cellY);
                    // Tier outweighs crowd size: tier 2 with 3 nearby scores 2 << 4 | 3 = 35 and
                    // beats tier 1 with 15 nearby, which scores 31.
                    if (score > bestScore || score == bestScore && distance < bestSecondary) {
                        bestScore = score;
                        bestSecondary = distance;
                        best = target;
                    }
                }
            }
        }

        // An urgent pick from the disabled branch wins over the ranked best.
        if (chosen == null) {
            chosen = best;
        }

        if (chosen != null) {
            this.moveToTarget(chosen);
            return chosen;
        }

        // Nothing to attack, no attack for over 1 s and no loot in reach: a disabled bot takes its
        // state from the map when stateForMap gives 0 or more, forgets lastX/lastY and waits 500
        // ms; an active one advances zone if allowed.
        if (System.currentTimeMillis() - this.lastActionTime > 1000L && !this.hasLootToPick()) {
            if (this.disabled) {
                int mapState;
                if ((mapState = MapState.stateForMap(MapState.mapId)) >= 0) {
                    this.state = mapState;
                }

                this.lastY = -1;
                this.lastX = -1;

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else if (canAdvance && Player.autoAdvance) {
                this.advanceZone();
            }
        }

        return null;
    }

    /**
     * Returns the first suitable player in list order, not the nearest: up, spot free, no hostile
     * player near, not ignored, accepted by NameFilter, and pkType 1, dueling this character, or
     * this character has under 15 pk points.
     */
    protected final Player findNearbyPlayer(Player self, int flags) {
        for(int index = 0; index < GameWorld.playerList.size(); ++index) {
            Player player;
            if ((player = (Player)GameWorld.playerList.elementAt(index)) != null && !isDown(player) && !isSpotTaken(flags, player.x, player.y) && !this.hasHostilePlayerNear(player.x, player.y) && !BotSettings.isIgnored(player.name) && NameFilter.accepts(player.name) && (player.pkType == 1 || player.duelId == self.id || self.pkPoints < 15)) {
                return player;
            }
        }

        return null;
    }

    /**
     * Like findTargetAt but for players around the given one, with the 40-unit job extension on
     * both y sides and no 30-unit cap; only players canAttack allows and not ignored are kept. The
     * result, null included, is also written to player.chaseTarget.
     */
    protected static Player findNearestEnemy(Player player) {
        Player self = Player.current();
        int minX = player.x - self.reachX() - 10;
        int maxX = player.x + self.reachX() + 10;
        int minY = player.y - self.reachY() - (self.job.jobId != 0 && self.job.jobId != 1 && self.job.jobId != 3 && self.job.jobId != 5 ? 0 : 40);
        int maxY = player.y + self.reachY() + (self.job.jobId != 0 && self.job.jobId != 1 && self.job.jobId != 3 && self.job.jobId != 5 ? 0 : 40);
        Player found = null;
        int bestDistance = -1;

        for(int index = 0; index < GameWorld.playerList.size(); ++index) {
            Player other;
            int distanceX = Math.abs(player.x - (other = (Player)GameWorld.playerList.elementAt(index)).x);
            int distanceY = Math.abs(player.y - other.y);
            int distance = distanceX > distanceY ? distanceX : distanceY;
            if (other != null && minX <= other.x && other.x <= maxX && minY <= other.y && other.y <= maxY && !isDown(other) && canAttack(self, other) && !BotSettings.isIgnored(other.name) && (bestDistance == -1 || distance < bestDistance)) {
                found = other;
                bestDistance = distance;
            }
        }

        player.chaseTarget = found;
        return found;
    }

    /**
     * With cycleZones it steps to the next configured zone, wrapping from the last index to 0,
     * changes to it and has a party leader announce it; otherwise cycleZone picks starting from
     * the current zone.
     */
    private void advanceZone() {
        if (BotSettings.cycleZones) {
            BotSettings.zoneIndex = (BotSettings.zoneIndex + 1) % BotSettings.zoneIds.length;
            this.targetZone = BotSettings.zoneIds[BotSettings.zoneIndex];
            changeZone(this.targetZone);
            if (this.isPartyLeader()) {
                StringBuilder chat = new StringBuilder();
                chat.append("khu ");
                chat.append(this.targetZone);
                ActionSender.instance().sendChat(chat.toString());
            }
        } else {
            this.cycleZone(MapState.zoneId);
        }

    }

    /**
     * Sends a selection only when the id differs from the last one sent. The same id is resent
     * only when it is activeSkill's, and then at most once every 60 s.
     */
    private void selectSkill(int skillId) {
        if (this.lastSkillId < -1 || skillId != this.lastSkillId) {
            this.lastSkillId = skillId;
            ActionSender.instance().selectSkill(skillId);
        } else if (activeSkill != null && skillId == activeSkill.info.id) {
            if (System.currentTimeMillis() - this.lastSkillTime > 60000L) {
                this.lastSkillId = skillId;
                ActionSender.instance().selectSkill(skillId);
                this.lastSkillTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * One combat tick: chooses an enemy player and a Target, may revive a party member, may swap
     * to a buff or special skill, then sends at most one attack. It returns early while stunned,
     * after a zone advance, while the chosen skill cools down, or when no valid target is in
     * range.
     */
    protected final void runCombat(int targetId, int flags) {
        if (!ServerConfig.host.endsWith(serverHost) && !serverHost.equals(ServerConfig.host) && !serverHost.equals(serverHost)) {
            BotSettings.reset();
            CombatState.reset();
            BotSettings.profile = null;
        }

        Player self = Player.current();
        boolean advanced = false;
        boolean blocked = false;
        if (!isStunned()) {
            Player leader = null;
            // The first party list entry is taken as leader for the 1000-unit range rule in
            // selectTarget.
            if (this.inParty && GameWorld.partyList.size() > 0) {
                leader = ((PartyMember)GameWorld.partyList.firstElement()).player;
            }

            // Only a solo bot, a party with no named leader, or the named leader once
            // CombatState.partyReady() holds may change zones.
            boolean canAdvance = !this.inParty || BotSettings.leaderName == null || self.name.equals(BotSettings.leaderName) && CombatState.partyReady();
            Target target = self.target;
            Player enemy = self.chaseTarget;
            // With attackPlayers the remembered chase target is replaced when missing, ignored, or
            // both rejected by NameFilter and not attackable; the first suitable nearby player is
            // tried before the nearest attackable one around this character.
            if (BotSettings.attackPlayers && (enemy == null || BotSettings.isIgnored(enemy.name) || !NameFilter.accepts(enemy.name) && !canAttack(self, enemy))) {
                enemy = this.findNearbyPlayer(self, flags);
                if (enemy == null) {
                    enemy = findNearestEnemy(self);
                }
            }

            // listed is 1 only for an enemy NameFilter accepts; such enemies are chased and
            // provoked below, others are attacked only when canAttack allows.
            int listed = enemy == null ? 0 : (NameFilter.accepts(enemy.name) ? 1 : 0);
            // Once no enemy remains, a hostility this bot switched on itself is switched off.
            if (enemy == null && this.turnedHostile) {
                ActionSender.instance().changePkType(0);
                this.turnedHostile = false;
            }

            SkillSlot item;
            // With attackPlayers and 5 or more pk points, uses item 257 from the bag at most every
            // 5 s; the timer moves on even when the item is absent.
            if (BotSettings.attackPlayers && Player.current().pkPoints >= 5 && System.currentTimeMillis() - this.lastCheckTime > 5000L) {
                if ((item = Player.findItem(257)) != null && item.info.id == 257) {
                    ActionSender.instance().sendUseItem(item.index);
                }

                this.lastCheckTime = System.currentTimeMillis();
            }

            Calendar calendar;
            // Between 03:15 and 03:35 in GMT+7, a remembered boss cell is forgotten, at most once
            // per 400 s.
            int hour = (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"))).get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (hour == 3 && minute >= 15 && minute <= 35 && (this.bossX != 0 || this.bossY != 0) && System.currentTimeMillis() - this.lastResetTime >= 400000L) {
                this.bossX = 0;
                this.bossY = 0;
                this.lastResetTime = System.currentTimeMillis();
            }

            // With patrol points on but none chosen yet, this tick only picks a point.
            if (BotSettings.usePoints && BotSettings.pointsX.size() > 0 && BotSettings.pointIndex < 0) {
                this.pickBestPoint(flags, canAdvance);
            } else {
                // If this character's spot or its target's is taken, or a hostile player is near,
                // it advances zone when allowed and ends the tick; otherwise it drops the target
                // and remembers the block.
                if (isSpotTaken(flags, self.x, self.y) || this.hasHostilePlayerNear(self.x, self.y) || target != null && isSpotTaken(flags, target.x, target.y)) {
                    GameWorld.message("N\u00e9");
                    if (Player.autoAdvance && canAdvance) {
                        this.advanceZone();
                        advanced = true;
                    }

                    if (advanced) {
                        return;
                    }

                    target = null;
                    blocked = true;
                }

                // The current target is kept only while its status is nonzero, it still matches
                // filter and flags, and an attack went out within 5 s.
                if (target == null || target.status == 0 || !matchesFilter(target, targetId) || !matchesFlags(target.tier, flags) || System.currentTimeMillis() - this.lastActionTime > 5000L) {
                    target = this.selectTarget(self, targetId, flags, leader, canAdvance);
                }

                // Blocked with nothing new to attack: walks back to the saved position when one is
                // known.
                if (target == null && blocked && this.prevX > 0 && this.prevY > 0) {
                    Player.moveTo(this.prevX, this.prevY);
                }

                int index;
                // A job 6 character with autoRevive in a party looks only at its first kind 4
                // skill; it walks to within 50 units of the first dead member, revives them and
                // ends the tick.
                if (Player.autoRevive && GameWorld.partyList.size() > 0 && self.job.jobId == 6 && self.hp > 0) {
                    for(index = 0; index < self.skills.size(); ++index) {
                        Skill skill;
                        if ((skill = (Skill)self.skills.elementAt(index)) != null && skill.info.kind == 4) {
                            if (!skill.ready()) {
                                for(int memberIndex = 0; memberIndex < GameWorld.partyList.size(); ++memberIndex) {
                                    PartyMember member;
                                    if ((member = (PartyMember)GameWorld.partyList.elementAt(memberIndex)).id != self.id && member.player != null && member.player.hp <= 0) {
                                        Player fallen;
                                        if (Math.abs(self.x - (fallen = member.player).x) > 50 || Math.abs(self.y - fallen.y) > 50) {
                                            Player.moveTo(fallen.x, fallen.y);
                                        }

                                        try {
                                            Thread.sleep(500L);
                                        } catch (Exception e) {
                                            Thread.currentThread().interrupt();
                                        }

                                        // The revive is recorded as a use of that skill so its
                                        // cooldown applies.
                                        ActionSender.instance().revive(member.id);
                                        skill.lastUsed = System.currentTimeMillis();
                                        skill.used = true;
                                        self.playAnimation(GameWorld.skillAnimations[skill.info.id], 0);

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

                // With huntQueued on an active bot, when there is no target or only a tier 0 one
                // while elite or boss bits are set, the first live queued tier 1 or 2 entry
                // matching those bits replaces it and is walked to.
                if (Player.huntQueued && !this.disabled && (target == null || target.tier == 0 && (flags & 6) != 0)) {
                    boolean wantTier1 = (flags & 2) != 0;
                    boolean wantTier2 = (flags & 4) != 0;

                    for(index = 0; index < targets.size(); ++index) {
                        Target queued;
                        if ((queued = (Target)targets.elementAt(index)).hp > 0 && queued.status != 0 && queued.status != 1 && !isSpotTaken(flags, queued.x, queued.y) && !this.hasHostilePlayerNear(queued.x, queued.y) && matchesFilter(queued, targetId) && (wantTier1 && queued.tier == 1 || wantTier2 && queued.tier == 2)) {
                            target = queued;
                            this.moveToTarget(queued);
                            break;
                        }
                    }
                }

                if (activeSkill != null) {
                    Skill skill = activeSkill;
                    // When the default skill is ready and autoBuff is on, or always for GuardBot,
                    // the first skill whose cooldown ends within 300 ms and passes the checks
                    // below replaces it for this tick, followed by a 500 ms pause.
                    if (activeSkill.ready() && (Player.autoBuff || this instanceof GuardBot)) {
                        for(index = 0; index < self.skills.size(); ++index) {
                            Skill candidate;
                            if ((candidate = (Skill)self.skills.elementAt(index)) != null && System.currentTimeMillis() - candidate.lastUsed >= candidate.cooldown - 300L) {
                                // Breaking out of usable selects the candidate; continue rejects
                                // it.
                                usable: {
                                    if (candidate.info.kind == 2) {
                                        // Kind 2 skills need the pet and area settings to allow
                                        // ids 67 to 72 and 31; id 15 with healBelowPercent needs a
                                        // loaded character under the threshold (maxHp 1000 at 40
                                        // percent means below 400); id 6 needs a loaded character.
                                        if ((self.pet == null && Player.allowPetSkill || candidate.info.id < 67 || candidate.info.id > 72)
                                                && (Player.allowAreaSkill || candidate.info.id != 31)
                                                && (candidate.info.id != 15 || !Player.healBelowPercent || self.hp < self.maxHp * Player.hpPercent / 100 && self.loaded)
                                                && (candidate.info.id != 6 || self.loaded)) {
                                            int nowSeconds = (int)(System.currentTimeMillis() / 1000L);
                                            int effectIndex = 0;

                                            // usable only when no matching effect has two or more seconds left
                                            while(true) {
                                                if (effectIndex >= self.effects.size()) {
                                                    break usable;
                                                }

                                                StatusEffect effect;
                                                // Remaining seconds are duration minus the seconds
                                                // since startedAt: duration 30 started 29 s ago
                                                // leaves 1, which does not block. Id 58 is also
                                                // matched by any effect of kind 7.
                                                if ((effect = (StatusEffect)self.effects.elementAt(effectIndex)) != null && (effect.info.effectCode == candidate.info.effectCode || candidate.info.id == 58 && effect.info.kind == 7) && effect.duration - (nowSeconds - effect.startedAt) >= 2) {
                                                    break;
                                                }

                                                ++effectIndex;
                                            }
                                        }

                                        continue;
                                    }

                                    // For a kind 3 skill against a tier 0 target above half hp,
                                    // only id 4 is filtered, kept only with healBelowPercent on
                                    // and hp under the threshold. Otherwise only ids 7, 16, 25, 34
                                    // and 43 pass, against a target that is not tier 0 below half
                                    // hp; 7 and 16 are refused on a frozen target, 25 and 34 on
                                    // one not silenced, 43 on one not blinded.
                                    if (candidate.info.kind == 3 && target != null && target.tier == 0 && target.hp > target.maxHp / 2
                                            ? candidate.info.id == 4 && (!Player.healBelowPercent || self.hp >= self.maxHp * Player.hpPercent / 100)
                                            : candidate.info.id != 7 && candidate.info.id != 16 && candidate.info.id != 25 && candidate.info.id != 34
                                            && candidate.info.id != 43 || target == null || target.tier == 0 && target.hp < target.maxHp / 2
                                            || (candidate.info.id == 7 || candidate.info.id == 16) && target.frozen
                                            || (candidate.info.id == 25 || candidate.info.id == 34) && !target.silenced
                                            || candidate.info.id == 43 && !target.blinded) {
                                        continue;
                                    }
                                }

                                skill = candidate;

                                try {
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                        }
                    }

                    // Waits out the cooldown plus 100 ms: a 1000 ms cooldown used 1050 ms ago
                    // still returns here.
                    if (System.currentTimeMillis() - skill.lastUsed < skill.cooldown + 100L) {
                        return;
                    }

                    // Kind 2 skills are cast on this character with no recipient lists.
                    if (skill.info.kind == 2) {
                        this.selectSkill(skill.info.id);
                        ActionSender.instance().useSelfSkill();
                    } else if (BotSettings.attackPlayers && enemy != null && !isDown(enemy) && (listed != 0 || canAttack(self, enemy))) {
                        // A listed enemy beyond the skill's range plus 30 on either axis is chased
                        // for kind 1 and 3 skills, at most every 1.5 s.
                        if (listed != 0 && (skill.info.kind == 1 || skill.info.kind == 3) && (MathUtil.abs(self.x - enemy.x) > skill.rangeX + 30 || MathUtil.abs(self.y - enemy.y) > skill.rangeY + 30) && System.currentTimeMillis() - this.lastChaseTime > 1500L) {
                            chasePlayer(enemy);
                            this.lastChaseTime = System.currentTimeMillis();
                        }

                        // A listed enemy not dueling this character and not pkType 3 gets a duel
                        // invite with preferDuel, otherwise this character turns pkType 3; either
                        // way turnedHostile is set.
                        if (listed != 0 && enemy.duelId != self.id && enemy.pkType != 3) {
                            if (BotSettings.preferDuel) {
                                ActionSender.instance().inviteDuel(enemy.id);

                                try {
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                    Thread.currentThread().interrupt();
                                }
                            } else {
                                ActionSender.instance().changePkType(3);
                            }

                            this.turnedHostile = true;
                        }

                        int rangeX = skill.rangeX;
                        int rangeY = skill.rangeY;
                        // The enemy is always first in chosenPlayers; other players, then
                        // monsters, inside the skill's range box around the enemy follow until
                        // maxTargets is reached. With maxTargets 3 and two extra players in range,
                        // no monster is added.
                        chosenTargets.removeAllElements();
                        chosenPlayers.removeAllElements();
                        chosenPlayers.addElement(enemy);

                        int listIndex;
                        for(listIndex = 0; listIndex < GameWorld.playerList.size() && chosenTargets.size() + chosenPlayers.size() < skill.maxTargets; ++listIndex) {
                            Player other;
                            // Same pk and duel rules as canAttack, minus the pkType 4 and 5
                            // pairing, plus hp above 0 and not the enemy again.
                            if ((other = (Player)GameWorld.playerList.elementAt(listIndex)).hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(enemy) && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelId >= 0 && self.duelId == other.id || self.killId >= 0 && self.killId == other.id || other.duelId == self.id) && !BotSettings.isIgnored(other.name) && enemy.x - rangeX <= other.x && other.x <= enemy.x + rangeX && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY) {
                                chosenPlayers.addElement(other);
                            }
                        }

                        for(listIndex = 0; listIndex < GameWorld.targetList.size() && chosenTargets.size() + chosenPlayers.size() < skill.maxTargets; ++listIndex) {
                            Target other;
                            // Monsters here are matched on x and y against targetId directly, so
                            // the template 202 rule in matchesFilter does not apply.
                            if ((other = (Target)GameWorld.targetList.elementAt(listIndex)).status != 0 && other.status != 1 && enemy.x - rangeX <= other.x && other.x <= enemy.x + rangeX && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY && matchesFlags(other.tier, flags) && (targetId == -1 || other.templateId == targetId)) {
                                chosenTargets.addElement(other);
                            }
                        }

                        this.selectSkill(skill.info.id);
                        ActionSender.instance().attack(chosenTargets, chosenPlayers, 2);
                    } else {
                        // Attacks a monster only when the target still matches targetId and flags.
                        if (target == null || targetId != -1 && target.templateId != targetId || !matchesFlags(target.tier, flags)) {
                            return;
                        }

                        // A target cell beyond the skill's range plus 30 on either axis is
                        // dropped, so the next tick picks again through selectTarget.
                        if ((skill.info.kind == 1 || skill.info.kind == 3) && (MathUtil.abs(self.x - target.cellX) > skill.rangeX + 30 || MathUtil.abs(self.y - target.cellY) > skill.rangeY + 30)) {
                            self.target = null;
                            return;
                        }

                        int rangeX = skill.rangeX;
                        int rangeY = skill.rangeY;
                        chosenTargets.removeAllElements();
                        chosenPlayers.removeAllElements();
                        // The main target comes first; other monsters within 100 by 50 of its
                        // cell, then players inside the skill's range around it, fill up to
                        // maxTargets.
                        chosenTargets.addElement(target);

                        int listIndex;
                        for(listIndex = 0; listIndex < GameWorld.targetList.size() && chosenTargets.size() + chosenPlayers.size() < skill.maxTargets; ++listIndex) {
                            Target other;
                            if ((other = (Target)GameWorld.targetList.elementAt(listIndex)).status != 0 && other.status != 1 && !other.equals(target) && target.cellX - 100 <= other.cellX && other.cellX <= target.cellX + 100 && target.cellY - 50 <= other.cellY && other.cellY <= target.cellY + 50 && matchesFlags(other.tier, flags) && (targetId == -1 || other.templateId == targetId)) {
                                chosenTargets.addElement(other);
                            }
                        }

                        for(listIndex = 0; listIndex < GameWorld.playerList.size() && chosenTargets.size() + chosenPlayers.size() < skill.maxTargets; ++listIndex) {
                            Player other;
                            if ((other = (Player)GameWorld.playerList.elementAt(listIndex)).hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelId >= 0 && self.duelId == other.id || self.killId >= 0 && self.killId == other.id || other.duelId == self.id) && !BotSettings.isIgnored(other.name) && target.x - rangeX <= other.x && other.x <= target.x + rangeX && target.y - rangeY <= other.y && other.y <= target.y + rangeY) {
                                chosenPlayers.addElement(other);
                            }
                        }

                        this.selectSkill(skill.info.id);
                        ActionSender.instance().attack(chosenTargets, chosenPlayers, 1);
                    }

                    // Stamping lastUsed feeds both the cooldown check above and the buff scan's
                    // 300 ms window; lastActionTime feeds the 5 s reselect rule.
                    skill.lastUsed = System.currentTimeMillis();
                    skill.used = true;
                    if (!BotSettings.noSkillAnimation) {
                        self.playAnimation(GameWorld.skillAnimations[skill.info.id], 0);
                    }

                    this.lastActionTime = System.currentTimeMillis();
                }

            }
        }
    }

    /**
     * True when an untried ground item is worth picking: item 218 for job 1, or a wanted item with
     * room for it (more than 2 free slots, category 19, or a stackable already held), within
     * pickupRange when one is set, with no hostile player near. PartyBot and noPickup always give
     * false.
     */
    protected boolean hasLootToPick() {
        if (!(this instanceof PartyBot) && !BotSettings.noPickup) {
            Player self = Player.current();
            int maxDist = BotSettings.pickupRange < 0 ? -1 : BotSettings.pickupRange;

            for (int i = 0; i < GameWorld.itemList.size(); i++) {
                MobSpawn item;
                if (!(item = (MobSpawn) GameWorld.itemList.elementAt(i)).tried && (self.job.jobId == 1 && item.info.id == 218 || BotSettings.isWanted(item.info) && (Player.freeSlots() > 2 || item.info.category == 19 || item.info.stackable && Player.hasItem(item.info.id))) && (maxDist < 0 || MathUtil.distance(self.x, self.y, item.x, item.y) < maxDist) && !hasHostilePlayerNear(item.tileX, item.tileY)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Gathers items by the same rules as hasLootToPick, also accepting itemId and skipping taken
     * spots, walks to each in turn, then returns to the start and restores the target it had.
     */
    protected final void collectItems(int itemId) {
        if (!BotSettings.noPickup) {
            Player self;
            self = Player.current();
            if (!isStunned()) {
                candidates.removeAllElements();
                int flags = this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss);

                for(int index = 0; index < GameWorld.itemList.size(); ++index) {
                    MobSpawn item;
                    if (!(item = (MobSpawn)GameWorld.itemList.elementAt(index)).tried && (self.job.jobId == 1 && item.info.id == 218 || (BotSettings.isWanted(item.info) || item.info.id == itemId) && (Player.freeSlots() > 2 || item.info.category == 19 || item.info.stackable && Player.hasItem(item.info.id))) && !isSpotTaken(flags, item.x, item.y) && !this.hasHostilePlayerNear(item.x, item.y) && (BotSettings.pickupRange < 0 || MathUtil.distance(self.x, self.y, item.x, item.y) < BotSettings.pickupRange)) {
                        candidates.addElement(item);
                    }
                }

                if (candidates.size() > 0) {
                    int startX = self.x;
                    int startY = self.y;
                    Target savedTarget = self.target;

                    for(int index = 0; index < candidates.size(); ++index) {
                        MobSpawn item = (MobSpawn)candidates.elementAt(index);
                        // Moves to the ground y MapState.groundY gives below the item.
                        Player.moveTo(item.x, MapState.groundY(item.x, item.y));
                        self.itemTarget = item;
                        boolean aborted = false;

                        // Up to 4 pick requests per item, stopping once the item's phase is 2 or
                        // it is marked tried.
                        for(int attempt = 0; attempt < 4 && item.phase != 2 && !item.tried; ++attempt) {
                            ActionSender.instance().pickItem(item.id);
                            // A full bag ends only this item's attempts; it is still marked tried
                            // and the loop moves on.
                            if (CombatState.isBagFull()) {
                                break;
                            }

                            // A hostile player nearby or death abandons the rest of the list, and
                            // the current item is left unmarked.
                            if (this.hasHostilePlayerNear(self.x, self.y) || self.hp <= 0) {
                                aborted = true;
                                break;
                            }

                            // waits for the server's answer before asking again
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                Thread.currentThread().interrupt();
                            }
                        }

                        if (aborted) {
                            break;
                        }

                        // Marked items drop out of later scans by hasLootToPick and collectItems.
                        item.tried = true;
                        item.triedAt = System.currentTimeMillis();
                    }

                    // Walks back to where collecting began, even after an abort.
                    Player.moveTo(startX, startY);
                    self.target = savedTarget;
                }
            }

        }
    }

    /**
     * Never for status 14, 5 or 15. Otherwise allowed when either side is pkType 3, both are 1,
     * one is 4 and the other 5, or a duel or kill id links the two; ids below 0 mean no link.
     */
    protected static boolean canAttack(Player self, Player other) {
        if (other.status == 14 || other.status == 5 || other.status == 15) {
            return false;
        } else if (other.pkType != 3 && self.pkType != 3 && (other.pkType != 1 || self.pkType != 1) && (other.pkType != 5 || self.pkType != 4) && (other.pkType != 4 || self.pkType != 5) && (self.duelId < 0 || self.duelId != other.id) && (self.killId < 0 || self.killId != other.id) && (other.duelId < 0 || other.duelId != self.id)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks to the target's cell. On success the old lastX/lastY become prevX/prevY, the new
     * position is recorded, the target set, and a 200 ms pause follows; a failed walk clears the
     * current target. A null target does nothing.
     */
    protected final void moveToTarget(Target target) {
        if (target != null) {
            Player self;
            if (Player.walkTo(target.cellX, target.cellY)) {
                self = Player.current();
                this.prevX = this.lastX;
                this.prevY = this.lastY;
                this.lastX = self.x;
                this.lastY = self.y;
                self.target = target;

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                Player.current().target = null;
            }

        }
    }

    /**
     * Moves to the ground point below the player, records them as the chase target and pauses 100
     * ms; null does nothing.
     */
    protected static void chasePlayer(Player player) {
        if (player != null) {
            Player self = Player.current();
            Player.moveTo(player.x, MapState.groundY(player.x, player.y));
            self.chaseTarget = player;

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Checked only when loaded and below full hp; then any effect of kind 12 counts. At full hp it
     * always gives false.
     */
    protected static boolean isStunned() {
        Player self;
        if ((self = Player.current()).loaded && self.hp < self.maxHp) {
            for(int index = 0; index < self.effects.size(); ++index) {
                StatusEffect effect;
                if ((effect = (StatusEffect)self.effects.elementAt(index)) != null && effect.info.kind == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds one Selection per chosen target, then per chosen player, in that order, all with the
     * attack effect at slot.index - 1, so slot indexes start at 1. With empty lists nothing
     * changes.
     */
    public static void dispatchTargets(Slot slot) {
        if (chosenTargets.size() > 0 || chosenPlayers.size() > 0) {
            Selection[] selections = new Selection[chosenTargets.size() + chosenPlayers.size()];

            int index;
            for(index = 0; index < chosenTargets.size(); ++index) {
                selections[index] = new Selection();
                selections[index].effect = GameWorld.attackEffects[slot.index - 1];
                selections[index].target = (Target)chosenTargets.elementAt(index);
            }

            for(index = 0; index < chosenPlayers.size(); ++index) {
                selections[index + chosenTargets.size()] = new Selection();
                selections[index + chosenTargets.size()].effect = GameWorld.attackEffects[slot.index - 1];
                selections[index + chosenTargets.size()].player = (Player)chosenPlayers.elementAt(index);
            }

            // With two or more recipients a chain is drawn from the first through up to six more,
            // in the character's facing.
            if (selections.length > 1) {
                Point start = new Point();
                if (selections[0].target != null) {
                    start = new Point(selections[0].target.x, selections[0].target.y);
                } else if (selections[0].player != null) {
                    start = new Point(selections[0].player.x, selections[0].player.y);
                }

                VectorList points = new VectorList();

                for(int pointIndex = 1; pointIndex < selections.length; ++pointIndex) {
                    if (selections[pointIndex].target != null) {
                        points.addElement(new Point(selections[pointIndex].target.x, selections[pointIndex].target.y));
                    } else if (selections[pointIndex].player != null) {
                        points.addElement(new Point(selections[pointIndex].player.x, selections[pointIndex].player.y));
                    }

                    if (pointIndex > 5) {
                        break;
                    }
                }

                PathFinder.drawChain(points, start, Player.current().facing());
            }

            // Replaces the character's selection only when something was chosen, so an empty tick
            // keeps the previous one.
            Player.current().selection = selections;
        }

    }

    /**
     * True when in a party whose first list entry is this character.
     */
    private boolean isPartyLeader() {
        return this.inParty && GameWorld.partyList.size() > 0 && ((PartyMember)GameWorld.partyList.firstElement()).id == Player.current().id;
    }

    public String toString() {
        return "";
    }

    /**
     * Creates the shared lists and resets zone timing; the static block runs it on class load, and
     * it must run again after clears before any bot touches the lists.
     */
    public static void initStatics() {
        targets = new VectorList();
        hostilePlayers = new VectorList();
        defaultZone = 0;
        chosenTargets = new VectorList();
        chosenPlayers = new VectorList();
        candidates = new VectorList();
        serverHost = "203.0.113.83";
        lastZoneChange = 0L;
    }

    /**
     * Drops all shared state to null or zero; any static list use before initStatics runs again
     * fails on null.
     */
    public static void clears() {
        activeSkill = null;
        waiting = false;
        targets = null;
        hostilePlayers = null;
        defaultZone = 0;
        chosenTargets = null;
        chosenPlayers = null;
        candidates = null;
        serverHost = null;
        lastZoneChange = 0L;
        resetTime = 0L;
    }

    static {
        // Registers the class with Static before the shared state is created.
        Static.regClass(57);

        initStatics();
    }
}
