// Thay cho trạng thái màn hình của game client: những gì có trên bản đồ, tổ đội và dòng chữ trên màn hình.
package bot.ai;

public class GameWorld {
    public static EntityList mobs = new EntityList();
    public static EntityList players = new EntityList();
    public static EntityList spawns = new EntityList();
    public static EntityList partyMembers = new EntityList();
    // hiệu ứng đòn đánh của từng kỹ năng của bản thân, theo thứ tự kỹ năng
    public static Object[] hitEffects = new Object[0];
    // hoạt ảnh của từng id mẫu kỹ năng
    public static Object[] skillAnimations = new Object[0];
    private static final SkillBar screen = new SkillBar();

    public static SkillBar skillBar() {
        return screen;
    }

    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); ++i) {
            if (((Player) players.elementAt(i)).id == id) {
                return (Player) players.elementAt(i);
            }
        }
        return null;
    }

    public static void showMessage(String text) {
        System.out.println("screen: " + text);
    }
}
