/*
 * Drives automated play for subclasses that implement runLoop and call the protected helpers to
 * travel between maps and zones, choose mobs or hostile players, attack, buff, revive party
 * members and pick up loot. The static lists (targets, enemies, pendingTargets, pendingEnemies,
 * candidates), the zone-change timestamp and currentSkill are shared by every bot instance. The
 * static initializer fills them through cinitclone, and clears sets them to null. Per-instance
 * fields such as targetX/targetY, prevX/prevY, leaderX/leaderY and the timing stamps carry
 * decisions from one autoAttack call to the next. A normal cycle is resetState once, then repeated
 * autoAttack calls. Each call picks a target through pickTarget or walkPath, fills pendingTargets
 * and pendingEnemies, and sends one attack or buff through Service. Zone changes by any bot are
 * throttled by one shared timestamp: 5 seconds when item 37 or 35 is in the bag, 10 seconds
 * otherwise.
 */
package game.bot;

import java.util.Calendar;
import java.util.TimeZone;

// Lớp cơ sở cho tất cả các bot, cung cấp các phương thức tiện ích.
public abstract class BotBase {
    /**
     * When true, only the first party member hops zones and announces the new zone, and pickTarget
     * measures mob distance from that member instead of from this bot's position.
     */
    public boolean partyMode;
    /**
     * Set to -1 by resetState. In paused mode pickTarget compares it with 157, 158 and 159 to
     * decide how to choose a mob, and may overwrite it with GameMap.stateForMap when nothing is
     * found.
     */
    public int stateCode;
    /**
     * The zone the bot is trying to reach. travelTo only walks to its final coordinate once
     * GameMap.zoneId equals this value, and hopZone sets it to the current zone whenever it cannot
     * change zones.
     */
    public int targetZone;
    /**
     * When true, computeFlags returns -1 so every rank passes isRankAllowed, pickTarget uses its
     * paused ordering, and autoAttack skips its preference for known special mobs.
     */
    public boolean paused;
    /**
     * Written by moveToMob with the bot's position after reaching a mob, and set to -1 when
     * pickTarget finds nothing while paused.
     */
    public int targetX;
    public int targetY;
    /**
     * autoAttack walks back to this point only when avoidance left it with no target and both
     * prevX and prevY are positive.
     */
    private int prevX;  // Tọa độ x trước khi tới chỗ quái mục tiêu
    private int prevY;  // Tọa độ y trước khi tới chỗ quái mục tiêu
    public int range;
    /**
     * Remembered spawn point of a rank-2 mob; 0,0 means none is remembered. shouldAvoid learns it
     * and reads it, and autoAttack clears it once a day in its time window.
     */
    private int leaderX = 0;
    private int leaderY = 0;
    /**
     * Baseline experience recorded by resetState, together with startedAt.
     */
    public long startExp;
    public long startedAt;
    /**
     * Cleared by resetState.
     */
    public BotBase linkedBot;

    // Kỹ năng hiện tại đang sử dụng.
    public static Skill currentSkill;

    /**
     * Set to false by clears, onBegin and resetBattle.
     */
    public static boolean fighting;

    /** Danh sách quái tinh anh / thủ lĩnh đã phát hiện */
    public static ObjectList targets;

    /** Danh sách người chơi thù địch */
    private static ObjectList enemies;

    /**
     * Zone that travelTo uses when it redirects a restricted-map trip to map 23.
     */
    public static int defaultZone;

    /** Các quái trong đòn đánh gần nhất */
    public static ObjectList pendingTargets;

    /** Các người chơi trong đòn đánh gần nhất */
    public static ObjectList pendingEnemies;

    /** Thời điểm lần cuối bot thực hiện tấn công */
    protected long lastAttackAt = 0;

    /** Thời điểm lần cuối bot tiến lại gần người chơi mục tiêu */
    protected long lastApproachAt = 0;

    /**
     * Throttles the use of item 257 to at most one search every 5 seconds.
     */
    private long lastPkItemAt = 0;

    /** True nếu bot đã tự bật chế độ PK */
    protected boolean pkSwitched = false;

    /** Id kỹ năng được chọn gần nhất */
    private int lastSkillId = -1;

    /**
     * Lets chooseSkill resend the selection of currentSkill once every 60 seconds, even when it is
     * already selected.
     */
    private long lastReselectAt = 0;

    /**
     * Stops the daily clearing of leaderX/leaderY from running again within 400 seconds.
     */
    private long lastResetAt = 0;

    /**
     * Scratch list reused by pickUpItems and emptied at the start of each call.
     */
    private static ObjectList candidates;
    /**
     * Rebuilt from a fixed character array by cinitclone and on every travelTo call, and compared
     * with ServerConfig.host in autoAttack.
     */
    public static String expectedHost;
    /**
     * Shared by every bot, so after one bot changes zone, switchZone and hopZone in all bots wait
     * the full cooldown.
     */
    private static long lastZoneChangeAt;

    /**
     * Only reset to 0 here, in clears.
     */
    public static long resetStamp;

    /**
     * Creates the shared lists and resets the static scalars. It runs from the static initializer,
     * and it must run again after clears before any helper that touches the lists, or those
     * helpers would dereference null.
     */
    public static void cinitclone() {
        targets = new ObjectList();
        enemies = new ObjectList();
        defaultZone = 0;
        pendingTargets = new ObjectList();
        pendingEnemies = new ObjectList();
        candidates = new ObjectList();
        expectedHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
        lastZoneChangeAt = 0L;
    }

    /**
     * Releases all shared static state, including currentSkill and resetStamp. After this call
     * every static helper that uses targets, enemies or the pending lists would fail until
     * cinitclone runs again.
     */
    public static void clears() {
        currentSkill = null;
        fighting = false;
        targets = null;
        enemies = null;
        defaultZone = 0;
        pendingTargets = null;
        pendingEnemies = null;
        candidates = null;
        expectedHost = null;
        lastZoneChangeAt = 0L;
        resetStamp = 0L;
    }

    /**
     * Every bot renders as an empty string.
     */
    public String toString() {
        return "";
    }

    /**
     * Blocks the current thread for ms milliseconds. On an exception it sets the interrupt flag
     * again instead of throwing, so callers just continue. While the flag is set, Thread.sleep
     * throws at once, so every later sleep in the same thread returns immediately; escapeToSafe
     * checks the flag to leave its wait loop.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Thêm quái đặc biệt (tinh anh / thủ lĩnh) vào danh sách targets */
    public static void enqueueTarget(Mob mob) {
        // A mob is queued when it is marked special, or when its status is non-zero, its rank is
        // not 3 and its maxHp differs from its template hp. Because && binds tighter than ||, the
        // special flag alone is enough.
        if (mob.isSpecial || mob.status != 0 && mob.rank != 3 && mob.maxHp != mob.getTemplate().hp) {
            // Xác định cấp quái theo bội số máu so với mẫu
            if (!mob.isSpecial && mob.rank == 0) {
                if (mob.maxHp == 10 * mob.getTemplate().hp) {
                    mob.rank = 1;
                } else {
                    // Any other hp multiple leaves the mob unqueued, except that template 89 is
                    // always treated as rank 2.
                    if (mob.maxHp != 100 * mob.getTemplate().hp && mob.templateId != 89) return;
                    mob.rank = 2;
                }
            }

            // The contains check keeps each mob in the list only once, however often it is
            // reported.
            if (!targets.contains(mob)) {
                targets.addElement(mob);
            }
        }
    }

    /** Loại bỏ một mục tiêu khỏi danh sách targets */
    public static void dequeueTarget(Mob mob) {
        // Does nothing if the mob is not in the list.
        targets.removeElement(mob);
    }

    /** Xóa toàn bộ danh sách mục tiêu */
    public static void clearTargets() {
        targets.removeAllElements();
    }

    /** Cập nhật người chơi thù địch, thêm vào hoặc loại bỏ khỏi danh sách theo điều kiện */
    public static void updateEnemy(Player player) {
        // The bot's own player is never tracked. A tracked player is dropped once it is neither
        // pkType 3 nor targeting the bot. An untracked player is added only when one of these
        // holds.
        if (player == Player.getMe()) return;

        if (enemies.contains(player)) {
            if (player.pkType != 3 && player.fightTargetId != Player.getMe().id) {
                enemies.removeElement(player);
            }
        } else {
            if (player.pkType != 3 && player.fightTargetId != Player.getMe().id) return;
            enemies.addElement(player);

            // Kẻ địch ở gần và đang bật tùy chọn thì bỏ chạy
            if (AutoState.fleeOnEnemy
                && MathUtil.abs(Player.getMe().x - player.x) <= 300
                && MathUtil.abs(Player.getMe().y - player.y) <= 300) {
                AutoState.flee();
            }
        }
    }

