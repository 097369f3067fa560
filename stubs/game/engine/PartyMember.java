// Stands in for the game client's party member.
package game.engine;

public class PartyMember {
    public int id;
    public Player player;
}
