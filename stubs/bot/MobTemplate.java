// Stands in for the game client's monster template.
package bot;

public class MobTemplate {
    public int hp;
}