    /** Xóa toàn bộ danh sách người chơi thù địch */
    public static void clearEnemies() {
        enemies.removeAllElements();
    }

    /**
     * Khởi tạo lại toàn bộ trạng thái hoạt động của bot.
     */
    public void resetState() {
        // -1 in stateCode and targetZone means nothing is chosen yet. Setting AutoConfig.pathIndex
        // to -1 makes the next autoAttack call only walk the path and return.
        stateCode = -1;
        targetZone = -1;
        paused = false;
        linkedBot = null;
        range = Player.getMe().range;
        startExp = Player.getMe().exp;
        startedAt = System.currentTimeMillis();
        partyMode = false;
        AutoConfig.pathIndex = -1;
        AutoConfig.zoneListIndex = 0;

        // Từ cấp 100, nếu đã học kỹ năng thứ 14 của phái thì dùng nó, ngược lại dùng kỹ năng hiện có
        if (Player.getMe().level >= 100 && Player.getMe().getSkill(Player.getMe().charClass.skillTemplates[13]) != null) {
            currentSkill = Player.getMe().getSkill(Player.getMe().charClass.skillTemplates[13]);
        } else {
            currentSkill = Player.getMe().mySkill;
        }
        // The hook runs last, so an override sees the freshly reset fields and the chosen
        // currentSkill.
        onBegin();
    }

    /**
     * Gọi ở cuối resetState(); lớp con có thể override.
     */
    protected void onBegin() {
        fighting = false;
    }

    /**
     * Kiểm tra một nhân vật có nên "bỏ qua" hay không.
     * @return true nếu hết máu hoặc đang ở trạng thái 5 / 14
     */
    protected static boolean isIgnorable(Player player) {
        // States 5 and 14 are treated the same as a dead player: such a player is skipped as a
        // target and ignored by isNearEnemy.
        return player.hp <= 0 || player.state == 14 || player.state == 5;
    }

    /**
     * Kiểm tra nhân vật của chính bot có nên "bỏ qua" hay không.
     */
    protected static boolean isSelfIgnorable() {
        return isIgnorable(Player.getMe());
    }

    /**
     * Đi tới bản đồ / khu chỉ định rồi tới tọa độ (x, y) nếu có.
     *
     * @param mapId  bản đồ cần tới
     * @param zoneId khu cần tới (-1: tự chọn khu)
     * @param x      tọa độ X (bỏ qua nếu <= 0)
     * @param y      tọa độ Y (bỏ qua nếu <= 0)
     */
    protected final void travelTo(int mapId, int zoneId, int x, int y) {
        // expectedHost is rebuilt on every travel, so autoAttack always compares against the fixed
        // value.
        expectedHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
        // Đang ở bản đồ 139-148 mà đích nằm ngoài nhóm đó thì rời đi trước
        if ((mapId < 139 || mapId > 148) && GameMap.mapId >= 139 && GameMap.mapId <= 148) {
            escapeToSafe();
        } else {
            // A restricted map with pk points is replaced by map 23 at defaultZone. x and y are
            // set to -1, so no final walk happens.
            if (GameMap.isRestricted(mapId) && Player.getMe().pkPoint > 0) {
                mapId = 23;
                zoneId = defaultZone;
                y = -1;
                x = -1;

                // PK type 3 is switched on and pkSwitched is recorded, so autoAttack can set it
                // back to 0 once no enemy is in sight.
                if (Player.getMe().pkType != 3) {
                    pkSwitched = true;
                    Service.instance().setPkType(3);
                }
            }

            // Chưa đúng bản đồ
            if (GameMap.mapId != mapId) {
                // If entering the map fails the call ends; a restricted map adds a 2 second
                // back-off before the caller retries.
                if (!GameMap.enterMap(mapId)) {
                    if (GameMap.isRestricted(mapId)) {
                        sleep(2000);
                    }
                    return;
                }
                // The bot waits 4 seconds when the new map landed in a different zone than
                // requested, and 250 ms otherwise. Example: zoneId -1 arriving in zone 3 waits
                // 4000 ms. Any zoneId below -1 gets the short wait.
                if (zoneId >= -1 && GameMap.zoneId != zoneId) {
                    sleep(4000);
                } else {
                    sleep(250);
                }
            }

            // Nếu cần tự chọn khu
            if (zoneId == -1) {
                if (AutoConfig.useZoneList) {
                    AutoConfig.zoneListIndex = 0;
                    targetZone = AutoConfig.zoneList[0];
                    switchZone(targetZone);
                } else {
                    hopZone(zoneId);
                }
            } else if (zoneId >= 0) {
                targetZone = zoneId;
                switchZone(zoneId);
            }

            // Đã đúng khu và đang đứng sai vị trí → di chuyển
            if (GameMap.zoneId == targetZone
                && x > 0 && y > 0
                && (Player.getMe().x != x
                || Player.getMe().y != y)) {

                // Only MoveBot and RouteBot walk to the exact point. Other bots head for the mob
                // nearest that point, and moveToMob ignores a null result.
                if (this instanceof MoveBot || this instanceof RouteBot) {
                    Player.moveTo(x, y);
                } else {
                    Mob mob = findTargetAt(x, y);
                    moveToMob(mob); // tới chỗ quái gần vị trí đó
                }
            }
        }
    }

    /**
     * Rời khỏi nhóm bản đồ 139-148.
     */
    protected static void escapeToSafe() {
        // Without item 37 or 35, the bot steps 400 units sideways from NPC 13 when that NPC is
        // within 400 units, then requests the zone list. With either item it walks straight to
        // GameMap.safeY at its current x. It then blocks for up to 5 seconds.
        Player me = Player.getMe();

        if (!Player.hasItem(37) && !Player.hasItem(35)) {
            Player npc = GameScreen.findNpc(13);
            if (npc != null
                && Math.abs(npc.x - me.x) <= 400
                && Math.abs(npc.y - me.y) <= 400) {
                // Đi ra phía trái/phải NPC 400 đơn vị
                Player.moveTo(npc.x > 400 ? npc.x - 400 : npc.x + 400, npc.y);
            }
            Service.instance().requestZones();
        } else {
            Player.moveTo(me.x, GameMap.safeY);
        }

        // Chờ tối đa 5 giây khi nhân vật còn máu
        long startedAt = System.currentTimeMillis();
        // The wait ends early if the character dies or the thread is interrupted, which sleep
        // keeps flagged.
        while (me.hp > 0 && System.currentTimeMillis() - startedAt < 5000L && !Thread.currentThread().isInterrupted()) {
            sleep(100);
        }
    }

    /**
     * Reset trạng thái chiến đấu hiện tại.
     */
    protected static void resetBattle() {
        // The known special mobs are forgotten before the reset request. AutoState.resetting stays
        // true from the request until GameMap.waitForLoad returns.
        targets.removeAllElements();
        fighting = false;
        AutoState.resetting = true; // đánh dấu đang reset
        Service.instance().requestReset();
        GameMap.waitForLoad();
        AutoState.resetting = false;
    }

    /**
     * Chuyển sang khu chỉ định.
     * @param zoneId chỉ số khu mục tiêu cần chọn
     */
    protected static void switchZone(int zoneId) {
        // Returning early here leaves lastZoneChangeAt untouched, so a later real change is not
        // delayed.
        if (GameMap.zoneId == zoneId) return; // Đã ở khu đó, không cần chọn

        // The bag index of item 37, or else of item 35, is passed to changeZone. -1 means neither
        // is in the bag, and then the bot has to stand next to NPC 13.
        int itemIndex = Player.indexOfItem(37);
        if (itemIndex == -1) {
            itemIndex = Player.indexOfItem(35);
        }
        // Example: with no item and the last change 3 seconds ago, 3000 <= 10000, so the method
        // sleeps 100 ms and returns, and the caller tries again on a later turn.
        long wait = itemIndex != -1 ? 5000L : 10000L;

        // Nếu chưa đủ thời gian chờ giữa các lần chọn khu
        if (System.currentTimeMillis() - lastZoneChangeAt <= wait) {
            sleep(100);
            return;
        }

        Player npc = GameScreen.findNpc(13);
        // An NPC in state 15 counts as absent. Without an item, being within 22 units on both axes
        // counts as standing at the NPC; otherwise the bot walks there and waits 500 ms.
        if (npc != null && npc.state != 15) {
            if (itemIndex == -1
                && (Math.abs(npc.x - Player.getMe().x) > 22
                    || Math.abs(npc.y - Player.getMe().y) > 22)) {
                Player.moveTo(npc.x, npc.y);
                sleep(500);
            }
        } else {
            // Không có NPC thì chỉ đổi khu được ở các bản đồ đặc biệt
            if (GameMap.mapId != 99 && GameMap.mapId != 103 && GameMap.mapId != 134 && GameMap.mapId != 135 && GameMap.mapId != 136 && GameMap.mapId != 137) {
                return;
            }
        }

        // The timestamp is taken after waitForLoad, so the cooldown counts from the moment the new
        // zone has loaded.
        Service.instance().changeZone(zoneId, itemIndex);
        GameMap.waitForLoad();
        lastZoneChangeAt = System.currentTimeMillis();
        sleep(500);
    }

