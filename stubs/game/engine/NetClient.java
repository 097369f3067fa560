// Stands in for the game client's requests to the game server, and the server's answers.
package game.engine;

public class NetClient {
    private static final NetClient client = new NetClient();
    /** Players in each zone of the map, as the server knows them. */
    public static int[] zones = new int[0];
    /** The map self started on. */
    public static int homeMap;
    private int skillId;

    public static NetClient instance() {
        return client;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    public void selectMonster(int uid) {
        send("selectMob " + uid);
    }

    public void chat(String text) {
        send("chat " + text);
    }

    /** Opens the zone menu. */
    public void openZoneMenu() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        GameWorld.menu().options = zones.clone();
    }

    /** Casts the selected skill on self. */
    public void castSelf() {
        send("useSelfSkill " + this.skillId);
    }

    /** Returns self home: the server puts it back on the map it started on, with full hp. */
    public void returnHome() {
        send("returnHome");
        GameMap.currentMap = homeMap;
        Player.current().hp = Player.current().maxHp;
    }

    /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
    public void sendTargets(ObjectList monsters, ObjectList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object monster : monsters) {
            request.append(' ').append(((Monster) monster).uid);
        }
        request.append(" players");
        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }
        send(request.toString());
        ObjectList skills = Player.current().skills;
        for (int i = 0; i < skills.size(); i++) {
            if (((Skill) skills.elementAt(i)).info.id == this.skillId) {
                AutoBot.publishTargets(new ServerInfo(i + 1));
            }
        }
    }

    /** Changes self's pk type. */
    public void setPkType(int pkType) {
        send("changePkType " + pkType);
        Player.current().pkType = pkType;
    }

    /** Uses a bag item. */
    public void useItem(int slot) {
        send("useItem " + slot);
    }

    /** Revives a party member. */
    public void revive(int id) {
        send("revive " + id);
        Player member = GameWorld.findPlayer(id);
        if (member != null) {
            member.hp = member.maxHp;
        }
    }

    /** Invites a player to a duel. */
    public void requestDuel(int id) {
        send("inviteDuel " + id);
    }

    /** Changes zone, with the zone item at this bag index or -1. */
    public void changeLevel(int level, int item) {
        send("changeZone " + level + " " + item);
        GameMap.currentLevel = level;
    }

    /** Picks an item: the server takes it off the ground into the bag. */
    public void pickItem(int id) {
        send("pickItem " + id);
        for (int i = 0; i < GameWorld.targets.size(); i++) {
            Target target = (Target) GameWorld.targets.elementAt(i);
            if (target.id == id && Player.freeBagSlots() > 0) {
                GameWorld.targets.removeElement(target);
                target.phase = 2;
                ItemRef item = new ItemRef();
                item.slot = Player.bag.size();
                item.def = target.def;
                Player.bag.addElement(item);
                return;
            }
        }
    }

    /** Selects the skill to cast. */
    public void selectSkill(int skillId) {
        send("selectSkill " + skillId);
        this.skillId = skillId;
    }
}
