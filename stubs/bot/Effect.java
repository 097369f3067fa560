// Stands in for the game client's effect on a character.
package bot;

public class Effect {
    public EffectTemplate template = new EffectTemplate();
    public int startSecond;
    public int duration;
}
