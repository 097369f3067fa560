// Stands in for the game client's party member.
package bot.task;

public class PartyMember {
	/** The member's character id. */
	public int id;
	/** The member's character, while it is on the map. */
	public Player player;
}
