// Stands in for the game client's attack entry: a monster or a character, and the attack effect.
package app.bot2;

public class Candidate {
  public Object effect;
  
  public Spot mob;
  
  public Player player;
}
