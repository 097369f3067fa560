// Stands in for the game client's requests to the game server, and the server's answers.
package bot;

public class Service {
    private static final Service service = new Service();
    /** Players in each zone of the map, as the server knows them. */
    public static int[] zones = new int[0];
    /** The map self started on. */
    public static int homeMapId;
    private int skillId;

    public static Service getInstance() {
        return service;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    void openZones(String request) {
        send(request);
        GameScreen.getInstance().zonePlayerCounts = zones.clone();
    }

    /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
    public void attack(ObjectList mobs, ObjectList chars, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object mob : mobs) {
            request.append(' ').append(((Mob) mob).mobId);
        }
        request.append(" chars");
        for (Object other : chars) {
            request.append(' ').append(((Char) other).charId);
        }
        send(request.toString());
        ObjectList skills = Char.getMyChar().skills;
        for (int i = 0; i < skills.size(); i++) {
            if (((Skill) skills.elementAt(i)).template.id == this.skillId) {
                AutoTask.dispatchSelection(new AttackInfo(i + 1));
            }
        }
    }

    public void changePkType(int pkType) {
        send("changePkType " + pkType);
        Char.getMyChar().pkType = pkType;
    }

    /** Changes zone, with the zone item at this bag index or -1. */
    public void changeZone(int zoneId, int itemIndex) {
        send("changeZone " + zoneId + " " + itemIndex);
        TileMap.zoneId = zoneId;
    }

    public void chat(String text) {
        send("chat " + text);
    }

    public void inviteDuel(int charId) {
        send("inviteDuel " + charId);
    }

    /** Asks the zone NPC for the zone menu. */
    public void openZoneMenu() {
        this.openZones("openZoneMenu");
    }

    /** Picks an item: the server takes it off the ground into the bag. */
    public void pickItem(int itemMapId) {
        send("pickItem " + itemMapId);
        for (int i = 0; i < GameScreen.itemMaps.size(); i++) {
            ItemMap itemMap = (ItemMap) GameScreen.itemMaps.elementAt(i);
            if (itemMap.itemMapId == itemMapId && Char.getEmptyBagCount() > 0) {
                GameScreen.itemMaps.removeElement(itemMap);
                itemMap.status = 2;
                Item item = new Item();
                item.index = Char.bag.size();
                item.template = itemMap.template;
                Char.bag.addElement(item);
                return;
            }
        }
    }

    /** Returns self home: the server puts it back on the map it started on, with full hp. */
    public void returnHome() {
        send("returnHome");
        TileMap.mapId = homeMapId;
        Char.getMyChar().hp = Char.getMyChar().maxHp;
    }

    public void revive(int charId) {
        send("revive " + charId);
        Char other = GameScreen.findNpc(charId);
        if (other != null) {
            other.hp = other.maxHp;
        }
    }

    public void selectMob(int mobId) {
        send("selectMob " + mobId);
    }

    /** Selects the skill to cast. */
    public void selectSkill(int skillId) {
        send("selectSkill " + skillId);
        this.skillId = skillId;
    }

    public void useItem(int index) {
        send("useItem " + index);
    }

    /** Casts the selected skill on self. */
    public void useSelfSkill() {
        send("useSelfSkill " + this.skillId);
    }
}
