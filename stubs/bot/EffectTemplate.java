// Stands in for the game client's effect template.
package bot;

public class EffectTemplate {
    public int group;
    public int type;
}
