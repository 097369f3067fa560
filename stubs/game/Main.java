// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        Bot bot = args.length == 3 ? mode(args[1]) : null;

        if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes game.Main <world file> MeleeBot|HealBot|RangedBot|GuardBot <seconds>");
            return;
        }

        load(Files.readAllLines(Path.of(args[0])));

        for (Object mob : World.mobs) {
            Bot.queueTarget((Structure) mob);
        }

        for (Object player : World.players) {
            Bot.updateNearbyPlayer((Player) player);
        }

        bot.reset();

        // The client plays as a party when self is in one.
        bot.partyMode = World.partyMembers.size() > 0;

        Thread thread = new Thread(() -> {
            try {
                bot.loop();
            } catch (InterruptedException ex) {
            }
        });

        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);

        Player self = Player.getSelf();

        System.out.println("self ended on map " + Game.mapId + " zone " + Game.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static Bot mode(String name) {
        switch (name) {
            case "MeleeBot":
                return new MeleeBot();
            case "HealBot":
                return new HealBot();
            case "RangedBot":
                return new RangedBot();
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

            for (int i = 1; i < w.length; i++) {
                n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
            }

            switch (w[0]) {
                case "server":
                    Server.host = w[1];
                    break;
                case "map":
                    Game.mapId = Network.homeMap = Settings.spotMap = n[1];
                    Game.zoneId = Settings.spotZone = n[2];
                    Network.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Player self = Player.self = player(n[1], w[2], n[5], n[6], n[7]);
                    self.playerClass.id = n[3];
                    self.progress = n[4];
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

                    if (Player.self.defaultSkill == null) {
                        Player.self.defaultSkill = skill;
                    }
                    break;
                case "mob":
                    Structure mob = new Structure();
                    mob.id = n[1];
                    mob.templateId = n[2];
                    mob.x = mob.homeX = n[3];
                    mob.y = mob.homeY = n[4];
                    mob.hp = n[5];
                    mob.maxHp = n[6];
                    mob.getTemplate().baseHp = n[7];
                    mob.state = n[8];
                    mob.rank = n[9];
                    World.mobs.addElement(mob);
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
                        member.id = n[i];
                        member.player = n[i] == Player.self.id ? Player.self : World.findNpc(n[i]);
                        World.partyMembers.addElement(member);
                    }

                    Settings.leaderName = ((PartyMember) World.partyMembers.firstElement()).player.name;
                    break;
                case "spot":
                    Settings.spotMap = n[1];
                    Settings.spotZone = n[2];
                    Settings.spotX = n[3];
                    Settings.spotY = n[4];
                    break;
                case "hunt":
                    Player.attackNormal = n[1] == 1;
                    Player.attackElite = n[2] == 1;
                    Player.attackBoss = n[3] == 1;
                    break;
                case "route":
                    Settings.positionXs.addElement(n[1]);
                    Settings.positionYs.addElement(n[2]);
                    Settings.usePositionList = true;
                    break;
                case "zones":
                    Settings.zoneList = Arrays.copyOfRange(n, 1, n.length);
                    Settings.useZoneList = true;
                    break;
                case "target":
                    Blacklist.names.addElement(w[1]);
                    Settings.attackPlayers = true;
                    break;
                default:
            }
        }

        // The class's skill of each slot, as far as self has learned them.
        int[] ids = new int[Math.max(14, Player.self.skills.size())];
        Arrays.fill(ids, -1);
        World.attackEffects = Player.self.skills.toArray();

        for (int i = 0; i < Player.self.skills.size(); i++) {
            ids[i] = ((Skill) Player.self.skills.elementAt(i)).template.id;
        }

        Player.self.playerClass.skills = ids;
        World.skillEffects = new Object[Arrays.stream(ids).max().getAsInt() + 1];

        for (Object skill : Player.self.skills) {
            World.skillEffects[((Skill) skill).template.id] = ((Skill) skill).template;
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
