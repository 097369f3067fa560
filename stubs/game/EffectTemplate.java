// Stands in for the game client's effect template.
package game;

public class EffectTemplate {
    public int id;

    public int type;
}
