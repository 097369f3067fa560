// Stands in for the game client's effect on a character.
package app.bot3;

public class StatusEffect {
    public EffectInfo info = new EffectInfo();
    public int startedAt;
    public int duration;
}
