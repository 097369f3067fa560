// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package app.bot3;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        Bot bot = args.length == 3 ? mode(args[1]) : null;
        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes app.bot3.Main <world file> CasterBot|ArcherBot|PartyBot|GuardBot <seconds>");
            return;
        }

        load(Files.readAllLines(Path.of(args[0])));
        for (Object target : GameWorld.targetList) {
            Bot.queueTarget((Target) target);
        }

        for (Object player : GameWorld.playerList) {
            Bot.trackMonster((Player) player);
        }

        bot.resetState();
        // the client plays as a party when self is in one
        bot.inParty = GameWorld.partyList.size() > 0;
        Thread thread = new Thread(() -> {
            try {
                bot.execute();
            } catch (InterruptedException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);
        Player self = Player.current();
        System.out.println("self ended on map " + MapState.mapId + " zone " + MapState.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static Bot mode(String name) {
        switch (name) {
            case "CasterBot":
                return new CasterBot();
            case "ArcherBot":
                return new ArcherBot();
            case "PartyBot":
                return new PartyBot();
            case "GuardBot":
                return new GuardBot();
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
                    ServerConfig.host = w[1];
                    break;
                case "map":
                    MapState.mapId = ActionSender.homeMap = BotSettings.spotMap = n[1];
                    MapState.zoneId = BotSettings.spotZone = n[2];
                    ActionSender.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Player self = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
                    self.job.jobId = n[3];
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
                    Player.me.skills.addElement(skill);
                    if (Player.me.basicSkill == null) {
                        Player.me.basicSkill = skill;
                    }
                    break;
                case "mob":
                    Target target = new Target();
                    target.mobId = n[1];
                    target.templateId = n[2];
                    target.x = target.cellX = n[3];
                    target.y = target.cellY = n[4];
                    target.hp = n[5];
                    target.maxHp = n[6];
                    target.info().baseHp = n[7];
                    target.status = n[8];
                    target.tier = n[9];
                    GameWorld.targetList.addElement(target);
                    break;
                case "char":
                    Player other = player(n[1], w[2], n[3], n[4], n[5]);
                    other.pkType = n[6];
                    if (n.length > 7) {
                        other.maxHp = n[7];
                    }
                    GameWorld.playerList.addElement(other);
                    break;
                case "item":
                    MobSpawn item = new MobSpawn();
                    item.id = n[1];
                    item.info.id = n[2];
                    item.info.category = n[3];
                    item.x = item.tileX = n[4];
                    item.y = item.tileY = n[5];
                    GameWorld.itemList.addElement(item);
                    break;
                case "party":
                    for (int i = 1; i < w.length; ++i) {
                        PartyMember member = new PartyMember();
                        member.id = n[i];
                        member.player = n[i] == Player.me.id ? Player.me : GameWorld.findPlayer(n[i]);
                        GameWorld.partyList.addElement(member);
                    }
                    BotSettings.leaderName = ((PartyMember) GameWorld.partyList.firstElement()).player.name;
                    break;
                case "spot":
                    BotSettings.spotMap = n[1];
                    BotSettings.spotZone = n[2];
                    BotSettings.spotX = n[3];
                    BotSettings.spotY = n[4];
                    break;
                case "hunt":
                    Player.huntNormal = n[1] == 1;
                    Player.huntElite = n[2] == 1;
                    Player.huntBoss = n[3] == 1;
                    break;
                case "route":
                    BotSettings.pointsX.addElement(n[1]);
                    BotSettings.pointsY.addElement(n[2]);
                    BotSettings.usePoints = true;
                    break;
                case "zones":
                    BotSettings.zoneIds = Arrays.copyOfRange(n, 1, n.length);
                    BotSettings.cycleZones = true;
                    break;
                case "target":
                    NameFilter.names.addElement(w[1]);
                    BotSettings.attackPlayers = true;
                    break;
                default:
            }
        }

        // the class's skill of each slot, as far as self has learned them
        int[] ids = new int[Math.max(14, Player.me.skills.size())];
        Arrays.fill(ids, -1);
        GameWorld.attackEffects = Player.me.skills.toArray();
        for (int i = 0; i < Player.me.skills.size(); ++i) {
            ids[i] = ((Skill) Player.me.skills.elementAt(i)).info.id;
        }

        Player.me.job.skillIds = ids;
        GameWorld.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
        for (Object skill : Player.me.skills) {
            GameWorld.skillAnimations[((Skill) skill).info.id] = ((Skill) skill).info;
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
