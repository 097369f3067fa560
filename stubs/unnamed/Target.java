// Stands in for the game client's monster on the map.
package unnamed;

public class Target {
    public int id;
    public int code;
    public int screenX;
    public int screenY;
    public int mapX;
    public int mapY;
    public int hp;
    public int maxHp;
    public int status;
    public int rank;
    public boolean boss;
    public boolean poisoned;
    public boolean cursed;
    public boolean frozen;
    private final TargetInfo info = new TargetInfo();

    public TargetInfo getInfo() {
        return this.info;
    }
}
