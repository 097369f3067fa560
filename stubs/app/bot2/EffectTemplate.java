// Stands in for the game client's effect template.
package app.bot2;

public class EffectTemplate {
  public int id;
  
  public int type;
}
