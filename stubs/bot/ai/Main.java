// Thay cho game client: đọc tệp thế giới, giao cho bot và chạy một chế độ trong vài giây.
package bot.ai;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        final BotController bot = args.length == 3 ? mode(args[1]) : null;
        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes bot.ai.Main <world file> MeleeBot|SupportBot|RangedBot|BuffBot <seconds>");
            return;
        }
        load(Files.readAllLines(Path.of(args[0])));
        for (Object mob : GameWorld.mobs) {
            BotController.addTarget((Mob) mob);
        }
        for (Object player : GameWorld.players) {
            BotController.trackPlayer((Player) player);
        }
        bot.resetState();
        // client chơi theo tổ đội khi bản thân ở trong một tổ đội
        bot.partyMode = GameWorld.partyMembers.size() > 0;
        final Thread thread = new Thread(() -> {
            try {
                bot.run();
            } catch (InterruptedException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);
        final Player self = Player.current();
        System.out.println("self ended on map " + MapManager.currentMap + " zone " + MapManager.currentZone + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static BotController mode(String name) {
        switch (name) {
            case "MeleeBot":
                return new MeleeBot();
            case "SupportBot":
                return new SupportBot();
            case "RangedBot":
                return new RangedBot();
            case "BuffBot":
                return new BuffBot();
            default:
                return null;
        }
    }

    // Đọc thế giới, mỗi dòng một bản ghi (README.md), vào bản thay thế.
    public static void load(Iterable<String> lines) {
        for (String line : lines) {
            final String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            final int[] n = new int[w.length];
            for (int i = 1; i < w.length; ++i) {
                n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
            }
            switch (w[0]) {
                case "server":
                    ServerInfo.currentHost = w[1];
                    break;
                case "map":
                    MapManager.currentMap = NetworkClient.homeMap = BotConfig.spotMap = n[1];
                    MapManager.currentZone = BotConfig.spotZone = n[2];
                    NetworkClient.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    final Player self = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
                    self.profile.classId = n[3];
                    self.level = n[4];
                    self.maxHp = n[8];
                    break;
                case "skill":
                    final Skill skill = new Skill();
                    skill.def.id = n[1];
                    skill.def.kind = n[2];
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
                    final Mob mob = new Mob();
                    mob.id = n[1];
                    mob.typeId = n[2];
                    mob.x = mob.tileX = n[3];
                    mob.y = mob.tileY = n[4];
                    mob.hp = n[5];
                    mob.maxHp = n[6];
                    mob.stats().baseHp = n[7];
                    mob.state = n[8];
                    mob.kind = n[9];
                    GameWorld.mobs.addElement(mob);
                    break;
                case "char":
                    final Player other = player(n[1], w[2], n[3], n[4], n[5]);
                    other.pkType = n[6];
                    if (n.length > 7) {
                        other.maxHp = n[7];
                    }
                    GameWorld.players.addElement(other);
                    break;
                case "item":
                    final Spawn spawn = new Spawn();
                    spawn.uid = n[1];
                    spawn.def.id = n[2];
                    spawn.def.kind = n[3];
                    spawn.x = spawn.spawnX = n[4];
                    spawn.y = spawn.spawnY = n[5];
                    GameWorld.spawns.addElement(spawn);
                    break;
                case "party":
                    for (int i = 1; i < w.length; ++i) {
                        final PartyMember member = new PartyMember();
                        member.playerId = n[i];
                        member.player = n[i] == Player.me.id ? Player.me : GameWorld.findPlayer(n[i]);
                        GameWorld.partyMembers.addElement(member);
                    }
                    BotConfig.leaderName = ((PartyMember) GameWorld.partyMembers.firstElement()).player.name;
                    break;
                case "spot":
                    BotConfig.spotMap = n[1];
                    BotConfig.spotZone = n[2];
                    BotConfig.spotX = n[3];
                    BotConfig.spotY = n[4];
                    break;
                case "hunt":
                    Player.huntNormal = n[1] == 1;
                    Player.huntElite = n[2] == 1;
                    Player.huntBoss = n[3] == 1;
                    break;
                case "route":
                    BotConfig.routeXs.addElement(n[1]);
                    BotConfig.routeYs.addElement(n[2]);
                    BotConfig.hasRoute = true;
                    break;
                case "zones":
                    BotConfig.zones = Arrays.copyOfRange(n, 1, n.length);
                    BotConfig.useZones = true;
                    break;
                case "target":
                    NameFilter.names.addElement(w[1]);
                    BotConfig.fightPlayers = true;
                    break;
                default:
            }
        }
        // kỹ năng của lớp ở mỗi ô, trong số những kỹ năng bản thân đã học
        final int[] ids = new int[Math.max(14, Player.me.skills.size())];
        Arrays.fill(ids, -1);
        GameWorld.hitEffects = Player.me.skills.toArray();
        for (int i = 0; i < Player.me.skills.size(); ++i) {
            ids[i] = ((Skill) Player.me.skills.elementAt(i)).def.id;
        }
        Player.me.profile.skillSlots = ids;
        GameWorld.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
        for (Object skill : Player.me.skills) {
            GameWorld.skillAnimations[((Skill) skill).def.id] = ((Skill) skill).def;
        }
    }

    private static Player player(int id, String name, int x, int y, int hp) {
        final Player player = new Player();
        player.id = id;
        player.name = name;
        player.x = x;
        player.y = y;
        player.hp = player.maxHp = hp;
        return player;
    }
}
