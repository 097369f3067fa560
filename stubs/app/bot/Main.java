// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package app.bot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
   public static void main(String[] args) throws Exception {
      AbstractBot bot = args.length == 3 ? mode(args[1]) : null;
      if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
         System.out.println("usage: java -cp target/classes app.bot.Main <world file> MeleeBot|HealerBot|RangedBot|SupportBot <seconds>");
         return;
      }

      load(Files.readAllLines(Path.of(args[0])));
      for (Object target : World.targets) {
         AbstractBot.queueTarget((Target) target);
      }

      for (Object player : World.players) {
         AbstractBot.trackPlayer((Player) player);
      }

      bot.begin();
      // the client plays as a party when self is in one
      bot.partyMode = World.partyMembers.size() > 0;
      Thread thread = new Thread(() -> {
         try {
            bot.runLoop();
         } catch (InterruptedException e) {
         }
      });
      thread.setDaemon(true);
      thread.start();
      thread.join(Long.parseLong(args[2]) * 1000L);
      Player self = Player.self();
      System.out.println("self ended on map " + Input.mapId + " zone " + Input.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
      System.exit(0);
   }

   static AbstractBot mode(String name) {
      switch (name) {
         case "MeleeBot":
            return new MeleeBot();
         case "HealerBot":
            return new HealerBot();
         case "RangedBot":
            return new RangedBot();
         case "SupportBot":
            return new SupportBot();
         default:
            return null;
      }
   }

   /** Reads a world, one record a line (README.md), into the stand-in. */
   public static void load(Iterable<String> lines) {
      for (String line : lines) {
         String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
         int[] n = new int[w.length];
         for (int i = 1; i < w.length; ++i) {
            n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
         }

         switch (w[0]) {
            case "server":
               Session.current = w[1];
               break;
            case "map":
               Input.mapId = Client.homeMap = Tactic.spotMap = n[1];
               Input.zoneId = Tactic.spotZone = n[2];
               Client.zones = Arrays.copyOfRange(n, 3, n.length);
               break;
            case "self":
               Player self = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
               self.profile.classId = n[3];
               self.level = n[4];
               self.maxHp = n[8];
               break;
            case "skill":
               Skill skill = new Skill();
               skill.def.id = n[1];
               skill.def.type = n[2];
               skill.cooldown = n[3];
               skill.rangeX = n[4];
               skill.rangeY = n[5];
               skill.maxTargets = n[6];
               Player.me.skills.addElement(skill);
               if (Player.me.defaultSkill == null) {
                  Player.me.defaultSkill = skill;
               }
               break;
            case "mob":
               Target target = new Target();
               target.id = n[1];
               target.kind = n[2];
               target.x = target.tileX = n[3];
               target.y = target.tileY = n[4];
               target.hp = n[5];
               target.maxHp = n[6];
               target.template().baseHp = n[7];
               target.status = n[8];
               target.rank = n[9];
               World.targets.addElement(target);
               break;
            case "char":
               Player other = player(n[1], w[2], n[3], n[4], n[5]);
               other.pkType = n[6];
               if (n.length > 7) {
                  other.maxHp = n[7];
               }
               World.players.addElement(other);
               break;
            case "item":
               WorldItem item = new WorldItem();
               item.id = n[1];
               item.def.id = n[2];
               item.def.category = n[3];
               item.x = item.tileX = n[4];
               item.y = item.tileY = n[5];
               World.items.addElement(item);
               break;
            case "party":
               for (int i = 1; i < w.length; ++i) {
                  PartyMember member = new PartyMember();
                  member.playerId = n[i];
                  member.player = n[i] == Player.me.id ? Player.me : World.findPlayer(n[i]);
                  World.partyMembers.addElement(member);
               }
               Tactic.leaderName = ((PartyMember) World.partyMembers.firstElement()).player.name;
               break;
            case "spot":
               Tactic.spotMap = n[1];
               Tactic.spotZone = n[2];
               Tactic.spotX = n[3];
               Tactic.spotY = n[4];
               break;
            case "hunt":
               Player.huntNormal = n[1] == 1;
               Player.huntElite = n[2] == 1;
               Player.huntBoss = n[3] == 1;
               break;
            case "route":
               Tactic.pointXs.addElement(n[1]);
               Tactic.pointYs.addElement(n[2]);
               Tactic.usePoints = true;
               break;
            case "zones":
               Tactic.cycle = Arrays.copyOfRange(n, 1, n.length);
               Tactic.cycleEnabled = true;
               break;
            case "target":
               Names.names.addElement(w[1]);
               Tactic.attackPlayers = true;
               break;
            default:
         }
      }

      // the class's skill of each slot, as far as self has learned them
      int[] ids = new int[Math.max(14, Player.me.skills.size())];
      Arrays.fill(ids, -1);
      World.hitEffects = Player.me.skills.toArray();
      for (int i = 0; i < Player.me.skills.size(); ++i) {
         ids[i] = ((Skill) Player.me.skills.elementAt(i)).def.id;
      }

      Player.me.profile.skillIds = ids;
      World.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
      for (Object skill : Player.me.skills) {
         World.skillAnimations[((Skill) skill).def.id] = ((Skill) skill).def;
      }
   }

   private static Player player(int id, String name, int x, int y, int hp) {
      Player player = new Player();
      player.id = id;
      player.name = name;
      player.x = x;
      player.y = y;
      player.hp = player.maxHp = hp;
      return player;
   }
}
