// Stands in for the game client's monster template.
package game;

public class MobTemplate {
    public int baseHp;
}
