package app.bot2;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BotController {
  public int startMapId;
  
  public long startTime;
  
  public long beginTime;
  
  public BotController parent;
  
  public static Skill currentSkill;
  
  public boolean partyMode;
  
  public int targetZone;
  
  public boolean paused;
  
  public int skillId;
  
  public static boolean halted;
  
  public static ObjectList targetList;
  
  private static ObjectList hostilePlayers;
  
  public int lastX;
  
  public int lastY;
  
  private int prevX;
  
  private int prevY;
  
  private int leaderHomeX = 0;
  
  private int leaderHomeY = 0;
  
  protected long lastAttackTime = 0L;
  
  protected long lastChaseTime = 0L;
  
  private long lastPkItemTime = 0L;
  
  protected boolean turnedHostile = false;
  
  private int lastSkillId = -1;
  
  public static int defaultZone;
  
  private long lastReselectTime = 0L;
  
  private long lastResetTime = 0L;
  
  public static ObjectList pendingMobs;
  
  public static ObjectList pendingPlayers;
  
  private static ObjectList itemsToPick;
  
  public static String serverHost;
  
  private static long lastZoneChangeTime;
  
  public static long lastClearTime;
  
  static {
    Static.regClass(57);
    cinitclone();
  }
  
  /**
   * Non-special spots are tracked only if they have a nonzero state, a levelType other than 3 and
   * a maxHp that differs from the template's base hp. With base hp 500, maxHp 5000 becomes elite
   * and 50000 becomes leader, while 7000 is ignored. Special spots are always added. contains()
   * keeps the list free of duplicates.
   */
  public static void trackTarget(Spot spot) {
    if (!spot.special && (spot.state == 0 || spot.levelType == 3 || spot.maxHp == spot.getTemplate().baseHp))
      return; 
    // Elites have 10x and leaders 100x the template's hp.
    if (!spot.special && spot.levelType == 0)
      if (spot.maxHp == 10 * spot.getTemplate().baseHp) {
        spot.levelType = 1;
      } else if (spot.maxHp == 100 * spot.getTemplate().baseHp || spot.templateId == 89) {
        spot.levelType = 2;
      } else {
        return;
      }  
    if (!targetList.contains(spot))
      targetList.addElement(spot); 
  }
  
  public static void untrackTarget(Spot spot) { targetList.removeElement(spot); }
  
  public static void clearTargets() { targetList.removeAllElements(); }
  
  /**
   * Keeps hostilePlayers equal to the players that have pkType 3 or target this character. The alert
   * fires only when a player is newly added within 300 on both axes. The own character is never
   * tracked.
   */
  public static void trackPlayer(Player player) {
    if (player == Player.getSelf())
      return; 
    if (hostilePlayers.contains(player)) {
      if (player.pkType != 3 && player.enemyId != Player.getSelf().id)
        hostilePlayers.removeElement(player); 
    } else if (player.pkType == 3 || player.enemyId == Player.getSelf().id) {
      hostilePlayers.addElement(player);
      if (Flags.alertEnabled && 
        MathUtil.abs(Player.getSelf().x - player.x) <= 300 && MathUtil.abs(Player.getSelf().y - player.y) <= 300)
        Flags.alert(); 
    } 
  }
  
  public static void clearPlayers() { hostilePlayers.removeAllElements(); }
  
  /**
   * Fields are reset before onEnter() so subclasses see clean state. At level 100 and above, the
   * skill from template 13 replaces the default skill when it is learned.
   */
  public void resetState() {
    this.skillId = -1;
    this.targetZone = -1;
    this.paused = false;
    this.parent = null;
    this.startMapId = Player.getSelf().mapId;
    this.startTime = Player.getSelf().startTime;
    this.beginTime = System.currentTimeMillis();
    this.partyMode = false;
    BotConfig.spotIndex = -1;
    BotConfig.zoneIndex = 0;
    if (Player.getSelf().level >= 100 && Player.getSelf().findSkill(Player.getSelf().charClass.skillTemplates[13]) != null) {
      currentSkill = Player.getSelf().findSkill(Player.getSelf().charClass.skillTemplates[13]);
    } else {
      currentSkill = Player.getSelf().defaultSkill;
    } 
    onEnter();
  }
  
  protected void onEnter() {
    halted = false;
  }
  
  protected static boolean isDead(Player player) { return (player.hp <= 0 || player.state == 14 || player.state == 5); }
  
  protected static boolean isSelfDead() { return isDead(Player.getSelf()); }
  
  /**
   * Restricted maps with pk points redirect to map 23, zone defaultZone, at (-1, -1). Those
   * coordinates skip the final positioning, which needs x > 0 and y > 0. If the map cannot be
   * entered yet, the method returns and the caller retries.
   */
  protected final void travelTo(int mapId, int zone, int x, int y) {
    serverHost = new String(new char[] { 
          '2', '0', '3', '.', '0', '.', '1', '1', '3', '.', 
          '8', '3' });
    // Leaving the maps 139-148 for another map goes through escapeFromDanger.
    if ((mapId < 139 || mapId > 148) && GameState.mapId >= 139 && GameState.mapId <= 148) {
      escapeFromDanger();
      return;
    } 
    if (GameState.isRestrictedMap(mapId) && Player.getSelf().pkPoints > 0) {
      mapId = 23;
      zone = defaultZone;
      y = -1;
      x = -1;
      if (Player.getSelf().pkType != 3) {
        this.turnedHostile = true;
        PacketSender.getInstance().setPkType(3);
      } 
    } 
    if (GameState.mapId != mapId) {
      if (!GameState.tryChangeMap(mapId)) {
        if (GameState.isRestrictedMap(mapId)) {
          try {
            Thread.sleep(2000L);
          } catch (Exception exception) { Thread.currentThread().interrupt(); }
        } 
        return;
      } 
      // The longer 4 s wait applies when zone is -1 or more and differs from the current zone.
      if (!(zone < -1 || GameState.zoneId == zone)) {
        try {
          Thread.sleep(4000L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } else {
        try {
          Thread.sleep(250L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } 
    } 
    // Zone -1 picks the first configured zone or the next zone in order. Zones below -1 leave the
    // zone unchanged.
    if (zone == -1) {
      if (BotConfig.useZoneList) {
        BotConfig.zoneIndex = 0;
        this.targetZone = BotConfig.zones[BotConfig.zoneIndex];
        changeZone(this.targetZone);
      } else {
        changeToNextZone(zone);
      } 
    } else if (zone >= 0) {
      this.targetZone = zone;
      changeZone(zone);
    } 
    // Positioning happens only once the current zone equals targetZone, and only when self is not
    // already on the point.
    if (GameState.zoneId == this.targetZone && x > 0 && y > 0 && 
      (Player.getSelf().x != x || Player.getSelf().y != y)) {
      if (this instanceof SkillController || this instanceof ItemController) {
        Player.moveTo(x, y);
        return;
      } 
      moveToTarget(findTargetAt(x, y));
    } 
  }
  
  /**
   * With item 37 or 35 the character moves to ground level at its current x. Otherwise it steps
   * 400 away from NPC 13 when that NPC is within 400: npc.x 300 gives 700 and npc.x 900 gives 500.
   * It then blocks up to 5 s, polling every 100 ms, and stops early once hp reaches 0.
   */
  protected static void escapeFromDanger() {
    Player player = Player.getSelf();
    if (Player.hasItem(37) || Player.hasItem(35)) {
      Player.moveTo(player.x, GameState.groundY);
    } else {
      Player npc;
      if ((npc = World.findNpc(13)) != null && 
        Math.abs(npc.x - player.x) <= 400 && Math.abs(npc.y - player.y) <= 400)
        Player.moveTo((npc.x > 400) ? (npc.x - 400) : (npc.x + 400), npc.y); 
      PacketSender.getInstance().openZoneList();
    } 
    long start;
    for (start = System.currentTimeMillis(); player.hp > 0 && System.currentTimeMillis() - start < 5000L; ) {
      try {
        Thread.sleep(100L);
      } catch (Exception exception) { Thread.currentThread().interrupt(); break; }
    } 
  }
  
  protected static void returnHome() {
    targetList.removeAllElements();
    halted = false;
    Flags.busy = true;
    PacketSender.getInstance().returnHome();
    GameState.awaitUpdate();
    Flags.busy = false;
  }
  
  /**
   * The cooldown is 5 s with item 37 or 35 and 10 s without, counted from lastZoneChangeTime, which is
   * shared with changeToNextZone. Inside the cooldown it sleeps 100 ms and returns, so callers must
   * call again.
   */
  protected static void changeZone(int zone) {
    if (GameState.zoneId == zone)
      return; 
    int itemIndex = Player.findItemIndex(37);
    if (itemIndex == -1)
      itemIndex = Player.findItemIndex(35); 
    long cooldown;
    if (itemIndex != -1) {
      cooldown = 5000L;
    } else {
      cooldown = 10000L;
    } 
    if (System.currentTimeMillis() - lastZoneChangeTime <= cooldown) {
      try {
        Thread.sleep(100L);
      } catch (Exception exception) { Thread.currentThread().interrupt(); }
      return;
    } 
    Player npc;
    if ((npc = World.findNpc(13)) != null && npc.state != 15) {
      // Without an item the character first walks to within 22 of NPC 13 on both axes.
      if (itemIndex == -1 && (Math.abs(npc.x - Player.getSelf().x) > 22 || Math.abs(npc.y - Player.getSelf().y) > 22)) {
        Player.moveTo(npc.x, npc.y);
        try {
          Thread.sleep(500L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } 
    } else if (GameState.mapId == 99 || GameState.mapId == 103 || GameState.mapId == 134 || GameState.mapId == 135 || GameState.mapId == 136 || GameState.mapId == 137) {

    
    } else {
      return;
    } 
    PacketSender.getInstance().changeZone(zone, itemIndex);
    GameState.awaitUpdate();
    lastZoneChangeTime = System.currentTimeMillis();
    try {
      Thread.sleep(500L);
    } catch (Exception exception) { Thread.currentThread().interrupt(); }
  }
  
  /**
   * Non-leader party members in party mode never choose a zone. Every early exit sets targetZone to the
   * current zone so travelTo's positioning check can still pass.
   */
  protected final void changeToNextZone(int zone) {
    if (this.partyMode && BotConfig.leaderName != null && !Player.getSelf().name.equals(BotConfig.leaderName))
      return; 
    int itemIndex = Player.findItemIndex(37);
    if (itemIndex == -1)
      itemIndex = Player.findItemIndex(35); 
    long cooldown;
    if (itemIndex != -1) {
      cooldown = 5000L;
    } else {
      cooldown = 10000L;
    } 
    if (System.currentTimeMillis() - lastZoneChangeTime <= cooldown) {
      this.targetZone = GameState.zoneId;
      try {
        Thread.sleep(100L);
      } catch (Exception exception) { Thread.currentThread().interrupt(); }
      return;
    } 
    Player npc;
    if ((npc = World.findNpc(13)) != null && npc.state != 15) {
      if (itemIndex == -1 && (Math.abs(npc.x - Player.getSelf().x) > 22 || Math.abs(npc.y - Player.getSelf().y) > 22)) {
        Player.moveTo(npc.x, npc.y);
        try {
          Thread.sleep(500L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } 
    } else if (GameState.mapId == 99 || GameState.mapId == 103 || GameState.mapId == 134 || GameState.mapId == 135 || GameState.mapId == 136 || GameState.mapId == 137) {

    
    } else {
      this.targetZone = GameState.zoneId;
      return;
    } 
    if (itemIndex != -1) {
      World.getInstance().useZoneItem();
    } else {
      PacketSender.getInstance().openZoneList();
    } 
    // Wait up to 5 seconds for the zone list to arrive.
    for (int attempt = 0; attempt < 50; attempt++) {
      try {
        Thread.sleep(100L);
      } catch (Exception exception) { Thread.currentThread().interrupt(); }
      if (World.getInstance().zoneCounts != null)
        break; 
    } 
    if (World.getInstance().zoneCounts == null) {
      this.targetZone = GameState.zoneId;
      return;
    } 
    int next = -1;
    int current;
    // A negative zone maps to the last index, so the sequential step wraps to zone 0. An index
    // past the end maps to 0.
    if ((current = zone) < 0) {
      current = World.getInstance().zoneCounts.length - 1;
    } else if (current >= World.getInstance().zoneCounts.length) {
      current = 0;
    } 
    if (this instanceof PetController) {
      // Pets jump to the next multiple of 5. With 20 zones, current 7 gives 10 and current 18
      // gives 0.
      next = (current / 5 + 1) * 5 % World.getInstance().zoneCounts.length;
    } else if (!Player.attackNormal) {
      next = (current + 1) % World.getInstance().zoneCounts.length;
    } else {
      // Pick the least crowded zone.
      int fewest = -1;
      // The scan starts after current and wraps around, never choosing current. The strict < keeps
      // the first zone found on ties. With a single zone the loop never runs and next stays -1.
      for (int candidate = (current + 1) % World.getInstance().zoneCounts.length; candidate != current; candidate = (candidate + 1) % World.getInstance().zoneCounts.length) {
        if (fewest == -1 || World.getInstance().zoneCounts[candidate] < fewest) {
          next = candidate;
          fewest = World.getInstance().zoneCounts[candidate];
        } 
      } 
    } 
    PacketSender.getInstance().changeZone(next, itemIndex);
    this.targetZone = next;
    GameState.awaitUpdate();
    // Only the first party member announces the new zone in chat.
    if (isFirstPartyMember())
      PacketSender.getInstance().sendChat((new StringBuffer()).append("khu ").append(next).toString()); 
    lastZoneChangeTime = System.currentTimeMillis();
    try {
      Thread.sleep(500L);
    } catch (Exception exception) { Thread.currentThread().interrupt(); }
  }
  
  /**
   * Template 202 in state 8 never matches. A negative templateId matches any template.
   */
  private static boolean matchesTemplate(Spot spot, int templateId) { return (spot.templateId == 202 && spot.state == 8) ? false : ((templateId < 0 || spot.templateId == templateId)); }
  
  /**
   * Bit 1 accepts level type 0, bit 2 type 1, bit 4 type 2 and bit 8 type 3. Flags of 5 accept
   * normal and leader spots. Negative flags accept everything.
   */
  private static boolean matchesType(int levelType, int flags) { return (flags < 0 || ((levelType == 0 && ((flags & 1) > 0)) || (levelType == 1 && ((flags & 0x2) > 0)) || (levelType == 2 && ((flags & 0x4) > 0)) || (levelType == 3 && ((flags & 0x8) > 0)))); }
  
  /**
   * Paused controllers get -1, which matchesType accepts for every level type and shouldAvoid
   * never avoids.
   */
  public final int buildFlags(boolean normal, boolean elite, boolean leader) {
    if (this.paused)
      return -1; 
    int flags = 0;
    if (normal)
      flags = 1; 
    if (elite)
      flags |= 0x2; 
    if (leader)
      flags |= 0x4; 
    return flags;
  }
  
  /**
   * Dead or state-15 players are never targets. Otherwise a player is a target when either side
   * has pkType 3, when both have 1, when the pair is 4 and 5, or when either side names the other
   * as enemy or duel.
   */
  protected static boolean canTargetPlayer(Player self, Player other) {
    if (other.state == 14 || other.state == 5 || other.state == 15)
      return false; 
    if (other.pkType == 3 || self.pkType == 3 || (other.pkType == 1 && self.pkType == 1) || (other.pkType == 5 && self.pkType == 4) || (other.pkType == 4 && self.pkType == 5) || (self.enemyId >= 0 && self.enemyId == other.id) || (self.duelId >= 0 && self.duelId == other.id) || (other.enemyId >= 0 && other.enemyId == self.id))
      return true; 
    return false;
  }
  
  /**
   * Only a successful move shifts lastX/lastY into prevX/prevY and records the new position. A
   * failed move drops the focus.
   */
  protected final void moveToTarget(Spot spot) {
    if (spot != null) {
      Player player = Player.getSelf();
      if (Player.tryMoveTo(spot.homeX, spot.homeY)) {
        this.prevX = this.lastX;
        this.prevY = this.lastY;
        this.lastX = player.x;
        this.lastY = player.y;
        player.focusMob = spot;
        try {
          Thread.sleep(200L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } else {
        player.focusMob = null;
      } 
    } 
  }
  
  protected static void approachPlayer(Player target) {
    if (target != null) {
      Player player = Player.getSelf();
      Player.moveTo(target.x, GameState.groundYAt(target.x, target.y));
      player.focusPlayer = target;
      try {
        Thread.sleep(100L);
      } catch (Exception exception) { Thread.currentThread().interrupt(); }
    } 
  }
  
  /**
   * Mobs fill the array first and players after them. dispatch.index must be 1 or more. Up to six
   * points after the origin are passed to arrange. attackCandidates is set even when there is only
   * one candidate.
   */
  public static void prepareCandidates(Dispatch dispatch) {
    if (pendingMobs.size() > 0 || pendingPlayers.size() > 0) {
      Candidate[] candidates = new Candidate[pendingMobs.size() + pendingPlayers.size()];
      int i;
      for (i = 0; i < pendingMobs.size(); i++) {
        candidates[i] = new Candidate();
        candidates[i].effect = World.attackEffects[dispatch.index - 1];
        candidates[i].mob = (Spot)pendingMobs.elementAt(i);
      } 
      for (i = 0; i < pendingPlayers.size(); i++) {
        candidates[i + pendingMobs.size()] = new Candidate();
        candidates[i + pendingMobs.size()].effect = World.attackEffects[dispatch.index - 1];
        candidates[i + pendingMobs.size()].player = (Player)pendingPlayers.elementAt(i);
      } 
      if (candidates.length > 1) {
        Point origin = new Point();
        if (candidates[0].mob != null) {
          origin = new Point(candidates[0].mob.x, candidates[0].mob.y);
        } else if (candidates[0].player != null) {
          origin = new Point(candidates[0].player.x, candidates[0].player.y);
        } 
        ObjectList points = new ObjectList();
        for (int index = 1; index < candidates.length; index++) {
          if (candidates[index].mob != null) {
            points.addElement(new Point(candidates[index].mob.x, candidates[index].mob.y));
          } else if (candidates[index].player != null) {
            points.addElement(new Point(candidates[index].player.x, candidates[index].player.y));
          } 
          if (index > 5)
            break; 
        } 
        DispatchHelper.arrange(points, origin, Player.getSelf().getDirection());
      } 
      Player.getSelf().attackCandidates = candidates;
    } 
  }
  
  private boolean isFirstPartyMember() {
    if (!this.partyMode || World.party.size() <= 0 || ((PartyMember)World.party.firstElement()).playerId != Player.getSelf().id)
      return false; 
    return true;
  }
  
  /**
   * Zone-list mode advances cyclically: with 3 zones, index 2 goes back to 0.
   */
  private void switchNext() {
    if (BotConfig.useZoneList) {
      int[] zones = BotConfig.zones;
      BotConfig.zoneIndex = (BotConfig.zoneIndex + 1) % zones.length;
      this.targetZone = zones[BotConfig.zoneIndex];
      changeZone(this.targetZone);
      if (isFirstPartyMember())
        PacketSender.getInstance().sendChat((new StringBuffer()).append("khu ").append(this.targetZone).toString()); 
    } else {
      changeToNextZone(GameState.zoneId);
    } 
  }
  
  /**
   * Level type 3 is never avoided. Special spots are avoided unless both the elite and leader bits
   * are set. Elites and leaders are avoided when their bit is clear.
   */
  private static boolean shouldAvoid(Spot spot, int flags) { return (spot.levelType != 3 && ((spot.special && (flags & 0x6) != 6) || (spot.levelType == 1 && (flags & 0x2) == 0) || (spot.levelType == 2 && (flags & 0x4) == 0))); }
  
  /**
   * Two modes. With no remembered leader position, it prunes targetList and returns true when a
   * spot to avoid has its home within 100 on both axes of (x, y). Once a position is remembered,
   * only that position counts, with an 80 box. Flags of 4 or more include leaders, so nothing is
   * avoided then.
   */
  private boolean hasNearbyEnemy(int flags, int x, int y) {
    if (flags >= 4)
      return false; 
    if (this.leaderHomeX == 0 && this.leaderHomeY == 0) {
      for (int i = 0; i < targetList.size(); i++) {
        Spot spot;
        // Normal, dead or state-0 spots are dropped here, and i steps back so the element that
        // slid into slot i is not skipped.
        if ((spot = (Spot)targetList.elementAt(i)).levelType == 0 || spot.hp <= 0 || spot.state == 0) {
          targetList.removeElement(spot);
          i--;
          continue;
        } 
        // Remember where the leader stands.
        if (!Player.attackLeader && Player.attackElite && spot.levelType == 2) {
          this.leaderHomeX = spot.homeX;
          this.leaderHomeY = spot.homeY;
          World.log("Thêm vị trí Thủ lĩnh");
        } 
        if (shouldAvoid(spot, flags) && 
          MathUtil.abs(x - spot.homeX) <= 100 && MathUtil.abs(y - spot.homeY) <= 100)
          return true; 
      } 
    } else {
      for (int i = 0; i < targetList.size(); i++) {
        Spot spot;
        if ((spot = (Spot)targetList.elementAt(i)).levelType == 0 || spot.hp <= 0 || spot.state == 0) {
          targetList.removeElement(spot);
          i--;
          continue;
        } 
        // An avoided leader still standing at the remembered home switches to zone 0 and
        // disconnects. The scan then goes on with the next spot.
        if (shouldAvoid(spot, flags) && 
          spot.homeX == this.leaderHomeX && spot.homeY == this.leaderHomeY && spot.levelType == 2 && (this.leaderHomeX != 0 || this.leaderHomeY != 0)) {
          GameState.selectZone(0);
          GameState.awaitUpdate();
          try {
            Thread.sleep(1000L);
          } catch (Exception exception) { Thread.currentThread().interrupt(); }
          Worker.getInstance().disconnect();
          World.log("Disss thủ lĩnh");
          try {
            Thread.sleep(2000L);
          } catch (Exception exception) { Thread.currentThread().interrupt(); }
          continue;
        } 
        // A leader seen at any other home clears the remembered position, so the next call falls
        // back to the 100-box check.
        if ((spot.homeX != this.leaderHomeX || spot.homeY != this.leaderHomeY) && (this.leaderHomeX != 0 || this.leaderHomeY != 0) && spot.levelType == 2)
          this.leaderHomeX = this.leaderHomeY = 0; 
      } 
      return ((this.leaderHomeX != 0 || this.leaderHomeY != 0) && MathUtil.abs(x - this.leaderHomeX) <= 80 && MathUtil.abs(y - this.leaderHomeY) <= 80);
    } 
    return false;
  }
  
  /**
   * Any live tracked player within 300 on both axes marks the area. Pets and the avoidPlayers-off
   * setting skip the check.
   */
  private boolean inDangerArea(int x, int y) {
    if (!Player.avoidPlayers || this instanceof PetController)
      return false; 
    for (int i = 0; i < hostilePlayers.size(); i++) {
      Player player;
      if (!isDead(player = (Player)hostilePlayers.elementAt(i)) && 
        MathUtil.abs(x - player.x) <= 300 && MathUtil.abs(y - player.y) <= 300)
        return true; 
    } 
    return false;
  }
  
  /**
   * The search box is x ± (rangeX + 10). For classes 0, 1, 3 and 5 the top reaches 40 further. The
   * bottom is capped at y + 30, so a rangeY of 60 still ends at y + 30. Ranking uses the larger
   * axis distance, and the method returns null when no live spot fits.
   */
  protected static Spot findTargetAt(int x, int y) {
    Spot spot = null;
    Player player = Player.getSelf();
    int left = x - player.getRangeX() - 10, right = x + player.getRangeX() + 10, top = y - player.getRangeY() - ((player.charClass.id != 0 && player.charClass.id != 1 && player.charClass.id != 3 && player.charClass.id != 5) ? 0 : 40);
    int bottom = y + player.getRangeY();
    if (bottom > y + 30)
      bottom = y + 30; 
    int nearest = -1;
    for (int i = 0; i < World.mobs.size(); i++) {
      Spot candidate = (Spot)World.mobs.elementAt(i);
      int dx = Math.abs(x - candidate.x);
      int dy = Math.abs(y - candidate.y);
      int distance = (dx > dy) ? dx : dy;
      if (left <= candidate.x && candidate.x <= right) {
        if (top <= candidate.y && candidate.y <= bottom && candidate.state != 0 && candidate.state != 1) {
          if (nearest == -1 || distance < nearest) {
            spot = candidate;
            nearest = distance;
          } 
          continue;
        } 
        continue;
      } 
      continue;
    } 
    return spot;
  }
  
  /**
   * Each point is tried once, and the loop ends early when a spot passes every check. After each
   * full pass the index wraps to 0 and may switch zones.
   */
  protected final void walkSpots(int flags, boolean canSwitch) {
    if (BotConfig.spotIndex < 0 || BotConfig.spotIndex >= BotConfig.spotXs.size())
      BotConfig.spotIndex = 0; 
    for (int tried = 0; tried < BotConfig.spotXs.size(); tried++) {
      int x = ((Integer)BotConfig.spotXs.elementAt(BotConfig.spotIndex)).intValue();
      int y = ((Integer)BotConfig.spotYs.elementAt(BotConfig.spotIndex)).intValue();
      Spot spot = findTargetAt(x, y);
      if (!hasNearbyEnemy(flags, x, y) && !inDangerArea(x, y) && spot != null && !hasNearbyEnemy(flags, spot.x, spot.y)) {
        this.prevX = Player.getSelf().x;
        this.prevY = Player.getSelf().y;
        Player.moveTo(x, y);
        Player.getSelf().focusMob = spot;
        PacketSender.getInstance().selectMob(spot.id);
        try {
          Thread.sleep(100L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
        break;
      } 
      if (++BotConfig.spotIndex == BotConfig.spotXs.size()) {
        BotConfig.spotIndex = 0;
        if (Player.autoChangeZone && canSwitch)
          switchNext(); 
      } 
    } 
  }
  
  /**
   * Returns the chosen spot after moving toward it, or null. With no spot found, and when more
   * than 1 s has passed since the last attack and nothing is worth picking, a paused controller
   * takes the map's special skill and other controllers switch zones.
   */
  protected Spot findBestTarget(Player player, int templateId, int flags, Player leader, boolean canSwitch) {
    if (BotConfig.useFixedSpots && BotConfig.spotXs.size() > 0) {
      walkSpots(flags, canSwitch);
      return findTargetAt(player.x, player.y);
    } 
    int originY = player.y, originX = player.x;
    int bestDistance = -1, bestX = -1, bestScore = -1;
    Spot best = null;
    Spot found = null;
    ObjectList mobs = World.mobs;
    for (int i = 0; i < mobs.size(); i++) {
      Spot spot;
      if ((spot = (Spot)mobs.elementAt(i)) == null || spot.hp <= 0 || spot.state == 0 || spot.state == 1 || !matchesTemplate(spot, templateId) || !matchesType(spot.levelType, flags) || (leader != null && leader.id != Player.getSelf().id && MathUtil.distance(spot.homeX, spot.homeY, leader.x, leader.y) > 1000) || hasNearbyEnemy(flags, spot.x, spot.y) || inDangerArea(spot.x, spot.y))
        continue; 
      if (this.paused) {
        if (this.skillId != 157 && this.skillId != 158 && this.skillId != 159) {
          // Paused ranking: a spot replaces the best when its levelType or homeY is lower, or when
          // homeY ties and homeX is lower.
          if (bestDistance == -1 || spot.levelType < bestScore || spot.homeY < bestDistance || (spot.homeY == bestDistance && spot.homeX < bestX)) {
            bestScore = spot.levelType;
            bestDistance = spot.homeY;
            bestX = spot.homeX;
            best = spot;
          } 
        } else if (spot.special) {
          found = spot;
          break;
        } 
        continue;
      } 
      if (BotConfig.huntRadius != -1 && MathUtil.distance(BotConfig.centerX, BotConfig.centerY, spot.homeX, spot.homeY) > BotConfig.huntRadius)
        continue; 
      // Count the mobs a single skill would also hit.
      int count = 0;
      for (int j = 0; j < mobs.size(); j++) {
        Spot other;
        if ((other = (Spot)mobs.elementAt(j)) == null || other.hp <= 0 || other.state == 0 || other.state == 1 || !matchesTemplate(other, templateId) || !matchesType(other.levelType, flags) || MathUtil.abs(other.x - spot.x) > 100 || MathUtil.abs(other.y - spot.y) > 50)
          continue; 
        count++;
      } 
      if (count > currentSkill.maxTargets)
        count = currentSkill.maxTargets; 
      // Level type goes in the high bits and the hit count in the low four bits. Level type 1 with
      // count 3 scores 19, which beats any level type 0 spot, since the count is at most 15. The
      // count includes the spot itself.
      int score = spot.levelType << 4 | count & 0xF;
      // When following another party member, distance is measured from that leader rather than
      // from self.
      int distance = (leader != null && leader.id != Player.getSelf().id) ? MathUtil.distance(leader.x, leader.y, spot.homeX, spot.homeY) : MathUtil.distance(originX, originY, spot.homeX, spot.homeY);
      if (score > bestScore || (score == bestScore && distance < bestDistance)) {
        bestScore = score;
        bestDistance = distance;
        best = spot;
      } 
    } 
    if (found == null)
      found = best; 
    if (found != null) {
      moveToTarget(found);
      return found;
    } 
    if (System.currentTimeMillis() - this.lastAttackTime > 1000L && !hasItemToPick())
      if (this.paused) {
        int special;
        if ((special = GameState.specialSkillFor(GameState.mapId)) >= 0)
          this.skillId = special; 
        this.lastY = -1;
        this.lastX = -1;
        try {
          Thread.sleep(500L);
        } catch (Exception exception) { Thread.currentThread().interrupt(); }
      } else if (canSwitch && Player.autoChangeZone) {
        switchNext();
      }  
    return null;
  }
  
  /**
   * Only blacklisted, non-ignored, live players outside avoided areas qualify. The first one in
   * list order is returned if it is pkType 1, targets this character, or this character has fewer
   * than 15 pk points.
   */
  protected final Player findListedPlayer(Player self, int flags) {
    for (int i = 0; i < World.players.size(); i++) {
      Player player;
      if ((player = (Player)World.players.elementAt(i)) == null || isDead(player) || hasNearbyEnemy(flags, player.x, player.y) || inDangerArea(player.x, player.y) || BotConfig.isIgnored(player.name) || !Blacklist.contains(player.name))
        continue; 
      if ((player.pkType == 1 || player.enemyId == self.id || self.pkPoints < 15))
        return player; 
    } 
    return null;
  }
  
  /**
   * Unlike findTargetAt, the extra 40 is added to both top and bottom for classes 0, 1, 3 and 5.
   * focusPlayer is overwritten even with null.
   */
  protected static Player findClosestPlayer(Player owner) {
    int y = owner.y;
    int x = owner.x;
    Player closest = null;
    Player self = Player.getSelf();
    int left = x - self.getRangeX() - 10, right = x + self.getRangeX() + 10, top = y - self.getRangeY() - ((self.charClass.id != 0 && self.charClass.id != 1 && self.charClass.id != 3 && self.charClass.id != 5) ? 0 : 40);
    int bottom = y + self.getRangeY() + ((self.charClass.id != 0 && self.charClass.id != 1 && self.charClass.id != 3 && self.charClass.id != 5) ? 0 : 40);
    int nearest = -1;
    for (int i = 0; i < World.players.size(); i++) {
      Player player;
      int dx = Math.abs(x - (player = (Player)World.players.elementAt(i)).x);
      int dy = Math.abs(y - player.y);
      int distance = (dx > dy) ? dx : dy;
      if (player != null && left <= player.x && player.x <= right && top <= player.y && player.y <= bottom && !isDead(player) && canTargetPlayer(self, player) && !BotConfig.isIgnored(player.name) && (nearest == -1 || distance < nearest)) {
        closest = player;
        nearest = distance;
      } 
    } 
    owner.focusPlayer = closest;
    return closest;
  }
  
  /**
   * A new id is always sent. Repeating the same id is sent only for the main skill, and at most
   * once every 60 s.
   */
  private void selectSkill(int id) {
    if (this.lastSkillId >= -1 && id == this.lastSkillId) {
      // The main skill is selected again at most once a minute.
      if (currentSkill != null && id == currentSkill.template.id && System.currentTimeMillis() - this.lastReselectTime > 60000L) {
        this.lastSkillId = id;
        PacketSender.getInstance().selectSkill(id);
        this.lastReselectTime = System.currentTimeMillis();
      } 
    } else {
      this.lastSkillId = id;
      PacketSender.getInstance().selectSkill(id);
    } 
  }
  
  /**
   * One attack tick. The order matters: stun check, enemy choice, pk upkeep, leader reset,
   * avoidance, retargeting, revive, elite hunt, skill choice and then one cast. Every early return
   * ends the tick without updating lastAttackTime.
   */
  protected final void attack(int templateId, int flags) {
    if (!Connection.host.endsWith(serverHost) && !serverHost.equals(Connection.host) && !serverHost.equals(serverHost)) {
      BotConfig.reset();
      Flags.stop();
      BotConfig.profile = null;
    } 
    Player self = Player.getSelf();
    if (hasStunEffect())
      return; 
    Player leader = (this.partyMode && World.party.size() > 0) ? ((PartyMember)World.party.firstElement()).player : null;
    boolean canSwitch = !this.partyMode || BotConfig.leaderName == null || (self.name.equals(BotConfig.leaderName) && Flags.isLeaderReady());
    Spot target = self.focusMob;
    Player enemy = self.focusPlayer;
    // The current enemy is kept unless it is ignored or is neither blacklisted nor a valid target.
    // After that, a blacklisted nearby player is tried, then the closest valid one.
    if (BotConfig.pkEnabled && (enemy == null || BotConfig.isIgnored(enemy.name) || (!Blacklist.contains(enemy.name) && !canTargetPlayer(self, enemy))) && 
      (enemy = findListedPlayer(self, flags)) == null)
      enemy = findClosestPlayer(self); 
    boolean listed = (enemy != null && Blacklist.contains(enemy.name));
    // Undoes the pkType 3 set by travelTo or a challenge once no enemy remains.
    if (enemy == null && this.turnedHostile) {
      PacketSender.getInstance().setPkType(0);
      this.turnedHostile = false;
    } 
    // The timer resets even when item 257 is missing, so a lookup happens at most every 5 s.
    if (BotConfig.pkEnabled && Player.getSelf().pkPoints >= 5 && System.currentTimeMillis() - this.lastPkItemTime > 5000L) {
      InventoryItem item;
      if ((item = Player.findItem(257)) != null && item.template.id == 257)
        PacketSender.getInstance().useItem(item.index); 
      this.lastPkItemTime = System.currentTimeMillis();
    } 
    // A fixed GMT+7 zone keeps the window independent of the machine's zone. The 400 s gap allows
    // at most four resets within the 21-minute window.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    // Forget the remembered leader position between 3:15 and 3:35.
    if (hour == 3 && minute >= 15 && minute <= 35 && (this.leaderHomeX != 0 || this.leaderHomeY != 0) && 
      System.currentTimeMillis() - this.lastResetTime >= 400000L) {
      this.leaderHomeX = 0;
      this.leaderHomeY = 0;
      this.lastResetTime = System.currentTimeMillis();
    } 
    // spotIndex is -1 after resetState, so the first tick only runs the fixed-spot cycle.
    if (BotConfig.useFixedSpots && BotConfig.spotXs.size() > 0 && BotConfig.spotIndex < 0) {
      walkSpots(flags, canSwitch);
      return;
    } 
    boolean blocked = false;
    if (hasNearbyEnemy(flags, self.x, self.y) || inDangerArea(self.x, self.y) || (target != null && hasNearbyEnemy(flags, target.x, target.y))) {
      World.log("Né");
      if (Player.autoChangeZone && canSwitch) {
        switchNext();
        return;
      } 
      blocked = true;
      target = null;
    } 
    // A target is also dropped after 5 s with no attack.
    if (target == null || target.state == 0 || !matchesTemplate(target, templateId) || !matchesType(target.levelType, flags) || 
      System.currentTimeMillis() - this.lastAttackTime > 5000L)
      target = findBestTarget(self, templateId, flags, leader, canSwitch); 
    if (target == null && blocked && this.prevX > 0 && this.prevY > 0)
      Player.moveTo(this.prevX, this.prevY); 
    // Class 6 revives dead party members.
    if (Player.revivePartyMembers && World.party.size() > 0 && self.charClass.id == 6 && self.hp > 0)
      for (int i = 0; i < self.skills.size(); i++) {
        Skill skill;
        // Only the first type-4 skill is considered. Only one dead member is handled per tick, and
        // that ends the tick.
        if ((skill = (Skill)self.skills.elementAt(i)) != null && skill.template.type == 4) {
          if (!skill.isCoolingDown())
            for (int j = 0; j < World.party.size(); j++) {
              PartyMember member;
              if ((member = (PartyMember)World.party.elementAt(j)).playerId != self.id && member.player != null && member.player.hp <= 0) {
                Player dead = member.player;
                if (Math.abs(self.x - dead.x) > 50 || Math.abs(self.y - dead.y) > 50)
                  Player.moveTo(dead.x, dead.y); 
                try {
                  Thread.sleep(500L);
                } catch (Exception exception) { Thread.currentThread().interrupt(); }
                PacketSender.getInstance().revive(member.playerId);
                skill.lastUsed = System.currentTimeMillis();
                skill.used = true;
                self.playAnimation(World.skillAnimations[skill.template.id], 0);
                try {
                  Thread.sleep(1000L);
                } catch (Exception exception) { Thread.currentThread().interrupt(); }
                return;
              } 
            }  
          break;
        } 
      }  
    // Tracked elites and leaders replace the target only when there is none or when it is a normal
    // mob while elite or leader flags are set.
    if (Player.huntElites && !this.paused && (target == null || (target.levelType == 0 && (flags & 0x6) != 0))) {
      boolean elites = ((flags & 0x2) != 0);
      boolean leaders = ((flags & 0x4) != 0);
      for (int i = 0; i < targetList.size(); i++) {
        Spot spot;
        if ((spot = (Spot)targetList.elementAt(i)).hp > 0 && spot.state != 0 && spot.state != 1 && !hasNearbyEnemy(flags, spot.x, spot.y) && 
          !inDangerArea(spot.x, spot.y) && matchesTemplate(spot, templateId) && ((elites && spot.levelType == 1) || (leaders && spot.levelType == 2))) {
          target = spot;
          moveToTarget(spot);
          break;
        } 
      } 
    } 
    if (currentSkill == null)
      return; 
    Skill skill = currentSkill;
    // While the main skill cools down, another ready skill is used.
    if (currentSkill.isCoolingDown() && (Player.autoBuff || this instanceof BuffController))
      for (int i = 0; i < self.skills.size(); i++) {
        Skill other;
        if ((other = (Skill)self.skills.elementAt(i)) != null && 
          System.currentTimeMillis() - other.lastUsed >= other.cooldown - 300L) {
          boolean pick;
          if (other.template.type == 2) {
            pick = false;
            if ((self.pet == null && Player.usePetSkills || other.template.id < 67 || other.template.id > 72) && 
              (Player.allowSpecialBuff || other.template.id != 31) && 
              (other.template.id != 15 || !Player.limitHealByHp || (self.hp < self.maxHp * Player.hpPercent / 100 && self.active)) && 
              (other.template.id != 6 || self.active)) {
              // Effect times are compared in whole seconds. A 30 s effect that started 29 s ago
              // has 1 s left, so the buff is cast again.
              int seconds = (int)(System.currentTimeMillis() / 1000L);
              pick = true;
              // Skip buffs whose effect still lasts two seconds or more.
              for (int j = 0; j < self.effects.size(); j++) {
                StatusEffect effect;
                if ((effect = (StatusEffect)self.effects.elementAt(j)) != null && 
                  (effect.template.id == other.template.effectId || (other.template.id == 58 && effect.template.type == 7)) && 
                  effect.duration - (seconds - effect.startTime) >= 2) {
                  pick = false;
                  break;
                } 
              } 
            } 
          } else {
            // For non-buff skills: type 3 against a normal target above half hp is picked unless
            // it is template 4 and the hp allowance holds. Otherwise only templates 7 and 16
            // (target not frozen), 25 and 34 (target rooted) and 43 (target bleeding) are picked.
            // They need a target that is not a normal mob below half hp.
            pick = !((other.template.type == 3 && target != null && target.levelType == 0 && target.hp > target.maxHp / 2) ? 
              (other.template.id == 4 && (!Player.limitHealByHp || self.hp >= self.maxHp * Player.hpPercent / 100)) : 
              ((other.template.id != 7 && other.template.id != 16 && other.template.id != 25 && other.template.id != 34 && other.template.id != 43) || 
              target == null || (target.levelType == 0 && target.hp < target.maxHp / 2) || 
              ((other.template.id == 7 || other.template.id == 16) && target.frozen) || 
              ((other.template.id == 25 || other.template.id == 34) && !target.rooted) || 
              (other.template.id == 43 && !target.bleeding)));
          } 
          if (pick) {
            skill = other;
            try {
              Thread.sleep(500L);
            } catch (Exception exception) { Thread.currentThread().interrupt(); }
            break;
          } 
        } 
      }  
    // Casting waits 100 ms past the cooldown: a 1000 ms cooldown allows a cast after 1100 ms.
    if (System.currentTimeMillis() - skill.lastUsed < skill.cooldown + 100L)
      return; 
    if (skill.template.type == 2) {
      selectSkill(skill.template.id);
      PacketSender.getInstance().castBuff();
    } else if (BotConfig.pkEnabled && enemy != null && !isDead(enemy) && (listed || canTargetPlayer(self, enemy))) {
      if (listed) {
        // Out-of-range melee-type skills close in, at most once every 1.5 s, with 30 of slack on
        // each axis.
        if ((skill.template.type == 1 || skill.template.type == 3) && 
          (MathUtil.abs(self.x - enemy.x) > skill.rangeX + 30 || MathUtil.abs(self.y - enemy.y) > skill.rangeY + 30) && 
          System.currentTimeMillis() - this.lastChaseTime > 1500L) {
          approachPlayer(enemy);
          this.lastChaseTime = System.currentTimeMillis();
        } 
        if (enemy.enemyId != self.id && enemy.pkType != 3) {
          if (BotConfig.autoChallenge) {
            PacketSender.getInstance().challengePlayer(enemy.id);
            try {
              Thread.sleep(500L);
            } catch (Exception exception) { Thread.currentThread().interrupt(); }
          } else {
            PacketSender.getInstance().setPkType(3);
          } 
          this.turnedHostile = true;
        } 
      } 
      int rangeX = skill.rangeX;
      int rangeY = skill.rangeY;
      pendingMobs.removeAllElements();
      pendingPlayers.removeAllElements();
      pendingPlayers.addElement(enemy);
      // The list holds at most maxTargets entries, the primary enemy included. Other players are
      // taken from the skill's box around the enemy before any mobs.
      for (int i = 0; i < World.players.size() && pendingMobs.size() + pendingPlayers.size() < skill.maxTargets; i++) {
        Player other;
        if ((other = (Player)World.players.elementAt(i)).hp > 0 && other.state != 14 && other.state != 5 && other.state != 15 && 
          !other.equals(enemy) && (other.pkType == 3 || self.pkType == 3 || (other.pkType == 1 && self.pkType == 1) || 
          (self.enemyId >= 0 && self.enemyId == other.id) || (self.duelId >= 0 && self.duelId == other.id) || 
          other.enemyId == self.id) && !BotConfig.isIgnored(other.name) && enemy.x - rangeX <= other.x && 
          other.x <= enemy.x + rangeX && enemy.y - rangeY <= other.y && other.y <= enemy.y + rangeY)
          pendingPlayers.addElement(other); 
      } 
      for (int i = 0; i < World.mobs.size() && pendingMobs.size() + pendingPlayers.size() < skill.maxTargets; i++) {
        Spot spot;
        if ((spot = (Spot)World.mobs.elementAt(i)).state != 0 && spot.state != 1 && enemy.x - rangeX <= spot.x && 
          spot.x <= enemy.x + rangeX && enemy.y - rangeY <= spot.y && spot.y <= enemy.y + rangeY && 
          matchesType(spot.levelType, flags) && (templateId == -1 || spot.templateId == templateId))
          pendingMobs.addElement(spot); 
      } 
      selectSkill(skill.template.id);
      PacketSender.getInstance().attack(pendingMobs, pendingPlayers, 2);
    } else {
      if (target == null || (templateId != -1 && target.templateId != templateId) || !matchesType(target.levelType, flags))
        return; 
      // An out-of-range target drops the focus so the next tick picks again.
      if ((skill.template.type == 1 || skill.template.type == 3) && 
        (MathUtil.abs(self.x - target.homeX) > skill.rangeX + 30 || MathUtil.abs(self.y - target.homeY) > skill.rangeY + 30)) {
        self.focusMob = null;
        return;
      } 
      int rangeX = skill.rangeX;
      int rangeY = skill.rangeY;
      pendingMobs.removeAllElements();
      pendingPlayers.removeAllElements();
      pendingMobs.addElement(target);
      // Extra mobs must have their home within 100 across and 50 vertically of the target's home.
      // Players use the skill's range box around the target.
      for (int i = 0; i < World.mobs.size() && pendingMobs.size() + pendingPlayers.size() < skill.maxTargets; i++) {
        Spot spot;
        if ((spot = (Spot)World.mobs.elementAt(i)).state != 0 && spot.state != 1 && !spot.equals(target) && 
          target.homeX - 100 <= spot.homeX && spot.homeX <= target.homeX + 100 && target.homeY - 50 <= spot.homeY && 
          spot.homeY <= target.homeY + 50 && matchesType(spot.levelType, flags) && (templateId == -1 || spot.templateId == templateId))
          pendingMobs.addElement(spot); 
      } 
      for (int i = 0; i < World.players.size() && pendingMobs.size() + pendingPlayers.size() < skill.maxTargets; i++) {
        Player other;
        if ((other = (Player)World.players.elementAt(i)).hp > 0 && other.state != 14 && other.state != 5 && other.state != 15 && 
          (other.pkType == 3 || self.pkType == 3 || (other.pkType == 1 && self.pkType == 1) || 
          (self.enemyId >= 0 && self.enemyId == other.id) || (self.duelId >= 0 && self.duelId == other.id) || 
          other.enemyId == self.id) && !BotConfig.isIgnored(other.name) && target.x - rangeX <= other.x && 
          other.x <= target.x + rangeX && target.y - rangeY <= other.y && other.y <= target.y + rangeY)
          pendingPlayers.addElement(other); 
      } 
      selectSkill(skill.template.id);
      PacketSender.getInstance().attack(pendingMobs, pendingPlayers, 1);
    } 
    skill.lastUsed = System.currentTimeMillis();
    skill.used = true;
    if (!BotConfig.hideEffects)
      self.playAnimation(World.skillAnimations[skill.template.id], 0); 
    this.lastAttackTime = System.currentTimeMillis();
  }
  
  /**
   * At least 3 free slots are needed unless the item is of type 19 or stacks onto one already
   * held. Pets and skipItems never pick.
   */
  protected boolean hasItemToPick() {
    if (this instanceof PetController || BotConfig.skipItems)
      return false; 
    Player player = Player.getSelf();
    int radius = (BotConfig.pickRadius < 0) ? -1 : BotConfig.pickRadius;
    for (int i = 0; i < World.items.size(); i++) {
      WorldItem item;
      if (!(item = (WorldItem)World.items.elementAt(i)).picked && ((player.charClass.id == 1 && item.template.id == 218) || 
        (BotConfig.shouldPick(item.template) && (Player.freeSlotCount() > 2 || item.template.type == 19 || (item.template.stackable && Player.hasItem(item.template.id))))) && 
        (radius < 0 || MathUtil.distance(player.x, player.y, item.x, item.y) < radius) && !inDangerArea(item.spawnX, item.spawnY))
        return true; 
    } 
    return false;
  }
  
  protected final void pickItems(int templateId) {
    if (BotConfig.skipItems)
      return; 
    Player player = Player.getSelf();
    if (hasStunEffect())
      return; 
    itemsToPick.removeAllElements();
    int flags = buildFlags(Player.attackNormal, Player.attackElite, Player.attackLeader);
    for (int i = 0; i < World.items.size(); i++) {
      WorldItem item;
      if (!(item = (WorldItem)World.items.elementAt(i)).picked && ((player.charClass.id == 1 && item.template.id == 218) || 
        ((BotConfig.shouldPick(item.template) || item.template.id == templateId) && 
        (Player.freeSlotCount() > 2 || item.template.type == 19 || (item.template.stackable && Player.hasItem(item.template.id))))) && 
        !hasNearbyEnemy(flags, item.x, item.y) && !inDangerArea(item.x, item.y) && 
        (BotConfig.pickRadius < 0 || MathUtil.distance(player.x, player.y, item.x, item.y) < BotConfig.pickRadius))
        itemsToPick.addElement(item); 
    } 
    if (itemsToPick.size() > 0) {
      int x = player.x;
      int y = player.y;
      Spot spot = player.focusMob;
      int index = 0;
      // Each item gets up to four pick attempts. Danger or death abandons the rest of the list,
      // leaving the current item unmarked.
      outer: while (index < itemsToPick.size()) {
        WorldItem item = (WorldItem)itemsToPick.elementAt(index);
        Player.moveTo(item.x, GameState.groundYAt(item.x, item.y));
        player.focusItem = item;
        // Up to four pick attempts per item.
        int attempt = 0;
        while (attempt < 4 && item.state != 2 && !item.picked) {
          PacketSender.getInstance().pickItem(item.id);
          if (Flags.isBagFull())
            break; 
          if (inDangerArea(player.x, player.y) || player.hp <= 0)
            break outer; 
          attempt++;
          // Waits for the server's answer before asking again.
          try {
            Thread.sleep(100L);
          } catch (Exception exception) { Thread.currentThread().interrupt(); }
        } 
        // The item is marked picked whether or not the pick worked, so it is not tried again.
        item.picked = true;
        item.pickTime = System.currentTimeMillis();
        index++;
      } 
      // The character returns to its starting position and restores the earlier mob focus.
      Player.moveTo(x, y);
      player.focusMob = spot;
    } 
  }
  
  /**
   * Only counts while active and below max hp; a type-12 effect then reports true.
   */
  protected static boolean hasStunEffect() {
    Player player;
    if ((player = Player.getSelf()).active) {
      if (player.hp < player.maxHp)
        for (int i = 0; i < player.effects.size(); i++) {
          StatusEffect statusEffect;
          if ((statusEffect = (StatusEffect)player.effects.elementAt(i)) != null && statusEffect.template.type == 12)
            return true; 
        }  
    } 
    return false;
  }
  
  protected abstract void runTask() throws InterruptedException;
  
  public String toString() { return ""; }
  
  /**
   * Builds every shared static list. It runs from the static block and must run again after
   * clears(), because clears() sets the lists to null.
   */
  public static void cinitclone() {
    targetList = new ObjectList();
    hostilePlayers = new ObjectList();
    defaultZone = 0;
    pendingMobs = new ObjectList();
    pendingPlayers = new ObjectList();
    itemsToPick = new ObjectList();
    serverHost = new String(new char[] { 
          '2', '0', '3', '.', '0', '.', '1', '1', '3', '.', 
          '8', '3' });
    lastZoneChangeTime = 0L;
  }
  
  /**
   * Nulls all shared state, so any static list use before cinitclone() throws
   * NullPointerException.
   */
  public static void clears() {
    currentSkill = null;
    halted = false;
    targetList = null;
    hostilePlayers = null;
    defaultZone = 0;
    pendingMobs = null;
    pendingPlayers = null;
    itemsToPick = null;
    serverHost = null;
    lastZoneChangeTime = 0L;
    lastClearTime = 0L;
  }
}
