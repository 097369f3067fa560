// Stands in for the game client's monster on the map.
package bot;

public class Mob {
    public int mobId;
    public int templateId;
    public int x;
    public int y;
    public int xFirst;
    public int yFirst;
    public int hp;
    public int maxHp;
    public int status;
    public int levelBoss;
    public boolean isBoss;
    public boolean isDisabled;
    public boolean isDontMove;
    public boolean isFire;
    private final MobTemplate template = new MobTemplate();

    public MobTemplate getTemplate() {
        return this.template;
    }
}
