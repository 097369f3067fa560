// Stands in for the game client's party member.
package app.bot;

public class PartyMember {
   public int playerId;
   public Player player;
}
