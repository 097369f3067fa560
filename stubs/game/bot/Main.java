// Thay cho client game: đọc tệp thế giới, chuyển cho bot và chạy một chế độ trong vài giây.
package game.bot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        BotBase bot = args.length == 3 ? mode(args[1]) : null;
        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes game.bot.Main <world file> MoveBot|RouteBot|ZoneGroupBot|BuffBot <seconds>");
            return;
        }

        load(Files.readAllLines(Path.of(args[0])));
        for (Object mob : GameScreen.mobs) {
            BotBase.enqueueTarget((Mob) mob);
        }
        for (Object player : GameScreen.chars) {
            BotBase.updateEnemy((Player) player);
        }

        bot.resetState();
        // Client chơi theo nhóm khi bản thân có nhóm
        bot.partyMode = GameScreen.party.size() > 0;
        Thread thread = new Thread(() -> {
            try {
                bot.runLoop();
            } catch (InterruptedException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);
        Player me = Player.getMe();
        System.out.println("self ended on map " + GameMap.mapId + " zone " + GameMap.zoneId + " at " + me.x + " " + me.y + " with hp " + me.hp);
        System.exit(0);
    }

    static BotBase mode(String name) {
        switch (name) {
            case "MoveBot":
                return new MoveBot();
            case "RouteBot":
                return new RouteBot();
            case "ZoneGroupBot":
                return new ZoneGroupBot();
            case "BuffBot":
                return new BuffBot();
            default:
                return null;
        }
    }

    /** Đọc thế giới, mỗi dòng một bản ghi (README.md), vào bản thay thế. */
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
                    GameMap.mapId = Service.homeMap = AutoConfig.spotMap = n[1];
                    GameMap.zoneId = AutoConfig.spotZone = n[2];
                    Service.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Player me = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
                    me.charClass.id = n[3];
                    me.level = n[4];
                    me.maxHp = n[8];
                    break;
                case "skill":
                    Skill skill = new Skill();
                    skill.template.id = n[1];
                    skill.template.type = n[2];
                    skill.cooldown = n[3];
                    skill.rangeX = n[4];
                    skill.rangeY = n[5];
                    skill.maxTargets = n[6];
                    Player.me.skills.addElement(skill);
                    if (Player.me.mySkill == null) {
                        Player.me.mySkill = skill;
                    }
                    break;
                case "mob":
                    Mob mob = new Mob();
                    mob.id = n[1];
                    mob.templateId = n[2];
                    mob.x = mob.spawnX = n[3];
                    mob.y = mob.spawnY = n[4];
                    mob.hp = n[5];
                    mob.maxHp = n[6];
                    mob.getTemplate().hp = n[7];
                    mob.status = n[8];
                    mob.rank = n[9];
                    GameScreen.mobs.addElement(mob);
                    break;
                case "char":
                    Player other = player(n[1], w[2], n[3], n[4], n[5]);
                    other.pkType = n[6];
                    if (n.length > 7) {
                        other.maxHp = n[7];
                    }
                    GameScreen.chars.addElement(other);
                    break;
                case "item":
                    ItemMap item = new ItemMap();
                    item.id = n[1];
                    item.template.id = n[2];
                    item.template.type = n[3];
                    item.x = item.fromX = n[4];
                    item.y = item.fromY = n[5];
                    GameScreen.itemMaps.addElement(item);
                    break;
                case "party":
                    for (int i = 1; i < w.length; ++i) {
                        PartyMember member = new PartyMember();
                        member.charId = n[i];
                        member.player = n[i] == Player.me.id ? Player.me : GameScreen.findNpc(n[i]);
                        GameScreen.party.addElement(member);
                    }
                    AutoConfig.leaderName = ((PartyMember) GameScreen.party.firstElement()).player.name;
                    break;
                case "spot":
                    AutoConfig.spotMap = n[1];
                    AutoConfig.spotZone = n[2];
                    AutoConfig.spotX = n[3];
                    AutoConfig.spotY = n[4];
                    break;
                case "hunt":
                    Player.huntNormal = n[1] == 1;
                    Player.huntElite = n[2] == 1;
                    Player.huntLeader = n[3] == 1;
                    break;
                case "route":
                    AutoConfig.pathX.addElement(n[1]);
                    AutoConfig.pathY.addElement(n[2]);
                    AutoConfig.followPath = true;
                    break;
                case "zones":
                    AutoConfig.zoneList = Arrays.copyOfRange(n, 1, n.length);
                    AutoConfig.useZoneList = true;
                    break;
                case "target":
                    KillList.names.addElement(w[1]);
                    AutoConfig.attackPlayers = true;
                    break;
                default:
            }
        }

        // Kỹ năng của phái ở từng ô, theo các kỹ năng bản thân đã học
        int[] ids = new int[Math.max(14, Player.me.skills.size())];
        Arrays.fill(ids, -1);
        GameScreen.attackEffects = Player.me.skills.toArray();
        for (int i = 0; i < Player.me.skills.size(); ++i) {
            ids[i] = ((Skill) Player.me.skills.elementAt(i)).template.id;
        }

        Player.me.charClass.skillTemplates = ids;
        GameScreen.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
        for (Object skill : Player.me.skills) {
            GameScreen.skillAnimations[((Skill) skill).template.id] = ((Skill) skill).template;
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
