/*
 * Drives an automated player through the game world: choosing maps and zones, picking mob or
 * player targets, choosing and casting skills, reviving party members and collecting loot.
 * Subclasses run loop(), which calls goTo to reach a map, zone and spot, then think each tick and
 * pickUpLoot. Static lists hold the shared state, and the packet-handling side feeds them through
 * queueTarget and updateNearbyPlayer. think reads that state, steers with selectTarget,
 * followRoute and the zone hoppers, then sends an attack or buff through Network. The static block
 * builds the shared lists; clears() sets them to null, and cinitclone must run again before any
 * method touches them.
 */
package game;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds per-bot steering state in instance fields and state shared by every bot in static fields,
 * so two Bot instances see the same target queues and zone-change timer.
 */
public abstract class Bot {

    /**
     * When true, followers skip zone hopping and only the first party member counts as leader in
     * leadsParty.
     */
    public boolean partyMode;

    /**
     * Set to -1 by reset; selectTarget overwrites it from Game.getModeForMap when a disabled bot
     * finds nothing, and values 157 to 159 make a disabled bot look only for special mobs.
     */
    public int mode;

    /**
     * Zone this bot wants to be in; goTo only walks to its spot once Game.zoneId equals it, so
     * every zone path must set it, including the give-up paths that copy the current zone.
     */
    public int targetZone;

    /**
     * When true, buildFlags returns -1, so every rank counts as hunted, and selectTarget uses its
     * simpler ordering with no hunt-radius filter.
     */
    public boolean disabled;

    /**
     * Own position recorded when moveToTarget last succeeded; selectTarget sets both to -1 when a
     * disabled bot finds no mob.
     */
    public int lastX;

    public int lastY;

    /**
     * Position to walk back to when think dodged and found nothing; followRoute stores the spot
     * before moving, while moveToTarget stores the previous lastX/lastY.
     */
    private int prevX;

    private int prevY;

    /**
     * Own level captured by reset.
     */
    public int baseLevel;

    /**
     * Home position of a remembered rank-2 mob; 0,0 means none is remembered, and isNearAvoidedMob
     * chooses its branch on that.
     */
    private int bossX = 0;

    private int bossY = 0;

    /**
     * Copied from the player's login time by reset.
     */
    public long sessionStart;

    /**
     * Wall-clock time of the last reset, in milliseconds.
     */
    public long beginTime;

    public Bot anchor;

    /**
     * Main attack skill shared by all bots; selectTarget reads its maxTargets without a null
     * check, so reset must run first.
     */
    public static Skill activeSkill;

    /**
     * Cleared by resetState and returnHome.
     */
    public static boolean busy;

    /**
     * Mobs of rank 1 or 2 and special mobs reported by queueTarget; isNearAvoidedMob prunes dead
     * or rank-0 entries while it scans.
     */
    public static ObjectList pendingTargets;

    /**
     * Other players that are in pk mode 3 or have this player as enemy; kept current by
     * updateNearbyPlayer and read by isNearHostile.
     */
    private static ObjectList nearbyPlayers;

    /**
     * Zone used by goTo when it sends a player with pk points to map 23.
     */
    public static int defaultZone;

    /**
     * Buffers refilled before every attack and passed to Network.attack; dispatchTargets reads the
     * same lists, so they hold the last attack's targets.
     */
    public static ObjectList selectedTargets;

    public static ObjectList selectedPlayers;

    /**
     * Time of the last cast; think reselects a mob once it is over 5000 ms old, and selectTarget
     * only advances zones once it is over 1000 ms old.
     */
    protected long lastAttackTime = 0;

    /**
     * Throttles walking toward a listed player to once every 1500 ms.
     */
    protected long lastApproachTime = 0;

    /**
     * Throttles use of item 257 to once every 5000 ms.
     */
    private long lastItemUseTime = 0;

    /**
     * Set whenever the bot raised its pk mode; think sends pk mode 0 and clears it once no target
     * player remains.
     */
    protected boolean restorePkType = false;

    /**
     * Last skill id sent to the server, so selectSkill can skip repeats.
     */
    private int lastSkillId = -1;

    /**
     * Time of the last forced re-send of the main skill, kept to once per 60000 ms.
     */
    private long lastReselectTime = 0;

    /**
     * Throttles the nightly forgetting of the boss position to once every 400000 ms.
     */
    private long lastResetTime = 0;

    /**
     * Reused buffer of items collected by pickUpLoot during one call.
     */
    private static ObjectList itemsToPick;

    public static String hostName;

    /**
     * Static, so the 5000 ms or 10000 ms zone-change cooldown applies across all bots, whether
     * changeZone or hopZone made the change.
     */
    private static long lastZoneChangeTime;

    /**
     * Reset only by clears.
     */
    public static long lastSeenTime;

    /**
     * Keeps a mob only when it is special or rated above normal; a mob with state 0, rank 3 or
     * maxHp equal to its template's baseHp is ignored unless special.
     */
    public static void queueTarget(Structure target){
        if (!target.isSpecial && (target.state == 0 || target.rank == 3 || target.maxHp == target.getTemplate().baseHp)) {
            return;
        }

        // A rank-0 mob is rated from its hp multiple: with baseHp 500, maxHp 5000 gives rank 1,
        // maxHp 50000 gives rank 2, and any other value is dropped; template 89 is always rank 2.
        if (!target.isSpecial && (target.rank == 0)){
            if (target.maxHp == (10 * target.getTemplate().baseHp)){
                target.rank = 1;
            } else if (target.maxHp == (100 * target.getTemplate().baseHp) || target.templateId == 89){
                target.rank = 2;
            }
            else {
                return;
            }
        }

        // contains check keeps a mob from being queued twice when it is reported again.
        if (!pendingTargets.contains(target)){
            pendingTargets.addElement(target);
        }
    }

    /**
     * Removes a mob reported gone; removing one that is not queued has no effect here.
     */
    public static void dropTarget(Structure target){
        pendingTargets.removeElement(target);
    }

    /**
     * Empties the queue, as returnHome also does.
     */
    public static void clearTargets(){
        pendingTargets.removeAllElements();
    }

    /**
     * Keeps nearbyPlayers equal to the set of other players that are in pk mode 3 or have this
     * player as enemy, and raises an alert only when one first joins the set.
     */
    public static void updateNearbyPlayer(Player player){
        if (player == Player.getSelf()){
            return;
        }

        // A listed player that still qualifies returns early, so the alert below does not repeat
        // every update.
        if (nearbyPlayers.contains(player)){
            if (player.pkType == 3 || player.enemyId == Player.getSelf().id){
                // Still valid.
                return;
            } else {
                nearbyPlayers.removeElement(player);
                return;
            }
        } else {
            // Only a newly added player falls through to the alert check.
            if (player.pkType == 3 || player.enemyId == Player.getSelf().id){
                nearbyPlayers.addElement(player);
            } else {
                return;
            }
        }

        // Alerts only when the new player is within 300 units on both axes.
        if (Combat.alertEnabled){
            if (Geometry.abs(Player.getSelf().x - player.x) <= 300 &&
                    Geometry.abs(Player.getSelf().y - player.y) <= 300){
                Combat.alert();
            }
        }
    }

    /**
     * Forgets all tracked players.
     */
    public static void clearNearby(){
        nearbyPlayers.removeAllElements();
    }

    /**
     * Prepares the bot for a new run: no mode or target zone, not disabled, no anchor, party mode
     * off, and the route and zone-list cursors back at their start.
     */
    public void reset() {
        this.mode = -1;
        this.targetZone = -1;
        this.disabled = false;
        this.anchor = null;
        this.baseLevel = Player.getSelf().level;
        this.sessionStart = Player.getSelf().loginTime;
        this.beginTime = System.currentTimeMillis();
        this.partyMode = false;

        // Reset position and zone cycling state.
        Settings.positionIndex = -1;

        Settings.zoneIndex = 0;

        // Uses the class skill in slot 13 once progress reaches 100 and the player has it;
        // otherwise the default skill is the main attack.
        if (Player.getSelf().progress >= 100 && Player.getSelf().findSkill(Player.getSelf().playerClass.skills[13]) != null) {
            Bot.activeSkill = Player.getSelf().findSkill(Player.getSelf().playerClass.skills[13]);
        }
        else {
            Bot.activeSkill = Player.getSelf().defaultSkill;
        }

        // Runs last so subclasses that override resetState see the fields above already reset.
        this.resetState();
    }

