package app.bot;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Shared targeting, movement and skill logic for every bot. The static lists are shared by all
 * instances. cinitclone creates them and clears sets them to null, so static helpers that touch
 * them throw between clears and the next cinitclone.
 */
public abstract class AbstractBot {
   public boolean partyMode;
   public int mapIndex;
   public int targetZone;
   public boolean blocked;
   public int lastX;
   public int lastY;
   private int prevX;
   private int prevY;
   public int mapId;
   private int rallyX = 0;
   private int rallyY = 0;
   public long startTime;
   public long lastTick;
   public AbstractBot chainedBot;
   public static Skill activeSkill;
   public static boolean busy;
   public static ObjectList pendingTargets;
   private static ObjectList nearbyPlayers;
   public static int defaultZone;
   public static ObjectList selectedObjects;
   public static ObjectList selectedPlayers;
   protected long lastCastTime = 0L;
   protected long lastPullTime = 0L;
   private long lastPotionTime = 0L;
   protected boolean pkSwitched = false;
   private int lastSkillId = -1;
   private long lastSkillTime = 0L;
   private long lastResetTime = 0L;
   private static ObjectList candidates;
   public static String serverHost;
   private static long lastZoneChangeTime;
   public static long savedTime;

   /**
    * Queues a target that is locked, or that has nonzero status, a rank other than 3 and a maxHp
    * other than its template's baseHp. An unlocked rank-0 target is promoted first: maxHp equal to
    * 10×baseHp becomes rank 1, and maxHp equal to 100×baseHp or kind 89 becomes rank 2. Any other
    * rank-0 target is dropped unqueued. With baseHp 5, maxHp 50 gives rank 1 and maxHp 500 gives
    * rank 2.
    */
   public static void queueTarget(Target target) {
      if (target.locked || target.status != 0 && target.rank != 3 && target.maxHp != target.template().baseHp) {
         if (!target.locked && target.rank == 0) {
            if (target.maxHp == 10 * target.template().baseHp) {
               target.rank = 1;
            } else {
               if (target.maxHp != 100 * target.template().baseHp && target.kind != 89) {
                  return;
               }

               target.rank = 2;
            }
         }
         // Keeps pendingTargets free of duplicates, so repeated updates for one target don't queue
         // it twice.
         if (!pendingTargets.contains(target)) {
            pendingTargets.addElement(target);
         }

      }
   }

   public static void removeTarget(Target target) {
      pendingTargets.removeElement(target);
   }

   public static void clearTargets() {
      pendingTargets.removeAllElements();
   }

   /**
    * Keeps nearbyPlayers equal to the set of other players with pkType 3 or duelId equal to self's
    * id. Self is never tracked. A player is removed only once neither condition holds.
    */
   public static void trackPlayer(Player player) {
      if (player != Player.self()) {
         if (nearbyPlayers.contains(player)) {
            if (player.pkType != 3 && player.duelId != Player.self().id) {
               nearbyPlayers.removeElement(player);
            }
         } else if (player.pkType == 3 || player.duelId == Player.self().id) {
            nearbyPlayers.addElement(player);
            // A newly tracked player within 300 on both axes stops sync mode at once.
            if (Sync.syncMode && Geo.abs(Player.self().x - player.x) <= 300 && Geo.abs(Player.self().y - player.y) <= 300) {
               Sync.stopSync();
            }
         }

      }
   }

   public static void clearPlayers() {
      nearbyPlayers.removeAllElements();
   }

   /**
    * Resets per-run state, then calls prepare last so subclasses see the reset fields. The active
    * skill is the profile's slot-13 skill when level is at least 100 and the player has it;
    * otherwise it is the default skill.
    */
   public void begin() {
      this.mapIndex = -1;
      this.targetZone = -1;
      this.blocked = false;
      this.chainedBot = null;
      this.mapId = Player.self().zoneId;
      this.startTime = Player.self().spawnTime;
      this.lastTick = System.currentTimeMillis();
      this.partyMode = false;
      // An index of -1 makes the first act call with configured points go straight to
      // followRoute.
      Tactic.pointIndex = -1;
      Tactic.cycleIndex = 0;
      if (Player.self().level >= 100 && Player.self().findSkill(Player.self().profile.skillIds[13]) != null) {
         activeSkill = Player.self().findSkill(Player.self().profile.skillIds[13]);
      } else {
         activeSkill = Player.self().defaultSkill;
      }

      this.prepare();
   }

   protected void prepare() {
      busy = false;
   }

   /**
    * Dead (hp at or below 0) or in status 14 or 5. Every player filter in this class builds on this
    * test.
    */
   protected static boolean isUnavailable(Player player) {
      return player.hp <= 0 || player.status == 14 || player.status == 5;
   }

   protected static boolean isSelfUnavailable() {
      return isUnavailable(Player.self());
   }

