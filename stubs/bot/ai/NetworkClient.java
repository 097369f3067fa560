// Thay cho các yêu cầu của game client gửi máy chủ game, và câu trả lời của máy chủ.
package bot.ai;

public class NetworkClient {
    private static final NetworkClient client = new NetworkClient();
    // số người chơi ở mỗi khu của bản đồ, theo máy chủ
    public static int[] zones = new int[0];
    // bản đồ mà bản thân bắt đầu
    public static int homeMap;
    private int selectedSkill;

    public static NetworkClient getInstance() {
        return client;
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

    // Mở menu khu vực.
    public void openZoneMenu() {
        this.openZones("openZoneMenu");
    }

    void openZones(String request) {
        send(request);
        GameWorld.skillBar().playersPerZone = zones.clone();
    }

    // Dùng kỹ năng đã chọn lên bản thân.
    public void useSelfSkill() {
        send("useSelfSkill " + this.selectedSkill);
    }

    // Về nhà: máy chủ đưa bản thân về bản đồ bắt đầu, đầy máu.
    public void returnHome() {
        send("returnHome");
        MapManager.currentMap = homeMap;
        Player.current().hp = Player.current().maxHp;
    }

    // Đánh; máy chủ trả về thông tin đòn đánh của kỹ năng đã chọn, client chuyển cho bot.
    public void attack(EntityList mobs, EntityList players, int type) {
        StringBuilder request = new StringBuilder("attack " + type + " mobs");
        for (Object mob : mobs) {
            request.append(' ').append(((Mob) mob).id);
        }
        request.append(" players");
        for (Object player : players) {
            request.append(' ').append(((Player) player).id);
        }
        send(request.toString());
        EntityList skills = Player.current().skills;
        for (int i = 0; i < skills.size(); ++i) {
            if (((Skill) skills.elementAt(i)).def.id == this.selectedSkill) {
                BotController.broadcastSelection(new TeamInfo(i + 1));
            }
        }
    }

    // Đổi kiểu PK của bản thân.
    public void changePkType(int pkType) {
        send("changePkType " + pkType);
        Player.current().pkType = pkType;
    }

    public void useItem(int slot) {
        send("useItem " + slot);
    }

    // Hồi sinh một thành viên tổ đội.
    public void revive(int id) {
        send("revive " + id);
        Player member = GameWorld.findPlayer(id);
        if (member != null) {
            member.hp = member.maxHp;
        }
    }

    // Mời một người chơi thách đấu.
    public void inviteDuel(int id) {
        send("inviteDuel " + id);
    }

    // Đổi khu, với vật phẩm đổi khu ở ô item của túi hoặc -1.
    public void changeZone(int zone, int item) {
        send("changeZone " + zone + " " + item);
        MapManager.currentZone = zone;
    }

    // Nhặt vật phẩm: máy chủ lấy nó khỏi mặt đất cho vào túi.
    public void pickItem(int uid) {
        send("pickItem " + uid);
        for (int i = 0; i < GameWorld.spawns.size(); ++i) {
            Spawn spawn = (Spawn) GameWorld.spawns.elementAt(i);
            if (spawn.uid == uid && Player.freeBagSlots() > 0) {
                GameWorld.spawns.removeElement(spawn);
                spawn.state = 2;
                SkillRef ref = new SkillRef();
                ref.slot = Player.bag.size();
                ref.def = spawn.def;
                Player.bag.addElement(ref);
                return;
            }
        }
    }

    // Chọn kỹ năng để dùng.
    public void selectSkill(int id) {
        send("selectSkill " + id);
        this.selectedSkill = id;
    }
}