    /**
     * Subclasses may add their own resets; this one only clears busy.
     */
    protected void resetState() {
        Bot.busy = false;
    }

    /**
     * A player is treated as out of action at zero hp or in state 14 or 5; isHostile also excludes
     * state 15.
     */
    protected static boolean isOutOfAction(Player player){
        return (player.hp <= 0 || player.state == 14 || player.state == 5);
    }

    protected static boolean isSelfOutOfAction() {
        return Bot.isOutOfAction(Player.getSelf());
    }

    /**
     * Moves toward a map, a zone and a spot in steps, returning early when a step is not done, so
     * loop is expected to call it again until the player stands there.
     */
    protected final void goTo(int mapId, int zone, int x, int y){
        hostName = new String(new char[] {'2','0','3','.','0','.','1','1','3','.','8','3'});

        // Leaving one of the maps 139-148 for a map outside that range.
        if (!(mapId >= 139 && mapId <= 148) && (Game.mapId >= 139 && Game.mapId <= 148)) {
            Bot.exitEventMap();
            return;
        }

        // A player with pk points is sent to map 23 and defaultZone instead of a restricted map,
        // with x and y at -1 so the final walk never runs.
        if (Game.isRestrictedMap(mapId) && Player.getSelf().pkPoints > 0) {
            mapId = 23;
            zone = Bot.defaultZone;

            x = -1;
            y = -1;

            // Pk mode 3 is raised only when not already set, and restorePkType lets think lower it
            // again once no target player remains.
            if (Player.getSelf().pkType != 3) {
                this.restorePkType = true;

                Network.getInstance().setPkMode(3);
            }

        }

        if (Game.mapId != mapId) {
            // A failed enterMap returns at once so the next call retries; a restricted map adds a
            // 2000 ms pause first.
            if (!Game.enterMap(mapId)) {
                if (Game.isRestrictedMap(mapId)) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                return;

            } else {
                // A pending zone switch waits 4000 ms after entering the map; zone -1 also counts,
                // since the current zone id is compared against -1.
                if (zone >= -1 && Game.zoneId != zone) {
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
        }

        // Zone -1 means pick any zone: the first zone-list entry when the list is on, otherwise
        // hopZone(-1), which wraps to the last zone and picks onward from it.
        if (zone == -1) {
            if (Settings.useZoneList) {
                Settings.zoneIndex = 0;

                this.targetZone = Settings.zoneList[Settings.zoneIndex];

                Bot.changeZone(this.targetZone);

            } else {
                this.hopZone(zone);
            }

        } else if(zone >= 0){
            this.targetZone = zone;
            Bot.changeZone(zone);
        }

        // Walks only after arriving in the target zone, when x and y are both positive and the
        // player is not already at that exact spot.
        if (Game.zoneId == this.targetZone && (x > 0 && y > 0) &&
            (Player.getSelf().x != x || Player.getSelf().y != y)
           ) {
            // Melee and heal bots step straight to the spot; others walk to the mob found there,
            // and moveToTarget does nothing when none is found.
            if(this instanceof MeleeBot || this instanceof HealBot){
                Player.moveTo(x, y);
            } else {
                this.moveToTarget(Bot.findTargetAt(x, y));
            }
        }
    }

    /**
     * Leaves an event map, then waits up to 5000 ms in 100 ms steps for the map to change.
     */
    protected static void exitEventMap() {
        Player player = Player.getSelf();

        // Without item 37 or 35 the bot steps 400 units to the side of NPC 13 when it is within
        // 400 on both axes, then asks for the zone list; with one of the items it walks to
        // Game.safeY.
        if (!Player.hasItem(37) && !Player.hasItem(35)) {
            Player npc = World.findNpc(13);

            if (npc != null && Math.abs(npc.x - player.x) <= 400 &&
                                    Math.abs(npc.y - player.y) <= 400) {

                // Steps left of the NPC when npc.x is above 400 and right of it otherwise, so the
                // new x stays positive: npc.x 300 gives x 700.
                Player.moveTo((npc.x > 400 ? npc.x - 400: npc.x + 400),
                        npc.y);
            }

            Network.getInstance().requestZones();
        } else {
            Player.moveTo(player.x, Game.safeY);
        }

        long waitStart = System.currentTimeMillis();

        // The wait ends early once hp reaches 0, and an interrupt stops it at once.
        while (player.hp > 0 && (System.currentTimeMillis() - waitStart) < 5000) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Clears pending targets and pauses combat until the home request has finished loading, so
     * think cannot act on the old map meanwhile.
     */
    protected static void returnHome(){
        pendingTargets.removeAllElements();

        Bot.busy = false;

        Combat.paused = true;

        Network.getInstance().returnHome();

        Game.waitLoaded();

        Combat.paused = false;
    }

    /**
     * Switches to a zone through the shared cooldown; when it is still running it sleeps 100 ms
     * and returns without changing, so callers must retry.
     */
    protected static void changeZone(int zone) {
        if (Game.zoneId == zone) {
            return;
        }

        // Item 37 is preferred over 35; itemIndex stays -1 when neither is carried and is passed
        // that way to the server.
        int itemIndex = Player.indexOfItem(37);

        if (itemIndex == -1){
            itemIndex = Player.indexOfItem(35);
        }

        long timeout = 0;

        // Carrying an item halves the cooldown, to 5000 ms from 10000 ms.
        if (itemIndex != -1){
            timeout = 5000;
        } else {
            timeout = 10000;
        }

        if ((System.currentTimeMillis() - Bot.lastZoneChangeTime) > timeout){
            Player npc = World.findNpc(13);

            // Without a usable NPC 13, only maps 99, 103 and 134 to 137 allow the change;
            // elsewhere it returns without sleeping or stamping the time.
            if (npc == null || npc.state == 15){
                if (!(Game.mapId == 99 || Game.mapId == 103 ||
                        Game.mapId == 134 || Game.mapId == 135 ||
                        Game.mapId == 136 || Game.mapId == 137)){
                    return;
                }
            } else {
                // Without an item the player must stand within 22 units of NPC 13 on both axes, so
                // it walks there and waits 500 ms before asking.
                if (itemIndex == -1){
                    if (Math.abs(npc.x - Player.getSelf().x) > 22 ||
                            Math.abs(npc.y - Player.getSelf().y) > 22){
                        Player.moveTo(npc.x, npc.y);

                        try {
                            Thread.sleep(500);
                        }
                        catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            Network.getInstance().changeZone(zone, itemIndex);

            Game.waitLoaded();

            // Stamped only after the load finishes, so the cooldown counts from arrival.
            Bot.lastZoneChangeTime = System.currentTimeMillis();
        } else {
            try {
                Thread.sleep(100);
            }
            catch (Exception ex) {
                Thread.currentThread().interrupt();
            }

            return;
        }

        try {
            Thread.sleep(500);
        }
        catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Moves to another zone chosen from live player counts; on every give-up path targetZone is
     * set to the current zone so goTo's arrival check passes.
     */
    protected final void hopZone(int zone){
        // In party mode with a leader name set, only the named leader hops; followers return
        // without touching targetZone.
        if (this.partyMode && Settings.leaderName != null &&
                !Player.getSelf().name.equals(Settings.leaderName)) {
            return;
        }

        int itemIndex = Player.indexOfItem(37);

        if (itemIndex == -1){
            itemIndex = Player.indexOfItem(35);
        }

        long timeout = 0;

        if (itemIndex != -1){
            timeout = 5000;
        } else {
            timeout = 10000;
        }

        if ((System.currentTimeMillis() - Bot.lastZoneChangeTime) > timeout){
            Player npc = World.findNpc(13);

            if (npc == null || npc.state == 15){
                if (!(Game.mapId == 99 || Game.mapId == 103 ||
                        Game.mapId == 134 || Game.mapId == 135 ||
                        Game.mapId == 136 || Game.mapId == 137)){
                    // With no usable NPC outside the listed maps, the bot stays put and adopts the
                    // current zone as its target.
                    this.targetZone = Game.zoneId;

                    return;
                }
            } else {
                if (itemIndex == -1){
                    if (Math.abs(npc.x - Player.getSelf().x) > 22 ||
                            Math.abs(npc.y - Player.getSelf().y) > 22){
                        Player.moveTo(npc.x, npc.y);

                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            // With an item the zone list is requested through World, otherwise through Network;
            // both answer into World.zonePlayerCounts.
            if (itemIndex != -1){
                World.getInstance().requestZones();
            } else {
                Network.getInstance().requestZones();
            }

            // Polls for the counts every 100 ms, for at most 50 rounds, about 5000 ms.
            for (int i = 0; i < 50; i++) {
                try {
                    Thread.sleep(100);
                }
                catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }

                if (World.getInstance().zonePlayerCounts != null) {
                    break;
                }
            }

            if (World.getInstance().zonePlayerCounts == null){
                this.targetZone = Game.zoneId;

                return;
            }

            int nextZone = -1;

            // Out-of-range start zones wrap: -1 becomes the last index and an index past the end
            // becomes 0.
            if (zone < 0) {
                zone = World.getInstance().zonePlayerCounts.length - 1;
            } else if (zone >= World.getInstance().zonePlayerCounts.length) {
                zone = 0;
            }

            // Ranged bots jump to the start of the next block of five zones: with 20 zones, zone 7
            // is in block 2 and goes to zone 10, and zone 17 goes to 20 % 20 = 0.
            if (this instanceof RangedBot) {
                int group = (zone / 5) + 1;

                nextZone = (group * 5) % World.getInstance().zonePlayerCounts.length;

            } else if (!Player.attackNormal){
                nextZone = (zone + 1) % World.getInstance().zonePlayerCounts.length;

            } else {
                // Pick the zone with the fewest players.
                int fewest = -1;

                // Walks every other zone once, starting after the current one, and keeps the first
                // one with the lowest count; counts 5, 2, 2 after the current zone choose the
                // first 2.
                for (int i = (zone + 1) % World.getInstance().zonePlayerCounts.length;
                         i != zone;
                         i = (i + 1) % World.getInstance().zonePlayerCounts.length) {

                    if ((fewest == -1) || World.getInstance().zonePlayerCounts[i] < fewest) {
                        nextZone = i;
                        fewest = World.getInstance().zonePlayerCounts[i];
                    }
                }

            }

            // nextZone stays -1 only if the list has a single zone, since the loop above then
            // never runs.
            Network.getInstance().changeZone(nextZone, itemIndex);

            this.targetZone = nextZone;

            Game.waitLoaded();

            // A party leader announces the new zone number in chat.
            if (this.leadsParty()){
                Network.getInstance().chat("khu " + nextZone);
            }

            Bot.lastZoneChangeTime = System.currentTimeMillis();
        } else {
            // During the cooldown the bot stays and adopts the current zone, then returns after
            // 100 ms.
            this.targetZone = Game.zoneId;

            try {
                Thread.sleep(100);
            }
            catch (Exception ex) {
                Thread.currentThread().interrupt();
            }

            return;
        }

        try {
            Thread.sleep(500);
        }
        catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Template 202 in state 8 never matches; otherwise a negative kind matches every template.
     */
    private static boolean isOfKind(Structure mob, int kind){
        return !(mob.templateId == 202 && mob.state == 8) &&
               (kind < 0 || mob.templateId == kind);
    }

    /**
     * Bits 1, 2, 4 and 8 select ranks 0 to 3; a negative value, as from a disabled bot's
     * buildFlags, accepts every rank.
     */
    private static boolean isRankHunted(int rank, int huntFlags){
        return (huntFlags < 0) || (
                (rank == 0 && (huntFlags & 1) > 0) ||
                (rank == 1 && (huntFlags & 2) > 0) ||
                (rank == 2 && (huntFlags & 4) > 0) ||
                (rank == 3 && (huntFlags & 8) > 0)
        );
    }

    /**
     * Packs the three hunt choices into bits 1, 2 and 4, so normal and boss give 5; bit 8 for rank
     * 3 is never set here.
     */
    public final int buildFlags(boolean normal, boolean elite, boolean boss){
        if (this.disabled) {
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

    /**
     * Not hostile while the target is in state 14, 5 or 15; otherwise hostile when either side is
     * in pk mode 3, both are in mode 1, the pair is modes 4 and 5, or one names the other as enemy
     * or rival.
     */
    protected static boolean isHostile(Player player, Player target){
        return ( !(target.state == 14 || target.state == 5 || target.state == 15) &&
                (
                 target.pkType == 3 || player.pkType == 3 ||
                 (target.pkType == 1 && player.pkType == 1) ||
                 (target.pkType == 5 && player.pkType == 4) ||
                 (target.pkType == 4 && player.pkType == 5) ||

                 (player.enemyId >= 0 && player.enemyId == target.id) ||
                 (player.rivalId >= 0 && player.rivalId == target.id) ||

                 (target.enemyId >= 0 && target.enemyId == player.id)

                 ));
    }

    /**
     * Walks to the mob's home position rather than its current one; success records the mob as the
     * player's target, failure clears it.
     */
    protected final void moveToTarget(Structure target){
        if (target == null) {
            return;
        }

        Player self = Player.getSelf();

        if (Player.walkTo(target.homeX, target.homeY)) {

            // Shifts the last recorded position into prevX/prevY before recording the current one.
            this.prevX = this.lastX;
            this.prevY = this.lastY;

            // Reads the player's position right after walkTo returns true, so this is where walkTo
            // left the player at that moment.
            this.lastX = self.x;
            this.lastY = self.y;

            self.targetMob = target;

            try {
                Thread.sleep(200);
            }
            catch (Exception ex) {
                Thread.currentThread().interrupt();
            }

        } else {
            self.targetMob = null;
        }
    }

    /**
     * Walks to the ground level below the target player and records them as the current target
     * player.
     */
    protected static void moveToPlayer(Player target){
        if (target == null) {
            return;

        }

        Player self = Player.getSelf();

        Player.moveTo(target.x, Game.getGroundY(target.x, target.y));

        self.targetPlayer = target;

        try {
            Thread.sleep(100);
        }
        catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds the player's targetEntries from the last attack's selected mobs followed by selected
     * players, all with the attack effect of the given group.
     */
    public static void dispatchTargets(Group group){
        if ((selectedTargets.size() > 0) || (selectedPlayers.size() > 0)) {
            TargetEntry[] entries = new TargetEntry[selectedTargets.size() + selectedPlayers.size()];

            for (int i = 0; i < selectedTargets.size(); i++) {
                entries[i] = new TargetEntry();

                // Group ids start at 1, so id 1 maps to World.attackEffects[0].
                entries[i].effect = World.attackEffects[group.id - 1];

                entries[i].mob = (Structure) selectedTargets.elementAt(i);

            }

            for (int i = 0; i < selectedPlayers.size(); i++) {
                entries[i + selectedTargets.size()] = new TargetEntry();

                entries[i + selectedTargets.size()].effect = World.attackEffects[group.id - 1];

                entries[i + selectedTargets.size()].player = (Player) selectedPlayers.elementAt(i);

            }


            // With more than one entry the first one is the origin, and up to six further
            // positions are passed to PathFinder.arrange with the player's facing.
            if (entries.length > 1) {
                Point origin = new Point();

                if (entries[0].mob != null) {
                    origin = new Point(entries[0].mob.x, entries[0].mob.y);

                } else if (entries[0].player != null) {
                    origin = new Point(entries[0].player.x, entries[0].player.y);

                }

                ObjectList points = new ObjectList();

                for (int i = 1; i < entries.length; i++) {
                    if (entries[i].mob != null) {
                        points.addElement(new Point(entries[i].mob.x, entries[i].mob.y));

                    } else if (entries[i].player != null) {
                        points.addElement(new Point(entries[i].player.x, entries[i].player.y));

                    }

                    // Breaks after adding entry 6, so entries 1 to 6 give at most six points.
                    if (i > 5) {
                        break;
                    }
                }

                PathFinder.arrange(points, origin, Player.getSelf().getDirection());
            }

            Player.getSelf().targetEntries = entries;

        }
    }

    /**
     * True only in party mode when this player is the first listed party member.
     */
    private boolean leadsParty(){
        return (this.partyMode && (World.partyMembers.size() > 0) && (((PartyMember) World.partyMembers.firstElement()).id == Player.getSelf().id));
    }

    /**
     * Moves to the next zone: the next entry of the zone list, wrapping at its end, or a hopZone
     * search starting from the current zone.
     */
    private void advanceZone() {
        if (Settings.useZoneList) {
            int[] zones = Settings.zoneList;

            // Wraps the index: with three zones, index 2 becomes 0.
            Settings.zoneIndex = (Settings.zoneIndex + 1) % zones.length;
            this.targetZone = zones[Settings.zoneIndex];

            Bot.changeZone(this.targetZone);

            if (this.leadsParty()) {
                Network.getInstance().chat("khu " + this.targetZone);
            }

        } else {
            this.hopZone(Game.zoneId);
        }
    }

    /**
     * Rank 3 is never avoided; special mobs are avoided unless both elite and boss bits are set,
     * rank 1 without the elite bit, rank 2 without the boss bit; with flags 3 special and rank-2
     * mobs are avoided.
     */
    private static boolean isAvoided(Structure mob, int huntFlags){
        return (mob.rank != 3 && (
                (mob.isSpecial && (huntFlags & 6) != 6) ||
                (mob.rank == 1 && (huntFlags & 2) == 0) ||
                (mob.rank == 2 && (huntFlags & 4) == 0)
        ));
    }

    // Returns true when the position is close to a mob that has to be avoided.
    private boolean isNearAvoidedMob(int huntFlags, int x, int y){
        // With the boss bit set nothing is avoided; -1 also passes through but isAvoided then
        // rejects every mob.
        if (huntFlags >= 4) {
            return false;
        }

        Structure mob = null;

        // No boss position is remembered: the scan prunes stale queued mobs and reports any
        // avoided mob within 100 units on both axes.
        if (this.bossX == 0 && this.bossY == 0) {
            for (int i = 0; i < Bot.pendingTargets.size(); i++) {
                mob = (Structure) Bot.pendingTargets.elementAt(i);

                if (mob.rank == 0 || mob.hp <= 0 || mob.state == 0){
                    // Removing shifts later elements down, so the index steps back to look at the
                    // next one.
                    Bot.pendingTargets.removeElement(mob);
                    i -= 1;

                    continue;
                }

                // When elites are hunted but bosses are not, the home of a queued rank-2 mob is
                // remembered, which switches later calls to the branch below.
                if (!Player.attackBoss){
                    if (Player.attackElite && mob.rank == 2){
                        bossX = mob.homeX;
                        bossY = mob.homeY;

                        World.log("Thêm vị trí Thủ lĩnh");
                    }
                }

                if (!Bot.isAvoided(mob, huntFlags)) {
                    continue;
                }

                if (Geometry.abs(x - mob.homeX) > 100 ||
                    Geometry.abs(y - mob.homeY) > 100) {
                    continue;
                }

                return true;
            }
        }
        else {
            // A boss position is remembered: it is checked against the queue, and only that spot
            // is treated as dangerous.
            for (int i = 0; i < Bot.pendingTargets.size(); i++) {
                mob = (Structure) Bot.pendingTargets.elementAt(i);

                if (mob.rank == 0 || mob.hp <= 0 || mob.state == 0){
                    Bot.pendingTargets.removeElement(mob);
                    i -= 1;

                    continue;
                }

                // An avoided rank-2 mob still at the remembered spot makes the bot switch to zone
                // 0, wait and disconnect.
                if (Bot.isAvoided(mob, huntFlags) &&
                        mob.homeX == bossX && mob.homeY == bossY && mob.rank == 2 &&
                         (bossX != 0 || bossY != 0)
                        ) {
                    Game.setZone(0);

                    Game.waitLoaded();

                    try {
                        Thread.sleep(1000);
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }

                    Controller.getInstance().disconnect();

                    World.log("Disss thủ lĩnh");

                    try {
                        Thread.sleep(2000);
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }

                } else if ((mob.homeX != bossX || mob.homeY != bossY) &&
                        ((bossX != 0 || bossY != 0) && mob.rank == 2)){
                    bossX = 0;
                    bossY = 0;
                }
            }

            // Reports danger within 80 units on both axes of the remembered spot.
            if ((bossX != 0 || bossY != 0) &&
                    Geometry.abs(x - bossX) <= 80 &&
                    Geometry.abs(y - bossY) <= 80)
                return true;
        }

        return false;
    }

    /**
     * Checks only when avoidPlayers is on and the bot is not ranged; a tracked player in action
     * within 300 units on both axes counts.
     */
    private boolean isNearHostile(int x, int y){
        Player hostile = null;

        if (Player.avoidPlayers && !(this instanceof RangedBot)) {
            for (int i = 0; i < Bot.nearbyPlayers.size(); i++) {
                hostile = (Player) Bot.nearbyPlayers.elementAt(i);

                if (Bot.isOutOfAction(hostile))
                    continue;

                if (Geometry.abs(x - hostile.x) > 300 ||
                    Geometry.abs(y - hostile.y) > 300) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the mob in a box around a point that is nearest by the larger of its x and y gaps,
     * skipping mobs in state 0 or 1; null when none.
     */
    protected static Structure findTargetAt(int x, int y){
        int bestDist = -1;

        Structure mob = null, best = null;

        Player player = Player.getSelf();

        // The box is the player's size plus 10 each side in x; classes 0, 1, 3 and 5 reach 40
        // further up, so width 20 at x 100 gives 70 to 130.
        int xLeft = (x - player.getWidth() - 10),
            xRight = (x + player.getWidth() + 10),

            yTop = (y - player.getHeight() -
                      ((player.playerClass.id == 0 || player.playerClass.id == 1 ||
                        player.playerClass.id == 3 || player.playerClass.id == 5) ? 40 : 0)),

            yBottom = (y + player.getHeight());

        // Downward reach is capped at 30 units below the point.
        if (yBottom > y + 30) {
            yBottom = y + 30;
        }

        for (int i = 0; i < World.mobs.size(); i++) {
            mob = (Structure) World.mobs.elementAt(i);

            int xd = Math.abs(x - mob.x);
            int yd = Math.abs(y - mob.y);

            int maxDiff = (xd > yd ? xd : yd);

            if (xLeft <= mob.x && mob.x <= xRight && yTop <= mob.y && mob.y <= yBottom) {
                if (mob.state == 0 || mob.state == 1) {
                    continue;
                }

                if (bestDist == -1 || maxDiff < bestDist) {
                    best = mob;
                    bestDist = maxDiff;
                }
            }
        }

        return best;
    }

    /**
     * Uses the next usable spot of the position list: the spot must have a mob, and neither the
     * spot nor its mob may be near danger.
     */
    protected final void followRoute(int huntFlags, boolean allowAdvance){
        if ((Settings.positionIndex < 0) || (Settings.positionIndex >= Settings.positionXs.size())) {
            Settings.positionIndex = 0;
        }

        // Each spot is tried at most once per call; after a full round of rejections the index is
        // back where it started.
        for (int tried = 0; tried < Settings.positionXs.size(); tried++) {
            int targetX = ((Integer) Settings.positionXs.elementAt(Settings.positionIndex)).intValue();

            int targetY = ((Integer) Settings.positionYs.elementAt(Settings.positionIndex)).intValue();

            Structure pointMob = Bot.findTargetAt(targetX, targetY);

            if (this.isNearAvoidedMob(huntFlags, targetX, targetY) ||
                this.isNearHostile(targetX, targetY) ||
                pointMob == null ||
                this.isNearAvoidedMob(huntFlags, pointMob.x, pointMob.y)) {

                Settings.positionIndex += 1;

                // Wrapping past the last spot may also move to the next zone, when auto zone
                // change is on and advancing is allowed.
                if (Settings.positionIndex == Settings.positionXs.size()) {
                    Settings.positionIndex = 0;

                    if (Player.autoChangeZone && allowAdvance) {
                        this.advanceZone();
                    }
                }

                continue;
            }

            // Stores the starting point so a later dodge can return to it.
            this.prevX = Player.getSelf().x;
            this.prevY = Player.getSelf().y;

            Player.moveTo(targetX, targetY);

            Player.getSelf().targetMob = pointMob;

            Network.getInstance().selectMob(pointMob.id);

            try {
                Thread.sleep(100);
            }
            catch (Exception ex) {
                Thread.currentThread().interrupt();
            }

            break;
        }
    }

    /**
     * Chooses the mob to attack and walks to it; in route mode the route is followed instead and
     * the mob at the player's own spot is returned.
     */
    protected Structure selectTarget(Player player, int kind, int huntFlags, Player leader, boolean allowAdvance){
        if (Settings.usePositionList && Settings.positionXs.size() > 0) {
            followRoute(huntFlags, allowAdvance);

            return Bot.findTargetAt(player.x, player.y);
        }

        int sx = player.x;
        int sy = player.y;

        int bestScore = -1;
        int distScore = -1;
        int bestX = -1;

        Structure best = null, mob = null;

        for (int i = 0; i < World.mobs.size(); i++) {
            mob = (Structure) World.mobs.elementAt(i);

            if (mob == null || mob.hp <= 0 || mob.state == 0 || mob.state == 1) {
                continue;
            }

            if (!Bot.isOfKind(mob, kind)) {
                continue;
            }

            if (!Bot.isRankHunted(mob.rank, huntFlags)) {
                continue;
            }

            // A follower only considers mobs whose home lies within 1000 units of the leader.
            if (leader != null && leader.id != Player.getSelf().id && Geometry.distance(mob.homeX, mob.homeY, leader.x, leader.y) > 1000) {
                continue;
            }

            if (this.isNearAvoidedMob(huntFlags, mob.x, mob.y) || this.isNearHostile(mob.x, mob.y)) {
                continue;
            }

            Structure candidate = mob;

            // A disabled bot skips the hunt radius and crowd scoring: modes 157 to 159 take the
            // first special mob, other modes keep the lower rank or smaller homeY, with homeX
            // breaking homeY ties.
            if (this.disabled) {
                if (this.mode == 157 || this.mode == 158 || this.mode == 159) {
                    if (candidate.isSpecial){
                        best = candidate;

                        break;
                    }

                } else if (distScore == -1 ||
                         mob.rank < bestScore ||
                         mob.homeY < distScore || (mob.homeY == distScore &&
                         mob.homeX < bestX)) {
                    bestScore = mob.rank;
                    distScore = mob.homeY;
                    bestX = mob.homeX;
                    best = candidate;
                }

                continue;
            } else if (Settings.huntRadius != -1 && Geometry.distance(Settings.huntCenterX, Settings.huntCenterY, mob.homeX, mob.homeY) > Settings.huntRadius) {
                continue;
            }

            // Counts hunted mobs, the candidate included, within 100 units in x and 50 in y of the
            // candidate; this is how many a multi-target skill could hit.
            int cnt = 0;
            Structure other = null;
            ObjectList entries = World.mobs;

            Structure center = candidate;

            for (int j = 0; j < entries.size(); j++) {
                other = (Structure) entries.elementAt(j);

                if (other == null || other.hp <= 0 || other.state == 0 || other.state == 1) {
                    continue;
                }

                if (!Bot.isOfKind(other, kind)) {
                    continue;
                }

                if (!Bot.isRankHunted(other.rank, huntFlags)) {
                    continue;
                }

                if (Geometry.abs(other.x - center.x) <= 100 && Geometry.abs(other.y - center.y) <= 50) {
                    cnt += 1;
                }
            }

            // Capped at the main skill's target count, so extra mobs beyond what one cast hits do
            // not raise the score.
            if (cnt > activeSkill.maxTargets){
                cnt = activeSkill.maxTargets;
            }

            // Rank in the high bits, number of mobs in reach in the low bits.
            int pts = (center.rank << 4 | cnt & 0xF);

            // Ties are broken by distance from the leader when following, otherwise from the
            // player: rank 1 with 3 in reach scores 19 and beats rank 0 with 6, which scores 6.
            int dist = (leader != null && leader.id != Player.getSelf().id ? Geometry.distance(leader.x, leader.y, mob.homeX, mob.homeY) : Geometry.distance(sx, sy, mob.homeX, mob.homeY));

            if ((pts > bestScore) || (pts == bestScore && dist < distScore)) {
                bestScore = pts;
                distScore = dist;
                best = mob;
            }

        }

        if (best != null) {
            this.moveToTarget(best);

            return best;
        }
        else if (System.currentTimeMillis() - this.lastAttackTime > 1000 && !this.hasLoot()) {
            if (this.disabled) {
                int m = Game.getModeForMap(Game.mapId);

                if (m >= 0) {
                    this.mode = m;
                }

                this.lastY = -1;
                this.lastX = -1;

                try {
                    Thread.sleep(500);
                }
                catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }

            } else if (allowAdvance && Player.autoChangeZone) {
                this.advanceZone();
            }
        }

        return null;
    }

    /**
     * Returns the first player on the blacklist who is in action, not ignored, away from avoided
     * mobs and hostiles, and either in pk mode 1, this player's enemy, or attackable while this
     * player has under 15 pk points.
     */
    protected final Player findNamedPlayer(Player attacker, int huntFlags){
        for (int i = 0; i < World.players.size(); i++) {
            Player player = (Player) World.players.elementAt(i);

            if (player != null && !Bot.isOutOfAction(player) &&
                !this.isNearAvoidedMob(huntFlags, player.x, player.y) &&
                !this.isNearHostile(player.x, player.y) && !Settings.isIgnored(player.name) &&
                Blacklist.contains(player.name) &&
                (player.pkType == 1 || player.enemyId == attacker.id || attacker.pkPoints < 15)) {

                return player;
            }
        }

        return null;
    }

    /**
     * Returns the nearest hostile, non-ignored player in action within a box around the attacker,
     * and also stores it as the attacker's target player.
     */
    protected static Player findNearestPlayer(Player attacker){
        int bestDist = -1;

        Player best = null, player = null;

        Player self = Player.getSelf();

        int sx = attacker.x;
        int sy = attacker.y;

        // Unlike findTargetAt, classes 0, 1, 3 and 5 get the extra 40 units below as well as
        // above.
        int xLeft = (sx - self.getWidth() - 10),
            xRight = (sx + self.getWidth() + 10),

            yTop = (sy - self.getHeight() -
            ((self.playerClass.id == 0 || self.playerClass.id == 1 ||
              self.playerClass.id == 3 || self.playerClass.id == 5) ? 40 : 0)),

            yBottom = (sy + self.getHeight() + ((self.playerClass.id == 0 || self.playerClass.id == 1 ||
            self.playerClass.id == 3 || self.playerClass.id == 5) ? 40 : 0));

        for (int i = 0; i < World.players.size(); i++) {
            player = (Player) World.players.elementAt(i);

            int xd = Math.abs(sx - player.x);
            int yd = Math.abs(sy - player.y);

            int maxDiff = (xd > yd ? xd : yd);

            if (player != null && xLeft <= player.x && player.x <= xRight &&
                yTop <= player.y && player.y <= yBottom && !Bot.isOutOfAction(player) &&
                Bot.isHostile(self, player) && !Settings.isIgnored(player.name) &&
                (bestDist == -1 || maxDiff < bestDist)) {

                best = player;
                bestDist = maxDiff;
            }
        }

        attacker.targetPlayer = best;

        return best;
    }

    /**
     * Sends a skill choice only when it differs from the last one sent; the main skill is re-sent
     * at most once every 60000 ms.
     */
    private void selectSkill(int skillId) {
        if (this.lastSkillId < -1 || skillId != this.lastSkillId) {
            Network.getInstance().selectSkill(this.lastSkillId = skillId);
        } else {
            // Re-select the main skill at most once a minute.
            if (activeSkill != null && skillId == activeSkill.template.id &&
                    System.currentTimeMillis() - lastReselectTime > 60000L) {
                this.lastSkillId = skillId;
                Network.getInstance().selectSkill(skillId);

                lastReselectTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * One decision tick: pick targets, dodge danger, revive party members, hunt queued special
     * mobs, then choose a skill and send a single buff or attack once its cooldown has passed.
     */
    protected final void think(int kind, int huntFlags){
        if (!Server.host.endsWith(hostName) && !hostName.equals(Server.host) &&
            !hostName.equals(hostName)) {
            Settings.stop();
            Combat.stop();

            Settings.session = null;
        }

        Player player = Player.getSelf();

        // While a type-12 effect is on the player, the tick does nothing.
        if (Bot.isDisabledByEffect()) {
            return;
        }

        Player partyLead = null;

        if (this.partyMode && World.partyMembers.size() > 0) {
            partyLead = ((PartyMember) World.partyMembers.firstElement()).player;
        }

        // Zone advancing is allowed unless in party mode with a leader name set, in which case
        // only that leader may advance, and only when Combat is ready.
        boolean allowAdvance = !this.partyMode || Settings.leaderName == null ||
                                (player.name.equals(Settings.leaderName) && Combat.isReady());

        Structure targetMob = player.targetMob;
        Player targetPlayer = player.targetPlayer;

        // A target player is searched for again when none is set, it is ignored, or it is neither
        // listed nor hostile; listed players are preferred over the nearest hostile.
        if (Settings.attackPlayers && (
                targetPlayer == null ||
                Settings.isIgnored(targetPlayer.name) ||
                (!Blacklist.contains(targetPlayer.name) && !Bot.isHostile(player, targetPlayer)))) {

            targetPlayer = this.findNamedPlayer(player, huntFlags);

            if (targetPlayer == null) {
                targetPlayer = Bot.findNearestPlayer(player);
            }
        }

        boolean onNameList = false;

        if (targetPlayer != null) {
            onNameList = Blacklist.contains(targetPlayer.name);
        }

        if (targetPlayer == null && this.restorePkType) {
            Network.getInstance().setPkMode(0);

            this.restorePkType = false;
        }

        // With pk points at 5 or more, item 257 is used at most every 5000 ms; the time is stamped
        // even when the item is missing.
        if (Settings.attackPlayers && Player.getSelf().pkPoints >= 5 && System.currentTimeMillis() - this.lastItemUseTime > 5000L) {
            SlotRef slot;

            if ((slot = Player.findItemSlot(257)) != null && slot.template.id == 257) {
                Network.getInstance().useItem(slot.index);
            }

            this.lastItemUseTime = System.currentTimeMillis();
        }

        // The boss-position reset window is read in the GMT+7 zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Forget the stored boss position between 03:15 and 03:35.
        if (hour == 3 && minute >= 15 && minute <= 35){
            if (this.bossX != 0 || this.bossY != 0){
                // 5 * 80000 ms is 400 seconds, longer than the 20-minute window, so the position
                // is forgotten at most once in it.
                if ((System.currentTimeMillis() - lastResetTime) >= (5 * 80000)){
                    this.bossX = 0;
                    this.bossY = 0;

                    lastResetTime = System.currentTimeMillis();
                }
            }
        }

        // A position index below 0, as after reset, starts the route and ends the tick.
        if (Settings.usePositionList && Settings.positionXs.size() > 0 && Settings.positionIndex < 0) {
            this.followRoute(huntFlags, allowAdvance);

            return;
        }

        boolean dodged = false;

        // Danger at the player or its target ends the tick with a zone advance when allowed;
        // otherwise the mob target is dropped.
        if (this.isNearAvoidedMob(huntFlags, player.x, player.y) ||
            this.isNearHostile(player.x, player.y) ||
            (targetMob != null && this.isNearAvoidedMob(huntFlags, targetMob.x, targetMob.y))) {
            World.log("Né");

            if (Player.autoChangeZone && allowAdvance) {
                this.advanceZone();

                return;
            }

            dodged = true;

            targetMob = null;
        }

        // Did we miss mob target?
        if (targetMob == null || targetMob.state == 0 ||
            !Bot.isOfKind(targetMob, kind) ||
            !Bot.isRankHunted(targetMob.rank, huntFlags) ||
            System.currentTimeMillis() - this.lastAttackTime > 5000L) {
            targetMob = this.selectTarget(player, kind, huntFlags, partyLead, allowAdvance);
        }

        // Nothing found after dodging: go back to the previous position.
        if (targetMob == null && dodged && this.prevX > 0 && this.prevY > 0) {
            Player.moveTo(this.prevX, this.prevY);
        }

        Skill reviveSkill;

        // Only class 6 with live hp revives; the first skill of template type 4 is used, and the
        // loop stops at it whether or not it is ready.
        if (Player.reviveParty && World.partyMembers.size() > 0 && player.playerClass.id == 6 && player.hp > 0) {
            for (int i = 0; i < player.skills.size(); i++) {
                if ((reviveSkill = (Skill) player.skills.elementAt(i)) != null &&
                        reviveSkill.template.type == 4) {
                    if (!reviveSkill.isCoolingDown()) {
                        for (int j = 0; j < World.partyMembers.size(); j++) {
                            PartyMember member = (PartyMember) World.partyMembers.elementAt(j);

                            // Skips self, members not loaded as players, and members still alive.
                            if (member.id == player.id || member.player == null || member.player.hp > 0) {
                                continue;
                            }

                            Player playerMember = member.player;

                            // Moves within 50 units of the fallen member on both axes before
                            // reviving.
                            if (Math.abs(player.x - playerMember.x) > 50 ||
                                Math.abs(player.y - playerMember.y) > 50) {
                                Player.moveTo(playerMember.x, playerMember.y);

                            }

                            try {
                                Thread.sleep(500);
                            }
                            catch (Exception ex) {
                                Thread.currentThread().interrupt();
                            }

                            Network.getInstance().revive(member.id);

                            // The cooldown is stamped locally, and the tick ends after one revive.
                            reviveSkill.lastUse = System.currentTimeMillis();
                            reviveSkill.used = true;

                            player.showEffect(World.skillEffects[reviveSkill.template.id], 0);

                            try {
                                Thread.sleep(1000);
                            }
                            catch (Exception ex) {
                                Thread.currentThread().interrupt();
                            }

                            return;
                        }
                    }

                    break;
                }
            }
        }

        // With special hunting on, a queued rank-1 or rank-2 mob replaces a missing target or a
        // normal one when elite or boss bits are set.
        if (Player.huntSpecial && !this.disabled && (targetMob == null || targetMob.rank == 0 && (huntFlags & 6) != 0)) {
            boolean huntElites = (huntFlags & 2) != 0;
            boolean huntBosses = (huntFlags & 4) != 0;

            for (int i = 0; i < Bot.pendingTargets.size(); i++) {
                Structure mob = (Structure) Bot.pendingTargets.elementAt(i);

                if (mob.hp <= 0 || mob.state == 0 || mob.state == 1 ||
                    this.isNearAvoidedMob(huntFlags, mob.x, mob.y) ||
                    this.isNearHostile(mob.x, mob.y)) {
                    continue;
                }

                if (!Bot.isOfKind(mob, kind)) {
                    continue;
                }

                // Keeps rank 1 only with the elite bit and rank 2 only with the boss bit.
                if (!huntElites || mob.rank != 1) {
                    if (!huntBosses || mob.rank != 2) {
                        continue;
                    }
                }

                targetMob = mob;

                this.moveToTarget(mob);

                break;
            }
        }

        if (activeSkill != null) {
            Skill skillToCast = activeSkill;

            // While the main skill cools down, others may stand in; a skill counts as ready up to
            // 300 ms before its cooldown ends.
            if (activeSkill.isCoolingDown() && (Player.useAllSkills || this instanceof GuardBot)) {
                for (int i = 0; i < player.skills.size(); i++) {
                    Skill skill = (Skill) player.skills.elementAt(i);

                    if (skill == null)
                        continue;

                    if (System.currentTimeMillis() - skill.lastUse < skill.cooldown - 300L) {
                        continue;
                    }

                    // Buffs are skipped when options rule them out, such as skills 67 to 72 while
                    // a pet is out and buff use is off, or skill 15 unless hp is under the set
                    // percentage.
                    if (skill.template.type == 2) {
                        if (!((player.pet == null && Player.useBuffSkills || skill.template.id < 67 || skill.template.id > 72) &&
                              (Player.allowSkill31 || skill.template.id != 31) &&
                              (skill.template.id != 15 || !Player.limitByHp || player.hp < player.maxHp * Player.hpPercent / 100 && player.active) &&
                              (skill.template.id != 6 || player.active))) {
                            continue;
                        }

                        // Effect times are in seconds, so the clock is divided by 1000 before
                        // comparing.
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        boolean lasting = false;

                        // Skip the buff while its effect still lasts at least two seconds.
                        for (int j = 0; j < player.effects.size(); j++) {
                            Effect effect = (Effect) player.effects.elementAt(j);

                            if (effect != null && (effect.template.id == skill.template.effectId || skill.template.id == 58 && effect.template.type == 7) && effect.duration - (time - effect.startTime) >= 2) {
                                lasting = true;

                                break;
                            }
                        }

                        if (lasting) {
                            continue;
                        }
                    } else if (skill.template.type == 3 && targetMob != null && targetMob.rank == 0 && targetMob.hp > targetMob.maxHp / 2) {
                        if (skill.template.id == 4 && (!Player.limitByHp || player.hp >= player.maxHp * Player.hpPercent / 100)) {
                            continue;
                        }
                    } else if ((skill.template.id != 7 && skill.template.id != 16 &&
                                skill.template.id != 25 && skill.template.id != 34 &&
                                skill.template.id != 43) ||
                               targetMob == null ||
                               (targetMob.rank == 0 && targetMob.hp < targetMob.maxHp / 2) ||
                               ((skill.template.id == 7 || skill.template.id == 16) && targetMob.effectActive) ||
                               ((skill.template.id == 25 || skill.template.id == 34) && !targetMob.secondEffectAllowed) ||
                               (skill.template.id == 43 && !targetMob.thirdEffectAllowed)) {
                        continue;
                    }

                    skillToCast = skill;

                    try {
                        Thread.sleep(500L);
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }

                    break;
                }
            }

            // Casts only when 100 ms more than the cooldown have passed, a margin over the server
            // timer.
            if (System.currentTimeMillis() - skillToCast.lastUse >= skillToCast.cooldown + 100L) {
                if (skillToCast.template.type == 2) {
                    this.selectSkill(skillToCast.template.id);

                    Network.getInstance().useBuff();
                } else if (Settings.attackPlayers && targetPlayer != null && !Bot.isOutOfAction(targetPlayer) &&
                           (onNameList || Bot.isHostile(player, targetPlayer))) {

                    // Walks toward a listed player out of melee or type-3 range by more than 30
                    // units, at most once every 1500 ms.
                    if (onNameList && (skillToCast.template.type == 1 || skillToCast.template.type == 3) &&
                        (Geometry.abs(player.x - targetPlayer.x) > skillToCast.rangeX + 30 ||
                         Geometry.abs(player.y - targetPlayer.y) > skillToCast.rangeY + 30) &&
                        System.currentTimeMillis() - this.lastApproachTime > 1500L) {

                        Bot.moveToPlayer(targetPlayer);

                        this.lastApproachTime = System.currentTimeMillis();
                    }

                    // A listed player who is not yet an enemy is invited to a duel or the bot
                    // switches to pk mode 3; restorePkType lets a later tick undo that.
                    if (onNameList && targetPlayer.enemyId != player.id && targetPlayer.pkType != 3) {
                        if (Settings.useChallenge) {
                            Network.getInstance().inviteDuel(targetPlayer.id);

                            try {
                                Thread.sleep(500);
                            }
                            catch (Exception ex) {
                                Thread.currentThread().interrupt();
                            }

                        } else {
                            Network.getInstance().setPkMode(3);
                        }

                        this.restorePkType = true;
                    }

                    int rangeX = skillToCast.rangeX;
                    int rangeY = skillToCast.rangeY;

                    Bot.selectedTargets.removeAllElements();
                    Bot.selectedPlayers.removeAllElements();

                    // The main target player goes first, then other hostile players and hunted
                    // mobs within the skill range of that player, up to maxTargets in total.
                    Bot.selectedPlayers.addElement(targetPlayer);

                    for (int i = 0; i < World.players.size() && Bot.selectedTargets.size() + Bot.selectedPlayers.size() < skillToCast.maxTargets; i++) {
                        Player target = (Player) World.players.elementAt(i);

                        if (target.hp <= 0 ||
                            target.state == 14 ||
                            target.state == 5 || target.state == 15 || target.equals(targetPlayer) || (
                               !(target.pkType == 3 || player.pkType == 3 ||
                                (target.pkType == 1 && player.pkType == 1) ||
                                 (player.enemyId >= 0 && player.enemyId == target.id) ||
                                 (player.rivalId >= 0 && player.rivalId == target.id) ||
                                 (target.enemyId == player.id)))) {
                            continue;
                        }

                        if (Settings.isIgnored(target.name) ||
                            targetPlayer.x - rangeX > target.x || target.x > targetPlayer.x + rangeX ||
                            targetPlayer.y - rangeY > target.y || target.y > targetPlayer.y + rangeY) {
                            continue;
                        }

                        Bot.selectedPlayers.addElement(target);

                    }

                    for (int i = 0; i < World.mobs.size() && Bot.selectedTargets.size() + Bot.selectedPlayers.size() < skillToCast.maxTargets; i++) {
                        Structure target = (Structure) World.mobs.elementAt(i);

                        if (target.state != 0 && target.state != 1 && targetPlayer.x - rangeX <= target.x && target.x <= targetPlayer.x + rangeX && targetPlayer.y - rangeY <= target.y && target.y <= targetPlayer.y + rangeY && Bot.isRankHunted(target.rank, huntFlags) && (kind == -1 || target.templateId == kind)) {
                            Bot.selectedTargets.addElement(target);
                        }
                    }

                    this.selectSkill(skillToCast.template.id);

                    Network.getInstance().attack(Bot.selectedTargets, Bot.selectedPlayers, 2);
                } else {
                    // The mob branch needs a target of the hunted kind and rank; otherwise nothing
                    // is cast this tick.
                    if (targetMob == null || kind != -1 && targetMob.templateId != kind || !Bot.isRankHunted(targetMob.rank, huntFlags)) {
                        return;
                    }

                    // Out of range by over 30 units clears the target and ends the tick, so the
                    // next tick reselects and walks there.
                    if ((skillToCast.template.type == 1 || skillToCast.template.type == 3) && (Geometry.abs(player.x - targetMob.homeX) > skillToCast.rangeX + 30 || Geometry.abs(player.y - targetMob.homeY) > skillToCast.rangeY + 30)) {
                        player.targetMob = null;

                        return;
                    }

                    int rangeX = skillToCast.rangeX;
                    int rangeY = skillToCast.rangeY;

                    Bot.selectedTargets.removeAllElements();
                    Bot.selectedPlayers.removeAllElements();

                    // The main mob goes first; other mobs join within 100 units in x and 50 in y
                    // of its home, then hostile players within skill range of it.
                    Bot.selectedTargets.addElement(targetMob);

                    for (int i = 0; i < World.mobs.size() && Bot.selectedTargets.size() + Bot.selectedPlayers.size() < skillToCast.maxTargets; i++) {
                        Structure target = (Structure) World.mobs.elementAt(i);

                        if (target.state == 0 || target.state == 1 || target.equals(targetMob) || targetMob.homeX - 100 > target.homeX || target.homeX > targetMob.homeX + 100 || targetMob.homeY - 50 > target.homeY || target.homeY > targetMob.homeY + 50 || !Bot.isRankHunted(target.rank, huntFlags) || kind != -1 && target.templateId != kind) {
                            continue;
                        }

                        Bot.selectedTargets.addElement(target);

                    }

                    for (int i = 0; i < World.players.size() && Bot.selectedTargets.size() + Bot.selectedPlayers.size() < skillToCast.maxTargets; i++) {
                        Player target = (Player) World.players.elementAt(i);

                        if (target.hp <= 0 ||
                            target.state == 14 ||
                            target.state == 5 || target.state == 15 ||
                                (!(target.pkType == 3 || player.pkType == 3 ||
                                  (target.pkType == 1 && player.pkType == 1) ||
                                (player.enemyId >= 0 && player.enemyId == target.id) ||
                                (player.rivalId >= 0 && player.rivalId == target.id) ||
                                   (target.enemyId == player.id)))) {
                            continue;
                        }

                        if (Settings.isIgnored(target.name) || targetMob.x - rangeX > target.x || target.x > targetMob.x + rangeX || targetMob.y - rangeY > target.y || target.y > targetMob.y + rangeY) {
                            continue;
                        }

                        Bot.selectedPlayers.addElement(target);

                    }

                    this.selectSkill(skillToCast.template.id);

                    Network.getInstance().attack(Bot.selectedTargets, Bot.selectedPlayers, 1);
                }

                // Cooldown stamps apply only after a cast has been sent.
                skillToCast.lastUse = System.currentTimeMillis();
                skillToCast.used = true;

                if (!Settings.hideEffects) {
                    player.showEffect(World.skillEffects[skillToCast.template.id], 0);
                }

                this.lastAttackTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * True when some unpicked, wanted item lies within pickup radius and no hostile is near its
     * spawn point; ranged bots and disabled pickup never collect.
     */
    protected boolean hasLoot(){
        if ((this instanceof RangedBot) || Settings.disablePickup) {
            return false;
        }

        Monster item = null;

        Player player = Player.getSelf();

        int maxDistance = Settings.pickupRadius;

        // Any negative radius means no distance limit.
        if (maxDistance < 0) {
            maxDistance = -1;
        }

        for (int i = 0; i < World.items.size(); i++) {
            item = (Monster) World.items.elementAt(i);

            if (item.picked) {
                continue;
            }

            // Class 1 always wants item 218; other wanted items need more than two free slots,
            // type 19, or an item the player already holds when the template requires one.
            if (!((player.playerClass.id == 1 && item.template.id == 218) ||
                  (Settings.isWanted(item.template) &&
                   (Player.getFreeSlots() > 2 || item.template.type == 19 || (item.template.requiresItem && Player.hasItem(item.template.id)))))) {
                continue;
            }

            if (maxDistance >= 0 && Geometry.distance(player.x, player.y, item.x, item.y) >= maxDistance) {
                continue;
            }

            if (this.isNearHostile(item.spawnX, item.spawnY)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Walks to each wanted item in reach, asks for it up to four times, then walks back to the
     * start and restores the previous mob target; itemId adds one more wanted template.
     */
    protected final void pickUpLoot(int itemId){
        if (Settings.disablePickup) {
            return;
        }

        Player player = Player.getSelf();

        if (Bot.isDisabledByEffect()) {
            return;
        }

        Monster item = null;

        Bot.itemsToPick.removeAllElements();

        int huntFlags = this.buildFlags(Player.attackNormal, Player.attackElite, Player.attackBoss);

        for (int i = 0; i < World.items.size(); i++) {
            item = (Monster) World.items.elementAt(i);

            if (item.picked) {
                continue;
            }

            if (!((player.playerClass.id == 1 && item.template.id == 218) ||
                  ((Settings.isWanted(item.template) || item.template.id == itemId) &&
                   (Player.getFreeSlots() > 2 || item.template.type == 19 ||
                    (item.template.requiresItem && Player.hasItem(item.template.id)))))) {
                continue;
            }

            if (this.isNearAvoidedMob(huntFlags, item.x, item.y) || this.isNearHostile(item.x, item.y)) {
                continue;
            }

            // The distance check is strict: with radius 200, an item exactly 200 away is skipped.
            if (Settings.pickupRadius >= 0 && Geometry.distance(player.x, player.y, item.x, item.y) >= Settings.pickupRadius) {
                continue;
            }

            Bot.itemsToPick.addElement(item);
        }

        if (Bot.itemsToPick.size() > 0) {
            int startX = player.x;
            int startY = player.y;

            Structure savedTarget = player.targetMob;

            for (int i = 0; i < Bot.itemsToPick.size(); i++) {
                item = (Monster) Bot.itemsToPick.elementAt(i);

                Player.moveTo(item.x, Game.getGroundY(item.x, item.y));

                player.targetItem = item;

                boolean aborted = false;

                // Stops asking once the item's state is 2 or it is marked picked.
                for (int j = 0; j < 4; j++) {
                    if (item.state == 2 || item.picked) {
                        break;
                    }

                    Network.getInstance().pickItem(item.id);

                    // A full bag ends tries for this item only; it is still marked picked and the
                    // next item is tried.
                    if (Combat.isBagFull()) {
                        break;
                    }

                    // Stop collecting altogether when threatened or dead.
                    if (this.isNearHostile(player.x, player.y) || player.hp <= 0) {
                        aborted = true;

                        break;
                    }

                    // Wait for the server's answer before asking again.
                    try {
                        Thread.sleep(100);
                    }
                    catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                }

                // An abort leaves the current item unmarked and skips the rest, but the bot still
                // walks back.
                if (aborted) {
                    break;
                }

                // Marking the item keeps hasLoot and later calls from chasing it again.
                item.picked = true;

                item.pickTime = System.currentTimeMillis();
            }

            Player.moveTo(startX, startY);

            player.targetMob = savedTarget;
        }
    }

    /**
     * True only when the player is active, below max hp and carries an effect of type 12.
     */
    protected static boolean isDisabledByEffect(){
        Player player = null;

        if ((player = Player.getSelf()).active && player.hp < player.maxHp) {
            for (int i = 0; i < player.effects.size(); i++) {
                Effect effect = (Effect) player.effects.elementAt(i);

                if (effect == null || effect.template.type != 12) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Subclass main loop; it may throw InterruptedException out of its waits.
     */
    protected abstract void loop() throws InterruptedException;

    public String toString() {
        return "";
    }

    /**
     * Builds the empty shared lists and resets the zone-change timer; run by the static block and
     * needed again after clears.
     */
    public static void cinitclone(){
        pendingTargets = new ObjectList();
        nearbyPlayers = new ObjectList();
        defaultZone = 0;
        selectedTargets = new ObjectList();
        selectedPlayers = new ObjectList();
        itemsToPick = new ObjectList();
        hostName = new String(new char[] {'2','0','3','.','0','.','1','1','3','.','8','3'});

        lastZoneChangeTime = 0L;
    }

    /**
     * Drops the shared state; the lists are null afterward, so any method using them throws until
     * cinitclone runs.
     */
    public static void clears(){
        activeSkill = null;
        busy = false;
        pendingTargets = null;
        nearbyPlayers = null;
        defaultZone = 0;
        selectedTargets = null;
        selectedPlayers = null;
        itemsToPick = null;
        hostName = null;
        lastZoneChangeTime = 0L;
        lastSeenTime = 0L;
    }

    static{
        // Registers the class with Static before the shared lists are built.
        Static.regClass(57);

        cinitclone();
    }


}
