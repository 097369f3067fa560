/*
 * Holds two static flags shared by the auto-play code plus the party and bag checks;
 * stopAutoSelect clears only autoSelect, while clearState restores autoSelect to true and locked
 * to false.
 */
package bot.ai;

// Điều khiển auto: chế độ tự chọn, tắt khi người chơi thù địch tới gần; tạm dừng khi về nhà;
// kiểm tra tổ đội sẵn sàng đi tiếp và túi đầy.
public class ControlManager {
    public static boolean autoSelect = true;
    public static boolean locked;

    public static void stopAutoSelect() {
        autoSelect = false;
    }

    public static void clearState() {
        autoSelect = true;
        locked = false;
    }

    // Tổ đội sẵn sàng đi tiếp: mọi thành viên đều ở trên bản đồ và còn sống.
    public static boolean isPartyReady() {
        // An empty party passes; the first member with no player or hp at most zero fails.
        for (int i = 0; i < GameWorld.partyMembers.size(); ++i) {
            final Player member = ((PartyMember) GameWorld.partyMembers.elementAt(i)).player;
            if (member == null || member.hp <= 0) {
                return false;
            }
        }
        return true;
    }

    // Túi đã đầy.
    public static boolean isBagFull() {
        return Player.freeBagSlots() <= 0;
    }
}