    /**
     * Tự động đổi sang khu tiếp theo.
     * Dành cho chế độ farm nhiều khu.
     */
    protected final void hopZone(int zoneId) {
        // Party followers never hop. Only a solo bot, a bot with no leader name set, or the named
        // leader changes zone.
        if (!partyMode
            || AutoConfig.leaderName == null
            || Player.getMe().name.equals(AutoConfig.leaderName)) {

            int itemIndex = Player.indexOfItem(37);
            if (itemIndex == -1) {
                itemIndex = Player.indexOfItem(35);
            }

            long wait = itemIndex != -1 ? 5000L : 10000L;

            // Nếu chưa đủ cooldown, chỉ cập nhật và nghỉ
            if (System.currentTimeMillis() - lastZoneChangeAt <= wait) {
                // While the cooldown runs, targetZone is set to the current zone so that
                // travelTo's position check can still succeed.
                targetZone = GameMap.zoneId;
                sleep(100);
                return;
            }

            Player npc = GameScreen.findNpc(13);
            if (npc != null && npc.state != 15) {
                if (itemIndex == -1) {
                    if (Math.abs(npc.x - Player.getMe().x) > 22
                        || Math.abs(npc.y - Player.getMe().y) > 22) {
                        Player.moveTo(npc.x, npc.y);
                        sleep(500);
                    }
                }
            } else {
                if (GameMap.mapId != 99
                    && GameMap.mapId != 103
                    && GameMap.mapId != 134
                    && GameMap.mapId != 135
                    && GameMap.mapId != 136
                    && GameMap.mapId != 137) {
                    targetZone = GameMap.zoneId;
                    return;
                }
            }

            // Mở danh sách khu
            if (itemIndex != -1) {
                GameScreen.instance().openZoneMenu();
            } else {
                Service.instance().requestZones();
            }

            // Chờ danh sách khu
            for (int attempt = 0; attempt < 50; ++attempt) {
                sleep(100);
                if (GameScreen.instance().zonePlayers != null) break;
            }

            // With no zone list, the bot stays where it is and adopts the current zone as its
            // target.
            if (GameScreen.instance().zonePlayers == null) {
                targetZone = GameMap.zoneId;
                return;
            }

            int nextZone = -1;
            // Out-of-range input is wrapped: a negative zoneId becomes the last zone and one past
            // the end becomes zone 0.
            if (zoneId < 0) {
                zoneId = GameScreen.instance().zonePlayers.length - 1;
            } else if (zoneId >= GameScreen.instance().zonePlayers.length) {
                zoneId = 0;
            }

            if (this instanceof ZoneGroupBot) {
                // Jumps to the first zone of the next block of five. Example with 20 zones: zone 7
                // goes to (1 + 1) * 5 = 10, and zone 17 goes to 20 % 20 = 0.
                nextZone = (zoneId / 5 + 1) * 5 % GameScreen.instance().zonePlayers.length;
            } else if (!Player.huntNormal) {
                // When normal mobs are not hunted, the bot steps to the following zone and wraps:
                // zone 19 of 20 goes to 0.
                nextZone = (zoneId + 1) % GameScreen.instance().zonePlayers.length;
            } else {
                // Chọn khu ít người nhất
                int fewest = -1;
                // Visits every other zone once, starting after the current one and wrapping, and
                // keeps only strictly smaller counts. Ties go to the first zone reached. Example:
                // counts [5,2,2,9] from zone 0 visit 1, 2 and 3 and pick zone 1. The current zone
                // is never chosen.
                for (int zone = (zoneId + 1) % GameScreen.instance().zonePlayers.length; zone != zoneId; zone = (zone + 1) % GameScreen.instance().zonePlayers.length) {
                    if (fewest == -1 || GameScreen.instance().zonePlayers[zone] < fewest) {
                        nextZone = zone;
                        fewest = GameScreen.instance().zonePlayers[zone];
                    }
                }
            }

            // targetZone is set right after the request, before the load finishes.
            Service.instance().changeZone(nextZone, itemIndex);
            targetZone = nextZone;
            GameMap.waitForLoad();

            // Báo khu mới cho nhóm nếu bot là trưởng nhóm
            if (isPartyLeader()) {
                // The party is told the new zone number as "khu N".
                Service.instance().partyChat("khu " + nextZone);
            }

            lastZoneChangeAt = System.currentTimeMillis();
            sleep(500);
        }
    }

    /**
     * Kiểm tra quái có phù hợp để xét làm mục tiêu hay không.
     *
     * @param mob        quái cần kiểm tra
     * @param templateId id mẫu quái cần đánh (hoặc -1 để bỏ qua điều kiện)
     */
    private static boolean isEligible(Mob mob, int templateId) {
        // Template 202 in status 8 is always rejected. A negative templateId accepts every other
        // mob.
        return (mob.templateId != 202 || mob.status != 8) && (templateId < 0 || mob.templateId == templateId);
    }

    /**
     * Kiểm tra cấp quái có được phép đánh theo bitmask hay không.
     *
     * @param rank  cấp quái (0 = thường, 1 = tinh anh, 2 = thủ lĩnh, 3)
     * @param flags bitmask cấp được phép (bit 0 ~ 3 tương ứng từng cấp), âm = không giới hạn
     */
    private static boolean isRankAllowed(int rank, int flags) {
        // Each rank 0-3 maps to bit 0-3. Example: flags 5 allows ranks 0 and 2 but not 1. Any
        // negative value, such as -1 from computeFlags, allows all ranks.
        return flags < 0
            || (rank == 0 && (flags & 1) > 0)
            || (rank == 1 && (flags & 2) > 0)
            || (rank == 2 && (flags & 4) > 0)
            || (rank == 3 && (flags & 8) > 0);
    }

    /**
     * Tính bitmask các cấp quái được phép đánh.
     *
     * @return -1 nếu đang paused, hoặc bitmask:
     *         bit 0 = quái thường,
     *         bit 1 = tinh anh,
     *         bit 2 = thủ lĩnh
     */
    public final int computeFlags(boolean normal, boolean elite, boolean leader) {
        // The mask never sets bit 3, so a rank-3 mob passes isRankAllowed only through the -1
        // returned while paused.
        if (paused) return -1;
        int flags = 0;
        if (normal) flags = 1;
        if (elite) flags |= 2;
        if (leader) flags |= 4;
        return flags;
    }

    /**
     * Kiểm tra 2 nhân vật có là kẻ địch của nhau hay không.
     */
    protected static boolean isHostile(Player me, Player other) {
        // A player in state 5, 14 or 15 is never hostile. Otherwise, pkType 3 on either side, both
        // at pkType 1, the pkType pair 4 and 5, or a fight or challenge target pointing at the
        // other side makes the pair hostile. Only this bot's challenge target is checked, not the
        // other player's.
        return other.state != 14 && other.state != 5 && other.state != 15
            && (other.pkType == 3
                || me.pkType == 3
                || (other.pkType == 1 && me.pkType == 1)
                || (other.pkType == 5 && me.pkType == 4)
                || (other.pkType == 4 && me.pkType == 5)
                || (me.fightTargetId >= 0 && me.fightTargetId == other.id)
                || (me.challengeTargetId >= 0 && me.challengeTargetId == other.id)
                || (other.fightTargetId >= 0 && other.fightTargetId == me.id));
    }

    /**
     * Tới chỗ quái và đặt nó làm mục tiêu.
     */
    protected final void moveToMob(Mob mob) {
        // The bot moves toward the mob's spawn point rather than its current position. On success
        // the old target point shifts into prevX/prevY and the position reached becomes the new
        // target point. On failure the focus is dropped so the next turn chooses again.
        if (mob == null) return;
        Player me = Player.getMe();

        if (Player.tryMoveTo(mob.spawnX, mob.spawnY)) {
            prevX = targetX;
            prevY = targetY;
            targetX = me.x;
            targetY = me.y;
            me.focusedMob = mob;
            sleep(200);
        } else {
            me.focusedMob = null;
        }
    }

