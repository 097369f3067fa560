// Stands in for the game client's monster template.
package game.engine;

public class MonsterDef {
    public int baseHp;
}
