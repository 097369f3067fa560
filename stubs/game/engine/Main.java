// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package game.engine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        AutoBot bot = args.length == 3 ? mode(args[1]) : null;
        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes game.engine.Main <world file> DirectBot|RunBot|LeaderBot|SkillBot <seconds>");
            return;
        }
        load(Files.readAllLines(Path.of(args[0])));
        for (Object monster : GameWorld.monsters) {
            AutoBot.enqueueTarget((Monster) monster);
        }
        for (Object player : GameWorld.players) {
            AutoBot.trackNearby((Player) player);
        }
        bot.reset();
        // the client plays as a party when self is in one
        bot.inParty = GameWorld.party.size() > 0;
        Thread thread = new Thread(() -> {
            try {
                bot.runCycle();
            } catch (InterruptedException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);
        Player self = Player.current();
        System.out.println("self ended on map " + GameMap.currentMap + " zone " + GameMap.currentLevel + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static AutoBot mode(String name) {
        switch (name) {
            case "DirectBot":
                return new DirectBot();
            case "RunBot":
                return new RunBot();
            case "LeaderBot":
                return new LeaderBot();
            case "SkillBot":
                return new SkillBot();
            default:
                return null;
        }
    }

    /** Reads a world, one record a line (README.md), into the stand-in. */
    public static void load(Iterable<String> lines) {
        for (String line : lines) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            int[] n = new int[w.length];
            for (int i = 1; i < w.length; i++) {
                n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
            }
            switch (w[0]) {
                case "server":
                    ServerConfig.host = w[1];
                    break;
                case "map":
                    GameMap.currentMap = NetClient.homeMap = BotSettings.spotMap = n[1];
                    GameMap.currentLevel = BotSettings.spotLevel = n[2];
                    NetClient.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Player self = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
                    self.profile.jobId = n[3];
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
                    Monster monster = new Monster();
                    monster.uid = n[1];
                    monster.typeId = n[2];
                    monster.x = monster.tileX = n[3];
                    monster.y = monster.tileY = n[4];
                    monster.hp = n[5];
                    monster.maxHp = n[6];
                    monster.getDef().baseHp = n[7];
                    monster.status = n[8];
                    monster.markType = n[9];
                    GameWorld.monsters.addElement(monster);
                    break;
                case "char":
                    Player other = player(n[1], w[2], n[3], n[4], n[5]);
                    other.pkType = n[6];
                    if (n.length > 7) {
                        other.maxHp = n[7];
                    }
                    GameWorld.players.addElement(other);
                    break;
                case "item":
                    Target item = new Target();
                    item.id = n[1];
                    item.def.id = n[2];
                    item.def.category = n[3];
                    item.x = item.tileX = n[4];
                    item.y = item.tileY = n[5];
                    GameWorld.targets.addElement(item);
                    break;
                case "party":
                    for (int i = 1; i < w.length; i++) {
                        PartyMember member = new PartyMember();
                        member.id = n[i];
                        member.player = n[i] == Player.me.id ? Player.me : GameWorld.findPlayer(n[i]);
                        GameWorld.party.addElement(member);
                    }
                    BotSettings.leaderName = ((PartyMember) GameWorld.party.firstElement()).player.name;
                    break;
                case "spot":
                    BotSettings.spotMap = n[1];
                    BotSettings.spotLevel = n[2];
                    BotSettings.spotX = n[3];
                    BotSettings.spotY = n[4];
                    break;
                case "hunt":
                    Player.huntNormal = n[1] == 1;
                    Player.huntElite = n[2] == 1;
                    Player.huntBoss = n[3] == 1;
                    break;
                case "route":
                    BotSettings.candX.addElement(n[1]);
                    BotSettings.candY.addElement(n[2]);
                    BotSettings.fixedPath = true;
                    break;
                case "zones":
                    BotSettings.cycleLevels = Arrays.copyOfRange(n, 1, n.length);
                    BotSettings.useCycle = true;
                    break;
                case "target":
                    MonsterFilter.names.addElement(w[1]);
                    BotSettings.autoAttack = true;
                    break;
                default:
            }
        }
        // the class's skill of each slot, as far as self has learned them
        int[] ids = new int[Math.max(14, Player.me.skills.size())];
        Arrays.fill(ids, -1);
        GameWorld.attackEffects = Player.me.skills.toArray();
        for (int i = 0; i < Player.me.skills.size(); i++) {
            ids[i] = ((Skill) Player.me.skills.elementAt(i)).info.id;
        }
        Player.me.profile.skillIds = ids;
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
