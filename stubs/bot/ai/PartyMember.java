// Thay cho thành viên tổ đội của game client.
package bot.ai;

public class PartyMember {
    // id nhân vật của thành viên
    public int playerId;
    public Player player;
}
