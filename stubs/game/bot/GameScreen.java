// Thay cho client game: màn hình game, những gì có trên bản đồ, nhóm, menu khu và dòng thông báo.
package game.bot;

public class GameScreen {
    public static ObjectList mobs = new ObjectList();
    public static ObjectList chars = new ObjectList();
    public static ObjectList itemMaps = new ObjectList();
    public static ObjectList party = new ObjectList();
    /** Hiệu ứng đòn đánh của từng kỹ năng của bản thân, theo thứ tự kỹ năng */
    public static Object[] attackEffects = new Object[0];
    /** Hoạt ảnh của từng id mẫu kỹ năng */
    public static Object[] skillAnimations = new Object[0];
    private static final GameScreen screen = new GameScreen();
    /** Số người chơi ở mỗi khu, khi menu khu đã mở */
    public int[] zonePlayers;

    public static GameScreen instance() {
        return screen;
    }

    /** Mở menu khu bằng vật phẩm đổi khu. */
    public void openZoneMenu() {
        Service.instance().openZones("openZoneItemMenu");
    }

    public static Player findNpc(int id) {
        for (int i = 0; i < chars.size(); ++i) {
            if (((Player) chars.elementAt(i)).id == id) {
                return (Player) chars.elementAt(i);
            }
        }
        return null;
    }

    public static void info(String text) {
        System.out.println("screen: " + text);
    }
}
