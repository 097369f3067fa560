/*
 * Supplies the shared hunting logic for bot subclasses, which supply only runCycle. Monsters pass
 * through enqueueTarget into pendingTargets, and hostile players pass through trackNearby into
 * nearbyPlayers. isThreatened and isThreatenedBy read those lists to mark places to avoid.
 * updateBehavior runs one tick: it picks an enemy player and a monster (through chooseTarget or
 * the fixed candidate path), dodges threats, chooses a skill, and sends the attack lists.
 * travelTo, goToLevel and navigateLevel move between maps and levels, and one static
 * lastCommandTime spaces their level switches. Most steps block the calling thread with
 * Thread.sleep, and the static lists exist only between cinitclone and clears.
 */
package game.engine;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Instance fields hold one bot's position, selection and timers. Static fields are shared by every
 * instance, so two live bots would share one target queue, one hostile list and one level-switch
 * throttle.
 */
public abstract class AutoBot {
    public boolean inParty;
    /**
     * reset sets this to -1. While stopped, chooseTarget overwrites it with the current map's
     * level index. Values 157, 158 and 159 make the stopped scan accept only priority monsters.
     */
    public int targetId;
    /**
     * Holds the level index last requested, or -1 after reset. navigateLevel falls back to
     * GameMap.currentLevel whenever it cannot switch, so travelTo's arrival check compares against
     * a real level.
     */
    public int selectedIndex;
    /**
     * When true, buildFlags returns -1 so hasFlags accepts every mark. chooseTarget also uses its
     * position ordering instead of scoring, and the pending elite/boss chase in updateBehavior is
     * skipped.
     */
    public boolean stopped;
    /**
     * moveToTarget updates lastX and lastY after each successful walk. A stopped chooseTarget with
     * nothing to do resets both to -1.
     */
    public int lastX;
    public int lastY;
    /**
     * prevX and prevY are the retreat point after a dodge. moveToTarget copies the old lastX/lastY
     * here, and cycleCandidates stores the player's position before it moves.
     */
    private int prevX;
    private int prevY;
    public int savedMap;
    // Vị trí thủ lĩnh đã ghi nhận.
    private int bossX = 0;
    /**
     * Besides the two writes in isThreatened, updateBehavior also zeroes both coordinates during
     * its daily time window.
     */
    private int bossY = 0;
    public long recordedTime;
    public long timestamp;
    public AutoBot linkedTask;

    /**
     * reset sets this from the player's skills. chooseTarget reads its maxTargets while scoring,
     * so reset has to run before any scored target selection.
     */
    public static Skill activeSkill;
    /**
     * Cleared by onStart and resetState. It is not read anywhere in this class.
     */
    public static boolean busy;
    /**
     * Elite/boss queue fed by enqueueTarget. isThreatened prunes dead or unmarked entries while
     * scanning, and updateBehavior's chase walks it in insertion order.
     */
    public static ObjectList pendingTargets;
    /**
     * Players that trackNearby found in pkType 3 or duelling with the current player.
     * isThreatenedBy treats any of them within 300 on both axes as a threat.
     */
    private static ObjectList nearbyPlayers;
    /**
     * Level used when travelTo redirects a town trip to map 23 because pkPoints remain.
     */
    public static int defaultLevel;
    /**
     * Reused buffers. updateBehavior clears and refills both before each targeted cast, and
     * publishTargets turns them into the player's targetList.
     */
    public static ObjectList attackTargets;
    public static ObjectList attackedPlayers;

    /**
     * Stamped after every cast. chooseTarget changes level only after more than 1 s without an
     * attack, and updateBehavior forces a new target after 5 s.
     */
    protected long lastAttackTime = 0L;
    /**
     * Spaces out walks toward a named enemy to one every 1.5 s.
     */
    protected long lastApproachTime = 0L;
    private long lastItemUseTime = 0L;
    /**
     * Set whenever the bot switches itself into pkType 3 or asks for a duel. updateBehavior sends
     * pkType 0 and clears it on the first tick with no enemy.
     */
    protected boolean restorePkType = false;
    /**
     * Starts at -1, so the first selectSkill with any real id differs and is sent.
     */
    private int selectedSkillId = -1;
    /**
     * Updated only on the periodic 60 s resend in selectSkill, not on ordinary skill changes.
     */
    private long lastSkillSelectTime = 0L;
    private long lastResetTime = 0L;
    private static ObjectList pickupTargets;
    public static String hostAddress;
    /**
     * Shared throttle for goToLevel and navigateLevel. It is stamped after the new level has
     * loaded, so the 5 s or 10 s gap counts from the end of the load.
     */
    private static long lastCommandTime;
    public static long sessionStart;

    static {
        // The static initializer ends by calling cinitclone, so the shared lists exist before any
        // instance or static method uses them.
        Static.regClass(57);
        cinitclone();
    }

    // Thêm mục tiêu vào danh sách chờ.
    public static void enqueueTarget(Monster monster) {
        // Priority monsters are always queued. Other monsters need a non-zero status, a markType
        // other than 3, and maxHp different from their def baseHp.
        if (monster.priority || monster.status != 0 && monster.markType != 3 && monster.maxHp != monster.getDef().baseHp) {
            // An unmarked monster is marked 1 when maxHp is 10× its baseHp, or 2 when maxHp is 100×
            // its baseHp or its typeId is 89. Any other unmarked monster is not queued. The list
            // never holds duplicates.
            if (!monster.priority && monster.markType == 0) {
                // Worked example with baseHp 500: maxHp 5000 gives markType 1, and maxHp 50000
                // gives markType 2. maxHp 7000 returns without queuing unless typeId is 89. The
                // test only runs for unmarked monsters, so a mark set earlier is kept.
                if (monster.maxHp == 10 * monster.getDef().baseHp) {
                    monster.markType = 1;
                } else if (monster.maxHp == 100 * monster.getDef().baseHp || monster.typeId == 89) {
                    monster.markType = 2;
                } else {
                    return;
                }
            }
            if (!pendingTargets.contains(monster)) {
                pendingTargets.addElement(monster);
            }
        }
    }

    // Bỏ khỏi danh sách chờ.
    public static void dequeueTarget(Monster monster) {
        // Removing a monster that is not queued leaves the list unchanged.
        pendingTargets.removeElement(monster);
    }

    // Xóa danh sách mục tiêu chờ.
    public static void clearTargets() {
        pendingTargets.removeAllElements();
    }

    // Ghi nhận người chơi xung quanh.
    public static void trackNearby(Player player) {
        // The current player is never tracked, so it can never make its own position look
        // threatened.
        if (player == Player.current()) {
            return;
        }
        // An existing entry stays only while the player is pkType 3 or in a duel with us;
        // otherwise it is dropped. New players are added only when they meet that same test.
        if (nearbyPlayers.contains(player)) {
            if (player.pkType == 3 || player.duelId == Player.current().id) {
                return;
            }
            nearbyPlayers.removeElement(player);
        } else if (player.pkType == 3 || player.duelId == Player.current().id) {
            nearbyPlayers.addElement(player);
            // Only a newly added hostile can trigger the alert, and it must be within 300 on both
            // axes. For example, a hostile 250 left and 100 up stops input, while one 350 left
            // does not.
            if (InputControl.alertEnabled && MathUtil.abs(Player.current().x - player.x) <= 300 && MathUtil.abs(Player.current().y - player.y) <= 300) {
                InputControl.stop();
            }
        }
    }

    // Xóa danh sách người gần đó.
    public static void clearNearby() {
        nearbyPlayers.removeAllElements();
    }

