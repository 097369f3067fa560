// Thay cho client game: quái trên bản đồ.
package game.bot;

public class Mob {
    public int id;
    public int templateId;
    public int x;
    public int y;
    public int spawnX;
    public int spawnY;
    public int hp;
    public int maxHp;
    public int status;
    public int rank;
    public boolean isSpecial;
    public boolean isImmobilized;
    public boolean isBurnable;
    public boolean isSlowable;
    private final MobTemplate template = new MobTemplate();

    public MobTemplate getTemplate() {
        return this.template;
    }
}
