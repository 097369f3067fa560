// Thay cho client game: các yêu cầu gửi máy chủ game, và câu trả lời của máy chủ.
package game.bot;

public class Service {
    private static final Service service = new Service();
    /** Số người chơi ở mỗi khu của bản đồ, theo máy chủ */
    public static int[] zones = new int[0];
    /** Bản đồ mà bản thân bắt đầu */
    public static int homeMap;
    private int skillId;

    public static Service instance() {
        return service;
    }

    static void send(String request) {
        System.out.println("sent: " + request);
    }

    public void selectMob(int id) {
        send("selectMob " + id);
    }

    public void partyChat(String text) {
        send("chat " + text);
    }

    /** Mở menu khu ở NPC. */
    public void requestZones() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        GameScreen.instance().zonePlayers = zones.clone();
    }

    /** Dùng kỹ năng đã chọn lên bản thân. */
    public void useBuff() {
        send("useSelfSkill " + this.skillId);
    }

    /** Về nhà: máy chủ đưa bản thân về bản đồ ban đầu, đầy máu. */
    public void requestReset() {
        send("returnHome");
        GameMap.mapId = homeMap;
        Player.getMe().hp = Player.getMe().maxHp;
    }

    /** Tấn công; máy chủ trả về thông tin đòn đánh của kỹ năng đã chọn, client chuyển nó cho bot. */
    public void attack(ObjectList mobs, ObjectList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object mob : mobs) {
            request.append(' ').append(((Mob) mob).id);
        }
        request.append(" players");
        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }
        send(request.toString());
        ObjectList skills = Player.getMe().skills;
        for (int i = 0; i < skills.size(); ++i) {
            if (((Skill) skills.elementAt(i)).template.id == this.skillId) {
                BotBase.dispatchGroup(new AttackRequest(i + 1));
            }
        }
    }

    /** Đổi kiểu PK của bản thân. */
    public void setPkType(int type) {
        send("changePkType " + type);
        Player.getMe().pkType = type;
    }

    public void useItem(int index) {
        send("useItem " + index);
    }

    /** Hồi sinh thành viên nhóm. */
    public void revive(int charId) {
        send("revive " + charId);
        Player member = GameScreen.findNpc(charId);
        if (member != null) {
            member.hp = member.maxHp;
        }
    }

    public void inviteDuel(int charId) {
        send("inviteDuel " + charId);
    }

    /** Đổi khu, với vị trí trong túi của vật phẩm đổi khu hoặc -1. */
    public void changeZone(int zone, int itemIndex) {
        send("changeZone " + zone + " " + itemIndex);
        GameMap.zoneId = zone;
    }

    /** Nhặt vật phẩm: máy chủ lấy nó khỏi mặt đất cho vào túi, nếu túi còn chỗ. */
    public void pickItem(int id) {
        send("pickItem " + id);
        for (int i = 0; i < GameScreen.itemMaps.size(); ++i) {
            ItemMap item = (ItemMap) GameScreen.itemMaps.elementAt(i);
            if (item.id == id && Player.freeBagSlots() > 0) {
                GameScreen.itemMaps.removeElement(item);
                item.status = 2;
                Item bagItem = new Item();
                bagItem.index = Player.bag.size();
                bagItem.template = item.template;
                Player.bag.addElement(bagItem);
                return;
            }
        }
    }

    /** Chọn kỹ năng để dùng. */
    public void selectSkill(int skillId) {
        send("selectSkill " + skillId);
        this.skillId = skillId;
    }
}