    /**
     * Di chuyển đến gần một người chơi và đặt làm mục tiêu.
     */
    protected static void walkTo(Player target) {
        if (target == null) return;
        Player me = Player.getMe();
        // The bot walks to the ground level under the target, as given by findGroundY, instead of
        // the target's raw y.
        Player.moveTo(target.x, GameMap.findGroundY(target.x, target.y));
        me.focusedChar = target;
        sleep(100);
    }

    /**
     * Tạo lệnh tấn công cho các mục tiêu của đòn đánh gần nhất.
     */
    public static void dispatchGroup(AttackRequest request) {
        // Nothing happens when both pending lists are empty. Otherwise one AttackOrder is built
        // per entry: mobs first, then players. All orders share the effect at
        // attackEffects[request.index - 1], so request.index counts from 1.
        if (pendingTargets.size() <= 0 && pendingEnemies.size() <= 0) return;

        AttackOrder[] orders = new AttackOrder[pendingTargets.size() + pendingEnemies.size()];

        for (int i = 0; i < pendingTargets.size(); ++i) {
            orders[i] = new AttackOrder();
            orders[i].effect = GameScreen.attackEffects[request.index - 1];
            orders[i].mob = (Mob) pendingTargets.elementAt(i);
        }

        for (int i = 0; i < pendingEnemies.size(); ++i) {
            orders[i + pendingTargets.size()] = new AttackOrder();
            orders[i + pendingTargets.size()].effect = GameScreen.attackEffects[request.index - 1];
            orders[i + pendingTargets.size()].target = (Player) pendingEnemies.elementAt(i);
        }

        // The chain effect is drawn only when there are at least two orders. It starts at the
        // first order's position and links to the ones that follow.
        if (orders.length > 1) {
            Point origin = new Point();

            if (orders[0].mob != null) {
                origin = new Point(orders[0].mob.x, orders[0].mob.y);
            } else if (orders[0].target != null) {
                origin = new Point(orders[0].target.x, orders[0].target.y);
            }

            ObjectList points = new ObjectList();
            // Tối đa 6 điểm tiếp theo
            for (int i = 1; i < orders.length; ++i) {
                if (orders[i].mob != null) {
                    points.addElement(new Point(orders[i].mob.x, orders[i].mob.y));
                } else if (orders[i].target != null) {
                    points.addElement(new Point(orders[i].target.x, orders[i].target.y));
                }
                // The break comes after the point for i = 6 has been added, so at most six points
                // are drawn (i = 1 to 6).
                if (i > 5) {
                    break;
                }
            }

            ChainEffect.show(points, origin, Player.getMe().getFacing());
        }

        // The orders replace any previous ones on the player, even when no chain effect was drawn.
        Player.getMe().attackOrders = orders;
    }

    /**
     * @return true nếu bot là thành viên đầu tiên của nhóm (trưởng nhóm).
     */
    private boolean isPartyLeader() {
        // The leader is whichever member is first in GameScreen.party. This is only checked in
        // party mode and with a non-empty party.
        return partyMode && GameScreen.party.size() > 0 &&
               ((PartyMember) GameScreen.party.firstElement()).charId == Player.getMe().id;
    }

    /**
     * Chuyển sang khu tiếp theo trong danh sách khu hoặc khu kế tiếp.
     */
    private void cycleZone() {
        if (AutoConfig.useZoneList) {
            // The index is advanced and wrapped in one expression. Example: with a list of 3 at
            // index 2, the index becomes 0 and the bot goes to zoneList[0]. If switchZone is held
            // back by its cooldown, the index still moves on.
            targetZone = AutoConfig.zoneList[AutoConfig.zoneListIndex = (AutoConfig.zoneListIndex + 1) % AutoConfig.zoneList.length];
            switchZone(targetZone);

            if (isPartyLeader()) {
                Service.instance().partyChat("khu " + targetZone);
            }
        } else {
            // Without a zone list, hopping starts from the current zone, so the next zone is
            // chosen relative to where the bot is now.
            hopZone(GameMap.zoneId);
        }
    }

