// Stands in for the game client's monster on the map.
package app.bot3;

public class Target {
    public int mobId;
    public int templateId;
    public int x;
    public int y;
    public int cellX;
    public int cellY;
    public int hp;
    public int maxHp;
    public int status;
    public int tier;
    public boolean urgent;
    public boolean frozen;
    public boolean silenced;
    public boolean blinded;
    private final TargetInfo template = new TargetInfo();

    public TargetInfo info() {
        return this.template;
    }
}
