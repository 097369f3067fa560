// Thay cho trạng thái bản đồ của game client: bản đồ và khu mà bản thân đang ở.
package bot.ai;

public class MapManager {
    public static int currentMap;
    // khu hiện tại
    public static int currentZone;
    public static int exitY;
    // các bản đồ bản thân không được vào
    public static EntityList dangerMaps = new EntityList();
    // danh sách bản đồ của client, theo thứ tự của nó
    public static EntityList maps = new EntityList();

    public static boolean isDangerMap(int map) {
        return dangerMaps.contains(map);
    }

    // Xin máy chủ sang bản đồ map và chờ tải xong; bản đồ không được vào thì bị từ chối.
    public static boolean changeMap(int map) {
        if (isDangerMap(map)) {
            return false;
        }
        NetworkClient.send("changeMap " + map);
        currentMap = map;
        return true;
    }

    // Xin máy chủ sang khu zone của bản đồ này.
    public static void selectZone(int zone) {
        NetworkClient.send("selectZone " + zone);
        currentZone = zone;
    }

    // Máy chủ thay thế trả lời ngay, nên bản đồ đã tải xong khi gọi hàm này.
    public static void waitForLoad() {
    }

    // Mặt đất dưới (x, y): bản đồ của bản thay thế là phẳng.
    public static int groundY(int x, int y) {
        return y;
    }

    public static int actionIdFor(int map) {
        return maps.indexOf(map);
    }
}
