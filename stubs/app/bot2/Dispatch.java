// Stands in for the game server's attack info: its index selects the attack effect.
package app.bot2;

public class Dispatch {
  public int index;
  
  public Dispatch(int index) { this.index = index; }
}
