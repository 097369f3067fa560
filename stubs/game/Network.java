// Stands in for the game client's requests to the game server, and the server's answers.
package game;

public class Network {
    private static final Network network = new Network();

    /** Players in each zone of the map, as the server knows them. */
    public static int[] zones = new int[0];

    /** The map self started on. */
    public static int homeMap;

    private int skillId;

    public static Network getInstance() {
        return network;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    public void selectMob(int id) {
        send("selectMob " + id);
    }

    public void chat(String text) {
        send("chat " + text);
    }

    /** Opens the zone menu. */
    public void requestZones() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        World.getInstance().zonePlayerCounts = zones.clone();
    }

    /** Casts the selected skill on self. */
    public void useBuff() {
        send("useSelfSkill " + this.skillId);
    }

    /** Returns self home: the server puts it back on the map it started on, with full hp. */
    public void returnHome() {
        send("returnHome");
        Game.mapId = homeMap;
        Player.getSelf().hp = Player.getSelf().maxHp;
    }

    /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
    public void attack(ObjectList mobs, ObjectList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");

        for (Object mob : mobs) {
            request.append(' ').append(((Structure) mob).id);
        }

        request.append(" players");

        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }

        send(request.toString());

        ObjectList skills = Player.getSelf().skills;

        for (int i = 0; i < skills.size(); i++) {
            if (((Skill) skills.elementAt(i)).template.id == this.skillId) {
                Bot.dispatchTargets(new Group(i + 1));
            }
        }
    }

    /** Changes self's pk type. */
    public void setPkMode(int mode) {
        send("changePkType " + mode);
        Player.getSelf().pkType = mode;
    }

    public void useItem(int index) {
        send("useItem " + index);
    }

    /** Revives a party member. */
    public void revive(int id) {
        send("revive " + id);

        Player member = World.findNpc(id);

        if (member != null) {
            member.hp = member.maxHp;
        }
    }

    public void inviteDuel(int id) {
        send("inviteDuel " + id);
    }

    /** Changes zone, with the zone item at index item of the bag or -1. */
    public void changeZone(int zoneId, int item) {
        send("changeZone " + zoneId + " " + item);
        Game.zoneId = zoneId;
    }

    /** Picks an item: the server takes it off the ground into the bag. */
    public void pickItem(int id) {
        send("pickItem " + id);

        for (int i = 0; i < World.items.size(); i++) {
            Monster item = (Monster) World.items.elementAt(i);

            if (item.id == id && Player.getFreeSlots() > 0) {
                World.items.removeElement(item);
                item.state = 2;

                SlotRef slot = new SlotRef();
                slot.index = Player.bag.size();
                slot.template = item.template;
                Player.bag.addElement(slot);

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
