// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package app.bot2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
  public static void main(String[] args) throws Exception {
    BotController bot = (args.length == 3) ? mode(args[1]) : null;
    if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
      System.out.println("usage: java -cp target/classes app.bot2.Main <world file> SkillController|ItemController|PetController|BuffController <seconds>");
      return;
    } 
    load(Files.readAllLines(Path.of(args[0])));
    for (Object mob : World.mobs)
      BotController.trackTarget((Spot)mob); 
    for (Object player : World.players)
      BotController.trackPlayer((Player)player); 
    bot.resetState();
    // the client plays as a party when self is in one
    bot.partyMode = (World.party.size() > 0);
    Thread thread = new Thread(() -> {
          try {
            bot.runTask();
          } catch (InterruptedException exception) {}
        });
    thread.setDaemon(true);
    thread.start();
    thread.join(Long.parseLong(args[2]) * 1000L);
    Player self = Player.getSelf();
    System.out.println("self ended on map " + GameState.mapId + " zone " + GameState.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
    System.exit(0);
  }
  
  static BotController mode(String name) {
    switch (name) {
      case "SkillController":
        return new SkillController();
      case "ItemController":
        return new ItemController();
      case "PetController":
        return new PetController();
      case "BuffController":
        return new BuffController();
    } 
    return null;
  }
  
  /** Reads a world, one record a line (README.md), into the stand-in. */
  public static void load(Iterable<String> lines) {
    for (String line : lines) {
      String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
      int[] n = new int[w.length];
      for (int i = 1; i < w.length; i++)
        n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0; 
      switch (w[0]) {
        case "server":
          Connection.host = w[1];
          break;
        case "map":
          GameState.mapId = PacketSender.homeMap = BotConfig.travelMap = n[1];
          GameState.zoneId = BotConfig.travelZone = n[2];
          PacketSender.zoneCounts = Arrays.copyOfRange(n, 3, n.length);
          break;
        case "self":
          Player self = Player.self = player(n[1], w[2], n[5], n[6], n[7]);
          self.charClass.id = n[3];
          self.level = n[4];
          self.maxHp = n[8];
          break;
        case "skill":
          Skill skill = new Skill();
          skill.template.id = n[1];
          skill.template.type = n[2];
          skill.cooldown = n[3];
          skill.rangeX = n[4];
          skill.rangeY = n[5];
          skill.maxTargets = n[6];
          Player.self.skills.addElement(skill);
          if (Player.self.defaultSkill == null)
            Player.self.defaultSkill = skill; 
          break;
        case "mob":
          Spot spot = new Spot();
          spot.id = n[1];
          spot.templateId = n[2];
          spot.x = spot.homeX = n[3];
          spot.y = spot.homeY = n[4];
          spot.hp = n[5];
          spot.maxHp = n[6];
          spot.getTemplate().baseHp = n[7];
          spot.state = n[8];
          spot.levelType = n[9];
          World.mobs.addElement(spot);
          break;
        case "char":
          Player other = player(n[1], w[2], n[3], n[4], n[5]);
          other.pkType = n[6];
          if (n.length > 7)
            other.maxHp = n[7];
          World.players.addElement(other);
          break;
        case "item":
          WorldItem item = new WorldItem();
          item.id = n[1];
          item.template.id = n[2];
          item.template.type = n[3];
          item.x = item.spawnX = n[4];
          item.y = item.spawnY = n[5];
          World.items.addElement(item);
          break;
        case "party":
          for (int i = 1; i < w.length; i++) {
            PartyMember member = new PartyMember();
            member.playerId = n[i];
            member.player = (n[i] == Player.self.id) ? Player.self : World.findNpc(n[i]);
            World.party.addElement(member);
          } 
          BotConfig.leaderName = ((PartyMember)World.party.firstElement()).player.name;
          break;
        case "spot":
          BotConfig.travelMap = n[1];
          BotConfig.travelZone = n[2];
          BotConfig.travelX = n[3];
          BotConfig.travelY = n[4];
          break;
        case "hunt":
          Player.attackNormal = (n[1] == 1);
          Player.attackElite = (n[2] == 1);
          Player.attackLeader = (n[3] == 1);
          break;
        case "route":
          BotConfig.spotXs.addElement(n[1]);
          BotConfig.spotYs.addElement(n[2]);
          BotConfig.useFixedSpots = true;
          break;
        case "zones":
          BotConfig.zones = Arrays.copyOfRange(n, 1, n.length);
          BotConfig.useZoneList = true;
          break;
        case "target":
          Blacklist.names.addElement(w[1]);
          BotConfig.pkEnabled = true;
          break;
      } 
    } 
    // the class's skill of each slot, as far as self has learned them
    ObjectList skills = Player.self.skills;
    int[] ids = new int[Math.max(14, skills.size())];
    Arrays.fill(ids, -1);
    World.attackEffects = skills.toArray();
    for (int i = 0; i < skills.size(); i++)
      ids[i] = ((Skill)skills.elementAt(i)).template.id; 
    Player.self.charClass.skillTemplates = ids;
    World.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
    for (Object skill : skills)
      World.skillAnimations[((Skill)skill).template.id] = ((Skill)skill).template; 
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
