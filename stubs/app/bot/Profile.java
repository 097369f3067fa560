// Stands in for the game client's character class: its id and the skill template of each slot.
package app.bot;

public class Profile {
   public int classId;
   public int[] skillIds;
}
