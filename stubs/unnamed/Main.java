// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        AutoPlayer bot = args.length == 3 ? mode(args[1]) : null;
        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes unnamed.Main <world file> WarriorBot|MageBot|HealerBot|SupportBot <seconds>");
            return;
        }

        load(Files.readAllLines(Path.of(args[0])));
        for (Object target : World.targets) {
            AutoPlayer.addTarget((Target) target);
        }

        for (Object player : World.players) {
            AutoPlayer.trackPlayer((Player) player);
        }

        bot.beginCycle();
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
        Player self = Player.getSelf();
        System.out.println("self ended on map " + MapState.mapId + " zone " + MapState.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static AutoPlayer mode(String name) {
        switch (name) {
            case "WarriorBot":
                return new WarriorBot();
            case "MageBot":
                return new MageBot();
            case "HealerBot":
                return new HealerBot();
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
                    ServerInfo.serverName = w[1];
                    break;
                case "map":
                    MapState.mapId = Connection.homeMap = BotConfig.spotMap = n[1];
                    MapState.zoneId = BotConfig.spotZone = n[2];
                    Connection.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Player self = Player.self = player(n[1], w[2], n[5], n[6], n[7]);
                    self.profile.job = n[3];
                    self.level = n[4];
                    self.maxHp = n[8];
                    break;
                case "skill":
                    Skill skill = new Skill();
                    skill.info.id = n[1];
                    skill.info.kind = n[2];
                    skill.cooldown = n[3];
                    skill.rangeX = n[4];
                    skill.rangeY = n[5];
                    skill.maxTargets = n[6];
                    Player.self.skills.addElement(skill);
                    if (Player.self.attackSkill == null) {
                        Player.self.attackSkill = skill;
                    }
                    break;
                case "mob":
                    Target target = new Target();
                    target.id = n[1];
                    target.code = n[2];
                    target.screenX = target.mapX = n[3];
                    target.screenY = target.mapY = n[4];
                    target.hp = n[5];
                    target.maxHp = n[6];
                    target.getInfo().baseHp = n[7];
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
                    Monster item = new Monster();
                    item.uid = n[1];
                    item.info.id = n[2];
                    item.info.category = n[3];
                    item.x = item.tileX = n[4];
                    item.y = item.tileY = n[5];
                    World.items.addElement(item);
                    break;
                case "party":
                    for (int i = 1; i < w.length; ++i) {
                        PartyMember member = new PartyMember();
                        member.id = n[i];
                        member.player = n[i] == Player.self.id ? Player.self : World.findPlayer(n[i]);
                        World.partyMembers.addElement(member);
                    }
                    BotConfig.leaderName = ((PartyMember) World.partyMembers.firstElement()).player.name;
                    break;
                case "spot":
                    BotConfig.spotMap = n[1];
                    BotConfig.spotZone = n[2];
                    BotConfig.spotX = n[3];
                    BotConfig.spotY = n[4];
                    break;
                case "hunt":
                    Player.huntNormal = n[1] == 1;
                    Player.huntElites = n[2] == 1;
                    Player.huntBosses = n[3] == 1;
                    break;
                case "route":
                    BotConfig.xList.addElement(n[1]);
                    BotConfig.yList.addElement(n[2]);
                    BotConfig.useCoords = true;
                    break;
                case "zones":
                    BotConfig.zoneList = Arrays.copyOfRange(n, 1, n.length);
                    BotConfig.useZoneList = true;
                    break;
                case "target":
                    NameFilter.names.addElement(w[1]);
                    BotConfig.attackPlayers = true;
                    break;
                default:
            }
        }

        // the class's skill of each slot, as far as self has learned them
        int[] ids = new int[Math.max(14, Player.self.skills.size())];
        Arrays.fill(ids, -1);
        World.attackEffects = Player.self.skills.toArray();
        for (int i = 0; i < Player.self.skills.size(); ++i) {
            ids[i] = ((Skill) Player.self.skills.elementAt(i)).info.id;
        }

        Player.self.profile.skillIds = ids;
        World.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
        for (Object skill : Player.self.skills) {
            World.skillAnimations[((Skill) skill).info.id] = ((Skill) skill).info;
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
