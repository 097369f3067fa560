// Stands in for the game client's monster template.
package app.bot2;

public class MobTemplate {
  public int baseHp;
}