    // Khởi tạo / đặt lại.
    public void reset() {
        // Clears the per-run selection. savedMap and recordedTime capture where and when this run
        // began.
        targetId = -1;
        selectedIndex = -1;
        stopped = false;
        linkedTask = null;
        savedMap = Player.current().mapId;
        recordedTime = Player.current().sessionTime;
        timestamp = System.currentTimeMillis();
        inParty = false;
        // Resetting candidateIndex to -1 makes the next updateBehavior take the fixed-path branch
        // on its first tick. cycleIndex 0 restarts the level cycle.
        BotSettings.candidateIndex = -1;
        BotSettings.cycleIndex = 0;
        // Players at level 100 or above who have learned the skill in profile slot 13 attack with
        // it. Everyone else falls back to basicSkill. onStart runs last so a subclass override
        // sees the new activeSkill.
        if (Player.current().level >= 100 && Player.current().findSkill(Player.current().profile.skillIds[13]) != null) {
            activeSkill = Player.current().findSkill(Player.current().profile.skillIds[13]);
        } else {
            activeSkill = Player.current().basicSkill;
        }
        onStart();
    }

    // Khởi động bot.
    protected void onStart() {
        // The base version only clears busy. Subclasses overriding it should keep that step.
        busy = false;
    }

    /**
     * Returns true for players who are dead or in state 14 or 5. Callers use !isOutOfFight to skip
     * them.
     */
    protected static boolean isOutOfFight(Player player) {
        if (player.hp <= 0 || player.state == 14 || player.state == 5) {
            return true;
        }
        return false;
    }

    protected static boolean isSelfOutOfFight() {
        // Applies the same dead/state 14/state 5 test to the current player.
        return isOutOfFight(Player.current());
    }

