// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package bot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        AutoTask task = args.length == 3 ? mode(args[1]) : null;
        if (task == null || !Files.isRegularFile(Path.of(args[0]))) {
            System.out.println("usage: java -cp target/classes bot.Main <world file> WalkTask|WaypointTask|ZoneGroupTask|BuffTask <seconds>");
            return;
        }
        load(Files.readAllLines(Path.of(args[0])));
        for (Object mob : GameScreen.mobs) {
            AutoTask.addPendingTarget((Mob) mob);
        }
        for (Object other : GameScreen.chars) {
            AutoTask.addNearbyPlayer((Char) other);
        }
        task.resetState();
        // the client plays as a party when self is in one
        task.inParty = GameScreen.partyMembers.size() > 0;
        Thread thread = new Thread(() -> {
            try {
                task.runCycle();
            } catch (InterruptedException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(Long.parseLong(args[2]) * 1000L);
        Char self = Char.getMyChar();
        System.out.println("self ended on map " + TileMap.mapId + " zone " + TileMap.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
        System.exit(0);
    }

    static AutoTask mode(String name) {
        switch (name) {
            case "WalkTask":
                return new WalkTask();
            case "WaypointTask":
                return new WaypointTask();
            case "ZoneGroupTask":
                return new ZoneGroupTask();
            case "BuffTask":
                return new BuffTask();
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
                    TileMap.mapId = Service.homeMapId = AutoSettings.spotMap = n[1];
                    TileMap.zoneId = AutoSettings.spotZone = n[2];
                    Service.zones = Arrays.copyOfRange(n, 3, n.length);
                    break;
                case "self":
                    Char self = Char.myChar = character(n[1], w[2], n[5], n[6], n[7]);
                    self.charClass.classId = n[3];
                    self.level = n[4];
                    self.maxHp = n[8];
                    break;
                case "skill":
                    Skill skill = new Skill();
                    skill.template.id = n[1];
                    skill.template.type = n[2];
                    skill.coolDown = n[3];
                    skill.rangeX = n[4];
                    skill.rangeY = n[5];
                    skill.maxTargets = n[6];
                    Char.myChar.skills.addElement(skill);
                    if (Char.myChar.defaultSkill == null) {
                        Char.myChar.defaultSkill = skill;
                    }
                    break;
                case "mob":
                    Mob mob = new Mob();
                    mob.mobId = n[1];
                    mob.templateId = n[2];
                    mob.x = mob.xFirst = n[3];
                    mob.y = mob.yFirst = n[4];
                    mob.hp = n[5];
                    mob.maxHp = n[6];
                    mob.getTemplate().hp = n[7];
                    mob.status = n[8];
                    mob.levelBoss = n[9];
                    GameScreen.mobs.addElement(mob);
                    break;
                case "char":
                    Char other = character(n[1], w[2], n[3], n[4], n[5]);
                    other.pkType = n[6];
                    if (n.length > 7) {
                        other.maxHp = n[7];
                    }
                    GameScreen.chars.addElement(other);
                    break;
                case "item":
                    ItemMap item = new ItemMap();
                    item.itemMapId = n[1];
                    item.template.id = n[2];
                    item.template.type = n[3];
                    item.x = item.originX = n[4];
                    item.y = item.originY = n[5];
                    GameScreen.itemMaps.addElement(item);
                    break;
                case "party":
                    for (int i = 1; i < w.length; i++) {
                        PartyMember member = new PartyMember();
                        member.charId = n[i];
                        member.character = n[i] == Char.myChar.charId ? Char.myChar : GameScreen.findNpc(n[i]);
                        GameScreen.partyMembers.addElement(member);
                    }
                    AutoSettings.leaderName = ((PartyMember) GameScreen.partyMembers.firstElement()).character.name;
                    break;
                case "spot":
                    AutoSettings.spotMap = n[1];
                    AutoSettings.spotZone = n[2];
                    AutoSettings.spotX = n[3];
                    AutoSettings.spotY = n[4];
                    break;
                case "hunt":
                    Char.huntNormal = n[1] == 1;
                    Char.huntElite = n[2] == 1;
                    Char.huntBoss = n[3] == 1;
                    break;
                case "route":
                    AutoSettings.routeXs.addElement(n[1]);
                    AutoSettings.routeYs.addElement(n[2]);
                    AutoSettings.useRoute = true;
                    break;
                case "zones":
                    AutoSettings.zoneList = Arrays.copyOfRange(n, 1, n.length);
                    AutoSettings.useZoneList = true;
                    break;
                case "target":
                    TargetList.names.addElement(w[1]);
                    AutoSettings.attackPlayers = true;
                    break;
                default:
            }
        }
        // the class's skill of each slot, as far as self has learned them
        int[] ids = new int[Math.max(14, Char.myChar.skills.size())];
        Arrays.fill(ids, -1);
        GameScreen.attackEffects = Char.myChar.skills.toArray();
        for (int i = 0; i < Char.myChar.skills.size(); i++) {
            ids[i] = ((Skill) Char.myChar.skills.elementAt(i)).template.id;
        }
        Char.myChar.charClass.skillTemplates = ids;
        GameScreen.skillPaints = new Object[Arrays.stream(ids).max().getAsInt() + 1];
        for (Object skill : Char.myChar.skills) {
            GameScreen.skillPaints[((Skill) skill).template.id] = ((Skill) skill).template;
        }
    }

    private static Char character(int charId, String name, int x, int y, int hp) {
        Char character = new Char();
        character.charId = charId;
        character.name = name;
        character.x = x;
        character.y = y;
        character.hp = character.maxHp = hp;
        return character;
    }
}