    /**
     * @return true nếu nhân vật chưa đầy máu và đang có hiệu ứng loại 12.
     */
    protected static boolean isCasting() {
        // A type-12 effect counts only while the player is ready and below full hp. autoAttack and
        // pickUpItems do nothing while this returns true.
        Player me = Player.getMe();
        if (me.ready && me.hp < me.maxHp) {
            for (int i = 0; i < me.effects.size(); ++i) {
                Effect effect = (Effect) me.effects.elementAt(i);
                if (effect != null && effect.template.type == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A rank-3 mob is never skipped. A special mob is skipped unless both the elite and leader
     * bits are set (flags & 6 == 6). Ranks 1 and 2 are skipped when their own bit is missing.
     * Example: flags 3 skips specials and rank-2 mobs. flags -1 skips nothing.
     */
    private static boolean isSkippable(Mob mob, int flags) {
        return mob.rank != 3 && (mob.isSpecial && (flags & 6) != 6
            || (mob.rank == 1 && (flags & 2) == 0)
            || (mob.rank == 2 && (flags & 4) == 0));
    }

    /**
     * Kiểm tra vị trí (x, y) có nằm gần quái đặc biệt cần tránh hay không.
     */
    private boolean shouldAvoid(int flags, int x, int y) {
        // When flags is 4 or more (the leader bit is set), the method returns at once and does not
        // prune the target list.
        if (flags >= 4) return false;

        // While no leader spot is remembered, the loop drops finished or unranked entries and
        // learns a rank-2 spawn point when elites but not leaders are hunted. A later rank-2 entry
        // overwrites an earlier one. The point is avoided when it lies within 100 units of a
        // skippable mob's spawn.
        if (leaderX == 0 && leaderY == 0) {
            for (int i = 0; i < targets.size(); ++i) {
                Mob mob = (Mob) targets.elementAt(i);
                if (mob.rank == 0 || mob.hp <= 0 || mob.status == 0) {
                    targets.removeElement(mob);
                    // Stepping i back after a removal makes sure the element that moved into slot
                    // i is still checked.
                    --i;
                    continue;
                }
                if (!Player.huntLeader && Player.huntElite && mob.rank == 2) {
                    leaderX = mob.spawnX;
                    leaderY = mob.spawnY;
                    GameScreen.info("Thêm vị trí Thủ lĩnh");
                }
                if (isSkippable(mob, flags) && MathUtil.abs(x - mob.spawnX) <= 100 && MathUtil.abs(y - mob.spawnY) <= 100) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < targets.size(); ++i) {
                Mob mob = (Mob) targets.elementAt(i);
                if (mob.rank == 0 || mob.hp <= 0 || mob.status == 0) {
                    targets.removeElement(mob);
                    --i;
                    continue;
                }
                // If a skippable rank-2 mob still stands at the remembered spawn, the bot requests
                // zone 0, waits for the load and one second, closes the Session, shows a message
                // and waits two more seconds, then goes on with the loop.
                if (isSkippable(mob, flags) && mob.spawnX == leaderX && mob.spawnY == leaderY && mob.rank == 2 && (leaderX != 0 || leaderY != 0)) {
                    GameMap.requestZone(0);
                    GameMap.waitForLoad();
                    sleep(1000);
                    Session.instance().close();
                    GameScreen.info("Disss thủ lĩnh");
                    sleep(2000);
                } else {
                    // A rank-2 mob found at a different spawn point clears the remembered spot, so
                    // the spot is learned again on a later call.
                    if ((mob.spawnX == leaderX && mob.spawnY == leaderY) || (leaderX == 0 && leaderY == 0) || mob.rank != 2) continue;
                    leaderX = 0;
                    leaderY = 0;
                }
            }
            // Unlike the 100 unit box in the first branch, a remembered leader spot is avoided
            // within 80 units on each axis.
            if ((leaderX != 0 || leaderY != 0) && MathUtil.abs(x - leaderX) <= 80 && MathUtil.abs(y - leaderY) <= 80) {
                return true;
            }
        }
        return false;
    }

    private boolean isNearEnemy(int x, int y) {
        // Applies only when Player.avoidEnemies is on and the bot is not a ZoneGroupBot. A tracked
        // enemy counts when it is not ignorable and lies within a 300 by 300 box of the point.
        if (Player.avoidEnemies && !(this instanceof ZoneGroupBot)) {
            for (int i = 0; i < enemies.size(); ++i) {
                Player enemy = (Player) enemies.elementAt(i);
                if (!isIgnorable(enemy) && MathUtil.abs(x - enemy.x) <= 300 && MathUtil.abs(y - enemy.y) <= 300) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tìm quái gần tọa độ (x, y) nhất trong vùng nhìn thấy quanh điểm đó.
     */
    protected static Mob findTargetAt(int x, int y) {
        Mob best = null;
        Player me = Player.getMe();
        // The search box reaches view width plus 10 on each side. The top gets 40 extra units for
        // class ids 0, 1, 3 and 5, and the bottom is capped at 30 below y. Example: y 500 with
        // view height 100 gives a bottom of min(600, 530) = 530.
        int left = x - me.getViewWidth() - 10;
        int right = x + me.getViewWidth() + 10;
        int top = y - me.getViewHeight() - (me.charClass.id != 0 && me.charClass.id != 1 && me.charClass.id != 3 && me.charClass.id != 5 ? 0 : 40);
        int bottom = y + me.getViewHeight();
        if (bottom > y + 30) bottom = y + 30;

        int bestDistance = -1;
        for (int i = 0; i < GameScreen.mobs.size(); ++i) {
            Mob mob = (Mob) GameScreen.mobs.elementAt(i);
            int dx = Math.abs(x - mob.x);
            int dy = Math.abs(y - mob.y);
            // The distance is the larger of dx and dy. Only a strictly smaller distance replaces
            // the best, so on a tie the mob earlier in the list wins.
            int distance = dx > dy ? dx : dy;

            if (left <= mob.x && mob.x <= right
                && top <= mob.y && mob.y <= bottom
                && mob.status != 0 && mob.status != 1
                && (bestDistance == -1 || distance < bestDistance)) {
                best = mob;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Đi theo danh sách tọa độ đã cấu hình, dừng ở điểm đầu tiên có quái phù hợp; mỗi điểm chỉ xét một lần.
     *
     * @param flags         bitmask cấp quái được phép đánh
     * @param canChangeZone cho phép đổi khu khi đã đi hết một vòng
     */
    protected final void walkPath(int flags, boolean canChangeZone) {
        // An index out of range, including -1 from resetState, starts the walk again at the first
        // point.
        if (AutoConfig.pathIndex < 0 || AutoConfig.pathIndex >= AutoConfig.pathX.size()) {
            AutoConfig.pathIndex = 0;
        }

        // At most one full lap of the path is checked per call, so the method always ends even
        // when no point qualifies.
        for (int tried = 0; tried < AutoConfig.pathX.size(); tried++) {
            int x = (Integer) AutoConfig.pathX.elementAt(AutoConfig.pathIndex);
            int y = (Integer) AutoConfig.pathY.elementAt(AutoConfig.pathIndex);

            Mob mob = findTargetAt(x, y);

            // A point is accepted only if the point and the mob found there both fall outside any
            // avoided area and no tracked enemy is nearby. The current position is saved to
            // prevX/prevY before moving.
            if (!shouldAvoid(flags, x, y)
                && !isNearEnemy(x, y)
                && mob != null
                && !shouldAvoid(flags, mob.x, mob.y)) {

                prevX = Player.getMe().x;
                prevY = Player.getMe().y;

                Player.moveTo(x, y);
                Player.getMe().focusedMob = mob;
                Service.instance().selectMob(mob.id);

                sleep(100);
                return;
            }

            // Hết danh sách → quay lại điểm đầu
            if (++AutoConfig.pathIndex == AutoConfig.pathX.size()) {
                AutoConfig.pathIndex = 0;
                if (Player.autoChangeZone && canChangeZone) {
                    cycleZone();
                }
            }
        }
    }

    /**
     * Chọn quái thích hợp để tấn công, ưu tiên cấp quái và số quái quanh đó (để AoE).
     * Nếu không có mục tiêu phù hợp thì có thể đổi khu.
     *
     * @param me            nhân vật của bot
     * @param templateId    id mẫu quái cần đánh (-1 nếu không giới hạn)
     * @param flags         bitmask cấp quái được phép đánh
     * @param leader        trưởng nhóm (dùng để tính khoảng cách), có thể null
     * @param canChangeZone cho phép đổi khu khi không có mục tiêu
     * @return quái được chọn, hoặc null
     */
    protected Mob pickTarget(Player me, int templateId, int flags, Player leader, boolean canChangeZone) {
        // In path mode the walk chooses the spot, and the mob returned is the one nearest the
        // position reached.
        if (AutoConfig.followPath && AutoConfig.pathX.size() > 0) {
            walkPath(flags, canChangeZone);
            return findTargetAt(me.x, me.y);
        }

        int startY = me.y;
        int startX = me.x;
        // Each variable holds different things per mode. While paused, bestKey holds spawnY and
        // bestScore holds the rank. Otherwise bestKey holds a distance and bestScore the packed
        // rank-and-count score.
        int bestKey = -1;
        int bestX = -1;
        int bestScore = -1;
        Mob best = null;
        Mob chosen = null;
        ObjectList mobs = GameScreen.mobs;
        for (int i = 0; i < mobs.size(); i++) {
            Mob mob = (Mob) mobs.elementAt(i);
            if (mob == null || mob.hp <= 0 || mob.status == 0 || mob.status == 1 || !isEligible(mob, templateId)
                    || !isRankAllowed(mob.rank, flags)
                    || (leader != null && leader.id != Player.getMe().id && MathUtil.distance(mob.spawnX, mob.spawnY, leader.x, leader.y) > 1000)
                    || shouldAvoid(flags, mob.x, mob.y) || isNearEnemy(mob.x, mob.y)) continue;
            // In states 157-159 the first special mob found is taken at once. In other paused
            // states a mob replaces the best when its rank is lower, or its spawnY is lower, or
            // its spawnY is equal with a smaller spawnX.
            if (paused) {
                if (stateCode != 157 && stateCode != 158 && stateCode != 159) {
                    if (bestKey == -1 || mob.rank < bestScore || mob.spawnY < bestKey || (mob.spawnY == bestKey && mob.spawnX < bestX)) {
                        bestScore = mob.rank;
                        bestKey = mob.spawnY;
                        bestX = mob.spawnX;
                        best = mob;
                    }
                } else if (mob.isSpecial) {
                    chosen = mob;
                    break;
                }
                continue;
            }
            // The distance limit around AutoConfig.centerX/centerY applies only outside paused
            // mode; -1 disables it.
            if (AutoConfig.maxDistance != -1 && MathUtil.distance(AutoConfig.centerX, AutoConfig.centerY, mob.spawnX, mob.spawnY) > AutoConfig.maxDistance) continue;
            // Đếm số quái quanh mục tiêu
            int nearby = 0;
            // The count includes the candidate itself, since it meets the same tests, so nearby is
            // at least 1. It is then capped by the current skill's target limit.
            for (int j = 0; j < mobs.size(); j++) {
                Mob other = (Mob) mobs.elementAt(j);
                if (other != null && other.hp > 0 && other.status != 0 && other.status != 1
                        && isEligible(other, templateId) && isRankAllowed(other.rank, flags)
                        && MathUtil.abs(other.x - mob.x) <= 100 && MathUtil.abs(other.y - mob.y) <= 50) {
                    nearby++;
                }
            }
            if (nearby > currentSkill.maxTargets) {
                nearby = currentSkill.maxTargets;
            }
            // The rank sits above the low four bits, so a higher rank always wins over a larger
            // cluster. Example: rank 1 with 3 nearby gives 16 | 3 = 19, which beats rank 0 with 15
            // nearby, scoring 15.
            int score = mob.rank << 4 | nearby & 0xf;
            // A follower measures distance from the party leader; otherwise distance is measured
            // from the bot's own starting position.
            int distance = leader != null && leader.id != Player.getMe().id ? MathUtil.distance(leader.x, leader.y, mob.spawnX, mob.spawnY)
                    : MathUtil.distance(startX, startY, mob.spawnX, mob.spawnY);
            // Equal scores are broken by the shorter distance. The first candidate always wins
            // against the initial -1.
            if (score > bestScore || score == bestScore && distance < bestKey) {
                bestScore = score;
                bestKey = distance;
                best = mob;
            }
        }
        // chosen is only set by the paused special-mob branch; otherwise the best-scored mob is
        // used.
        if (chosen == null) {
            chosen = best;
        }

        if (chosen != null) {
            moveToMob(chosen);
            return chosen;
        }

        // Lâu không đánh được gì và không có đồ cần nhặt
        if (System.currentTimeMillis() - lastAttackAt > 1000 && !hasItemToPick()) {
            if (paused) {
                int code = GameMap.stateForMap(GameMap.mapId);
                if (code >= 0) {
                    stateCode = code;
                }
                targetY = -1;
                targetX = -1;
                sleep(500);
            } else if (canChangeZone && Player.autoChangeZone) {
                cycleZone();
            }
        }
        return null;
    }

    /**
     * Tìm người chơi có thể đánh được trong danh sách người chơi trên bản đồ.
     *
     * @param me    nhân vật của bot
     * @param flags bitmask cấp quái được phép đánh
     * @return người chơi phù hợp, hoặc null
     */
    protected final Player findFreeEnemy(Player me, int flags) {
        // Returns the first match in GameScreen.chars order, not the nearest. The player must be
        // on the kill list, not ignored, outside avoided areas, and either at pkType 1, targeting
        // this bot, or this bot must have fewer than 15 pk points.
        for (int i = 0; i < GameScreen.chars.size(); ++i) {
            Player other = (Player) GameScreen.chars.elementAt(i);
            if (other != null
                && !isIgnorable(other)
                && !shouldAvoid(flags, other.x, other.y)
                && !isNearEnemy(other.x, other.y)
                && !AutoConfig.isIgnored(other.name)
                && KillList.contains(other.name)
                && (other.pkType == 1 || other.fightTargetId == me.id || me.pkPoint < 15)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Tìm người chơi thù địch gần nhất trong vùng nhìn thấy quanh nhân vật.
     *
     * @param player nhân vật làm tâm; kết quả được gán vào focusedChar của nó
     * @return người chơi gần nhất hoặc null
     */
    protected static Player findClosestEnemy(Player player) {
        int centerY = player.y;
        int centerX = player.x;
        Player closest = null;
        Player me = Player.getMe();

        // Unlike findTargetAt, the 40 unit extension for class ids 0, 1, 3 and 5 is added to both
        // top and bottom, and the bottom is not capped.
        int left = centerX - me.getViewWidth() - 10;
        int right = centerX + me.getViewWidth() + 10;
        int top = centerY - me.getViewHeight() - (me.charClass.id != 0 && me.charClass.id != 1 && me.charClass.id != 3 && me.charClass.id != 5 ? 0 : 40);
        int bottom = centerY + me.getViewHeight() + (me.charClass.id != 0 && me.charClass.id != 1 && me.charClass.id != 3 && me.charClass.id != 5 ? 0 : 40);
        int bestDistance = -1;

        for (int i = 0; i < GameScreen.chars.size(); ++i) {
            Player other = (Player) GameScreen.chars.elementAt(i);
            int dx = Math.abs(centerX - other.x);
            int dy = Math.abs(centerY - other.y);
            int distance = dx > dy ? dx : dy;

            if (other != null
                && left <= other.x && other.x <= right
                && top <= other.y && other.y <= bottom
                && !isIgnorable(other)
                && isHostile(me, other)
                && !AutoConfig.isIgnored(other.name)
                && (bestDistance == -1 || distance < bestDistance)) {

                closest = other;
                bestDistance = distance;
            }
        }

        // focusedChar is overwritten even with null, so a failed search clears the previous focus.
        player.focusedChar = closest;
        return closest;
    }

    /**
     * Chọn kỹ năng skillId; chọn lại kỹ năng hiện tại sau mỗi 60 giây.
     */
    private void chooseSkill(int skillId) {
        // A different skill id is sent to the server right away. A repeat of the same id is resent
        // only when it is currentSkill and more than 60 seconds have passed. Example: after a
        // switch, lastReselectAt is still 0, so the next repeat of currentSkill is resent once and
        // then at most every 60 seconds.
        if (lastSkillId < -1 || skillId != lastSkillId) {
            lastSkillId = skillId;
            Service.instance().selectSkill(skillId);
            return;
        }

        if (currentSkill != null
            && skillId == currentSkill.template.id
            && System.currentTimeMillis() - lastReselectAt > 60000L) {

            lastSkillId = skillId;
            Service.instance().selectSkill(skillId);
            lastReselectAt = System.currentTimeMillis();
        }
    }

    /**
     * Một lượt đánh: chọn mục tiêu (quái hoặc người chơi), dùng buff / hồi sinh nếu cần rồi ra đòn.
     *
     * @param templateId id mẫu quái cần đánh (-1 nếu không giới hạn)
     * @param flags      bitmask cấp quái được phép đánh
     */
    protected final void autoAttack(int templateId, int flags) {
        if (!ServerConfig.host.endsWith(expectedHost) && !expectedHost.equals(ServerConfig.host) && !expectedHost.equals(expectedHost)) {
            AutoConfig.reset();
            AutoState.shutdown();
            AutoConfig.current = null;
        }
        Player me = Player.getMe();
        if (isCasting()) return;

        // In party mode the distance anchor is the first party member's player, which may be null
        // when that player is not on screen.
        Player leader = partyMode && GameScreen.party.size() > 0 ? ((PartyMember) GameScreen.party.firstElement()).player : null;
        // && binds tighter than ||, so a named leader needs AutoState.partyReady() too, while a
        // solo bot or one with no leader name may always change zones.
        boolean canChangeZone = !partyMode || AutoConfig.leaderName == null || me.name.equals(AutoConfig.leaderName) && AutoState.partyReady();
        Mob mob = me.focusedMob;
        Player enemy = me.focusedChar;
        // The focused player is kept unless it is null, ignored, or neither on the kill list nor
        // hostile. In that case the first free kill-list player is used, and if there is none, the
        // closest hostile player in view.
        if (AutoConfig.attackPlayers && (enemy == null || AutoConfig.isIgnored(enemy.name) || !KillList.contains(enemy.name) && !isHostile(me, enemy))
                && (enemy = findFreeEnemy(me, flags)) == null) {
            enemy = findClosestEnemy(me);
        }
        boolean listed = enemy != null && KillList.contains(enemy.name);
        // The PK mode this bot switched on itself is turned back to 0 once no enemy remains.
        if (enemy == null && pkSwitched) {
            Service.instance().setPkType(0);
            pkSwitched = false;
        }
        // While pk points are at least 5, item 257 is used if it is in the bag. The timestamp
        // updates even when the item is missing, so the search runs at most every 5 seconds.
        if (AutoConfig.attackPlayers && Player.getMe().pkPoint >= 5 && System.currentTimeMillis() - lastPkItemAt > 5000L) {
            Item item = Player.findItem(257);
            if (item != null && item.template.id == 257) {
                Service.instance().useItem(item.index);
            }
            lastPkItemAt = System.currentTimeMillis();
        }

        // Khoảng 3:15 - 3:35 (GMT+7) thì quên vị trí thủ lĩnh đã lưu
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The remembered leader spot is cleared inside the window at most once per 400 seconds,
        // and only while a spot is actually remembered.
        if (hour == 3 && minute >= 15 && minute <= 35 && (leaderX != 0 || leaderY != 0)
                && System.currentTimeMillis() - lastResetAt >= 400000L) {
            leaderX = 0;
            leaderY = 0;
            lastResetAt = System.currentTimeMillis();
        }

        // After resetState sets pathIndex to -1, the first turn only walks to a path point and
        // returns, without attacking.
        if (AutoConfig.followPath && AutoConfig.pathX.size() > 0 && AutoConfig.pathIndex < 0) {
            walkPath(flags, canChangeZone);
            return;
        }

        boolean avoided = false;
        // The bot dodges when its own spot is avoided or watched by an enemy, or when its focused
        // mob stands in an avoided area. If it may change zones it cycles and ends the turn;
        // otherwise it drops the mob and remembers that it dodged.
        if (shouldAvoid(flags, me.x, me.y) || isNearEnemy(me.x, me.y) || mob != null && shouldAvoid(flags, mob.x, mob.y)) {
            GameScreen.info("Né");
            if (Player.autoChangeZone && canChangeZone) {
                cycleZone();
                return;
            }
            avoided = true;
            mob = null;
        }

        // A new target is chosen when the current one is missing, gone, not eligible or of a rank
        // not allowed, or when more than 5 seconds have passed since the last attack.
        if (mob == null || mob.status == 0 || !isEligible(mob, templateId) || !isRankAllowed(mob.rank, flags)
                || System.currentTimeMillis() - lastAttackAt > 5000L) {
            mob = pickTarget(me, templateId, flags, leader, canChangeZone);
        }
        // If dodging left the bot with no target, it walks back to where it stood before the last
        // approach.
        if (mob == null && avoided && prevX > 0 && prevY > 0) {
            Player.moveTo(prevX, prevY);
        }

        // Hồi sinh đồng đội bằng kỹ năng loại 4
        if (Player.autoRevive && GameScreen.party.size() > 0 && me.charClass.id == 6 && me.hp > 0) {
            for (int i = 0; i < me.skills.size(); i++) {
                Skill skill = (Skill) me.skills.elementAt(i);
                if (skill != null && skill.template.type == 4) {
                    if (!skill.isCoolingDown()) {
                        for (int j = 0; j < GameScreen.party.size(); j++) {
                            PartyMember member = (PartyMember) GameScreen.party.elementAt(j);
                            if (member.charId != me.id && member.player != null && member.player.hp <= 0) {
                                Player dead = member.player;
                                // The bot walks to the body only when it is more than 50 units
                                // away on either axis.
                                if (Math.abs(me.x - dead.x) > 50 || Math.abs(me.y - dead.y) > 50) {
                                    Player.moveTo(dead.x, dead.y);
                                }
                                sleep(500);
                                Service.instance().revive(member.charId);
                                skill.lastUseTime = System.currentTimeMillis();
                                skill.justUsed = true;
                                me.showAnimation(GameScreen.skillAnimations[skill.template.id], 0);
                                sleep(1000);
                                return;
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Ưu tiên quái tinh anh / thủ lĩnh đã biết
        if (Player.preferSpecialMobs && !paused && (mob == null || mob.rank == 0 && (flags & 6) != 0)) {
            boolean wantElite = (flags & 2) != 0;
            boolean wantLeader = (flags & 4) != 0;
            for (int i = 0; i < targets.size(); i++) {
                Mob special = (Mob) targets.elementAt(i);
                if (special.hp > 0 && special.status != 0 && special.status != 1 && !shouldAvoid(flags, special.x, special.y)
                        && !isNearEnemy(special.x, special.y) && isEligible(special, templateId)
                        && (wantElite && special.rank == 1 || wantLeader && special.rank == 2)) {
                    mob = special;
                    moveToMob(special);
                    break;
                }
            }
        }

        if (currentSkill != null) {
            Skill skill = currentSkill;
            // Khi kỹ năng chính đang hồi thì tìm kỹ năng khác để dùng
            if (currentSkill.isCoolingDown() && (Player.autoBuff || this instanceof BuffBot)) {
                for (int i = 0; i < me.skills.size(); i++) {
                    Skill other = (Skill) me.skills.elementAt(i);
                    if (other != null && System.currentTimeMillis() - other.lastUseTime >= other.cooldown - 300L) {
                        boolean use;
                        if (other.template.type == 2) {
                            use = false;
                            // Skills 67-72 need no companion and Player.useSummonSkills, and skill
                            // 31 needs Player.allowSkill31. With healByPercent, skill 15 needs hp
                            // below the threshold and the player ready. Example: maxHp 1000 and
                            // healPercent 40 mean hp must be below 400. Skill 6 needs the player
                            // ready.
                            if ((me.companion == null && Player.useSummonSkills || other.template.id < 67 || other.template.id > 72)
                                    && (Player.allowSkill31 || other.template.id != 31)
                                    && (other.template.id != 15 || !Player.healByPercent || me.hp < me.maxHp * Player.healPercent / 100 && me.ready)
                                    && (other.template.id != 6 || me.ready)) {
                                // Chỉ buff khi hiệu ứng tương ứng sắp hết hoặc chưa có
                                use = true;
                                int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
                                for (int j = 0; j < me.effects.size(); j++) {
                                    Effect effect = (Effect) me.effects.elementAt(j);
                                    // The time left on an effect is its duration minus the seconds
                                    // since it started. Example: duration 30 started at second 100
                                    // leaves 3 at second 127, so the buff is skipped; at second
                                    // 129 one second is left and the buff is cast. Skill 58 also
                                    // matches any type-7 effect.
                                    if (effect != null
                                            && (effect.template.id == other.template.effectId || other.template.id == 58 && effect.template.type == 7)
                                            && effect.duration - (nowSeconds - effect.startTime) >= 2) {
                                        use = false;
                                        break;
                                    }
                                }
                            }
                        } else {
                            boolean skip;
                            // Against a normal mob above half hp, every type-3 skill is used
                            // except skill 4. Skill 4 is used only with healByPercent and hp below
                            // the threshold.
                            if (other.template.type == 3 && mob != null && mob.rank == 0 && mob.hp > mob.maxHp / 2) {
                                skip = other.template.id == 4 && (!Player.healByPercent || me.hp >= me.maxHp * Player.healPercent / 100);
                            } else {
                                // Otherwise only skills 7, 16, 25, 34 and 43 can be used, and only
                                // against a mob that is not a normal mob below half hp. Skills 7
                                // and 16 skip immobilized mobs, 25 and 34 need a burnable mob, and
                                // 43 needs a slowable one.
                                skip = other.template.id != 7 && other.template.id != 16 && other.template.id != 25 && other.template.id != 34
                                        && other.template.id != 43 || mob == null || mob.rank == 0 && mob.hp < mob.maxHp / 2
                                        || (other.template.id == 7 || other.template.id == 16) && mob.isImmobilized
                                        || (other.template.id == 25 || other.template.id == 34) && !mob.isBurnable
                                        || other.template.id == 43 && !mob.isSlowable;
                            }
                            use = !skip;
                        }
                        if (use) {
                            skill = other;
                            sleep(500);
                            break;
                        }
                    }
                }
            }

            // The extra 100 ms keeps the request from arriving just before the cooldown ends.
            if (System.currentTimeMillis() - skill.lastUseTime >= skill.cooldown + 100L) {
                // A buff is selected and fired without a target and without filling the pending
                // lists.
                if (skill.template.type == 2) {
                    chooseSkill(skill.template.id);
                    Service.instance().useBuff();
                } else if (AutoConfig.attackPlayers && enemy != null && !isIgnorable(enemy) && (listed || isHostile(me, enemy))) {
                    if (listed) {
                        // For skill types 1 and 3, a listed enemy more than 30 units beyond the
                        // skill's range is approached, at most once every 1.5 seconds. The attack
                        // is still sent during this turn.
                        if ((skill.template.type == 1 || skill.template.type == 3)
                                && (MathUtil.abs(me.x - enemy.x) > skill.rangeX + 30 || MathUtil.abs(me.y - enemy.y) > skill.rangeY + 30)
                                && System.currentTimeMillis() - lastApproachAt > 1500L) {
                            walkTo(enemy);
                            lastApproachAt = System.currentTimeMillis();
                        }
                        // A listed enemy that is not yet fighting is either invited to a duel or
                        // met by switching this bot to PK type 3. pkSwitched makes autoAttack
                        // reset the PK type once no enemy is left.
                        if (enemy.fightTargetId != me.id && enemy.pkType != 3) {
                            if (AutoConfig.duelMode) {
                                Service.instance().inviteDuel(enemy.id);
                                sleep(500);
                            } else {
                                Service.instance().setPkType(3);
                            }
                            pkSwitched = true;
                        }
                    }
                    int rangeX = skill.rangeX;
                    int rangeY = skill.rangeY;
                    // The chosen enemy goes first. Further hostile players, then allowed mobs, are
                    // added from a box of the skill's range around the enemy, until maxTargets
                    // entries are collected. This hostility test lacks the pkType 4/5 pair that
                    // isHostile has.
                    pendingTargets.removeAllElements();
                    pendingEnemies.removeAllElements();
                    pendingEnemies.addElement(enemy);
                    for (int i = 0; i < GameScreen.chars.size() && pendingTargets.size() + pendingEnemies.size() < skill.maxTargets; i++) {
                        Player other = (Player) GameScreen.chars.elementAt(i);
                        if (other.hp > 0 && other.state != 14 && other.state != 5 && other.state != 15
                                && !other.equals(enemy) && (other.pkType == 3 || me.pkType == 3 || other.pkType == 1 && me.pkType == 1
                                || me.fightTargetId >= 0 && me.fightTargetId == other.id || me.challengeTargetId >= 0 && me.challengeTargetId == other.id
                                || other.fightTargetId == me.id)
                                && !AutoConfig.isIgnored(other.name) && enemy.x - rangeX <= other.x && other.x <= enemy.x + rangeX
                                && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY) {
                            pendingEnemies.addElement(other);
                        }
                    }
                    for (int i = 0; i < GameScreen.mobs.size() && pendingTargets.size() + pendingEnemies.size() < skill.maxTargets; i++) {
                        Mob other = (Mob) GameScreen.mobs.elementAt(i);
                        if (other.status != 0 && other.status != 1 && enemy.x - rangeX <= other.x
                                && other.x <= enemy.x + rangeX && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY
                                && isRankAllowed(other.rank, flags) && (templateId == -1 || other.templateId == templateId)) {
                            pendingTargets.addElement(other);
                        }
                    }
                    chooseSkill(skill.template.id);
                    // The last argument is 2 for a player-led attack here, and 1 for the mob-led
                    // attack below.
                    Service.instance().attack(pendingTargets, pendingEnemies, 2);
                } else {
                    // An invalid mob ends the turn without recording an attack, so the 5 second
                    // staleness check in a later turn forces a new pick.
                    if (mob == null || templateId != -1 && mob.templateId != templateId || !isRankAllowed(mob.rank, flags)) {
                        return;
                    }
                    // Range is measured to the mob's spawn point. When it is too far, the focus is
                    // dropped and the turn ends, so the next turn chooses and approaches again.
                    if ((skill.template.type == 1 || skill.template.type == 3)
                            && (MathUtil.abs(me.x - mob.spawnX) > skill.rangeX + 30 || MathUtil.abs(me.y - mob.spawnY) > skill.rangeY + 30)) {
                        me.focusedMob = null;
                        return;
                    }
                    int rangeX = skill.rangeX;
                    int rangeY = skill.rangeY;
                    pendingTargets.removeAllElements();
                    pendingEnemies.removeAllElements();
                    pendingTargets.addElement(mob);
                    for (int i = 0; i < GameScreen.mobs.size() && pendingTargets.size() + pendingEnemies.size() < skill.maxTargets; i++) {
                        Mob other = (Mob) GameScreen.mobs.elementAt(i);
                        // Extra mobs are taken from the same 100 by 50 box around the spawn point
                        // that pickTarget uses for its cluster count.
                        if (other.status != 0 && other.status != 1 && !other.equals(mob)
                                && mob.spawnX - 100 <= other.spawnX && other.spawnX <= mob.spawnX + 100 && mob.spawnY - 50 <= other.spawnY
                                && other.spawnY <= mob.spawnY + 50 && isRankAllowed(other.rank, flags) && (templateId == -1 || other.templateId == templateId)) {
                            pendingTargets.addElement(other);
                        }
                    }
                    for (int i = 0; i < GameScreen.chars.size() && pendingTargets.size() + pendingEnemies.size() < skill.maxTargets; i++) {
                        Player other = (Player) GameScreen.chars.elementAt(i);
                        if (other.hp > 0 && other.state != 14 && other.state != 5 && other.state != 15
                                && (other.pkType == 3 || me.pkType == 3 || other.pkType == 1 && me.pkType == 1
                                || me.fightTargetId >= 0 && me.fightTargetId == other.id || me.challengeTargetId >= 0 && me.challengeTargetId == other.id
                                || other.fightTargetId == me.id)
                                && !AutoConfig.isIgnored(other.name) && mob.x - rangeX <= other.x && other.x <= mob.x + rangeX
                                && mob.y - rangeY <= other.y && other.y <= mob.y + rangeY) {
                            pendingEnemies.addElement(other);
                        }
                    }
                    chooseSkill(skill.template.id);
                    Service.instance().attack(pendingTargets, pendingEnemies, 1);
                }
                // The stamps go on whichever skill was actually used, and lastAttackAt drives the
                // 1 second idle rule and the 5 second staleness rule.
                skill.lastUseTime = System.currentTimeMillis();
                skill.justUsed = true;
                if (!AutoConfig.silent) {
                    me.showAnimation(GameScreen.skillAnimations[skill.template.id], 0);
                }
                lastAttackAt = System.currentTimeMillis();
            }
        }
    }

    /**
     * Kiểm tra trên bản đồ có vật phẩm cần nhặt hay không.
     * Không áp dụng cho ZoneGroupBot hoặc khi tắt nhặt đồ.
     */
    protected boolean hasItemToPick() {
        // Always false for a ZoneGroupBot or when picking is turned off.
        if (this instanceof ZoneGroupBot || AutoConfig.noPick) return false;

        Player me = Player.getMe();
        // A negative pickRange means no distance limit.
        int limit = AutoConfig.pickRange < 0 ? -1 : AutoConfig.pickRange;

        for (int i = 0; i < GameScreen.itemMaps.size(); ++i) {
            ItemMap item = (ItemMap) GameScreen.itemMaps.elementAt(i);

            if (item.picked) continue;

            // Class 1 always wants template 218. Other wanted items also need more than two free
            // bag slots, or item type 19, or a stackable item already in the bag.
            if (me.charClass.id == 1 && item.template.id == 218
                || (AutoConfig.isWanted(item.template)
                    && (Player.freeBagSlots() > 2 || item.template.type == 19
                        || item.template.stackable && Player.hasItem(item.template.id)))) {

                // Bỏ qua nếu ngoài phạm vi nhặt
                if (limit >= 0 && MathUtil.distance(me.x, me.y, item.x, item.y) >= limit) {
                    continue;
                }

                // Range is measured to the item itself, but the enemy check uses the item's
                // fromX/fromY.
                if (!isNearEnemy(item.fromX, item.fromY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nhặt các vật phẩm phù hợp quanh nhân vật rồi quay về vị trí cũ.
     *
     * @param templateId id mẫu vật phẩm muốn nhặt thêm
     */
    protected final void pickUpItems(int templateId) {
        // Uses the same item rules as hasItemToPick, also accepts templateId, and additionally
        // skips items in avoided areas. Candidates are visited in map order.
        if (AutoConfig.noPick) return;

        Player me = Player.getMe();
        if (isCasting()) return;

        candidates.removeAllElements();
        int flags = computeFlags(Player.huntNormal, Player.huntElite, Player.huntLeader);

        for (int i = 0; i < GameScreen.itemMaps.size(); ++i) {
            ItemMap item = (ItemMap) GameScreen.itemMaps.elementAt(i);
            if (!item.picked
                && (me.charClass.id == 1 && item.template.id == 218
                    || (AutoConfig.isWanted(item.template) || item.template.id == templateId)
                        && (Player.freeBagSlots() > 2 || item.template.type == 19
                            || item.template.stackable && Player.hasItem(item.template.id)))
                && !shouldAvoid(flags, item.x, item.y)
                && !isNearEnemy(item.x, item.y)
                && (AutoConfig.pickRange < 0 || MathUtil.distance(me.x, me.y, item.x, item.y) < AutoConfig.pickRange)) {
                candidates.addElement(item);
            }
        }
        if (candidates.size() <= 0) return;

        // Lưu vị trí và mục tiêu để khôi phục sau khi nhặt
        int startX = me.x;
        int startY = me.y;
        Mob focused = me.focusedMob;

        int index = 0;
        while (index < candidates.size()) {
            ItemMap item = (ItemMap) candidates.elementAt(index);
            Player.moveTo(item.x, GameMap.findGroundY(item.x, item.y));
            me.focusedItem = item;

            boolean aborted = false;
            // Up to four pick requests are sent until the item reaches status 2 or is marked
            // picked. A full bag stops the retries, but the item is still marked picked.
            for (int attempt = 0; attempt < 4 && item.status != 2 && !item.picked; attempt++) {
                Service.instance().pickItem(item.id);
                if (AutoState.isBagFull()) break;
                // Có kẻ địch gần hoặc đã chết thì dừng nhặt
                if (isNearEnemy(me.x, me.y) || me.hp <= 0) {
                    aborted = true;
                    break;
                }
                // Chờ máy chủ trả lời rồi mới nhặt lại
                sleep(100);
            }
            // An enemy nearby or death aborts the whole run and leaves the current item unmarked,
            // but the bot still walks back to where it started.
            if (aborted) break;

            // The item is marked locally even without server confirmation, so hasItemToPick and
            // later calls never try it again.
            item.picked = true;
            item.pickTime = System.currentTimeMillis();
            index++;
        }

        // Restores the position and the focused mob saved before picking, so the attack loop
        // resumes where it was.
        Player.moveTo(startX, startY);
        me.focusedMob = focused;
    }

    /*
     * Vòng lặp chính của bot.
     * Các lớp con phải override method này để định nghĩa hành vi cụ thể của từng loại bot.
     */
    protected abstract void runLoop() throws InterruptedException;

    static {
        // cinitclone runs during class initialization, so the shared lists exist before any bot
        // method uses them.
        Static.regClass(57);
        cinitclone();
    }
}
