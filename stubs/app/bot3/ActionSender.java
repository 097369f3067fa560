// Stands in for the game client's requests to the game server, and the server's answers.
package app.bot3;

public class ActionSender {
    private static final ActionSender sender = new ActionSender();
    /** Players in each zone of the map, as the server knows them. */
    public static int[] zones = new int[0];
    /** The map self started on. */
    public static int homeMap;
    private int selectedSkill;

    public static ActionSender instance() {
        return sender;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    public void selectMob(int id) {
        send("selectMob " + id);
    }

    public void sendChat(String text) {
        send("chat " + text);
    }

    /** Opens the zone menu. */
    public void openZoneMenu() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        GameWorld.screen().playersPerZone = zones.clone();
    }

    /** Casts the selected skill on self. */
    public void useSelfSkill() {
        send("useSelfSkill " + this.selectedSkill);
    }

    /** Returns self home: the server puts it back on the map it started on, with full hp. */
    public void returnHome() {
        send("returnHome");
        MapState.mapId = homeMap;
        Player.current().hp = Player.current().maxHp;
    }

    /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
    public void attack(VectorList targets, VectorList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object target : targets) {
            request.append(' ').append(((Target) target).mobId);
        }

        request.append(" players");
        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }

        send(request.toString());
        VectorList skills = Player.current().skills;
        for (int i = 0; i < skills.size(); ++i) {
            if (((Skill) skills.elementAt(i)).info.id == this.selectedSkill) {
                Bot.dispatchTargets(new Slot(i + 1));
            }
        }
    }

    /** Changes self's pk type. */
    public void changePkType(int pkType) {
        send("changePkType " + pkType);
        Player.current().pkType = pkType;
    }

    public void sendUseItem(int id) {
        send("useItem " + id);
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
    public void inviteDuel(int id) {
        send("inviteDuel " + id);
    }

    /** Changes zone, with the zone item at index item of the bag or -1. */
    public void changeZone(int zone, int item) {
        send("changeZone " + zone + " " + item);
        MapState.zoneId = zone;
    }

    /** Picks an item: the server takes it off the ground into the bag. */
    public void pickItem(int id) {
        send("pickItem " + id);
        for (int i = 0; i < GameWorld.itemList.size(); ++i) {
            MobSpawn item = (MobSpawn) GameWorld.itemList.elementAt(i);
            if (item.id == id && Player.freeSlots() > 0) {
                GameWorld.itemList.removeElement(item);
                item.phase = 2;
                SkillSlot slot = new SkillSlot();
                slot.index = Player.bag.size();
                slot.info = item.info;
                Player.bag.addElement(slot);
                return;
            }
        }
    }

    /** Selects the skill to cast. */
    public void selectSkill(int id) {
        send("selectSkill " + id);
        this.selectedSkill = id;
    }
}
