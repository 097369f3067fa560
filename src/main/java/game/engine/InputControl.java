/*
 * Static flags for other code to read, plus party and bag checks computed from live game state on
 * every call.
 */
package game.engine;

// Điều khiển chạy tự động: cảnh báo khi người chơi thù địch tới gần (tắt khi có người tới),
// tạm dừng lúc về nhà, kiểm tra cả nhóm sẵn sàng đi tiếp và túi đồ đã đầy.
public class InputControl {
    public static boolean alertEnabled = true;
    public static boolean suppressed;

    /**
     * Turns off only alertEnabled; clear() turns it back on and also resets suppressed.
     */
    public static void stop() {
        alertEnabled = false;
    }

    public static void clear() {
        alertEnabled = true;
        suppressed = false;
    }

    // Cả nhóm có thể đi tiếp: mọi thành viên đang ở trên bản đồ và còn sống.
    public static boolean isPartyReady() {
        for (int i = 0; i < GameWorld.party.size(); i++) {
            Player member = ((PartyMember) GameWorld.party.elementAt(i)).player;
            if (member == null || member.hp <= 0) {
                return false;
            }
        }
        return true;
    }

    // Túi đồ đã đầy: vật phẩm nhặt không vào được túi nữa.
    public static boolean isBagFull() {
        // Uses <= so that a negative count also reads as full.
        return Player.freeBagSlots() <= 0;
    }
}
