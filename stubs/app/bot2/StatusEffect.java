// Stands in for the game client's effect on a character.
package app.bot2;

public class StatusEffect {
  public EffectTemplate template = new EffectTemplate();
  
  /** In seconds. */
  public int startTime;
  
  public int duration;
}
