// Thay cho client game: trạng thái bản đồ, bản đồ và khu mà bản thân đang ở.
package game.bot;

public class GameMap {
    public static int mapId;
    public static int zoneId;
    public static int safeY;
    /** Các bản đồ hạn chế, bản thân không vào được */
    public static ObjectList restricted = new ObjectList();
    /** Danh sách bản đồ của client, theo thứ tự */
    public static ObjectList maps = new ObjectList();

    public static boolean isRestricted(int id) {
        return restricted.contains(id);
    }

    /** Xin máy chủ vào bản đồ id và chờ tải xong; bản đồ hạn chế thì bị từ chối. */
    public static boolean enterMap(int id) {
        if (isRestricted(id)) {
            return false;
        }
        Service.send("changeMap " + id);
        mapId = id;
        return true;
    }

    /** Xin máy chủ chọn khu zone của bản đồ này. */
    public static void requestZone(int zone) {
        Service.send("selectZone " + zone);
        zoneId = zone;
    }

    /** Máy chủ thay thế trả lời ngay, nên bản đồ đã tải xong khi gọi hàm này. */
    public static void waitForLoad() {
    }

    /** Mặt đất dưới (x, y): bản đồ thay thế là bằng phẳng. */
    public static int findGroundY(int x, int y) {
        return y;
    }

    public static int stateForMap(int id) {
        return maps.indexOf(id);
    }
}