   /**
    * Order matters. Leaving the map range 139–148 only leaves the event map and does nothing else.
    * Restricted maps are rewritten before the map-change wait, so the wait applies to map 23. A
    * zone of -1 means "next zone" and any zone below -1 selects nothing.
    */
   protected final void travelTo(int map, int zone, int x, int y) {
      serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
      // The previous map was in 139–148 and the new one is not.
      if ((map < 139 || map > 148) && Input.mapId >= 139 && Input.mapId <= 148) {
         this.leaveEventMap();
      } else {
         if (Input.isRestricted(map) && Player.self().pkPoints > 0) {
            // Restricted maps become map 23 in defaultZone with no destination. PkType 3 is set and
            // remembered in pkSwitched, so act restores pkType 0 once nothing is being chased.
            map = 23;
            zone = defaultZone;
            x = -1;
            y = -1;
            if (Player.self().pkType != 3) {
               this.pkSwitched = true;
               Client.get().setPkType(3);
            }
         }

         // The waits run only when the map changes. A disallowed map returns here, after 2 s if it
         // is a restricted map.
         if (Input.mapId != map) {
            if (!Input.changeMap(map)) {
               if (Input.isRestricted(map)) {
                  try {
                     Thread.sleep(2000L);
                  } catch (Exception e) {
                     Thread.currentThread().interrupt();
                  }
               }

               return;
            }

            // -1 also counts as a pending zone change here, so a "next zone" request waits the
            // full 4 s.
            if (zone >= -1 && Input.zoneId != zone) {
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

         // With a cycle configured, -1 restarts it at its first entry. Otherwise hopZone picks
         // the zone after the current one.
         if (zone == -1) {
            if (Tactic.cycleEnabled) {
               int first = Tactic.cycle[Tactic.cycleIndex = 0];
               this.targetZone = first;
               this.changeZone(first);
            } else {
               this.hopZone(zone);
            }
         } else if (zone >= 0) {
            this.targetZone = zone;
            this.changeZone(zone);
         }

         // Moving needs the zone change to have taken effect, positive coordinates, and a
         // destination that differs from self on either axis.
         if (Input.zoneId == this.targetZone && x > 0 && y > 0 && (Player.self().x != x || Player.self().y != y)) {
            // Melee and healer bots walk to the point. Other bots approach the target found there,
            // and moveTo ignores null when none is found.
            if (!(this instanceof MeleeBot) && !(this instanceof HealerBot)) {
               this.moveTo(findTargetAt(x, y));
            } else {
               Player.goTo(x, y);
            }
         }

      }
   }

   /**
    * Without item 37 or 35, steps 400 to the side of player 13 when it is within 400 on both axes,
    * then opens the zone menu. For example, other.x 300 goes to 700 and other.x 900 goes to 500.
    * With either item, moves to the cursor row instead. Then blocks for up to 5 s, ending early
    * only if self hp falls to 0 or the thread is interrupted.
    */
   protected static void leaveEventMap() {
      Player self = Player.self();
      if (!Player.hasItem(37) && !Player.hasItem(35)) {
         Player other;
         if ((other = World.findPlayer(13)) != null && Math.abs(other.x - self.x) <= 400 && Math.abs(other.y - self.y) <= 400) {
            Player.goTo(other.x > 400 ? other.x - 400 : other.x + 400, other.y);
         }

         Client.get().openZoneMenu();
      } else {
         Player.goTo(self.x, Input.cursorY);
      }

      long start = System.currentTimeMillis();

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
    * Sync is paused only while self returns home and the map loads. If Client.returnHome or
    * waitForMap throws, paused stays true.
    */
   protected static void returnHome() {
      pendingTargets.removeAllElements();
      busy = false;
      Sync.paused = true;
      Client.get().returnHome();
      Input.waitForMap();
      Sync.paused = false;
   }

   /**
    * Rate-limited zone change. It needs 5 s since the last action when item 37 or 35 is held and
    * 10 s otherwise. lastZoneChangeTime is shared with hopZone, so a change by either delays the
    * other.
    */
   protected static void changeZone(int zone) {
      long minDelay;

      if (Input.zoneId != zone) {
         int itemIndex;

         if ((itemIndex = Player.indexOfItem(37)) == -1) {
            itemIndex = Player.indexOfItem(35);
         }

         if (itemIndex != -1) {
            minDelay = 5000L;
         } else {
            minDelay = 10000L;
         }

         // Inside the window this only sleeps 100 ms and returns. Callers keep calling until the
         // window has passed.
         if (System.currentTimeMillis() - lastZoneChangeTime <= minDelay) {
            try {
               Thread.sleep(100L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }

            return;
         }

         Player other;

         // With no player 13, or one in status 15, the change goes ahead only after one of maps 99,
         // 103 or 134–137.
         if ((other = World.findPlayer(13)) == null || other.status == 15) {
            if (Input.mapId != 99 && Input.mapId != 103 && Input.mapId != 134 && Input.mapId != 135 && Input.mapId != 136 && Input.mapId != 137) {
               return;
            }
         } else if (itemIndex == -1 && (Math.abs(other.x - Player.self().x) > 22 || Math.abs(other.y - Player.self().y) > 22)) {
            Player.goTo(other.x, other.y);

            try {
               Thread.sleep(500L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }
         }

         Client.get().changeZone(zone, itemIndex);
         Input.waitForMap();
         lastZoneChangeTime = System.currentTimeMillis();

         try {
            Thread.sleep(500L);
         } catch (Exception e) {
            Thread.currentThread().interrupt();
         }
      }

   }

   /**
    * Same gating as changeZone. It runs only when not in party mode, when no leader name is set,
    * or when self is the named leader. Every early return copies Input.zoneId into
    * targetZone so the two stay in step.
    */
   protected final void hopZone(int zone) {
      long minDelay;

      if (!this.partyMode || Tactic.leaderName == null || Player.self().name.equals(Tactic.leaderName)) {
         int itemIndex;
         if ((itemIndex = Player.indexOfItem(37)) == -1) {
            itemIndex = Player.indexOfItem(35);
         }

         if (itemIndex != -1) {
            minDelay = 5000L;
         } else {
            minDelay = 10000L;
         }

         if (System.currentTimeMillis() - lastZoneChangeTime <= minDelay) {
            this.targetZone = Input.zoneId;

            try {
               Thread.sleep(100L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }

            return;
         }

         Player other;

         if ((other = World.findPlayer(13)) == null || other.status == 15) {
            if (Input.mapId != 99 && Input.mapId != 103 && Input.mapId != 134 && Input.mapId != 135 && Input.mapId != 136 && Input.mapId != 137) {
               this.targetZone = Input.zoneId;
               return;
            }
         } else if (itemIndex == -1 && (Math.abs(other.x - Player.self().x) > 22 || Math.abs(other.y - Player.self().y) > 22)) {
            Player.goTo(other.x, other.y);

            try {
               Thread.sleep(500L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }
         }

         // With the item the zone item menu is opened; without it the zone menu. Either way the
         // player counts are then awaited.
         if (itemIndex != -1) {
            World.ui().openZoneItemMenu();
         } else {
            Client.get().openZoneMenu();
         }

         // wait up to five seconds for the list to arrive
         for (int j = 0; j < 50; j++) {
            try {
               Thread.sleep(100L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }

            if (World.ui().playerCounts != null) {
               break;
            }
         }

         if (World.ui().playerCounts == null) {
            this.targetZone = Input.zoneId;
            return;
         }

         int next = -1;
         // Wraps the start zone: a negative zone starts from the last index and a zone past the
         // end starts from 0. An empty array makes the modulo below throw ArithmeticException.
         if (zone < 0) {
            zone = World.ui().playerCounts.length - 1;
         } else if (zone >= World.ui().playerCounts.length) {
            zone = 0;
         }

         // Ranged bots jump to the start of the next block of five. With 10 zones, zone 3 gives 5
         // and zone 7 gives 0.
         if (this instanceof RangedBot) {
            next = (zone / 5 + 1) * 5 % World.ui().playerCounts.length;
         } else if (!Player.huntNormal) {
            next = (zone + 1) % World.ui().playerCounts.length;
         } else {
            int lowest = -1;

            // Visits every index except zone once and keeps the one with the fewest players;
            // the first one found wins ties. With a single zone the loop does not run and next
            // stays -1.
            for (int k = (zone + 1) % World.ui().playerCounts.length; k != zone; k = (k + 1) % World.ui().playerCounts.length) {
               if (lowest == -1 || World.ui().playerCounts[k] < lowest) {
                  next = k;
                  lowest = World.ui().playerCounts[k];
               }
            }
         }

         Client.get().changeZone(next, itemIndex);
         this.targetZone = next;
         Input.waitForMap();
         // Announces the new zone in chat only in party mode with self as the first party
         // member.
         if (this.isPartyLeader()) {
            Client.get().chat("khu " + next);
         }

         lastZoneChangeTime = System.currentTimeMillis();

         try {
            Thread.sleep(500L);
         } catch (Exception e) {
            Thread.currentThread().interrupt();
         }
      }

   }

   /**
    * Kind 202 with status 8 never matches. A negative kind matches every other target.
    */
   private static boolean matchesKind(Target target, int kind) {
      return !(target.kind == 202 && target.status == 8) && (kind < 0 || target.kind == kind);
   }

   /**
    * Negative flags allow every rank. Otherwise ranks 0, 1, 2 and 3 need bits 1, 2, 4 and 8, and
    * any other rank is refused. Flags 6 allow ranks 1 and 2.
    */
   private static boolean rankAllowed(int rank, int flags) {
      return !(flags >= 0 && (rank != 0 || (flags & 1) <= 0) && (rank != 1 || (flags & 2) <= 0) && (rank != 2 || (flags & 4) <= 0) && (rank != 3 || (flags & 8) <= 0));
   }

   /**
    * Bit 1, 2 and 4 come from the three arguments in order; collectItems passes normal, elite and
    * boss. A blocked bot gets -1, which rankAllowed treats as "any rank".
    */
   public final int buildFlags(boolean normal, boolean elite, boolean boss) {
      if (this.blocked) {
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
    * Statuses 14, 5 and 15 are never engaged. Otherwise engages when either side is pkType 3,
    * when both are pkType 1, when the pkTypes are 4 and 5, or when there is a duel or enemy link.
    * A link counts only when the id is non-negative.
    */
   protected static boolean shouldEngage(Player self, Player other) {
      return other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || other.pkType == 5 && self.pkType == 4 || other.pkType == 4 && self.pkType == 5 || self.duelId >= 0 && self.duelId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelId >= 0 && other.duelId == self.id);
   }

   /**
    * prevX/prevY receive the position recorded at the previous move, not the current one. The lock
    * is set only when goToward succeeds and is cleared when it fails.
    */
   protected final void moveTo(Target target) {
      if (target != null) {
         Player self = Player.self();
         if (Player.goToward(target.tileX, target.tileY)) {
            this.prevX = this.lastX;
            this.prevY = this.lastY;
            this.lastX = self.x;
            this.lastY = self.y;
            self.lockedTarget = target;

            try {
               Thread.sleep(200L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }
         } else {
            self.lockedTarget = null;
         }

      }
   }

   protected static void moveToPlayer(Player player) {
      if (player != null) {
         Player self = Player.self();
         // The y passed is the ground computed for the player's position, not player.y.
         Player.goTo(player.x, Input.groundY(player.x, player.y));
         self.chaseTarget = player;

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            Thread.currentThread().interrupt();
         }

      }
   }

   /**
    * Objects come first and players after, all with hit effect group.index - 1, so group.index must
    * be at least 1. With both lists empty, the previous assignments are left as they were.
    */
   public static void flushTargets(Group group) {
      Assignment[] assignments;

      if (selectedObjects.size() > 0 || selectedPlayers.size() > 0) {
         assignments = new Assignment[selectedObjects.size() + selectedPlayers.size()];

         int i;
         for (i = 0; i < selectedObjects.size(); ++i) {
            assignments[i] = new Assignment();
            assignments[i].effect = World.hitEffects[group.index - 1];
            assignments[i].target = (Target) selectedObjects.elementAt(i);
         }

         for (i = 0; i < selectedPlayers.size(); ++i) {
            assignments[i + selectedObjects.size()] = new Assignment();
            assignments[i + selectedObjects.size()].effect = World.hitEffects[group.index - 1];
            assignments[i + selectedObjects.size()].player = (Player) selectedPlayers.elementAt(i);
         }

         // The first assignment is the origin. At most six more points are passed on: i runs from
         // 1 and breaks after adding i = 6.
         if (assignments.length > 1) {
            Point origin = new Point();
            if (assignments[0].target != null) {
               origin = new Point(assignments[0].target.x, assignments[0].target.y);
            } else if (assignments[0].player != null) {
               origin = new Point(assignments[0].player.x, assignments[0].player.y);
            }

            ObjectList points = new ObjectList();

            for (i = 1; i < assignments.length; ++i) {
               if (assignments[i].target != null) {
                  points.addElement(new Point(assignments[i].target.x, assignments[i].target.y));
               } else if (assignments[i].player != null) {
                  points.addElement(new Point(assignments[i].player.x, assignments[i].player.y));
               }

               if (i > 5) {
                  break;
               }
            }

            Movement.drawChain(points, origin, Player.self().facing());
         }

         Player.self().assignments = assignments;
      }
   }

   /**
    * True only in party mode with self as the first party member.
    */
   private boolean isPartyLeader() {
      return this.partyMode && World.partyMembers.size() > 0 && ((PartyMember) World.partyMembers.firstElement()).playerId == Player.self().id;
   }

   /**
    * Advances the cycle with wrap-around; with length 3, index 2 goes to 0. When no cycle is
    * configured, steps the zone after the current one.
    */
   private void nextZone() {
      if (Tactic.cycleEnabled) {
         int next = Tactic.cycle[Tactic.cycleIndex = (Tactic.cycleIndex + 1) % Tactic.cycle.length];
         this.targetZone = next;
         this.changeZone(next);
         if (this.isPartyLeader()) {
            Client.get().chat("khu " + this.targetZone);
            return;
         }
      } else {
         this.hopZone(Input.zoneId);
      }

   }

   /**
    * Marks queued targets the bot is not hunting: a locked target unless both elite and boss bits
    * are set, an elite without bit 2, or a boss without bit 4. Rank 3 is never unhunted.
    */
   private static boolean isUnhunted(Target target, int flags) {
      return target.rank != 3 && (target.locked && (flags & 6) != 6 || target.rank == 1 && (flags & 2) == 0 || target.rank == 2 && (flags & 4) == 0);
   }

   /**
    * Flags of 4 or more never block. Every call also prunes pendingTargets of rank-0, dead and
    * status-0 entries, stepping the index back after each removal. act and selectTarget therefore
    * change the list just by checking a position.
    */
   private boolean blockedByFlags(int flags, int x, int y) {
      if (flags >= 4) {
         return false;
      } else {
         int index;
         Target t;
         // A rally point at tile (0,0) is indistinguishable from having none.
         if (rallyX == 0 && rallyY == 0) {
            for (index = 0; index < pendingTargets.size(); ++index) {
               if ((t = (Target) pendingTargets.elementAt(index)).rank == 0 || t.hp <= 0 || t.status == 0) {
                  pendingTargets.removeElement(t);
                  --index;
                  continue;
               }
               // With elites hunted but not bosses, a queued boss becomes the rally point.
               if (!Player.huntBoss && Player.huntElite && t.rank == 2) {
                  this.rallyX = t.tileX;
                  this.rallyY = t.tileY;
                  World.log("Thêm vị trí Thủ lĩnh");
               }

               // Blocks positions within 100 on both axes of an unhunted queued target.
               if (isUnhunted(t, flags) && Geo.abs(x - t.tileX) <= 100 && Geo.abs(y - t.tileY) <= 100) {
                  return true;
               }
            }
         } else {
            for (index = 0; index < pendingTargets.size(); ++index) {
               if ((t = (Target) pendingTargets.elementAt(index)).rank == 0 || t.hp <= 0 || t.status == 0) {
                  pendingTargets.removeElement(t);
                  --index;
                  continue;
               }

               // An unhunted boss still at the rally point selects zone 0, waits 1 s, disconnects
               // and waits another 2 s.
               if (isUnhunted(t, flags) && t.tileX == rallyX && t.tileY == rallyY && t.rank == 2 && (rallyX != 0 || rallyY != 0)) {
                  Input.selectZone(0);
                  Input.waitForMap();

                  try {
                     Thread.sleep(1000L);
                  } catch (Exception e) {
                     Thread.currentThread().interrupt();
                  }

                  Macro.instance().disconnect();
                  World.log("Disss thủ lĩnh");

                  try {
                     Thread.sleep(2000L);
                  } catch (Exception e) {
                     Thread.currentThread().interrupt();
                  }
               } else if ((t.tileX != rallyX || t.tileY != rallyY) && (rallyX != 0 || rallyY != 0) && t.rank == 2) {
                  this.rallyX = 0;
                  this.rallyY = 0;
               }
            }

            // While a rally point exists, positions within 80 of it on both axes are blocked.
            if ((rallyX != 0 || rallyY != 0) && Geo.abs(x - rallyX) <= 80 && Geo.abs(y - rallyY) <= 80) {
               return true;
            }
         }

         return false;
      }
   }

   private boolean isNearPlayer(int x, int y) {
      // Applies only when hostiles are avoided and the bot is not ranged. The test is within 300
      // on both axes of a tracked, available player.
      if (Player.avoidHostiles && !(this instanceof RangedBot)) {
         for (int j = 0; j < nearbyPlayers.size(); ++j) {
            Player other;
            if (!isUnavailable(other = (Player) nearbyPlayers.elementAt(j)) && Geo.abs(x - other.x) <= 300 && Geo.abs(y - other.y) <= 300) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   /**
    * Searches a box around (x, y) and returns the nearest target by the larger of |dx| and |dy|.
    * Status 0 and 1 are excluded. Classes 0, 1, 3 and 5 reach 40 higher. The bottom is capped at 30
    * below y. With halfWidth 20 and halfHeight 50 for class 0, the box spans x±30 and y-90 to
    * y+30.
    */
   protected static Target findTargetAt(int x, int y) {
      Target best = null;
      Player self = Player.self();
      int leftX = x - self.halfWidth() - 10;
      int rightX = x + self.halfWidth() + 10;
      int topY = y - self.halfHeight() - (self.profile.classId != 0 && self.profile.classId != 1 && self.profile.classId != 3 && self.profile.classId != 5 ? 0 : 40);
      int bottomY = y + self.halfHeight();
      if (bottomY > y + 30) {
         bottomY = y + 30;
      }

      int bestDist = -1;

      for (int i = 0; i < World.targets.size(); ++i) {
         Target t = (Target) World.targets.elementAt(i);
         int dx = Math.abs(x - t.x);
         int dy = Math.abs(y - t.y);
         int d = dx > dy ? dx : dy;
         if (leftX <= t.x && t.x <= rightX && topY <= t.y && t.y <= bottomY && t.status != 0 && t.status != 1 && (bestDist == -1 || d < bestDist)) {
            best = t;
            bestDist = d;
         }
      }

      return best;
   }

   /**
    * An out-of-range index restarts at 0. pointXs and pointYs must have the same length.
    */
   protected final void followRoute(int flags, boolean leading) {
      if (Tactic.pointIndex < 0 || Tactic.pointIndex >= Tactic.pointXs.size()) {
         Tactic.pointIndex = 0;
      }

      // walks the configured points, each at most once, until one offers a usable target
      for (int tried = 0; tried < Tactic.pointXs.size(); tried++) {
         int x = (Integer) Tactic.pointXs.elementAt(Tactic.pointIndex);
         int y = (Integer) Tactic.pointYs.elementAt(Tactic.pointIndex);
         Target target = findTargetAt(x, y);
         if (!this.blockedByFlags(flags, x, y) && !this.isNearPlayer(x, y) && target != null && !this.blockedByFlags(flags, target.x, target.y)) {
            this.prevX = Player.self().x;
            this.prevY = Player.self().y;
            Player.goTo(x, y);
            Player.self().lockedTarget = target;
            Client.get().attackTarget(target.id);

            try {
               Thread.sleep(100L);
            } catch (Exception e) {
               Thread.currentThread().interrupt();
            }

            return;
         }

         if (++Tactic.pointIndex == Tactic.pointXs.size()) {
            Tactic.pointIndex = 0;
            if (Player.hopZones && leading) {
               this.nextZone();
            }
         }
      }
   }

   /**
    * With points configured, this delegates to followRoute and reports the target at self's
    * position. Otherwise it scans World.targets. A partner other than self limits candidates to
    * within 1000 of the partner.
    */
   protected Target selectTarget(Player self, int kind, int flags, Player partner, boolean leading) {
      if (Tactic.usePoints && Tactic.pointXs.size() > 0) {
         followRoute(flags, leading);
         return findTargetAt(self.x, self.y);
      }
      AbstractBot bot = this;
      ObjectList list = World.targets;
      int selfX = self.x;
      int selfY = self.y;
      int flagsArg = flags;
      int kindArg = kind;
      int bestScore = -1;
      int bestDist = -1;
      int bestTileX = -1;
      Target best = null;

      for (int i = 0; i < list.size(); ++i) {
         Target t = (Target) list.elementAt(i);
         if (t != null && t.hp > 0 && t.status != 0 && t.status != 1 && matchesKind(t, kindArg) && rankAllowed(t.rank, flagsArg)
                 && (partner == null || partner.id == Player.self().id || Geo.distance(t.tileX, t.tileY, partner.x, partner.y) <= 1000)
                 && !bot.blockedByFlags(flagsArg, t.x, t.y) && !bot.isNearPlayer(t.x, t.y)) {
            // A blocked bot does not score targets. After map index 157, 158 or 159 it takes the
            // first locked target. Otherwise any candidate with a lower rank, a smaller tileY, or
            // the same tileY and a smaller tileX replaces the current pick.
            if (bot.blocked) {
               if (bot.mapIndex != 157 && bot.mapIndex != 158 && bot.mapIndex != 159) {
                  if (bestDist == -1 || t.rank < bestScore || t.tileY < bestDist || t.tileY == bestDist && t.tileX < bestTileX) {
                     bestScore = t.rank;
                     bestDist = t.tileY;
                     bestTileX = t.tileX;
                     best = t;
                  }
               } else if (t.locked) {
                  best = t;
                  break;
               }
            } else if (Tactic.maxDistance == -1 || Geo.distance(Tactic.originX, Tactic.originY, t.tileX, t.tileY) <= Tactic.maxDistance) {
               ObjectList others = list;
               Target cand = t;
               int count = 0;
               // Counts live targets with status other than 0 and 1 within 100 across and 50 down,
               // including the candidate itself. Neighbours must pass the same kind and rank
               // tests as the candidate.
               for (int k = 0; k < others.size(); ++k) {
                  Target other;
                  if ((other = (Target) others.elementAt(k)) != null && other.hp > 0 && other.status != 0 && other.status != 1 && matchesKind(other, kindArg) && rankAllowed(other.rank, flagsArg)
                          && Geo.abs(other.x - cand.x) <= 100 && Geo.abs(other.y - cand.y) <= 50) {
                     ++count;
                  }
               }
               if (count > AbstractBot.activeSkill.maxTargets) {
                  count = AbstractBot.activeSkill.maxTargets;
               }
               // rank counts first, the size of the group around the target second
               int rankScore = cand.rank << 4 | count & 15;
               int dist = partner != null && partner.id != Player.self().id ? Geo.distance(partner.x, partner.y, t.tileX, t.tileY) : Geo.distance(selfX, selfY, t.tileX, t.tileY);
               if (rankScore > bestScore || rankScore == bestScore && dist < bestDist) {
                  bestScore = rankScore;
                  bestDist = dist;
                  best = t;
               }
            }
         }
      }

      if (best != null) {
         this.moveTo(best);
         return best;
      } else {
         // When nothing is found, acts at most once per second after the last cast, and not while
         // a wanted item lies nearby. A blocked bot records the map index and forgets its last
         // position. Other bots change zone when free to do so.
         if (System.currentTimeMillis() - this.lastCastTime > 1000L && !this.hasWantedItem()) {
            if (this.blocked) {
               int index;
               if ((index = Input.indexOf(Input.mapId)) >= 0) {
                  this.mapIndex = index;
               }
               lastX = -1;
               this.lastY = -1;

               try {
                  Thread.sleep(500L);
               } catch (Exception e) {
                  Thread.currentThread().interrupt();
               }
            } else if (leading && Player.hopZones) {
               this.nextZone();
            }
         }

         return null;
      }
   }

   /**
    * Returns the first match in list order, not the nearest. Allowed players are pkType 1, those
    * whose duelId is self, or anyone while self has below 15 pkPoints.
    */
   protected final Player findAttackablePlayer(Player self, int flags) {
      for (int i = 0; i < World.players.size(); ++i) {
         Player other;
         if ((other = (Player) World.players.elementAt(i)) != null && !isUnavailable(other) && !blockedByFlags(flags, other.x, other.y) && !this.isNearPlayer(other.x, other.y) && !Tactic.isIgnored(other.name) && Names.isAllowedName(other.name) && (other.pkType == 1 || other.duelId == self.id || self.pkPoints < 15)) {
            return other;
         }
      }

      return null;
   }

   /**
    * Uses the same box as findTargetAt, except that the 40 margin also extends downward and there
    * is no 30 cap. The result is stored as self's chase target even when it is null.
    */
   protected static Player findNearestPlayer(Player self) {
      int selfY = self.y;
      int selfX = self.x;
      Player best = null;
      Player me = Player.self();
      int leftX = selfX - me.halfWidth() - 10;
      int rightX = selfX + me.halfWidth() + 10;
      int topY = selfY - me.halfHeight() - (me.profile.classId != 0 && me.profile.classId != 1 && me.profile.classId != 3 && me.profile.classId != 5 ? 0 : 40);
      int bottomY = selfY + me.halfHeight() + (me.profile.classId != 0 && me.profile.classId != 1 && me.profile.classId != 3 && me.profile.classId != 5 ? 0 : 40);
      int bestDist = -1;

      for (int i = 0; i < World.players.size(); ++i) {
         Player t = (Player) World.players.elementAt(i);
         int dx = Math.abs(selfX - t.x);
         int dy = Math.abs(selfY - t.y);
         int d = dx > dy ? dx : dy;
         if (t != null && leftX <= t.x && t.x <= rightX && topY <= t.y && t.y <= bottomY && !isUnavailable(t) && shouldEngage(me, t) && !Tactic.isIgnored(t.name) && (bestDist == -1 || d < bestDist)) {
            best = t;
            bestDist = d;
         }
      }

      self.chaseTarget = best;
      return best;
   }

   /**
    * Sends a skill id only when it changes. The same id is re-sent only when it is the active
    * skill's id and more than 60 s have passed.
    */
   private void selectSkill(int skillId) {
      if (this.lastSkillId >= -1 && skillId == this.lastSkillId) {
         if (activeSkill != null && skillId == activeSkill.def.id && System.currentTimeMillis() - this.lastSkillTime > 60000L) {
            this.lastSkillId = skillId;
            Client.get().selectSkill(skillId);
            this.lastSkillTime = System.currentTimeMillis();
         }
      } else {
         this.lastSkillId = skillId;
         Client.get().selectSkill(skillId);
      }

   }

   /**
    * The per-tick decision. Nothing runs while stunned. After that the order is: chase choice,
    * pkType restore, potion, rally reset, points mode, dodge, retarget, revive, loot, skill choice,
    * cast. Each step may return early.
    */
   protected final void act(int kind, int flags) {
      if (!Session.current.endsWith(serverHost) && !serverHost.equals(Session.current) && !serverHost.equals(serverHost)) {
         Tactic.reset();
         Sync.reset();
         Tactic.lastObject = null;
      }

      Player self = Player.self();
      if (!isStunned()) {
         Player partner = this.partyMode && World.partyMembers.size() > 0 ? ((PartyMember) World.partyMembers.firstElement()).player : null;
         // leading is true when acting alone, or when self is the leader and the party is ready.
         boolean leading = !this.partyMode || Tactic.leaderName == null || self.name.equals(Tactic.leaderName) && Sync.isPartyReady();
         Target target = self.lockedTarget;
         Player chase = self.chaseTarget;
         if (Tactic.attackPlayers && (chase == null || Tactic.isIgnored(chase.name) || !Names.isAllowedName(chase.name) && !shouldEngage(self, chase))) {
            chase = this.findAttackablePlayer(self, flags);
            if (chase == null) {
               chase = findNearestPlayer(self);
            }
         }

         boolean namedChase = chase != null && Names.isAllowedName(chase.name);
         if (chase == null && this.pkSwitched) {
            Client.get().setPkType(0);
            this.pkSwitched = false;
         }

         Slot slot;
         // Uses item 257 at most every 5 s from pkPoints 5. The timer restarts even when no item is
         // found.
         if (Tactic.attackPlayers && Player.self().pkPoints >= 5 && System.currentTimeMillis() - this.lastPotionTime > 5000L) {
            if ((slot = Player.findItem(257)) != null && slot.item.id == 257) {
               Client.get().useItem(slot.index);
            }

            this.lastPotionTime = System.currentTimeMillis();
         }

         // The rally point is cleared between 03:15
         // and 03:35 in that zone, at most once per 400 s (about 6.7 min).
         Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         int minute = calendar.get(Calendar.MINUTE);
         if (hour == 3 && minute >= 15 && minute <= 35 && (this.rallyX != 0 || this.rallyY != 0) && System.currentTimeMillis() - this.lastResetTime >= 400000L) {
            this.rallyX = 0;
            this.rallyY = 0;
            this.lastResetTime = System.currentTimeMillis();
         }

         // Only while Tactic.pointIndex is still -1 from begin. Once followRoute sets it, normal
         // targeting takes over.
         if (Tactic.usePoints && Tactic.pointXs.size() > 0 && Tactic.pointIndex < 0) {
            this.followRoute(flags, leading);
            return;
         }

         boolean dodged = false;
         // Self, or the locked target, stands in a blocked area or near a tracked player. If
         // cycling is possible this tick ends there; otherwise the target is dropped.
         if (this.blockedByFlags(flags, self.x, self.y) || this.isNearPlayer(self.x, self.y) || target != null && this.blockedByFlags(flags, target.x, target.y)) {
            World.log("Né");
            boolean switched;
            if (Player.hopZones && leading) {
               this.nextZone();
               switched = true;
            } else {
               switched = false;
            }

            if (switched) {
               return;
            }

            dodged = true;
            target = null;
         }

         // Retargets when the target is gone, no longer fits kind or rank, or more than 5 s have
         // passed since the last cast.
         if (target == null || target.status == 0 || !matchesKind(target, kind) || !rankAllowed(target.rank, flags) || System.currentTimeMillis() - this.lastCastTime > 5000L) {
            target = this.selectTarget(self, kind, flags, partner, leading);
         }

         // With nothing to attack after dodging, walks back to the position before the last move.
         if (target == null && dodged && this.prevX > 0 && this.prevY > 0) {
            Player.goTo(this.prevX, this.prevY);
         }

         // Class 6 with a party: if the first type-4 skill is on cooldown, walks to a dead
         // party member and uses it on them. The tick ends after the first revive.
         if (Player.reviveMembers && World.partyMembers.size() > 0 && self.profile.classId == 6 && self.hp > 0) {
            for (int s = 0; s < self.skills.size(); ++s) {
               Skill skill;
               if ((skill = (Skill) self.skills.elementAt(s)) != null && skill.def.type == 4) {
                  if (!skill.ready()) {
                     for (int m = 0; m < World.partyMembers.size(); ++m) {
                        PartyMember partyMember;
                        if ((partyMember = (PartyMember) World.partyMembers.elementAt(m)).playerId != self.id && partyMember.player != null && partyMember.player.hp <= 0) {
                           Player member = partyMember.player;
                           if (Math.abs(self.x - member.x) > 50 || Math.abs(self.y - member.y) > 50) {
                              Player.goTo(member.x, member.y);
                           }

                           try {
                              Thread.sleep(500L);
                           } catch (Exception e) {
                              Thread.currentThread().interrupt();
                           }

                           Client.get().revive(partyMember.playerId);
                           skill.lastUse = System.currentTimeMillis();
                           skill.used = true;
                           self.playAnimation(World.skillAnimations[skill.def.id], 0);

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

         // Prefers a queued elite or boss, when those are hunted, over no target or a normal one.
         if (Player.huntQueued && !this.blocked && (target == null || target.rank == 0 && (flags & 6) != 0)) {
            boolean wantElite = (flags & 2) != 0;
            boolean wantBoss = (flags & 4) != 0;

            for (int p = 0; p < pendingTargets.size(); ++p) {
               Target pending;
               if ((pending = (Target) pendingTargets.elementAt(p)).hp > 0 && pending.status != 0 && pending.status != 1 && !this.blockedByFlags(flags, pending.x, pending.y) && !this.isNearPlayer(pending.x, pending.y) && matchesKind(pending, kind) && (wantElite && pending.rank == 1 || wantBoss && pending.rank == 2)) {
                  target = pending;
                  this.moveTo(pending);
                  break;
               }
            }
         }

         if (AbstractBot.activeSkill != null) {
            Skill toCast = AbstractBot.activeSkill;
            if (AbstractBot.activeSkill.ready() && (Player.castBuffs || this instanceof SupportBot)) {
               for (int s = 0; s < self.skills.size(); ++s) {
                  Skill candidate;
                  // A candidate becomes eligible 300 ms before its cooldown ends. The cast itself
                  // still waits for cooldown + 100 ms below.
                  if ((candidate = (Skill) self.skills.elementAt(s)) != null && System.currentTimeMillis() - candidate.lastUse >= candidate.cooldown - 300L) {
                     boolean pick;
                     if (candidate.def.type == 2) {
                        pick = false;
                        // Ids 67–72 need no pet and petlessBuffs enabled. Id 31 needs
                        // allowBuff31. Id 6 needs combat. Id 15 under healByRatio needs combat and
                        // hp below the ratio; with healRatio 50 and maxHp 1000 that is below 500.
                        if ((self.pet == null && Player.petlessBuffs || candidate.def.id < 67 || candidate.def.id > 72) && (Player.allowBuff31 || candidate.def.id != 31) && (candidate.def.id != 15 || !Player.healByRatio || self.hp < self.maxHp * Player.healRatio / 100 && self.inCombat) && (candidate.def.id != 6 || self.inCombat)) {
                           int nowSec = (int) (System.currentTimeMillis() / 1000L);
                           boolean active = false;

                           // a buff still running for at least two seconds is not cast again
                           for (int k = 0; k < self.effects.size(); ++k) {
                              Effect effect;
                              // Remaining seconds = duration - (now - start). A 30 s buff started
                              // 29 s ago has 1 s left and may be cast again.
                              if ((effect = (Effect) self.effects.elementAt(k)) != null && (effect.def.code == candidate.def.effectCode || candidate.def.id == 58 && effect.def.category == 7) && effect.duration - (nowSec - effect.start) >= 2) {
                                 active = true;
                                 break;
                              }
                           }

                           pick = !active;
                        }
                     } else {
                        // The result is negated. Against a normal target above half maxHp, a type-3
                        // skill is picked unless it is id 4 cast while hp is at or above the ratio
                        // (or healByRatio is off). Otherwise only ids 7, 16, 25, 34 and 43 can be
                        // picked. They need a target that is not a normal one below half maxHp. 7
                        // and 16 need it not busy, 25 and 34 need it stunned, and 43 needs it
                        // rooted.
                        pick = !(candidate.def.type == 3 && target != null && target.rank == 0 && target.hp > target.maxHp / 2
                              ? candidate.def.id == 4 && (!Player.healByRatio || self.hp >= self.maxHp * Player.healRatio / 100)
                              : candidate.def.id != 7 && candidate.def.id != 16 && candidate.def.id != 25 && candidate.def.id != 34 && candidate.def.id != 43 || target == null || target.rank == 0 && target.hp < target.maxHp / 2 || (candidate.def.id == 7 || candidate.def.id == 16) && target.busy || (candidate.def.id == 25 || candidate.def.id == 34) && !target.stunnedFlag || candidate.def.id == 43 && !target.rootedFlag);
                     }

                     if (pick) {
                        toCast = candidate;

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

            if (System.currentTimeMillis() - toCast.lastUse >= toCast.cooldown + 100L) {
               if (toCast.def.type == 2) {
                  this.selectSkill(toCast.def.id);
                  Client.get().useSelfSkill();
               } else if (Tactic.attackPlayers && chase != null && !isUnavailable(chase) && (namedChase || shouldEngage(self, chase))) {
                  if (namedChase) {
                     // Closes in when more than 30 beyond the skill range, at most once per 1.5 s.
                     if ((toCast.def.type == 1 || toCast.def.type == 3) && (Geo.abs(self.x - chase.x) > toCast.rangeX + 30 || Geo.abs(self.y - chase.y) > toCast.rangeY + 30) && System.currentTimeMillis() - this.lastPullTime > 1500L) {
                        moveToPlayer(chase);
                        this.lastPullTime = System.currentTimeMillis();
                     }

                     if (chase.duelId != self.id && chase.pkType != 3) {
                        if (Tactic.preferDuel) {
                           Client.get().inviteDuel(chase.id);

                           try {
                              Thread.sleep(500L);
                           } catch (Exception e) {
                              Thread.currentThread().interrupt();
                           }
                        } else {
                           Client.get().setPkType(3);
                        }

                        this.pkSwitched = true;
                     }
                  }

                  int rangeX = toCast.rangeX;
                  int rangeY = toCast.rangeY;
                  selectedObjects.removeAllElements();
                  selectedPlayers.removeAllElements();
                  // The chase counts toward maxTargets first. Players then fill the remaining room
                  // before objects.
                  selectedPlayers.addElement(chase);

                  for (int p = 0; p < World.players.size() && selectedObjects.size() + selectedPlayers.size() < toCast.maxTargets; ++p) {
                     Player other;
                     if ((other = (Player) World.players.elementAt(p)).hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && !other.equals(chase) && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelId >= 0 && self.duelId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelId == self.id) && !Tactic.isIgnored(other.name) && chase.x - rangeX <= other.x && other.x <= chase.x + rangeX && chase.y - rangeY <= other.y && other.y <= chase.y + rangeY) {
                        selectedPlayers.addElement(other);
                     }
                  }

                  for (int o = 0; o < World.targets.size() && selectedObjects.size() + selectedPlayers.size() < toCast.maxTargets; ++o) {
                     Target nearby;
                     if ((nearby = (Target) World.targets.elementAt(o)).status != 0 && nearby.status != 1 && chase.x - rangeX <= nearby.x && nearby.x <= chase.x + rangeX && chase.y - rangeY <= nearby.y && nearby.y <= chase.y + rangeY && rankAllowed(nearby.rank, flags) && (kind == -1 || nearby.kind == kind)) {
                        selectedObjects.addElement(nearby);
                     }
                  }

                  this.selectSkill(toCast.def.id);
                  Client.get().attack(selectedObjects, selectedPlayers, 2);
               } else {
                  // The object branch casts nothing without a matching target. A target more than
                  // 30 beyond range only loses its lock.
                  if (target == null || kind != -1 && target.kind != kind || !rankAllowed(target.rank, flags)) {
                     return;
                  }

                  if ((toCast.def.type == 1 || toCast.def.type == 3) && (Geo.abs(self.x - target.tileX) > toCast.rangeX + 30 || Geo.abs(self.y - target.tileY) > toCast.rangeY + 30)) {
                     self.lockedTarget = null;
                     return;
                  }

                  int rangeX = toCast.rangeX;
                  int rangeY = toCast.rangeY;
                  selectedObjects.removeAllElements();
                  selectedPlayers.removeAllElements();
                  selectedObjects.addElement(target);

                  for (int o = 0; o < World.targets.size() && selectedObjects.size() + selectedPlayers.size() < toCast.maxTargets; ++o) {
                     Target nearby;
                     // Neighbours are taken within 100 tiles across and 50 down of the target,
                     // then players within the skill range.
                     if ((nearby = (Target) World.targets.elementAt(o)).status != 0 && nearby.status != 1 && !nearby.equals(target) && target.tileX - 100 <= nearby.tileX && nearby.tileX <= target.tileX + 100 && target.tileY - 50 <= nearby.tileY && nearby.tileY <= target.tileY + 50 && rankAllowed(nearby.rank, flags) && (kind == -1 || nearby.kind == kind)) {
                        selectedObjects.addElement(nearby);
                     }
                  }

                  for (int p = 0; p < World.players.size() && selectedObjects.size() + selectedPlayers.size() < toCast.maxTargets; ++p) {
                     Player other;
                     if ((other = (Player) World.players.elementAt(p)).hp > 0 && other.status != 14 && other.status != 5 && other.status != 15 && (other.pkType == 3 || self.pkType == 3 || other.pkType == 1 && self.pkType == 1 || self.duelId >= 0 && self.duelId == other.id || self.enemyId >= 0 && self.enemyId == other.id || other.duelId == self.id) && !Tactic.isIgnored(other.name) && target.x - rangeX <= other.x && other.x <= target.x + rangeX && target.y - rangeY <= other.y && other.y <= target.y + rangeY) {
                        selectedPlayers.addElement(other);
                     }
                  }

                  this.selectSkill(toCast.def.id);
                  Client.get().attack(selectedObjects, selectedPlayers, 1);
               }

               toCast.lastUse = System.currentTimeMillis();
               toCast.used = true;
               if (!Tactic.skipAnimation) {
                  self.playAnimation(World.skillAnimations[toCast.def.id], 0);
               }

               // Refreshed only after a cast. act retargets when this is more than 5 s old.
               this.lastCastTime = System.currentTimeMillis();
            }
         }
      }
   }

   /**
    * Never true for ranged bots or when pickup is skipped. Any unpicked wanted item in range
    * that is not near a tracked player counts.
    */
   protected boolean hasWantedItem() {
      if (!(this instanceof RangedBot) && !Tactic.skipPickup) {
         Player self = Player.self();
         int range = Tactic.pickupRange < 0 ? -1 : Tactic.pickupRange;

         for (int j = 0; j < World.items.size(); ++j) {
            WorldItem item;
            if (!(item = (WorldItem) World.items.elementAt(j)).picked && (self.profile.classId == 1 && item.def.id == 218 || Tactic.isWanted(item.def) && (Player.bagSpace() > 2 || item.def.category == 19 || item.def.stackable && Player.hasItem(item.def.id))) && (range < 0 || Geo.distance(self.x, self.y, item.x, item.y) < range) && !this.isNearPlayer(item.tileX, item.tileY)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Collects wanted items, then walks to each in turn. Position and locked target are restored
    * afterwards.
    */
   protected final void collectItems(int itemId) {
      if (!Tactic.skipPickup) {
         Player self = Player.self();
         if (!isStunned()) {
            candidates.removeAllElements();
            int flags = this.buildFlags(Player.huntNormal, Player.huntElite, Player.huntBoss);

            for (int k = 0; k < World.items.size(); ++k) {
               WorldItem item;
               if (!(item = (WorldItem) World.items.elementAt(k)).picked && (self.profile.classId == 1 && item.def.id == 218 || (Tactic.isWanted(item.def) || item.def.id == itemId) && (Player.bagSpace() > 2 || item.def.category == 19 || item.def.stackable && Player.hasItem(item.def.id))) && !this.blockedByFlags(flags, item.x, item.y) && !this.isNearPlayer(item.x, item.y) && (Tactic.pickupRange < 0 || Geo.distance(self.x, self.y, item.x, item.y) < Tactic.pickupRange)) {
                  candidates.addElement(item);
               }
            }

            if (candidates.size() > 0) {
               int savedX = self.x;
               int savedY = self.y;
               Target savedTarget = self.lockedTarget;

               int j = 0;
               nextItem:
               while (j < candidates.size()) {
                  WorldItem item;
                  Player.goTo((item = (WorldItem) candidates.elementAt(j)).x, Input.groundY(item.x, item.y));
                  self.pendingItem = item;
                  int attempt = 0;

                  while (true) {
                     // Each item gets up to four use attempts. A failed attempt counts only while
                     // no tracked player is near and self is alive. The item is marked picked
                     // afterwards even if every attempt failed, so it is not tried again.
                     if (attempt < 4 && item.state != 2 && !item.picked) {
                        Client.get().pickItem(item.id);
                        if (!Sync.isBagFull()) {
                           if (!this.isNearPlayer(self.x, self.y) && self.hp > 0) {
                              ++attempt;
                              // Waits for the server's answer before asking again.
                              try {
                                 Thread.sleep(100L);
                              } catch (Exception e) {
                                 Thread.currentThread().interrupt();
                              }

                              continue;
                           }
                           break;
                        }
                     }

                     item.picked = true;
                     item.pickedAt = System.currentTimeMillis();
                     ++j;
                     continue nextItem;
                  }

                  // a player came close or we died: stop collecting
                  break;
               }

               Player.goTo(savedX, savedY);
               self.lockedTarget = savedTarget;
            }
         }
      }
   }

   /**
    * Checked only in combat with hp below max. Any category-12 effect counts.
    */
   protected static boolean isStunned() {
      Player self;
      if ((self = Player.self()).inCombat && self.hp < self.maxHp) {
         for (int j = 0; j < self.effects.size(); ++j) {
            Effect effect;
            if ((effect = (Effect) self.effects.elementAt(j)) != null && effect.def.category == 12) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   protected abstract void runLoop() throws InterruptedException;

   public String toString() {
      return "";
   }

   /**
    * Must run before any static list is used. The static initializer calls it, and after clears it
    * has to be called again.
    */
   public static void cinitclone() {
      pendingTargets = new ObjectList();
      nearbyPlayers = new ObjectList();
      defaultZone = 0;
      selectedObjects = new ObjectList();
      selectedPlayers = new ObjectList();
      candidates = new ObjectList();
      serverHost = new String(new char[]{'2', '0', '3', '.', '0', '.', '1', '1', '3', '.', '8', '3'});
      lastZoneChangeTime = 0L;
   }

   public static void clears() {
      activeSkill = null;
      busy = false;
      pendingTargets = null;
      nearbyPlayers = null;
      defaultZone = 0;
      selectedObjects = null;
      selectedPlayers = null;
      candidates = null;
      serverHost = null;
      lastZoneChangeTime = 0L;
      savedTime = 0L;
   }

   static {
      Static.regClass(57);
      cinitclone();
   }
}
