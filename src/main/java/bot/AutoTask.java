package bot;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class AutoTask {

    protected long lastActionTime = 0;
    protected long lastMoveTime = 0;

    private long lastCheckTime = 0;

    protected boolean pkTypeChanged = false;

    public long serverTick;

    public int targetType;

    public int targetZone;

    public boolean disabled;

    public AutoTask linkedTask;

    public int rangeY;

    public static Skill activeSkill;

    public static boolean busy;

    public static ObjectList pendingTargets;

    private static ObjectList hostilePlayers;

    public static int defaultZone;

    public static ObjectList selectedTargets;

    public static ObjectList selectedPlayers;

    public int savedX;

    public int savedY;

    private int prevX;
    private int prevY;

    private int bossX = 0;
    private int bossY = 0;

    public long startMillis;


    private int lastSkillId = -1;

    private long lastRefreshTime = 0;

    public boolean inParty;
    private static ObjectList lootCandidates;
    private long lastResetTime = 0;

    public static String serverHost;

    private static long lastZoneChangeTime;

    public static long lastLoadTime;

    static {
        Static.regClass(57);
        cinitclone();
    }

    public static void addPendingTarget(Mob entity) {
        if (!(entity.isBoss || entity.status != 0 && entity.levelBoss != 3
                && entity.maxHp != entity.getTemplate().hp)) {
            return;
        }

        if (!entity.isBoss && entity.levelBoss == 0) {
            if (entity.maxHp == 10 * entity.getTemplate().hp) {
                entity.levelBoss = 1;
            } else if (entity.maxHp != 100 * entity.getTemplate().hp && entity.templateId != 89) {
                return;
            } else {
                entity.levelBoss = 2;
            }
        }
        if (!pendingTargets.contains(entity)) {
            pendingTargets.addElement(entity);
        }
    }

    public static void addNearbyPlayer(Char player) {
        if (player == Char.getMyChar()) {
            return;
        }
        if (hostilePlayers.contains(player)) {
            if (player.pkType == 3 || player.duelTargetId == Char.getMyChar().charId) {
                return;
            }
            hostilePlayers.removeElement(player);
            return;
        }
        if (player.pkType != 3 && player.duelTargetId != Char.getMyChar().charId) {
            return;
        }
        hostilePlayers.addElement(player);
        if (AutoController.alertOnPlayers && MathUtil.abs(Char.getMyChar().x - player.x) <= 300
                && MathUtil.abs(Char.getMyChar().y - player.y) <= 300) {
            AutoController.playAlert();
        }
    }

    public static void clearNearbyPlayers() {
        hostilePlayers.removeAllElements();
    }

    public static void clearPendingTargets() {
        pendingTargets.removeAllElements();
    }

    public static void removePendingTarget(Mob entity) {
        pendingTargets.removeElement(entity);
    }

    public void resetState() {
        this.targetType = -1;
        this.targetZone = -1;
        this.disabled = false;
        this.linkedTask = null;
        this.rangeY = Char.getMyChar().rangeY;
        this.serverTick = Char.getMyChar().serverTick;
        this.startMillis = System.currentTimeMillis();
        this.inParty = false;
        AutoSettings.routeIndex = -1;
        AutoSettings.zoneListIndex = 0;
        if (Char.getMyChar().level >= 100
                && Char.getMyChar().getSkill(Char.getMyChar().charClass.skillTemplates[13]) != null) {
            activeSkill = Char.getMyChar().getSkill(Char.getMyChar().charClass.skillTemplates[13]);
        } else {
            activeSkill = Char.getMyChar().defaultSkill;
        }
        onReset();
    }

    protected void onReset() {
        busy = false;
    }

    protected abstract void runCycle() throws InterruptedException;

    public String toString() {
        return "";
    }

    protected static boolean isUnavailableTarget(Char character) {
        return character.hp <= 0 || character.status == 14 || character.status == 5;
    }

    protected static boolean isSelfUnavailable() {
        return isUnavailableTarget(Char.getMyChar());
    }

    protected final void goToSpot(int mapId, int zoneId, int posX, int posY) {
        serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '1', '0'});
        if (mapId < 139 || mapId > 148) {
            if (TileMap.mapId >= 139 && TileMap.mapId <= 148) {
                leaveEventMap();
                return;
            }
        }
        if (TileMap.isPkRestricted(mapId) && Char.getMyChar().pkPoint > 0) {
            mapId = 23;
            zoneId = defaultZone;
            posY = -1;
            posX = -1;
            if (Char.getMyChar().pkType != 3) {
                pkTypeChanged = true;
                Service.getInstance().changePkType(3);
            }
        }
        if (TileMap.mapId == mapId) {
        } else if (TileMap.goToMap(mapId)) {
            if (zoneId >= -1 && TileMap.zoneId != zoneId) {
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
        } else {
            if (!TileMap.isPkRestricted(mapId)) {
                return;
            }
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        if (zoneId == -1) {
            if (AutoSettings.useZoneList) {
                AutoSettings.zoneListIndex = 0;
                this.targetZone = AutoSettings.zoneList[0];
                changeZone(this.targetZone);
            } else {
                hopToNextZone(zoneId);
            }
        } else if (zoneId >= 0) {
            this.targetZone = zoneId;
            changeZone(zoneId);
        }
        if (TileMap.zoneId == this.targetZone && posX > 0 && posY > 0 && (Char.getMyChar().x != posX
                || Char.getMyChar().y != posY)) {
            if (this instanceof WalkTask || this instanceof WaypointTask) {
                Char.teleportTo(posX, posY);
            } else {
                moveToTarget(findTargetNear(posX, posY));
            }
        }
    }

    protected static void leaveEventMap() {
        Char self = Char.getMyChar();
        if (!Char.hasItem(37) && !Char.hasItem(35)) {
            Char npc = GameScreen.findNpc(13);
            if (npc != null && Math.abs(npc.x - self.x) <= 400 && Math.abs(npc.y - self.y) <= 400) {
                Char.teleportTo(npc.x > 400 ? npc.x - 400 : npc.x + 400, npc.y);
            }
            Service.getInstance().openZoneMenu();
        } else {
            Char.teleportTo(self.x, TileMap.safeY);
        }
        long startTime = System.currentTimeMillis();
        while (self.hp > 0 && System.currentTimeMillis() - startTime < 5000L) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    protected static void returnHome() {
        pendingTargets.removeAllElements();
        busy = false;
        AutoController.suspended = true;
        Service.getInstance().returnHome();
        TileMap.waitForMapLoad();
        AutoController.suspended = false;

    }

    protected static void changeZone(int zoneId) {
        if (TileMap.zoneId == zoneId) {
            return;
        }
        int itemIndex = Char.findItemIndex(37);
        if (itemIndex == -1) {
            itemIndex = Char.findItemIndex(35);
        }
        long cooldownMs = itemIndex != -1 ? 5_000L : 10_000L;
        if (System.currentTimeMillis() - lastZoneChangeTime <= cooldownMs) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        Char npc = GameScreen.findNpc(13);
        if (npc != null && npc.status != 15) {
            if (itemIndex == -1 && (Math.abs(npc.x - Char.getMyChar().x) > 22
                    || Math.abs(npc.y - Char.getMyChar().y) > 22)) {
                Char.teleportTo(npc.x, npc.y);
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (TileMap.mapId != 99 && TileMap.mapId != 103 && TileMap.mapId != 134 && TileMap.mapId != 135
                && TileMap.mapId != 136 && TileMap.mapId != 137) {
            return;
        }
        Service.getInstance().changeZone(zoneId, itemIndex);
        TileMap.waitForMapLoad();
        lastZoneChangeTime = System.currentTimeMillis();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    protected final void hopToNextZone(int zone) {
        if (this.inParty && AutoSettings.leaderName != null
                && !Char.getMyChar().name.equals(AutoSettings.leaderName)) {
            return;
        }
        int itemIndex = Char.findItemIndex(37);
        if (itemIndex == -1) {
            itemIndex = Char.findItemIndex(35);
        }
        long cooldownMs = itemIndex != -1 ? 5_000L : 10_000L;
        if (System.currentTimeMillis() - lastZoneChangeTime <= cooldownMs) {
            this.targetZone = TileMap.zoneId;
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        Char npc = GameScreen.findNpc(13);
        if (npc != null && npc.status != 15) {
            if (itemIndex == -1 && (Math.abs(npc.x - Char.getMyChar().x) > 22
                    || Math.abs(npc.y - Char.getMyChar().y) > 22)) {
                Char.teleportTo(npc.x, npc.y);
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            }
        } else if (TileMap.mapId != 99 && TileMap.mapId != 103 && TileMap.mapId != 134 && TileMap.mapId != 135
                && TileMap.mapId != 136 && TileMap.mapId != 137) {
            this.targetZone = TileMap.zoneId;
            return;
        }
        if (itemIndex != -1) {
            GameScreen.getInstance().openZoneItemMenu();
        } else {
            Service.getInstance().openZoneMenu();
        }
        // Waits up to five seconds for the zone list to arrive
        for (int attempt = 0; attempt < 50; attempt++) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
            if (GameScreen.getInstance().zonePlayerCounts != null) {
                break;
            }
        }
        if (GameScreen.getInstance().zonePlayerCounts == null) {
            this.targetZone = TileMap.zoneId;
            return;
        }
        int nextZone = -1;
        if (zone < 0) {
            zone = GameScreen.getInstance().zonePlayerCounts.length - 1;
        } else if (zone >= GameScreen.getInstance().zonePlayerCounts.length) {
            zone = 0;
        }
        if (this instanceof ZoneGroupTask) {
            nextZone = (zone / 5 + 1) * 5 % GameScreen.getInstance().zonePlayerCounts.length;
        } else if (!Char.huntNormal) {
            nextZone = (zone + 1) % GameScreen.getInstance().zonePlayerCounts.length;
        } else {
            // Picks the zone with the fewest players
            int fewest = -1;
            for (int z = (zone + 1) % GameScreen.getInstance().zonePlayerCounts.length; z != zone;
                    z = (z + 1) % GameScreen.getInstance().zonePlayerCounts.length) {
                if (fewest == -1 || GameScreen.getInstance().zonePlayerCounts[z] < fewest) {
                    nextZone = z;
                    fewest = GameScreen.getInstance().zonePlayerCounts[z];
                }
            }
        }
        Service.getInstance().changeZone(nextZone, itemIndex);
        this.targetZone = nextZone;
        TileMap.waitForMapLoad();
        if (this.isPartyLeader()) {
            Service.getInstance().chat(new StringBuffer("khu ").append(nextZone).toString());
        }
        lastZoneChangeTime = System.currentTimeMillis();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean isValidForKind(Mob entity, int kind) {
        return (entity.templateId != 202 || entity.status != 8) && (kind < 0 || entity.templateId == kind);
    }

    // Bits of flags enable levels 0 to 3; negative flags allow every level
    private static boolean isLevelAllowed(int level, int flags) {
        return flags < 0 || (level == 0 && (flags & 1) > 0) || (level == 1 && (flags & 2) > 0)
                || (level == 2 && (flags & 4) > 0) || (level == 3 && (flags & 8) > 0);
    }

    public final int buildFlags(boolean huntNormal, boolean huntElite, boolean huntBoss) {
        if (this.disabled) {
            return -1;
        }
        int flags = 0;
        if (huntNormal) {
            flags = 1;
        }
        if (huntElite) {
            flags |= 2;
        }
        if (huntBoss) {
            flags |= 4;
        }
        return flags;
    }

    protected static boolean isHostileTo(Char self, Char other) {
        return other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3
                || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || other.pkType == 5 && self.pkType == 4
                || other.pkType == 4 && self.pkType == 5 || self.duelTargetId >= 0 && self.duelTargetId == other.charId
                || self.killTargetId >= 0 && self.killTargetId == other.charId
                || other.duelTargetId >= 0 && other.duelTargetId == self.charId);
    }

    protected final void moveToTarget(Mob target) {
        if (target == null) {
            return;
        }
        Char self = Char.getMyChar();
        if (Char.walkTo(target.xFirst, target.yFirst)) {
            this.prevX = this.savedX;
            this.prevY = this.savedY;
            this.savedX = self.x;
            this.savedY = self.y;
            self.mobFocus = target;
            try {
                Thread.sleep(200);

            } catch (Exception ex) {
                Thread.currentThread().interrupt();
            }
        } else {
            self.mobFocus = null;
        }
    }

    protected static void moveToPlayer(Char target) {
        if (target == null) {
            return;
        }
        Char self = Char.getMyChar();
        Char.teleportTo(target.x, TileMap.getGroundY(target.x, target.y));
        self.charFocus = target;
        try {
            Thread.sleep(100);
        } catch (Exception ex) {
            Thread.currentThread().interrupt();
        }
    }

    public static void dispatchSelection(AttackInfo info) {
        if (selectedTargets.size() <= 0 && selectedPlayers.size() <= 0) {
            return;
        }
        AttackTarget[] attacks = new AttackTarget[selectedTargets.size() + selectedPlayers.size()];
        for (int i = 0; i < selectedTargets.size(); i++) {
            attacks[i] = new AttackTarget();
            attacks[i].effect = GameScreen.attackEffects[info.effectId - 1];
            attacks[i].mob = (Mob) selectedTargets.elementAt(i);
        }
        for (int i = 0; i < selectedPlayers.size(); i++) {
            attacks[i + selectedTargets.size()] = new AttackTarget();
            attacks[i + selectedTargets.size()].effect = GameScreen.attackEffects[info.effectId - 1];
            attacks[i + selectedTargets.size()].character = (Char) selectedPlayers.elementAt(i);
        }
        if (attacks.length > 1) {
            MapPoint center = new MapPoint();
            if (attacks[0].mob != null) {
                center = new MapPoint(attacks[0].mob.x, attacks[0].mob.y);
            } else if (attacks[0].character != null) {
                center = new MapPoint(attacks[0].character.x, attacks[0].character.y);
            }
            ObjectList positions = new ObjectList();
            for (int i = 1; i < attacks.length; i++) {
                if (attacks[i].mob != null) {
                    positions.addElement(new MapPoint(attacks[i].mob.x, attacks[i].mob.y));
                } else if (attacks[i].character != null) {
                    positions.addElement(new MapPoint(attacks[i].character.x, attacks[i].character.y));
                }
                if (i > 5) {
                    break;
                }
            }
            EffectManager.addChain(positions, center, Char.getMyChar().getFacing());
        }
        Char.getMyChar().attackTargets = attacks;
    }

    private boolean isPartyLeader() {
        return this.inParty && GameScreen.partyMembers.size() > 0
                && ((PartyMember) GameScreen.partyMembers.firstElement()).charId == Char.getMyChar().charId;
    }

    private void cycleZone() {

        if (AutoSettings.useZoneList) {
            AutoSettings.zoneListIndex = (AutoSettings.zoneListIndex + 1) % AutoSettings.zoneList.length;
            this.targetZone = AutoSettings.zoneList[AutoSettings.zoneListIndex];
            changeZone(this.targetZone);
            if (this.isPartyLeader()) {
                Service.getInstance().chat(new StringBuffer("khu ").append(this.targetZone).toString());
            }
        } else {
            hopToNextZone(TileMap.zoneId);
        }
    }

    private static boolean isSkippable(Mob entity, int huntFlags) {
        return entity.levelBoss != 3 && (entity.isBoss && (huntFlags & 6) != 6
                || entity.levelBoss == 1 && (huntFlags & 2) == 0 || entity.levelBoss == 2 && (huntFlags & 4) == 0);
    }

    private boolean isNearDangerousMob(int huntFlags, int ax, int ay) {
        if (huntFlags >= 4) {
            return false;
        }
        int i;

        if (this.bossX == 0 && bossY == 0) {
            for (i = 0; i < pendingTargets.size(); i++) {
                Mob obj = (Mob) pendingTargets.elementAt(i);
                if (obj.levelBoss == 0 || obj.hp <= 0 || obj.status == 0) {
                    pendingTargets.removeElement(obj);
                    i--;
                } else if (!Char.huntBoss && Char.huntElite && obj.levelBoss == 2) {
                    this.bossX = obj.xFirst;
                    this.bossY = obj.yFirst;
                    GameScreen.addInfo("Thêm vị trí Thủ lĩnh");
                    if (this.isSkippable(obj, huntFlags) && MathUtil.abs(ax - obj.xFirst) <= 100
                            && MathUtil.abs(ay - obj.yFirst) <= 100) {
                        return true;
                    }
                } else if (this.isSkippable(obj, huntFlags) && MathUtil.abs(ax - obj.xFirst) <= 100
                        && MathUtil.abs(ay - obj.yFirst) <= 100) {
                    return true;
                }
            }
        } else {
            for (i = 0; i < pendingTargets.size(); i++) {
                Mob obj = (Mob) pendingTargets.elementAt(i);
                if (obj.levelBoss == 0 || obj.hp <= 0 || obj.status == 0) {
                    pendingTargets.removeElement(obj);
                    i--;
                } else if (this.isSkippable(obj, huntFlags) && obj.xFirst == this.bossX
                        && obj.yFirst == this.bossY
                        && obj.levelBoss == 2 && (this.bossX != 0 || bossY != 0)) {
                    TileMap.selectZone(0);
                    TileMap.waitForMapLoad();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                    Session.getInstance().close();
                    GameScreen.addInfo("Disss thủ lĩnh");
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                } else if ((obj.xFirst != this.bossX || obj.yFirst != this.bossY)
                        && (this.bossX != 0 || bossY != 0)
                        && obj.levelBoss == 2) {
                    this.bossX = 0;
                    this.bossY = 0;
                }
            }
            if ((this.bossX != 0 || bossY != 0) && MathUtil.abs(ax - this.bossX) <= 80
                    && MathUtil.abs(ay - this.bossY) <= 80) {
                return true;
            }
        }
        return false;
    }

    private boolean isNearDangerousPlayer(int ax, int ay) {
        if (!Char.avoidPlayers || this instanceof ZoneGroupTask) {
            return false;
        }
        Char player;
        for (int i = 0; i < hostilePlayers.size(); i++) {
            player = (Char) hostilePlayers.elementAt(i);
            if (!isUnavailableTarget(player) && MathUtil.abs(ax - player.x) <= 300 && MathUtil.abs(ay - player.y) <= 300) {
                return true;
            }
        }
        return false;
    }

    protected static Mob findTargetNear(int ax, int ay) {
        Mob best = null;
        Mob obj;
        Char self = Char.getMyChar();
        int minX = ax - self.getWidth() - 10;
        int maxX = ax + self.getWidth() + 10;
        int minY = ay - self.getHeight() - (self.charClass.classId != 0 && self.charClass.classId != 1
                && self.charClass.classId != 3 && self.charClass.classId != 5 ? 0 : 40);
        int maxY = ay + self.getHeight();
        if (maxY > ay + 30) {
            maxY = ay + 30;
        }
        int bestDist = -1;
        for (int i = 0; i < GameScreen.mobs.size(); i++) {
            obj = (Mob) GameScreen.mobs.elementAt(i);
            int dx = Math.abs(ax - obj.x);
            int dy = Math.abs(ay - obj.y);
            int dist = dx > dy ? dx : dy;
            if (minX <= obj.x && obj.x <= maxX && minY <= obj.y && obj.y <= maxY
                    && obj.status != 0 && obj.status != 1
                    && (bestDist == -1 || dist < bestDist)) {
                best = obj;
                bestDist = dist;
            }
        }
        return best;
    }

    protected final void walkRoute(int huntFlags, boolean mayChangeZone) {
        if (AutoSettings.routeIndex < 0 || AutoSettings.routeIndex >= AutoSettings.routeXs.size()) {
            AutoSettings.routeIndex = 0;
        }
        for (int tried = 0; tried < AutoSettings.routeXs.size(); tried++) {
            int px = (Integer) AutoSettings.routeXs.elementAt(AutoSettings.routeIndex);
            int py = (Integer) AutoSettings.routeYs.elementAt(AutoSettings.routeIndex);
            Mob roadTarget = findTargetNear(px, py);
            if (!this.isNearDangerousMob(huntFlags, px, py)
                    && !this.isNearDangerousPlayer(px, py) && roadTarget != null
                    && !this.isNearDangerousMob(huntFlags, roadTarget.x, roadTarget.y)) {
                this.prevX = Char.getMyChar().x;
                this.prevY = Char.getMyChar().y;
                Char.teleportTo(px, py);
                Char.getMyChar().mobFocus = roadTarget;
                Service.getInstance().selectMob(roadTarget.mobId);
                try {
                    Thread.sleep(100);

                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
                break;
            }
            AutoSettings.routeIndex++;
            if (AutoSettings.routeIndex == AutoSettings.routeXs.size()) {
                AutoSettings.routeIndex = 0;

                if (Char.autoChangeZone && mayChangeZone) {
                    this.cycleZone();
                }
            }
        }
    }

    protected Mob findBestTarget(Char self, int kind, int huntFlags,
                                    Char leader, boolean mayChangeZone) {

        if (AutoSettings.useRoute && AutoSettings.routeXs.size() > 0) {
            this.walkRoute(huntFlags, mayChangeZone);
            return this.findTargetNear(self.x, self.y);
        }

        int selfY = self.y;
        int selfX = self.x;
        Mob best = null;
        int bestDistance = -1;
        int bestX = -1;
        int bestPriority = -1;
        Mob obj;
        ObjectList monsters = GameScreen.mobs;

        for (int i = 0; i < monsters.size(); i++) {
            obj = (Mob) monsters.elementAt(i);

            if (obj == null || obj.hp <= 0
                    || obj.status == 0 || obj.status == 1
                    || !isValidForKind(obj, kind) || !isLevelAllowed(obj.levelBoss, huntFlags)
                    || leader != null && leader.charId != Char.getMyChar().charId
                    && MathUtil.distance(obj.xFirst, obj.yFirst, leader.x, leader.y) > 1000
                    || this.isNearDangerousMob(huntFlags, obj.x, obj.y) || this.isNearDangerousPlayer(obj.x, obj.y)) {
                continue;
            }

            if (this.disabled) {
                if (this.targetType == 157 || this.targetType == 158
                        || this.targetType == 159) {
                    if (obj.isBoss) {
                        this.moveToTarget(obj);
                        return obj;
                    }
                } else {
                    if (bestDistance == -1 || obj.levelBoss < bestPriority
                            || obj.yFirst < bestDistance
                            || obj.yFirst == bestDistance && obj.xFirst < bestX) {
                        bestPriority = obj.levelBoss;
                        bestDistance = obj.yFirst;
                        bestX = obj.xFirst;
                        best = obj;
                    }
                }
                continue;
            }

            if (AutoSettings.huntRadius != -1 && MathUtil.distance(AutoSettings.huntCenterX, AutoSettings.huntCenterY,
                    obj.xFirst, obj.yFirst) > AutoSettings.huntRadius) {
                continue;
            }

            int nearby = 0;
            for (int j = 0; j < monsters.size(); j++) {
                Mob other = (Mob) monsters.elementAt(j);
                if ((other == null || other.hp <= 0
                        || other.status == 0 || other.status == 1)
                        || isValidForKind(other, kind) == false || isLevelAllowed(other.levelBoss, huntFlags) == false
                        || MathUtil.abs(other.x - obj.x) > 100 || MathUtil.abs(other.y - obj.y) > 50) {
                    continue;
                }
                nearby++;
            }
            if (nearby > activeSkill.maxTargets) {
                nearby = activeSkill.maxTargets;
            }

            // Level in the high bits, crowd size in the low four bits
            int priority = nearby & 0xF | (obj.levelBoss << 4);
            int distance = -1;
            if (leader != null && leader.charId != Char.getMyChar().charId) {
                distance = MathUtil.distance(leader.x, leader.y, obj.xFirst, obj.yFirst);
            } else {
                distance = MathUtil.distance(selfX, selfY, obj.xFirst, obj.yFirst);
            }
            if (priority > bestPriority || priority == bestPriority && distance < bestDistance) {
                bestPriority = priority;
                bestDistance = distance;
                best = obj;
            }
        }
        if (best != null) {
            this.moveToTarget(best);
            return best;
        } else if (System.currentTimeMillis() - lastActionTime > 1000L
                && !this.needsLooting()) {
            if (this.disabled) {
                int lvBand = TileMap.getTargetTypeFor(TileMap.mapId);
                if (lvBand >= 0) {
                    this.targetType = lvBand;
                }
                this.savedY = -1;
                this.savedX = -1;
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            } else if (mayChangeZone && Char.autoChangeZone) {
                this.cycleZone();
            }
        }
        return null;
    }

    protected final Char findListedPlayer(Char self, int huntFlags) {
        for (int i = 0; i < GameScreen.chars.size(); i++) {
            Char nearby = (Char) GameScreen.chars.elementAt(i);
            if (nearby == null || isUnavailableTarget(nearby) || this.isNearDangerousMob(huntFlags, nearby.x, nearby.y)
                    || this.isNearDangerousPlayer(nearby.x, nearby.y) || AutoSettings.isIgnored(nearby.name)
                    || !TargetList.isTarget(nearby.name)
                    || nearby.pkType != 1 && nearby.duelTargetId != self.charId && self.pkPoint >= 15) {
                continue;
            }
            return nearby;
        }
        return null;
    }

    protected static Char findClosestPlayer(Char me) {
        Char closest = null;
        int i;
        Char nearby;
        int y = me.y;
        int x = me.x;
        Char self = Char.getMyChar();
        int minX = x - self.getWidth() - 10;
        int maxX = x + self.getWidth() + 10;
        int minY = y - self.getHeight() - (self.charClass.classId != 0 && self.charClass.classId != 1
                && self.charClass.classId != 3 && self.charClass.classId != 5 ? 0 : 40);
        int maxY = y + self.getHeight() + (self.charClass.classId != 0 && self.charClass.classId != 1
                && self.charClass.classId != 3 && self.charClass.classId != 5 ? 0 : 40);
        int bestDist = -1;
        for (i = 0; i < GameScreen.chars.size(); i++) {
            nearby = (Char) GameScreen.chars.elementAt(i);
            int dx = Math.abs(x - nearby.x);
            int dy = Math.abs(y - nearby.y);
            int dist = dx > dy ? dx : dy;
            if (nearby != null && minX <= nearby.x && nearby.x <= maxX && minY <= nearby.y && nearby.y <= maxY
                    && !isUnavailableTarget(nearby) && isHostileTo(self, nearby) && !AutoSettings.isIgnored(nearby.name)
                    && (bestDist == -1 || dist < bestDist)) {
                closest = nearby;
                bestDist = dist;
            }
        }
        me.charFocus = closest;
        return closest;
    }

    private void selectSkill(int skillId) {

        if (this.lastSkillId < -1 || skillId != this.lastSkillId) {
            this.lastSkillId = skillId;
            Service.getInstance().selectSkill(skillId);
        } else if (activeSkill != null && skillId == activeSkill.template.id
                && System.currentTimeMillis() - lastRefreshTime > 60000) {
            this.lastSkillId = skillId;
            Service.getInstance().selectSkill(skillId);
            lastRefreshTime = System.currentTimeMillis();
        }


    }

    protected final void updateAction(int kind, int huntFlags) {
        if (!ServerConfig.host.endsWith(serverHost) && !serverHost.equals(ServerConfig.host)
                && !serverHost.equals(serverHost)) {
            AutoSettings.reset();
            AutoController.shutdown();
            AutoSettings.activeProfile = null;
        }

        Char self = Char.getMyChar();
        if (this.isUnderBuff()) {
            return;
        }

        Char leader = (this.inParty && GameScreen.partyMembers.size() > 0)
                ? ((PartyMember) GameScreen.partyMembers.firstElement()).character : null;
        boolean mayChangeZone = !this.inParty || AutoSettings.leaderName == null
                || self.name.equals(AutoSettings.leaderName) && AutoController.canLead();

        Mob currentTarget = self.mobFocus;
        Char targetPlayer = self.charFocus;

        if (AutoSettings.attackPlayers) {
            boolean seekPlayer = targetPlayer == null
                    || AutoSettings.isIgnored(targetPlayer.name) || !TargetList.isTarget(targetPlayer.name)
                    && !isHostileTo(self, targetPlayer);
            if (seekPlayer) {
                targetPlayer = findListedPlayer(self, huntFlags);
                if (targetPlayer == null) {
                    targetPlayer = findClosestPlayer(self);
                }
            }
        }

        boolean isListedTarget = targetPlayer != null && TargetList.isTarget(targetPlayer.name);

        if (targetPlayer == null && this.pkTypeChanged) {
            Service.getInstance().changePkType(0);
            this.pkTypeChanged = false;
        }

        if (AutoSettings.attackPlayers && Char.getMyChar().pkPoint >= 5
                && System.currentTimeMillis() - lastCheckTime > 5000L) {
            Item pkItem = Char.findItem(257);
            if (pkItem != null && pkItem.template.id == 257) {
                Service.getInstance().useItem(pkItem.index);
            }
            lastCheckTime = System.currentTimeMillis();
        }

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (hour == 3 && minute >= 15 && minute <= 35) {
            if (this.bossX != 0 || this.bossY != 0) {
                if (System.currentTimeMillis() - lastResetTime >= 400000) {
                    this.bossX = 0;
                    this.bossY = 0;
                    lastResetTime = System.currentTimeMillis();
                }
            }
        }

        if (AutoSettings.useRoute && AutoSettings.routeXs.size() > 0 && AutoSettings.routeIndex < 0) {
            this.walkRoute(huntFlags, mayChangeZone);
            return;
        }

        boolean dodged = false;
        if (this.isNearDangerousMob(huntFlags, self.x, self.y)
                || this.isNearDangerousPlayer(self.x, self.y)
                || currentTarget != null
                && this.isNearDangerousMob(huntFlags, currentTarget.x, currentTarget.y)) {
            GameScreen.addInfo("Né");
            boolean cycled = false;
            if (Char.autoChangeZone && mayChangeZone) {
                this.cycleZone();
                cycled = true;
            }
            if (cycled) {
                return;
            }
            dodged = true;
            currentTarget = null;
        }

        if (currentTarget != null && currentTarget.status != 0
                && this.isValidForKind(currentTarget, kind)
                && this.isLevelAllowed(currentTarget.levelBoss, huntFlags)
                && System.currentTimeMillis() - lastActionTime <= 5000L) {
        } else {
            currentTarget = this.findBestTarget(self, kind, huntFlags, leader, mayChangeZone);
        }

        if (currentTarget == null && dodged && prevX > 0 && prevY > 0) {
            Char.teleportTo(prevX, prevY);
        }

        if (Char.reviveParty && GameScreen.partyMembers.size() > 0 && self.charClass.classId == 6 && self.hp > 0) {
            for (int i = 0; i < self.skills.size(); i++) {
                Skill sk = (Skill) self.skills.elementAt(i);
                if (sk == null || sk.template.type != 4) {
                    continue;
                }
                if (!sk.isCoolingDown()) {
                    for (int mi = 0; mi < GameScreen.partyMembers.size(); mi++) {
                        PartyMember member = (PartyMember) GameScreen.partyMembers.elementAt(mi);
                        if (member.charId == self.charId || member.character == null
                                || member.character.hp > 0) {
                            continue;
                        }
                        Char fallen = member.character;
                        if (Math.abs(self.x - fallen.x) > 50
                                || Math.abs(self.y - fallen.y) > 50) {
                            Char.teleportTo(fallen.x, fallen.y);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                        Service.getInstance().revive(member.charId);
                        sk.lastTimeUse = System.currentTimeMillis();
                        sk.used = true;
                        self.setSkillPaint(GameScreen.skillPaints[sk.template.id], 0);
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    }
                }
                break;
            }
        }

        if (Char.chaseSpecialMobs && !this.disabled && (currentTarget == null
                || currentTarget.levelBoss == 0 && (huntFlags & 6) != 0)) {
            boolean allowElite = (huntFlags & 2) != 0;
            boolean allowBoss = (huntFlags & 4) != 0;
            for (int pi = 0; pi < pendingTargets.size(); pi++) {
                Mob obj = (Mob) pendingTargets.elementAt(pi);
                if (obj.hp <= 0 || obj.status == 0 || obj.status == 1) {
                    continue;
                }
                if (!this.isNearDangerousMob(huntFlags, obj.x, obj.y)
                        && !this.isNearDangerousPlayer(obj.x, obj.y)
                        && this.isValidForKind(obj, kind)
                        && (allowElite && obj.levelBoss == 1 || allowBoss && obj.levelBoss == 2)) {
                    currentTarget = obj;
                    this.moveToTarget(obj);
                    break;
                }
            }
        }

        Skill castSkill = activeSkill;

        if (castSkill == null) {
            return;
        }

        // While the main skill cools down, look for a buff or support skill that is ready
        if (castSkill.isCoolingDown() && (Char.autoBuff || this instanceof BuffTask)) {
            for (int i = 0; i < self.skills.size(); i++) {
                Skill sk = (Skill) self.skills.elementAt(i);
                if (sk == null || System.currentTimeMillis()
                        - sk.lastTimeUse < sk.coolDown - 300L) {
                    continue;
                }
                if (sk.template.type == 2) {
                    if ((self.pet == null && Char.buffWithoutPet
                            || sk.template.id < 67 || sk.template.id > 72)
                            && (Char.allowSpecialBuff || sk.template.id != 31)
                            && (sk.template.id != 15 || !Char.healByPercent || self.hp < self.maxHp
                            * Char.healPercent / 100 && self.healEnabled)
                            && (sk.template.id != 6 || self.healEnabled)) {
                        int now = (int) (System.currentTimeMillis() / 1000L);
                        boolean skip = false;
                        for (int bi = 0; bi < self.effects.size(); bi++) {
                            Effect buff = (Effect) self.effects.elementAt(bi);
                            if (buff == null) {
                                continue;
                            }
                            if ((buff.template.group == sk.template.buffGroup
                                    || sk.template.id == 58 && buff.template.type == 7)
                                    && buff.duration - (now - buff.startSecond) >= 2) {
                                skip = true;
                                break;
                            }
                        }
                        if (skip) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if (sk.template.type == 3 && currentTarget != null && currentTarget.levelBoss == 0
                        && currentTarget.hp > currentTarget.maxHp / 2
                        ? sk.template.id == 4 && (!Char.healByPercent || self.hp >= self.maxHp * Char.healPercent / 100)
                        : sk.template.id != 7 && sk.template.id != 16 && sk.template.id != 25
                        && sk.template.id != 34 && sk.template.id != 43
                        || currentTarget == null
                        || currentTarget.levelBoss == 0 && currentTarget.hp < currentTarget.maxHp / 2
                        || (sk.template.id == 7 || sk.template.id == 16) && currentTarget.isDisabled
                        || (sk.template.id == 25 || sk.template.id == 34) && !currentTarget.isDontMove
                        || sk.template.id == 43 && !currentTarget.isFire) {
                    continue;
                }

                castSkill = sk;
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
                break;
            }
        }

        if (System.currentTimeMillis() - castSkill.lastTimeUse < castSkill.coolDown + 100L) {
            return;
        }

        if (castSkill.template.type == 2) {
            this.selectSkill(castSkill.template.id);
            Service.getInstance().useSelfSkill();
        } else if (AutoSettings.attackPlayers && targetPlayer != null && !isUnavailableTarget(targetPlayer)
                && (isListedTarget || this.isHostileTo(self, targetPlayer))) {
            if (isListedTarget && (castSkill.template.type == 1 || castSkill.template.type == 3)
                    && (MathUtil.abs(self.x - targetPlayer.x) > castSkill.rangeX + 30
                    || MathUtil.abs(self.y - targetPlayer.y) > castSkill.rangeY + 30)
                    && System.currentTimeMillis() - lastMoveTime > 1500L) {
                moveToPlayer(targetPlayer);
                lastMoveTime = System.currentTimeMillis();
            }
            if (isListedTarget) {
                if (targetPlayer.duelTargetId != self.charId && targetPlayer.pkType != 3) {
                    if (AutoSettings.useDuel) {
                        Service.getInstance().inviteDuel(targetPlayer.charId);
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        Service.getInstance().changePkType(3);
                    }
                    this.pkTypeChanged = true;
                }
            }
            int reachX = castSkill.rangeX;
            int reachY = castSkill.rangeY;
            selectedTargets.removeAllElements();
            selectedPlayers.removeAllElements();
            selectedPlayers.addElement(targetPlayer);
            for (int i = 0; i < GameScreen.chars.size()
                    && selectedTargets.size() + selectedPlayers.size() < castSkill.maxTargets; i++) {
                Char target = (Char) GameScreen.chars.elementAt(i);
                if (target.hp <= 0 || target.status == 14
                        || target.status == 5 || target.status == 15
                        || target.equals(targetPlayer)
                        || target.pkType != 3
                        && self.pkType != 3
                        && (target.pkType != 1 || self.pkType != 1)
                        && (self.duelTargetId < 0 || self.duelTargetId != target.charId)
                        && (self.killTargetId < 0 || self.killTargetId != target.charId)
                        && target.duelTargetId != self.charId || AutoSettings.isIgnored(target.name)
                        || targetPlayer.x - reachX > target.x
                        || target.x > targetPlayer.x + reachX
                        || targetPlayer.y - reachY > target.y
                        || target.y > targetPlayer.y + reachY) {
                    continue;
                }
                selectedPlayers.addElement(target);
            }
            for (int i = 0; i < GameScreen.mobs.size()
                    && selectedTargets.size() + selectedPlayers.size() < castSkill.maxTargets; i++) {
                Mob obj = (Mob) GameScreen.mobs.elementAt(i);
                if (obj.status == 0 || obj.status == 1 || targetPlayer.x - reachX > obj.x
                        || obj.x > targetPlayer.x + reachX
                        || targetPlayer.y - reachY > obj.y
                        || obj.y > targetPlayer.y + reachY
                        || !this.isLevelAllowed(obj.levelBoss, huntFlags)
                        || kind != -1 && obj.templateId != kind) {
                    continue;
                }
                selectedTargets.addElement(obj);
            }
            this.selectSkill(castSkill.template.id);
            Service.getInstance().attack(selectedTargets, selectedPlayers, 2);
        } else {
            if (currentTarget == null
                    || kind != -1 && currentTarget.templateId != kind
                    || !this.isLevelAllowed(currentTarget.levelBoss, huntFlags)) {
                return;
            }
            if ((castSkill.template.type == 1 || castSkill.template.type == 3)
                    && (MathUtil.abs(self.x - currentTarget.xFirst) > castSkill.rangeX + 30
                    || MathUtil.abs(self.y - currentTarget.yFirst) > castSkill.rangeY + 30)) {
                self.mobFocus = null;
                return;
            }
            int reachX = castSkill.rangeX;
            int reachY = castSkill.rangeY;
            selectedTargets.removeAllElements();
            selectedPlayers.removeAllElements();
            selectedTargets.addElement(currentTarget);
            for (int i = 0; i < GameScreen.mobs.size()
                    && selectedTargets.size() + selectedPlayers.size() < castSkill.maxTargets; i++) {
                Mob target = (Mob) GameScreen.mobs.elementAt(i);
                if (target.status == 0 || target.status == 1 || target.equals(currentTarget)
                        || currentTarget.xFirst - 100 > target.xFirst
                        || target.xFirst > currentTarget.xFirst + 100
                        || currentTarget.yFirst - 50 > target.yFirst
                        || target.yFirst > currentTarget.yFirst + 50
                        || !this.isLevelAllowed(target.levelBoss, huntFlags)
                        || kind != -1 && target.templateId != kind) {
                    continue;
                }
                selectedTargets.addElement(target);
            }
            for (int i = 0; i < GameScreen.chars.size()
                    && selectedTargets.size() + selectedPlayers.size() < castSkill.maxTargets; i++) {
                Char target = (Char) GameScreen.chars.elementAt(i);
                if (!(target.hp <= 0 || target.status == 14
                        || target.status == 5 || target.status == 15
                        || target.pkType != 3
                        && self.pkType != 3
                        && (target.pkType != 1 || self.pkType != 1)
                        && (self.duelTargetId < 0 || self.duelTargetId != target.charId)
                        && (self.killTargetId < 0 || self.killTargetId != target.charId)
                        && target.duelTargetId != self.charId || AutoSettings.isIgnored(target.name)
                        || currentTarget.x - reachX > target.x
                        || target.x > currentTarget.x + reachX
                        || currentTarget.y - reachY > target.y
                        || target.y > currentTarget.y + reachY)) {
                    selectedPlayers.addElement(target);
                }
            }
            this.selectSkill(castSkill.template.id);
            Service.getInstance().attack(selectedTargets, selectedPlayers, 1);
        }
        castSkill.lastTimeUse = System.currentTimeMillis();
        castSkill.used = true;
        if (!AutoSettings.hideSkillEffects) {
            self.setSkillPaint(GameScreen.skillPaints[castSkill.template.id], 0);
        }
        this.lastActionTime = System.currentTimeMillis();
    }

    protected boolean needsLooting() {
        if (this instanceof ZoneGroupTask || AutoSettings.pickupDisabled) {
            return false;
        }
        Char self = Char.getMyChar();
        int range = AutoSettings.pickupRange >= 0 ? AutoSettings.pickupRange : -1;
        for (int i = 0; i < GameScreen.itemMaps.size(); i++) {
            ItemMap item = (ItemMap) GameScreen.itemMaps.elementAt(i);
            if (item.attempted) {
                continue;
            }
            if ((self.charClass.classId != 1 || item.template.id != 218)
                    && (!AutoSettings.shouldPickUp(item.template)
                    || Char.getEmptyBagCount() <= 2 && item.template.type != 19
                    && (!item.template.stackable || !Char.hasItem(item.template.id)))) {
                continue;
            }
            if (range >= 0
                    && MathUtil.distance(self.x, self.y, item.x, item.y) >= range) {
                continue;
            }
            if (this.isNearDangerousPlayer(item.originX, item.originY)) {
                continue;
            }
            return true;
        }
        return false;
    }

    protected final void lootItems(int templateId) {
        if (AutoSettings.pickupDisabled) {
            return;
        }
        Char self = Char.getMyChar();
        if (this.isUnderBuff()) {
            return;
        }

        lootCandidates.removeAllElements();
        int flags = this.buildFlags(
                Char.huntNormal,
                Char.huntElite,
                Char.huntBoss);
        for (int i = 0; i < GameScreen.itemMaps.size(); i++) {
            ItemMap item = (ItemMap) GameScreen.itemMaps.elementAt(i);
            if (item.attempted) {
                continue;
            }
            if ((self.charClass.classId == 1 && item.template.id == 218)
                    || (AutoSettings.shouldPickUp(item.template)
                    || item.template.id == templateId)
                    && (Char.getEmptyBagCount() > 2 || item.template.type == 19
                    || item.template.stackable && Char.hasItem(item.template.id))) {
                if (isNearDangerousMob(flags, item.x, item.y)) {
                    continue;
                }
                if (this.isNearDangerousPlayer(item.x, item.y)) {
                    continue;
                }
                if (AutoSettings.pickupRange >= 0
                        && MathUtil.distance(self.x, self.y, item.x, item.y) >= AutoSettings.pickupRange) {
                    continue;
                }
                lootCandidates.addElement(item);
            }
        }

        if (lootCandidates.size() > 0) {
            int savedPlayerX = self.x;
            int savedPlayerY = self.y;
            Mob savedTarget = self.mobFocus;
            items:
            for (int i = 0; i < lootCandidates.size(); i++) {
                ItemMap item = (ItemMap) lootCandidates.elementAt(i);
                Char.teleportTo(item.x, TileMap.getGroundY(item.x, item.y));
                self.itemFocus = item;
                for (int attempt = 0; attempt < 4; ++attempt) {
                    if (item.status == 2 || item.attempted) {
                        break;
                    }
                    Service.getInstance().pickItem(item.itemMapId);
                    if (AutoController.isBagFull()) {
                        break;
                    }
                    // Danger or death stops the whole pickup run
                    if (this.isNearDangerousPlayer(self.x, self.y)
                            || self.hp <= 0) {
                        break items;
                    }
                    // Waits for the server's answer before asking again
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                item.attempted = true;
                item.attemptTime = System.currentTimeMillis();
            }
            Char.teleportTo(savedPlayerX, savedPlayerY);
            self.mobFocus = savedTarget;
        }
    }

    protected static boolean isUnderBuff() {
        Char self;
        if ((self = Char.getMyChar()).healEnabled && self.hp < self.maxHp) {
            for (int i = 0; i < self.effects.size(); i++) {
                Effect effect;
                if ((effect = (Effect) self.effects.elementAt(i)) != null && effect.template.type == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clears() {
        activeSkill = null;
        busy = false;
        pendingTargets = null;
        hostilePlayers = null;
        defaultZone = 0;
        selectedTargets = null;
        selectedPlayers = null;
        lootCandidates = null;
        serverHost = null;
        lastZoneChangeTime = 0L;
        lastLoadTime = 0L;
    }

    public static void cinitclone() {
        pendingTargets = new ObjectList();
        hostilePlayers = new ObjectList();
        defaultZone = 0;
        selectedTargets = new ObjectList();
        selectedPlayers = new ObjectList();
        lootCandidates = new ObjectList();
        serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '1', '0'});
        lastZoneChangeTime = 0L;
    }

}
