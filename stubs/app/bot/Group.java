// Stands in for the game server's attack info: its index selects the attack effect.
package app.bot;

public class Group {
   public int index;

   public Group(int index) {
      this.index = index;
   }
}
