// Stands in for the game client's party member.
package bot;

public class PartyMember {
    public int charId;
    public Char character;
}
