// Stands in for the game client's monster on the map.
package game.engine;

public class Monster {
    public int uid;
    public int typeId;
    public int x;
    public int y;
    public int tileX;
    public int tileY;
    public int hp;
    public int maxHp;
    public int status;
    public int markType;
    public boolean priority;
    public boolean frozen;
    public boolean poisoned;
    public boolean burned;
    private final MonsterDef def = new MonsterDef();

    public MonsterDef getDef() {
        return this.def;
    }
}
