// Stands in for the game client's monster template.
package app.bot;

public class Owner {
   public int baseHp;
}
