// Stands in for the game client's monster on the map.
package game;

public class Structure {
    public int id;

    public int templateId;

    public int x;

    public int y;

    public int homeX;

    public int homeY;

    public int hp;

    public int maxHp;

    public int state;

    public int rank;

    public boolean isSpecial;

    public boolean effectActive;

    public boolean secondEffectAllowed;

    public boolean thirdEffectAllowed;

    private final MobTemplate template = new MobTemplate();

    public MobTemplate getTemplate() {
        return this.template;
    }
}
