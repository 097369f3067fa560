// Thay cho client game: thành viên trong nhóm.
package game.bot;

public class PartyMember {
    public int charId;
    public Player player;
}
