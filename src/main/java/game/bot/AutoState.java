/*
 * Static flags that other code reads, a request that sends self home through the server, and party
 * and bag checks computed from live state on each call.
 */
package game.bot;

// Trạng thái điều khiển tự động: bỏ chạy khi kẻ địch tới gần, cờ đang reset,
// kiểm tra nhóm sẵn sàng đi tiếp và kiểm tra túi đầy.
public class AutoState {
    // Bỏ chạy khi kẻ địch mới xuất hiện ở gần
    public static boolean fleeOnEnemy = true;
    // Đang reset (về nhà)
    public static boolean resetting;

    // Bỏ chạy: xin máy chủ cho về nhà.
    public static void flee() {
        // Only sends the request; resetting is left as it is.
        Service.instance().requestReset();
    }

    // Tắt tự động: đưa trạng thái điều khiển về mặc định.
    public static void shutdown() {
        fleeOnEnemy = true;
        resetting = false;
    }

    // Nhóm sẵn sàng đi tiếp: mọi thành viên đều ở trên bản đồ và còn sống.
    public static boolean partyReady() {
        // An empty party counts as ready; a null player counts as not ready.
        for (int i = 0; i < GameScreen.party.size(); ++i) {
            Player member = ((PartyMember) GameScreen.party.elementAt(i)).player;
            if (member == null || member.hp <= 0) {
                return false;
            }
        }
        return true;
    }

    // Kết quả lần nhặt: true khi túi đã đầy, nhặt tiếp vô ích.
    public static boolean isBagFull() {
        return Player.freeBagSlots() <= 0;
    }
}