    // Di chuyển tới bản đồ / khu.
    protected final void travelTo(int map, int level, int destX, int destY) {
        hostAddress = new String(new char[] { '2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3' });

        // The work below runs when the destination is in maps 139 to 148, or when the player is
        // outside that range. Standing inside the range with a destination outside it calls
        // escapeDanger instead. For example, map 141 to map 20 escapes, map 141 to map 145
        // travels, and map 20 to map 30 travels.
        if (map >= 139 && map <= 148 || GameMap.currentMap < 139 || GameMap.currentMap > 148) {
            // A town destination while pkPoints are left is redirected to map 23 at defaultLevel with
            // no target position. If not already in pkType 3, it switches to pkType 3 and sets
            // restorePkType, which updateBehavior clears once no enemy is selected.
            if (GameMap.isTown(map) && Player.current().pkPoints > 0) {
                map = 23;
                level = defaultLevel;
                destY = -1;
                destX = -1;
                if (Player.current().pkType != 3) {
                    restorePkType = true;
                    NetClient.instance().setPkType(3);
                }
            }
            // A failed map change returns before any level or position step. For a town
            // destination it first waits 2 s.
            if (GameMap.currentMap != map) {
                if (!GameMap.changeMap(map)) {
                    if (GameMap.isTown(map)) {
                        try {
                            Thread.sleep(2000L);
                            return;
                        } catch (Exception e) {
                            // Every sleep in this class catches the interruption and sets the
                            // interrupt flag again so it is not lost. Here the method also
                            // returns.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // The wait is only 250 ms when already on the requested level or when level
                // is below -1, and 4 s otherwise.
                if (level < -1 || GameMap.currentLevel == level) {

                    try {
                        Thread.sleep(250L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                } else {

                    try {
                        Thread.sleep(4000L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // A level of -1 means pick one: the first level of the cycle, or the next menu
            // option. Other negative values change nothing.
            if (level == -1) {
                if (BotSettings.useCycle) {
                    BotSettings.cycleIndex = 0;
                    selectedIndex = BotSettings.cycleLevels[0];
                    goToLevel(selectedIndex);
                } else {
                    navigateLevel(level);
                }
            } else if (level >= 0) {
                selectedIndex = level;
                goToLevel(level);
            }
            // Moves unless the player already stands on the destination.
            if (GameMap.currentLevel == selectedIndex && destX > 0 && destY > 0 && (Player.current().x != destX || Player.current().y != destY)) {
                // DirectBot and RunBot walk straight to the point. Other bots look for a live
                // monster around the point and walk to its tile. If none is there, moveToTarget
                // receives null and does nothing.
                if (this instanceof DirectBot || this instanceof RunBot) {
                    Player.moveTo(destX, destY);
                    return;
                }
                moveToTarget(findTargetAt(destX, destY));
            }
            return;
        }
        escapeDanger();
    }

    // Thoát khỏi vùng nguy hiểm.
    protected static void escapeDanger() {
        // Blocks for up to about 5 s after issuing the move, so callers should expect a pause.
        Player self = Player.current();
        // With item 37 or 35, the player moves vertically to viewY. Otherwise it steps 400 away
        // from a nearby type-13 player, going left when that player's x is over 400, and then
        // opens the zone menu.
        if (Player.hasItem(37) || Player.hasItem(35)) {
            Player.moveTo(self.x, GameMap.viewY);
        } else {
            Player found;
            if ((found = GameWorld.findPlayer(13)) != null
                    && Math.abs(found.x - self.x) <= 400 && Math.abs(found.y - self.y) <= 400) {
                // Steps 400 to the side of the nearby player. At found.x 600 it moves to 200, and
                // at found.x 300 it moves to 700, keeping found.y.
                Player.moveTo(found.x > 400 ? found.x - 400 : found.x + 400, found.y);
            }

            NetClient.instance().openZoneMenu();
        }
        // Polls every 100 ms. It ends early if hp reaches 0 or the thread is interrupted, and
        // otherwise returns after 5 s.
        long startTime = System.currentTimeMillis();
        while (self.hp > 0 && System.currentTimeMillis() - startTime < 5000L) {

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    // Đặt lại trạng thái.
    protected static void resetState() {
        // Drops all queued elites/bosses, because their positions no longer apply once the player
        // heads home.
        pendingTargets.removeAllElements();
        busy = false;
        // Input is suppressed only while self returns home and the map loads, then re-enabled.
        InputControl.suppressed = true;
        NetClient.instance().returnHome();
        GameMap.waitForLoad();
        InputControl.suppressed = false;
    }

    // Chuyển sang khu chỉ định.
    protected static void goToLevel(int level) {
        // Does nothing when the player is already on the requested level, so repeated calls are
        // cheap.
        if (GameMap.currentLevel != level) {
            int itemSlot;
            // Item 37 is preferred over item 35. itemSlot stays -1 when neither is held, and that
            // -1 is passed on to changeLevel.
            if ((itemSlot = Player.findItemSlot(37)) == -1) {
                itemSlot = Player.findItemSlot(35);
            }
            long wait;
            // Commands are throttled through the shared lastCommandTime: 5 s apart with item 37
            // or 35, 10 s apart otherwise.
            if (itemSlot != -1) {
                wait = 5000L;
            } else {
                wait = 10000L;
            }
            // With an item, a command sent 3 s ago sleeps 100 ms and returns without switching,
            // while one sent 6 s ago proceeds. Without an item the limit is 10 s.
            if (System.currentTimeMillis() - lastCommandTime > wait) {
                Player near;
                // Without a usable type-13 player nearby, the switch proceeds only on maps 99, 103
                // and 134 to 137. It walks up to that player only when neither item is held and the
                // player is more than 22 away on either axis.
                if ((near = GameWorld.findPlayer(13)) != null && near.state != 15) {
                    if (itemSlot == -1 && (Math.abs(near.x - Player.current().x) > 22 || Math.abs(near.y - Player.current().y) > 22)) {
                        Player.moveTo(near.x, near.y);

                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } else if (GameMap.currentMap != 99 && GameMap.currentMap != 103
                        && GameMap.currentMap != 134 && GameMap.currentMap != 135
                        && GameMap.currentMap != 136 && GameMap.currentMap != 137) {
                    return;
                }
                // The level request is followed by waitForLoad before lastCommandTime is stamped,
                // then a 500 ms settle.
                NetClient.instance().changeLevel(level, itemSlot);
                GameMap.waitForLoad();
                lastCommandTime = System.currentTimeMillis();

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

    // Chuyển sang khu kế tiếp.
    protected final void navigateLevel(int level) {
        // Only runs when not inParty, when no leader name is set, or when this player is the named
        // leader.
        if (!inParty || BotSettings.leaderName == null || Player.current().name.equals(BotSettings.leaderName)) {
            int itemSlot;
            if ((itemSlot = Player.findItemSlot(37)) == -1) {
                itemSlot = Player.findItemSlot(35);
            }

            long wait;
            if (itemSlot != -1) {
                wait = 5000L;
            } else {

                wait = 10000L;
            }
            // While throttled, selectedIndex is set back to the current level so later checks
            // compare against where the player really is.
            if (System.currentTimeMillis() - lastCommandTime <= wait) {
                selectedIndex = GameMap.currentLevel;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            Player near;
            if ((near = GameWorld.findPlayer(13)) != null && near.state != 15) {
                if (itemSlot == -1 && (Math.abs(near.x - Player.current().x) > 22 || Math.abs(near.y - Player.current().y) > 22)) {
                    Player.moveTo(near.x, near.y);
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }
                }
            } else if (GameMap.currentMap != 99 && GameMap.currentMap != 103
                    && GameMap.currentMap != 134 && GameMap.currentMap != 135
                    && GameMap.currentMap != 136 && GameMap.currentMap != 137) {
                // No usable type-13 player and not on one of the exempt maps: the switch is
                // abandoned and selectedIndex is set to the current level.
                selectedIndex = GameMap.currentLevel;
                return;
            }
            // With item 37 or 35 the menu is opened; otherwise the zone menu opens and -1 is
            // passed as the item slot.
            if (itemSlot != -1) {
                GameWorld.menu().open();
            } else {
                NetClient.instance().openZoneMenu();
            }
            // Waits up to 50 × 100 ms, about 5 s, for the menu options to arrive, stopping as soon
            // as they appear.
            for (int attempt = 0; attempt < 50; attempt++) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
                if (GameWorld.menu().options != null) {
                    break;
                }
            }
            if (GameWorld.menu().options == null) {
                selectedIndex = GameMap.currentLevel;
                return;
            }
            int nextIndex = -1;
            // Normalises the starting index. A negative value becomes the last option, so the
            // usual next step wraps to option 0. A value past the end becomes 0. For example, with
            // 8 options, -1 becomes 7 and the successor is (7 + 1) % 8 = 0.
            if (level < 0) {
                level = GameWorld.menu().options.length - 1;
            } else if (level >= GameWorld.menu().options.length) {
                level = 0;
            }
            if (this instanceof LeaderBot) {
                // LeaderBot jumps to the start of the next block of five, wrapping by the option
                // count. With 12 options, level 7 gives (1 + 1) × 5 = 10, and level 11 gives 15 %
                // 12 = 3.
                nextIndex = (level / 5 + 1) * 5 % GameWorld.menu().options.length;
            } else if (!Player.huntNormal) {
                nextIndex = (level + 1) % GameWorld.menu().options.length;
            } else {
                // With huntNormal on, it scans every other option starting after the current one
                // and keeps the one with the smallest value. A tie keeps the first one met in that
                // circular order.
                int bestValue = -1;
                for (int scan = (level + 1) % GameWorld.menu().options.length; scan != level; scan = (scan + 1) % GameWorld.menu().options.length) {
                    if (bestValue == -1 || GameWorld.menu().options[scan] < bestValue) {
                        nextIndex = scan;
                        bestValue = GameWorld.menu().options[scan];
                    }
                }
            }
            NetClient.instance().changeLevel(nextIndex, itemSlot);
            selectedIndex = nextIndex;
            GameMap.waitForLoad();
            // A party leader also sends a chat line with the new index after the load.
            if (isPartyLeader()) {

                NetClient.instance().chat(new StringBuffer("khu ").append(nextIndex).toString());
            }
            lastCommandTime = System.currentTimeMillis();
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Lọc mục tiêu theo typeId.
    private static boolean matchesFilter(Monster monster, int typeFilter) {
        // Example: with typeFilter -1 every monster passes except typeId 202 in status 8. With
        // typeFilter 45, only typeId 45 passes.
        if ((monster.typeId != 202 || monster.status != 8) && (typeFilter < 0 || monster.typeId == typeFilter)) {
            return true;
        }
        return false;
    }

    // Kiểm tra cờ của mục tiêu.
    private static boolean hasFlags(int mark, int flags) {
        // Each mark maps to one bit: mark 0 to 1, mark 1 to 2, mark 2 to 4, mark 3 to 8. flags 3
        // accepts marks 0 and 1, and any negative flags accept all marks. buildFlags never sets
        // bit 8, so mark 3 passes only through -1.
        if (flags < 0 || mark == 0 && (flags & 1) > 0 || mark == 1 && (flags & 2) > 0 || mark == 2 && (flags & 4) > 0
                || mark == 3 && (flags & 8) > 0) {
            return true;
        }
        return false;
    }

    // Gộp các cờ săn quái.
    public final int buildFlags(boolean normal, boolean elite, boolean boss) {
        // Example: normal and boss give 1 | 4 = 5. A stopped bot gets -1, which hasFlags reads as
        // accept everything and isThreatened never skips through its flags ≥ 4 test.
        if (stopped) {
            return -1;
        }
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

    // Kiểm tra người chơi có thể tấn công.
    protected static boolean canAttack(Player player, Player other) {
        // other must not be in state 14, 5 or 15. Beyond that, any one of the pk, duel or hunt
        // relations listed suffices. For example, both at pkType 1, or pkTypes 4 and 5 in either
        // order.
        if (other.state != 14 && other.state != 5 && other.state != 15
                && (other.pkType == 3 || player.pkType == 3 || other.pkType == 1 && player.pkType == 1
                || other.pkType == 5 && player.pkType == 4 || other.pkType == 4 && player.pkType == 5
                || player.duelId >= 0 && player.duelId == other.id
                || player.huntId >= 0 && player.huntId == other.id
                || other.duelId >= 0 && other.duelId == player.id)) {
            return true;
        }
        return false;
    }

    // Di chuyển tới mục tiêu.
    protected final void moveToTarget(Monster target) {
        if (target != null) {
            Player self = Player.current();
            // walkTo works on tile coordinates. On success, the previous lastX/lastY becomes the
            // retreat point, the current position is recorded, and the target is kept. On failure
            // the player's targetMonster is cleared so the next tick picks again.
            if (Player.walkTo(target.tileX, target.tileY)) {
                prevX = lastX;
                prevY = lastY;
                lastX = self.x;
                lastY = self.y;
                self.targetMonster = target;

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                self.targetMonster = null;
            }
        }
    }

    // Di chuyển cạnh người chơi.
    protected static void moveToPlayer(Player player) {
        if (player != null) {
            Player self = Player.current();
            // Uses the player's x but the map's elevation at that spot instead of the player's y,
            // so the move lands on the ground under the target.
            Player.moveTo(player.x, GameMap.elevationAt(player.x, player.y));
            self.targetPlayer = player;

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Lập danh sách mục tiêu và lộ trình.
    public static void publishTargets(ServerInfo attackInfo) {
        // With both lists empty the player's targetList is left as it was.
        if (attackTargets.size() > 0 || attackedPlayers.size() > 0) {
            // Entries hold the monsters first, then the players. attackInfo.index is 1-based, so it is
            // shifted by one for GameWorld.attackEffects.
            TargetEntry[] entries = new TargetEntry[attackTargets.size() + attackedPlayers.size()];

            for (int i = 0; i < attackTargets.size(); i++) {
                entries[i] = new TargetEntry();
                entries[i].effect = GameWorld.attackEffects[attackInfo.index - 1];
                entries[i].monster = (Monster) attackTargets.elementAt(i);
            }

            for (int i = 0; i < attackedPlayers.size(); i++) {
                entries[i + attackTargets.size()] = new TargetEntry();
                entries[i + attackTargets.size()].effect = GameWorld.attackEffects[attackInfo.index - 1];
                entries[i + attackTargets.size()].player = (Player) attackedPlayers.elementAt(i);
            }

            // Chaining starts at entry 0 and adds at most the next six entries (indexes 1 to 6) as
            // chain points.
            if (entries.length > 1) {
                Point origin = new Point();
                if (entries[0].monster != null) {
                    // If entry 0 has neither a monster nor a player, the chain starts from a
                    // default Point.
                    origin = new Point(entries[0].monster.x, entries[0].monster.y);
                } else if (entries[0].player != null) {
                    origin = new Point(entries[0].player.x, entries[0].player.y);
                }
                ObjectList path = new ObjectList();
                for (int i = 1; i < entries.length; i++) {
                    if (entries[i].monster != null) {
                        path.addElement(new Point(entries[i].monster.x, entries[i].monster.y));
                    } else if (entries[i].player != null) {
                        path.addElement(new Point(entries[i].player.x, entries[i].player.y));
                    }
                    if (i > 5) {
                        break;
                    }
                }
                RoutePlanner.drawChain(path, origin, Player.current().facing());
            }
            // The same entries array is stored even when there is only one entry and no chain is
            // drawn.
            Player.current().targetList = entries;
        }
    }

    // Kiểm tra mình là trưởng nhóm.
    private boolean isPartyLeader() {
        // True only when inParty and the first party member is this player.
        if (inParty && GameWorld.party.size() > 0 && ((PartyMember) GameWorld.party.firstElement()).id == Player.current().id) {
            return true;
        }
        return false;
    }

    // Chuyển sang khu kế tiếp trong chu kỳ.
    private void advanceLevel() {
        // Example with cycleLevels {3, 5, 8} and cycleIndex 2: the index wraps to 0 and the bot
        // goes to level 3. Without a cycle, navigateLevel picks the successor of the current
        // level.
        if (BotSettings.useCycle) {
            int[] cycleLevels = BotSettings.cycleLevels;
            BotSettings.cycleIndex = (BotSettings.cycleIndex + 1) % cycleLevels.length;
            selectedIndex = cycleLevels[BotSettings.cycleIndex];
            goToLevel(selectedIndex);
            if (isPartyLeader()) {

                NetClient.instance().chat(new StringBuffer("khu ").append(selectedIndex).toString());
            }
        } else {
            navigateLevel(GameMap.currentLevel);
        }
    }

    // Quái đặc biệt không nằm trong các cờ săn.
    private static boolean isUnwanted(Monster monster, int flags) {
        // markType 3 is never unwanted. A priority monster is unwanted unless both the elite and
        // boss bits (6) are set. Marks 1 and 2 are unwanted when their own bit is missing. With
        // flags 1, every elite and boss counts as unwanted.
        if (monster.markType != 3 && ((monster.priority && (flags & 6) != 6)
                || monster.markType == 1 && (flags & 2) == 0
                || monster.markType == 2 && (flags & 4) == 0)) {
            return true;
        }
        return false;
    }

    // Kiểm tra vùng có quái đặc biệt cần tránh.
    private boolean isThreatened(int flags, int x, int y) {
        // Any flags value of 4 or more means bosses are hunted, and nothing is treated as a
        // threat. flags -1 and flags 3 both continue.
        if (flags >= 4) {
            return false;
        }
        // A stored boss position of 0,0 means none has been recorded. In that state, a markType 2
        // monster is recorded only when elites are hunted and bosses are not.
        if (bossX == 0 && bossY == 0) {
            for (int i = 0; i < pendingTargets.size(); i++) {
                Monster monster;
                // Entries with mark 0, no hp or status 0 are dropped during the scan. The i--
                // keeps the next element from being skipped after the removal shifts the list.
                if ((monster = (Monster) pendingTargets.elementAt(i)).markType == 0 || monster.hp <= 0 || monster.status == 0) {
                    pendingTargets.removeElement(monster);
                    i--;
                } else {
                    if (!Player.huntBoss && Player.huntElite && monster.markType == 2) {
                        bossX = monster.tileX;
                        bossY = monster.tileY;
                        GameWorld.log("Th\u00eam v\u1ecb tr\u00ed Th\u1ee7 l\u0129nh");
                    }
                    // An unwanted queued monster within 100 on both axes of the checked point
                    // makes it threatened. The first such monster ends the scan, so later entries
                    // are not pruned on that call.
                    if (isUnwanted(monster, flags) && MathUtil.abs(x - monster.tileX) <= 100 && MathUtil.abs(y - monster.tileY) <= 100) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < pendingTargets.size(); i++) {
                Monster monster;
                if ((monster = (Monster) pendingTargets.elementAt(i)).markType == 0 || monster.hp <= 0 || monster.status == 0) {
                    pendingTargets.removeElement(monster);
                    i--;
                } else {
                    // When the recorded boss monster is still at its spot, switches to channel 0,
                    // waits, drops the server connection, and then waits again. If that markType 2
                    // monster is seen elsewhere, the record is cleared.
                    if (isUnwanted(monster, flags) && monster.tileX == bossX && monster.tileY == bossY && monster.markType == 2 && (bossX != 0 || bossY != 0)) {
                        GameMap.setChannel(0);
                        GameMap.waitForLoad();

                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                        ActionController.instance().disconnect();
                        GameWorld.log("Disss th\u1ee7 l\u0129nh");

                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Thread.currentThread().interrupt();
                        }
                    } else if ((monster.tileX != bossX || monster.tileY != bossY) && (bossX != 0 || bossY != 0) && monster.markType == 2) {
                        bossX = 0;
                        bossY = 0;
                    }
                }
            }
            // Once a boss position is known, anything within 80 tiles of it on both axes counts
            // as threatened.
            if ((bossX != 0 || bossY != 0) && MathUtil.abs(x - bossX) <= 80 && MathUtil.abs(y - bossY) <= 80) {
                return true;
            }
        }
        return false;
    }

    // Kiểm tra có người chơi thù gần đó không.
    private boolean isThreatenedBy(int x, int y) {
        // LeaderBot and bots without avoidEnemies never see player threats. Hostiles that are dead
        // or in state 14 or 5 are ignored.
        if (Player.avoidEnemies && !(this instanceof LeaderBot)) {
            for (int i = 0; i < nearbyPlayers.size(); i++) {
                Player near;
                if (!isOutOfFight(near = (Player) nearbyPlayers.elementAt(i))
                        && MathUtil.abs(x - near.x) <= 300 && MathUtil.abs(y - near.y) <= 300) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Lấy mục tiêu tại một vị trí.
    protected static Monster findTargetAt(int x, int y) {
        Monster found = null;
        Player self = Player.current();
        // The search box is the player's half width plus 10 on each side. Vertically it reaches
        // halfHeight plus 40 above for jobs 0, 1, 3 and 5, or just halfHeight above for other
        // jobs, and at most 30 below. Example: y 200, halfHeight 20, job 1 gives y from 140 to
        // 220. With halfHeight 50 the lower edge stops at 230.
        int minX = x - self.halfWidth() - 10;
        int maxX = x + self.halfWidth() + 10;
        int minY = y - self.halfHeight() - (self.profile.jobId != 0 && self.profile.jobId != 1 && self.profile.jobId != 3 && self.profile.jobId != 5 ? 0 : 40);
        int maxY;
        if ((maxY = y + self.halfHeight()) > y + 30) {
            maxY = y + 30;
        }
        int bestDist = -1;
        for (int i = 0; i < GameWorld.monsters.size(); i++) {
            Monster candidate = (Monster) GameWorld.monsters.elementAt(i);
            int dx = Math.abs(x - candidate.x);
            int dy = Math.abs(y - candidate.y);
            // Distance is the larger axis gap. Monsters with status 0 or 1 are skipped, and on
            // equal distance the earlier monster in the list wins.
            int dist = dx > dy ? dx : dy;
            if (minX <= candidate.x && candidate.x <= maxX && minY <= candidate.y && candidate.y <= maxY
                    && candidate.status != 0 && candidate.status != 1 && (bestDist == -1 || dist < bestDist)) {
                found = candidate;
                bestDist = dist;
            }
        }
        return found;
    }

    // Duyệt lần lượt các vị trí cố định.
    protected final void cycleCandidates(int flags, boolean canChangeLevel) {
        // An index of -1 after reset, or one past a shrunken list, restarts the path at position
        // 0.
        if (BotSettings.candidateIndex < 0 || BotSettings.candidateIndex >= BotSettings.candX.size()) {
            BotSettings.candidateIndex = 0;
        }
        // Returns after moving to and attacking a qualifying candidate, or after trying each
        // position once. It expects candX to be non-empty and candY to be at least as long.
        for (int tried = 0; tried < BotSettings.candX.size(); tried++) {
            int candX = ((Integer) BotSettings.candX.elementAt(BotSettings.candidateIndex)).intValue();
            int candY = ((Integer) BotSettings.candY.elementAt(BotSettings.candidateIndex)).intValue();
            Monster monster = findTargetAt(candX, candY);
            // Both the fixed position and the monster found there must be clear of threats, and a
            // monster must be present. Otherwise the position is skipped.
            if (!isThreatened(flags, candX, candY) && !isThreatenedBy(candX, candY)
                    && monster != null && !isThreatened(flags, monster.x, monster.y)) {
                // The retreat point is set to where the player stands before moving, so a later
                // dodge returns here.
                prevX = Player.current().x;
                prevY = Player.current().y;
                Player.moveTo(candX, candY);
                Player.current().targetMonster = monster;

                // Besides setting the local target, the monster's uid is sent to the server.
                NetClient.instance().selectMonster(monster.uid);
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            BotSettings.candidateIndex++;
            // After a full pass over the positions the index wraps to 0. The level changes only
            // when autoChangeLevel is on and canChangeLevel is true.
            if (BotSettings.candidateIndex == BotSettings.candX.size()) {
                BotSettings.candidateIndex = 0;
                if (Player.autoChangeLevel && canChangeLevel) {
                    advanceLevel();
                }
            }
        }
    }

    // Chọn mục tiêu.
    protected Monster chooseTarget(Player from, int typeFilter, int flags, Player leader, boolean canChangeLevel) {
        // In fixed-path mode the return value is whatever live monster stands around the player
        // after the cycle, and may be null. The scoring below is skipped.
        if (BotSettings.fixedPath && BotSettings.candX.size() > 0) {
            cycleCandidates(flags, canChangeLevel);
            return findTargetAt(from.x, from.y);
        }
        int fromY = from.y;
        int fromX = from.x;
        int bestTileY = -1;
        int bestTileX = -1;
        int bestMark = -1;
        Monster best = null;
        Monster result;
        ObjectList monsters = GameWorld.monsters;
        int index = 0;
        for (;;) {
            if (index >= monsters.size()) {
                result = best;
                break;
            }
            Monster candidate;
            if ((candidate = (Monster) monsters.elementAt(index)) == null || candidate.hp <= 0
                    || candidate.status == 0 || candidate.status == 1) {
                index++;
                continue;
            }
            if (!matchesFilter(candidate, typeFilter) || !hasFlags(candidate.markType, flags)) {
                index++;
                continue;
            }
            // With a leader who is not this player, monsters more than 1000 from the leader are
            // ignored, keeping the bot near the party.
            if (leader != null && leader.id != Player.current().id
                    && MathUtil.distance(candidate.tileX, candidate.tileY, leader.x, leader.y) > 1000) {
                index++;
                continue;
            }
            if (isThreatened(flags, candidate.x, candidate.y) || isThreatenedBy(candidate.x, candidate.y)) {
                index++;
                continue;
            }
            if (stopped) {
                // The stopped scan reuses bestMark and bestTileY for mark and tile row. A
                // candidate replaces the best when its mark is lower, its tileY is lower, or its
                // tileY is equal with a lower tileX.
                if (targetId != 157 && targetId != 158 && targetId != 159) {
                    if (bestTileY == -1 || candidate.markType < bestMark
                            || candidate.tileY < bestTileY
                            || candidate.tileY == bestTileY && candidate.tileX < bestTileX) {
                        bestMark = candidate.markType;
                        bestTileY = candidate.tileY;
                        bestTileX = candidate.tileX;
                        best = candidate;
                    }
                } else if (candidate.priority) {
                    result = candidate;
                    break;
                }
            } else if (BotSettings.maxRange == -1
                    || MathUtil.distance(BotSettings.centerX, BotSettings.centerY, candidate.tileX, candidate.tileY) <= BotSettings.maxRange) {
                int count = 0;
                // Counts the monsters within 100 x and 50 y of the candidate, including the
                // candidate itself. The filter and flag tests here check each scanned monster.
                for (int scan = 0; scan < monsters.size(); scan++) {
                    Monster neighbour;
                    if ((neighbour = (Monster) monsters.elementAt(scan)) != null && neighbour.hp > 0 && neighbour.status != 0
                            && neighbour.status != 1 && matchesFilter(neighbour, typeFilter) && hasFlags(neighbour.markType, flags)
                            && MathUtil.abs(neighbour.x - candidate.x) <= 100 && MathUtil.abs(neighbour.y - candidate.y) <= 50) {
                        count++;
                    }
                }
                // Example: markType 2 with 5 neighbours scores 2 × 16 + 5 = 37. markType 1 with 15
                // neighbours scores 31, so a higher mark always wins while the count stays below
                // 16. Here bestMark holds the score and bestTileY the distance.
                if (count > activeSkill.maxTargets) {
                    count = activeSkill.maxTargets;
                }
                // Điểm: loại quái ở bit cao, số quái lân cận ở 4 bit thấp.
                int score = candidate.markType << 4 | count & 15;
                int dist = leader != null && leader.id != Player.current().id
                        ? MathUtil.distance(leader.x, leader.y, candidate.tileX, candidate.tileY)
                        : MathUtil.distance(fromX, fromY, candidate.tileX, candidate.tileY);
                // Equal scores go to the candidate closer to the leader, or to the player when
                // there is no separate leader.
                if (score > bestMark || score == bestMark && dist < bestTileY) {
                    bestMark = score;
                    bestTileY = dist;
                    best = candidate;
                }
            }
            index++;
        }
        // Any chosen monster is walked to before it is returned. The idle handling below runs only
        // when nothing qualified.
        if (result != null) {
            moveToTarget(result);
            return result;
        }
        // With no target and no attack for more than 1 s, and no item waiting: a stopped bot
        // records the current map's level index and clears lastX/lastY, and with autoChangeLevel
        // on and canChangeLevel the bot changes level.
        if (System.currentTimeMillis() - lastAttackTime > 1000L && !hasItemToPick()) {
            if (stopped) {
                int levelIndex;
                // targetId changes only when the map has a level index of 0 or more.
                if ((levelIndex = GameMap.levelIndex(GameMap.currentMap)) >= 0) {
                    targetId = levelIndex;
                }
                lastY = -1;
                lastX = -1;

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
            } else if (canChangeLevel && Player.autoChangeLevel) {
                advanceLevel();
            }
        }
        return null;
    }

    // Chọn người chơi cụ thể.
    protected final Player findNamedPlayer(Player from, int flags) {
        // Returns the first qualifying player in list order, with no distance ranking. The player
        // must be pkType 1, in a duel with from, or from must have fewer than 15 pkPoints.
        for (int i = 0; i < GameWorld.players.size(); i++) {
            Player candidate;
            if ((candidate = (Player) GameWorld.players.elementAt(i)) != null && !isOutOfFight(candidate)
                    && !isThreatened(flags, candidate.x, candidate.y)
                    && !isThreatenedBy(candidate.x, candidate.y)
                    && !BotSettings.isExcluded(candidate.name) && MonsterFilter.accepts(candidate.name)
                    && (candidate.pkType == 1 || candidate.duelId == from.id || from.pkPoints < 15)) {
                return candidate;
            }
        }
        return null;
    }

    // Chọn người chơi gần nhất.
    protected static Player findNearestPlayer(Player player) {
        int baseY = player.y;
        int baseX = player.x;
        Player nearest = null;
        Player self = Player.current();
        // Unlike findTargetAt, the box extends 40 both above and below for jobs 0, 1, 3 and 5, and
        // is not clipped at 30 below.
        int minX = baseX - self.halfWidth() - 10;
        int maxX = baseX + self.halfWidth() + 10;
        int minY = baseY - self.halfHeight() - (self.profile.jobId != 0 && self.profile.jobId != 1 && self.profile.jobId != 3 && self.profile.jobId != 5 ? 0 : 40);
        int maxY = baseY + self.halfHeight() + (self.profile.jobId != 0 && self.profile.jobId != 1 && self.profile.jobId != 3 && self.profile.jobId != 5 ? 0 : 40);
        int bestDist = -1;
        for (int i = 0; i < GameWorld.players.size(); i++) {
            Player candidate = (Player) GameWorld.players.elementAt(i);
            int dx = Math.abs(baseX - candidate.x);
            int dy = Math.abs(baseY - candidate.y);
            int dist = dx > dy ? dx : dy;
            if (candidate != null && minX <= candidate.x && candidate.x <= maxX && minY <= candidate.y
                    && candidate.y <= maxY && !isOutOfFight(candidate) && canAttack(self, candidate)
                    && !BotSettings.isExcluded(candidate.name) && (bestDist == -1 || dist < bestDist)) {
                nearest = candidate;
                bestDist = dist;
            }
        }
        // The player's targetPlayer is overwritten even when nothing is found, which clears it to
        // null.
        player.targetPlayer = nearest;
        return nearest;
    }

    // Đặt kỹ năng đang chọn.
    private void selectSkill(int skillId) {
        // The skill is sent only when it changes. The active skill's id is resent at most once
        // every 60 s.
        if (selectedSkillId < -1 || skillId != selectedSkillId) {
            selectedSkillId = skillId;
            NetClient.instance().selectSkill(skillId);
        } else if (activeSkill != null && skillId == activeSkill.info.id
                && System.currentTimeMillis() - lastSkillSelectTime > 60000L) {
            selectedSkillId = skillId;
            NetClient.instance().selectSkill(skillId);
            lastSkillSelectTime = System.currentTimeMillis();
        }
    }

    // Cập nhật hành vi mỗi lượt.
    protected final void updateBehavior(int typeFilter, int flags) {
        if (!ServerConfig.host.endsWith(hostAddress) && !hostAddress.equals(ServerConfig.host) && !hostAddress.equals(hostAddress)) {
            BotSettings.reset();
            InputControl.clear();
            BotSettings.activeProfile = null;
        }
        Player self = Player.current();
        // A true isStunned result skips the whole tick.
        if (!isStunned()) {
            // The first party member is treated as the leader only when inParty.
            Player leader = inParty && GameWorld.party.size() > 0
                    ? ((PartyMember) GameWorld.party.firstElement()).player : null;
            // Level changes are allowed when not inParty, when no leader name is set, or when this
            // player is the leader and party is ready.
            boolean canChangeLevel = !inParty || BotSettings.leaderName == null
                    || self.name.equals(BotSettings.leaderName) && InputControl.isPartyReady();
            Monster target = self.targetMonster;
            Player enemy = self.targetPlayer;
            // With autoAttack, the current enemy is kept unless it is excluded, or the filter
            // rejects it and it cannot be attacked. A replacement comes first from
            // findNamedPlayer, then from findNearestPlayer.
            if (BotSettings.autoAttack
                    && (enemy == null || BotSettings.isExcluded(enemy.name)
                    || !MonsterFilter.accepts(enemy.name) && !canAttack(self, enemy))
                    && (enemy = findNamedPlayer(self, flags)) == null) {
                enemy = findNearestPlayer(self);
            }
            // named is 1 only when the chosen enemy's name passes MonsterFilter.
            int named = enemy != null && MonsterFilter.accepts(enemy.name) ? 1 : 0;
            // With no enemy left, a pkType change this bot made earlier is undone by sending
            // pkType 0.
            if (enemy == null && restorePkType) {
                NetClient.instance().setPkType(0);
                restorePkType = false;
            }
            // Item 257 is used at most once every 5 s, and only with at least 5 pkPoints.
            if (BotSettings.autoAttack && Player.current().pkPoints >= 5
                    && System.currentTimeMillis() - lastItemUseTime > 5000L) {
                ItemRef itemRef;
                if ((itemRef = Player.findItem(257)) != null && itemRef.def.id == 257) {
                    NetClient.instance().useItem(itemRef.slot);
                }
                // The timestamp moves even when item 257 is not found, so the inventory is
                // searched at most once every 5 s.
                lastItemUseTime = System.currentTimeMillis();
            }

            // Xóa vị trí thủ lĩnh đã lưu trong khoảng 3:15-3:35 (GMT+7).
            Calendar calendar;
            // With the 400 s gap, the record is
            // cleared at most once every 6 min 40 s during the window.
            int hour = (calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"))).get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Example: 03:20 in GMT+7 with a boss record present clears it, while 03:40 does not.
            if (hour == 3 && minute >= 15 && minute <= 35 && (bossX != 0 || bossY != 0)
                    && System.currentTimeMillis() - lastResetTime >= 400000L) {
                bossX = 0;
                bossY = 0;
                lastResetTime = System.currentTimeMillis();
            }
            // candidateIndex is negative only before the first cycle after reset. That first tick
            // runs the fixed path and does nothing else.
            if (BotSettings.fixedPath && BotSettings.candX.size() > 0 && BotSettings.candidateIndex < 0) {
                cycleCandidates(flags, canChangeLevel);
                return;
            }
            boolean dodged = false;
            // A threat at the player's spot, or at the current target's spot, starts a dodge.
            if (isThreatened(flags, self.x, self.y) || isThreatenedBy(self.x, self.y)
                    || target != null && isThreatened(flags, target.x, target.y)) {
                GameWorld.log("N\u00e9");
                int handled;
                // When threatened and free to change level, the bot changes level and ends
                // the tick. Otherwise it drops the target and, if nothing new is found, returns to
                // prevX/prevY.
                if (Player.autoChangeLevel && canChangeLevel) {
                    advanceLevel();
                    handled = 1;
                } else {
                    handled = 0;
                }
                if (handled != 0) {
                    return;
                }
                dodged = true;
                target = null;
            }
            // A new target is chosen when there is none, it has status 0, it no longer matches the
            // filter or flags, or nothing has been attacked for over 5 s.
            if (target == null || target.status == 0 || !matchesFilter(target, typeFilter)
                    || !hasFlags(target.markType, flags) || System.currentTimeMillis() - lastAttackTime > 5000L) {
                target = chooseTarget(self, typeFilter, flags, leader, canChangeLevel);
            }
            if (target == null && dodged && prevX > 0 && prevY > 0) {
                Player.moveTo(prevX, prevY);
            }
            // Hồi sinh thành viên nhóm.
            if (Player.autoRevive && GameWorld.party.size() > 0
                    && self.profile.jobId == 6 && self.hp > 0) {
                for (int slot = 0; slot < self.skills.size(); slot++) {
                    Skill skill;
                    if ((skill = (Skill) self.skills.elementAt(slot)) != null && skill.info.kind == 4) {
                        if (!skill.isReady()) {
                            for (int k = 0; k < GameWorld.party.size(); k++) {
                                PartyMember member;
                                if ((member = (PartyMember) GameWorld.party.elementAt(k)).id != self.id
                                        && member.player != null && member.player.hp <= 0) {
                                    Player dead = member.player;
                                    // Walks to the dead member only when farther than 50 on either
                                    // axis, then revives and uses the skill on that member.
                                    if (Math.abs(self.x - dead.x) > 50 || Math.abs(self.y - dead.y) > 50) {
                                        Player.moveTo(dead.x, dead.y);
                                    }

                                    try {
                                        Thread.sleep(500L);
                                    } catch (Exception e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    // After a revive the skill's cooldown and animation are set as
                                    // if cast, and the tick ends.
                                    NetClient.instance().revive(member.id);
                                    skill.lastUsed = System.currentTimeMillis();
                                    skill.active = true;
                                    self.showAnimation(GameWorld.skillAnimations[skill.info.id], 0);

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
            // The queue is chased when chaseQueued is on and the bot is not stopped, and either
            // there is no target or the target is a normal monster while the elite or boss bits
            // are set. The first queued monster whose mark is wanted is taken.
            if (Player.chaseQueued && !stopped && (target == null || target.markType == 0 && (flags & 6) != 0)) {
                boolean wantElite = (flags & 2) != 0;
                boolean wantBoss = (flags & 4) != 0;
                for (int i = 0; i < pendingTargets.size(); i++) {
                    Monster pending;
                    if ((pending = (Monster) pendingTargets.elementAt(i)).hp > 0
                            && pending.status != 0 && pending.status != 1
                            && !isThreatened(flags, pending.x, pending.y) && !isThreatenedBy(pending.x, pending.y)
                            && matchesFilter(pending, typeFilter)
                            && (wantElite && pending.markType == 1 || wantBoss && pending.markType == 2)) {
                        target = pending;
                        moveToTarget(pending);
                        break;
                    }
                }
            }
            if (activeSkill != null) {
                Skill skill = activeSkill;
                // Other skills are scanned only while the active skill is ready, and only with
                // castBuffs or in a SkillBot. A skill qualifies 300 ms before its cooldown ends.
                // The first one not skipped replaces the active skill for this tick.
                if (activeSkill.isReady() && (Player.castBuffs || this instanceof SkillBot)) {
                    // Tìm kỹ năng sẵn sàng.
                    for (int i = 0; i < self.skills.size(); i++) {
                        Skill candidateSkill;
                        if ((candidateSkill = (Skill) self.skills.elementAt(i)) != null
                                && System.currentTimeMillis() - candidateSkill.lastUsed >= candidateSkill.cooldown - 300L) {
                            boolean skip = false;
                            if (candidateSkill.info.kind == 2) {
                                // Kind-2 self skills are skipped in these cases: ids 67 to 72 with
                                // a pet or without useItems, id 31 without castMode, id 15 in
                                // lowHpMode unless HP is below threshold and autoHeal is on, id 6
                                // without autoHeal.
                                if ((self.pet != null || !Player.useItems)
                                        && candidateSkill.info.id >= 67 && candidateSkill.info.id <= 72
                                        || candidateSkill.info.id == 31 && !Player.castMode
                                        || candidateSkill.info.id == 15 && Player.lowHpMode
                                        && (self.hp >= self.maxHp * Player.hpThreshold / 100 || !self.autoHeal)
                                        || candidateSkill.info.id == 6 && !self.autoHeal) {
                                    skip = true;
                                } else {
                                    // Bỏ qua nếu hiệu ứng còn ít nhất 2 giây.
                                    int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
                                    for (int j = 0; j < self.effects.size(); j++) {
                                        StatusEffect effect;
                                        if ((effect = (StatusEffect) self.effects.elementAt(j)) != null
                                                && (effect.info.effectId == candidateSkill.info.effectId
                                                || candidateSkill.info.id == 58 && effect.info.type == 7)
                                                && effect.duration - (nowSeconds - effect.startTime) >= 2) {
                                            skip = true;
                                            break;
                                        }
                                    }
                                }
                            } else if (candidateSkill.info.kind == 3 && target != null && target.markType == 0
                                    && target.hp > target.maxHp / 2
                                    ? candidateSkill.info.id == 4
                                    && (!Player.lowHpMode || self.hp >= self.maxHp * Player.hpThreshold / 100)
                                    : candidateSkill.info.id != 7 && candidateSkill.info.id != 16
                                    && candidateSkill.info.id != 25 && candidateSkill.info.id != 34
                                    && candidateSkill.info.id != 43 || target == null
                                    || target.markType == 0 && target.hp < target.maxHp / 2
                                    || (candidateSkill.info.id == 7 || candidateSkill.info.id == 16) && target.frozen
                                    || (candidateSkill.info.id == 25 || candidateSkill.info.id == 34) && !target.poisoned
                                    || candidateSkill.info.id == 43 && !target.burned) {
                                skip = true;
                            }
                            if (!skip) {
                                skill = candidateSkill;

                                try {
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                        }
                    }
                }
                // The chosen skill is used once 100 ms past its cooldown. Kind 2 is cast on self.
                // Otherwise an attackable enemy gets the PvP branch, and any other case falls
                // through to the monster branch.
                if (System.currentTimeMillis() - skill.lastUsed >= skill.cooldown + 100L) {
                    if (skill.info.kind == 2) {
                        selectSkill(skill.info.id);
                        NetClient.instance().castSelf();
                    } else if (BotSettings.autoAttack && enemy != null
                            && !isOutOfFight(enemy) && (named != 0 || canAttack(self, enemy))) {
                        if (named != 0) {
                            // A named enemy outside the skill range plus 30 is approached at
                            // most once every 1.5 s.
                            if ((skill.info.kind == 1 || skill.info.kind == 3)
                                    && (MathUtil.abs(self.x - enemy.x) > skill.rangeX + 30
                                    || MathUtil.abs(self.y - enemy.y) > skill.rangeY + 30)
                                    && System.currentTimeMillis() - lastApproachTime > 1500L) {
                                moveToPlayer(enemy);
                                lastApproachTime = System.currentTimeMillis();
                            }
                            // An enemy not already duelling this player and not in pkType 3 gets a
                            // duel request, or this player switches to pkType 3, depending on
                            // preferDuel.
                            if (enemy.duelId != self.id && enemy.pkType != 3) {
                                if (BotSettings.preferDuel) {
                                    NetClient.instance().requestDuel(enemy.id);

                                    try {
                                        Thread.sleep(500L);
                                    } catch (Exception e) {
                                        Thread.currentThread().interrupt();
                                    }
                                } else {
                                    NetClient.instance().setPkType(3);
                                }
                                restorePkType = true;
                            }
                        }
                        int rangeX = skill.rangeX;
                        int rangeY = skill.rangeY;

                        // The enemy always goes first. Other attackable players within the skill
                        // range of it follow, then monsters there, until maxTargets is reached.
                        // With maxTargets 3, that means the enemy plus two more.
                        attackTargets.removeAllElements();
                        attackedPlayers.removeAllElements();
                        attackedPlayers.addElement(enemy);
                        for (int i = 0; i < GameWorld.players.size() && attackTargets.size() + attackedPlayers.size() < skill.maxTargets; i++) {
                            Player other;
                            if ((other = (Player) GameWorld.players.elementAt(i)).hp > 0 && other.state != 14
                                    && other.state != 5 && other.state != 15 && !other.equals(enemy)
                                    && (other.pkType == 3 || self.pkType == 3
                                    || other.pkType == 1 && self.pkType == 1
                                    || self.duelId >= 0 && self.duelId == other.id
                                    || self.huntId >= 0 && self.huntId == other.id
                                    || other.duelId == self.id)
                                    && !BotSettings.isExcluded(other.name)
                                    && enemy.x - rangeX <= other.x && other.x <= enemy.x + rangeX
                                    && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY) {
                                attackedPlayers.addElement(other);
                            }
                        }
                        for (int i = 0; i < GameWorld.monsters.size() && attackTargets.size() + attackedPlayers.size() < skill.maxTargets; i++) {
                            Monster monster;
                            if ((monster = (Monster) GameWorld.monsters.elementAt(i)).status != 0
                                    && monster.status != 1
                                    && enemy.x - rangeX <= monster.x && monster.x <= enemy.x + rangeX
                                    && enemy.y - rangeY <= monster.y && monster.y <= enemy.y + rangeY
                                    && hasFlags(monster.markType, flags)
                                    && (typeFilter == -1 || monster.typeId == typeFilter)) {
                                attackTargets.addElement(monster);
                            }
                        }
                        selectSkill(skill.info.id);
                        NetClient.instance().sendTargets(attackTargets, attackedPlayers, 2);
                    } else {
                        // Without a matching target the tick ends without casting.
                        if (target == null || typeFilter != -1 && target.typeId != typeFilter
                                || !hasFlags(target.markType, flags)) {
                            return;
                        }
                        // A target outside the skill range plus 30 is dropped rather than
                        // approached, so the next tick chooses again.
                        if ((skill.info.kind == 1 || skill.info.kind == 3)
                                && (MathUtil.abs(self.x - target.tileX) > skill.rangeX + 30
                                || MathUtil.abs(self.y - target.tileY) > skill.rangeY + 30)) {
                            self.targetMonster = null;
                            return;
                        }
                        int rangeX = skill.rangeX;
                        int rangeY = skill.rangeY;

                        attackTargets.removeAllElements();
                        attackedPlayers.removeAllElements();
                        // The target goes first, then other live monsters within 100 x and 50 y
                        // tiles, then attackable players within the skill range of the target,
                        // until maxTargets is reached.
                        attackTargets.addElement(target);
                        for (int i = 0; i < GameWorld.monsters.size() && attackTargets.size() + attackedPlayers.size() < skill.maxTargets; i++) {
                            Monster monster;
                            if ((monster = (Monster) GameWorld.monsters.elementAt(i)).status != 0
                                    && monster.status != 1 && !monster.equals(target)
                                    && target.tileX - 100 <= monster.tileX && monster.tileX <= target.tileX + 100
                                    && target.tileY - 50 <= monster.tileY && monster.tileY <= target.tileY + 50
                                    && hasFlags(monster.markType, flags)
                                    && (typeFilter == -1 || monster.typeId == typeFilter)) {
                                attackTargets.addElement(monster);
                            }
                        }
                        for (int i = 0; i < GameWorld.players.size() && attackTargets.size() + attackedPlayers.size() < skill.maxTargets; i++) {
                            Player other;
                            if ((other = (Player) GameWorld.players.elementAt(i)).hp > 0 && other.state != 14
                                    && other.state != 5 && other.state != 15
                                    && (other.pkType == 3 || self.pkType == 3
                                    || other.pkType == 1 && self.pkType == 1
                                    || self.duelId >= 0 && self.duelId == other.id
                                    || self.huntId >= 0 && self.huntId == other.id
                                    || other.duelId == self.id)
                                    && !BotSettings.isExcluded(other.name)
                                    && target.x - rangeX <= other.x && other.x <= target.x + rangeX
                                    && target.y - rangeY <= other.y && other.y <= target.y + rangeY) {
                                attackedPlayers.addElement(other);
                            }
                        }
                        selectSkill(skill.info.id);
                        NetClient.instance().sendTargets(attackTargets, attackedPlayers, 1);
                    }
                    // These stamps are made after either send and gate the next cast of this
                    // skill.
                    skill.lastUsed = System.currentTimeMillis();
                    skill.active = true;
                    // With hideAnimations set, the cooldown is recorded but the animation is not shown
                    // locally.
                    if (!BotSettings.hideAnimations) {
                        self.showAnimation(GameWorld.skillAnimations[skill.info.id], 0);
                    }
                    lastAttackTime = System.currentTimeMillis();
                }
            }
        }
    }

    protected boolean hasItemToPick() {
        // LeaderBot never picks up, and neither does any bot with skipPickup set.
        if (!(this instanceof LeaderBot) && !BotSettings.skipPickup) {
            Player self = Player.current();
            // Any negative maxDist becomes -1, which means no distance limit.
            int maxDist = BotSettings.maxDist < 0 ? -1 : BotSettings.maxDist;
            for (int i = 0; i < GameWorld.targets.size(); i++) {
                Target target;
                // An item counts when it is not done and either job 1 sees item 218, or the item
                // is wanted and fits: more than 2 free bag slots, category 19, or a stackable item
                // already held. It must also be within maxDist and have no hostile player within
                // 300 of its tile.
                if (!(target = (Target) GameWorld.targets.elementAt(i)).done
                        && (self.profile.jobId == 1 && target.def.id == 218
                        || BotSettings.isWanted(target.def)
                        && (Player.freeBagSlots() > 2 || target.def.category == 19
                        || target.def.stackable && Player.hasItem(target.def.id)))
                        && (maxDist < 0 || MathUtil.distance(self.x, self.y, target.x, target.y) < maxDist)
                        && !isThreatenedBy(target.tileX, target.tileY)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    protected final void pickUpItems(int typeFilter) {
        if (!BotSettings.skipPickup) {
            Player self = Player.current();
            if (!isStunned()) {
                // The list is rebuilt on every call. Unlike hasItemToPick, items matching
                // typeFilter by id are also accepted, and monster threats are checked with the
                // current hunt flags.
                pickupTargets.removeAllElements();
                int flagsNow = buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss);
                for (int i = 0; i < GameWorld.targets.size(); i++) {
                    Target target;
                    if (!(target = (Target) GameWorld.targets.elementAt(i)).done
                            && (self.profile.jobId == 1 && target.def.id == 218
                            || (BotSettings.isWanted(target.def) || target.def.id == typeFilter)
                            && (Player.freeBagSlots() > 2 || target.def.category == 19
                            || target.def.stackable && Player.hasItem(target.def.id)))
                            && !isThreatened(flagsNow, target.x, target.y) && !isThreatenedBy(target.x, target.y)
                            && (BotSettings.maxDist < 0
                            || MathUtil.distance(self.x, self.y, target.x, target.y)
                            < BotSettings.maxDist)) {
                        pickupTargets.addElement(target);
                    }
                }
                if (pickupTargets.size() > 0) {
                    // The position and monster target are saved before the tour and restored once
                    // it ends, including after an early stop.
                    int savedX = self.x;
                    int savedY = self.y;
                    Monster savedTarget = self.targetMonster;
                    int i = 0;
                    visit:
                    while (i < pickupTargets.size()) {
                        Target target;
                        Player.moveTo((target = (Target) pickupTargets.elementAt(i)).x,
                                GameMap.elevationAt(target.x, target.y));
                        self.pendingTarget = target;
                        // Thử tối đa 4 lần; dừng hẳn nếu bị đe dọa hoặc đã chết.
                        int attempt = 0;
                        // Each target gets at most 4 tries. A full bag ends the tries for this
                        // target only, while a threat or death ends the whole tour without marking
                        // the current target done.
                        while (attempt < 4 && target.phase != 2 && !target.done) {
                            NetClient.instance().pickItem(target.id);
                            if (InputControl.isBagFull()) {
                                break;
                            }
                            if (isThreatenedBy(self.x, self.y) || self.hp <= 0) {
                                break visit;
                            }
                            attempt++;
                            // Chờ máy chủ trả lời rồi mới gửi lại.
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        // Items end up marked done after their tries, even if the pickup failed,
                        // so they are not offered again. An item whose tries stop on a threat or
                        // death keeps its state.
                        target.done = true;
                        target.doneTime = System.currentTimeMillis();
                        i++;
                    }
                    Player.moveTo(savedX, savedY);
                    self.targetMonster = savedTarget;
                }
            }
        }
    }

    protected static boolean isStunned() {
        Player self;
        // Returns true only while autoHeal is on, HP is below max, and an effect of type 12 is
        // present. updateBehavior and pickUpItems then do nothing.
        if ((self = Player.current()).autoHeal && self.hp < self.maxHp) {
            for (int i = 0; i < self.effects.size(); i++) {
                StatusEffect effect;
                if ((effect = (StatusEffect) self.effects.elementAt(i)) != null
                        && effect.info.type == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    // Một vòng hành động của bot.
    protected abstract void runCycle() throws InterruptedException;

    public String toString() {
        // Always returns an empty string.
        return "";
    }

    public static void cinitclone() {
        // Creates the shared lists and resets the level-switch throttle. The static initializer
        // calls it, and it must be called again after clears before any method touches the lists.
        pendingTargets = new ObjectList();
        nearbyPlayers = new ObjectList();
        defaultLevel = 0;
        attackTargets = new ObjectList();
        attackedPlayers = new ObjectList();
        pickupTargets = new ObjectList();
        hostAddress = new String(new char[] { '2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3' });
        lastCommandTime = 0L;
    }

    public static void clears() {
        // Drops every shared list and resets the timers. After this, list-based methods such as
        // enqueueTarget would dereference null until cinitclone runs.
        activeSkill = null;
        busy = false;
        pendingTargets = null;
        nearbyPlayers = null;
        defaultLevel = 0;
        attackTargets = null;
        attackedPlayers = null;
        pickupTargets = null;
        hostAddress = null;
        lastCommandTime = 0L;
        sessionStart = 0L;
    }
}
