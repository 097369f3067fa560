// Stands in for the game client's party member.
package app.bot3;

public class PartyMember {
    public int id;
    public Player player;
}
