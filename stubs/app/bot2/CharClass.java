// Stands in for the game client's character class: its id and the skill template of each slot.
package app.bot2;

public class CharClass {
  public int id;
  
  public int[] skillTemplates;
}
