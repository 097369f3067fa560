// Thay cho màn hình của game client: menu khu vực, với số người chơi ở mỗi khu.
package bot.ai;

public class SkillBar {
    public int[] playersPerZone;

    // Mở menu khu vực bằng vật phẩm đổi khu.
    public void openMenu() {
        NetworkClient.getInstance().openZones("openZoneItemMenu");
    }
}
