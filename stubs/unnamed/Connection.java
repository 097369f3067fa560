// Stands in for the game client's requests to the game server, and the server's answers.
package unnamed;

public class Connection {
    private static final Connection connection = new Connection();
    /** Players in each zone of the map, as the server knows them. */
    public static int[] zones = new int[0];
    /** The map self started on. */
    public static int homeMap;
    private int skill;

    public static Connection getInstance() {
        return connection;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    /** Selects a monster. */
    public void selectMob(int id) {
        send("selectMob " + id);
    }

    public void say(String text) {
        send("chat " + text);
    }

    /** Opens the zone menu. */
    public void openZoneMenu() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        World.getMenu().entries = zones.clone();
    }

    /** Casts the selected skill on self. */
    public void useSelfSkill() {
        send("useSelfSkill " + this.skill);
    }

    /** Returns self home: the server puts it back on the map it started on, with full hp. */
    public void returnHome() {
        send("returnHome");
        MapState.mapId = homeMap;
        Player.getSelf().hp = Player.getSelf().maxHp;
    }

    /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
    public void sendAttack(ObjectList targets, ObjectList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object target : targets) {
            request.append(' ').append(((Target) target).id);
        }

        request.append(" players");
        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }

        send(request.toString());
        ObjectList skills = Player.getSelf().skills;
        for (int i = 0; i < skills.size(); ++i) {
            if (((Skill) skills.elementAt(i)).info.id == this.skill) {
                AutoPlayer.dispatchQueued(new Command(i + 1));
            }
        }
    }

    /** Changes self's pk type. */
    public void changePkType(int pkType) {
        send("changePkType " + pkType);
        Player.getSelf().pkType = pkType;
    }

    /** Uses a bag item. */
    public void useItem(int slot) {
        send("useItem " + slot);
    }

    /** Revives a party member. */
    public void revive(int id) {
        send("revive " + id);
        Player member = World.findPlayer(id);
        if (member != null) {
            member.hp = member.maxHp;
        }
    }

    /** Invites a player to a duel. */
    public void inviteDuel(int id) {
        send("inviteDuel " + id);
    }

    /** Changes zone, with the zone item at index item of the bag or -1. */
    public void changeZone(int zone, int item) {
        send("changeZone " + zone + " " + item);
        MapState.zoneId = zone;
    }

    /** Picks an item: the server takes it off the ground into the bag. */
    public void pickUp(int uid) {
        send("pickItem " + uid);
        for (int i = 0; i < World.items.size(); ++i) {
            Monster item = (Monster) World.items.elementAt(i);
            if (item.uid == uid && Player.getEmptyBagSlots() > 0) {
                World.items.removeElement(item);
                item.state = 2;
                SpellEntry entry = new SpellEntry();
                entry.slot = Player.bag.size();
                entry.info = item.info;
                Player.bag.addElement(entry);
                return;
            }
        }
    }

    /** Selects the skill to cast. */
    public void setSkill(int skill) {
        send("selectSkill " + skill);
        this.skill = skill;
    }
}
