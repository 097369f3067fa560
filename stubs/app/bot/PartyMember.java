// Stands in for the game client's party member.
package app.bot;

public class PartyMember {
   public int slot;
   public Player player;
}
