// Stands in for the game client's skill template.
package app.bot2;

public class SkillTemplate {
  public int id;
  
  public int type;
  
  /** The effect that the skill puts on its target. */
  public int effectId;
}
