// Stands in for the game client's monster on the map.
package app.bot2;

public class Spot {
  public int id;
  
  public int templateId;
  
  public int x;
  
  public int y;
  
  public int homeX;
  
  public int homeY;
  
  public int hp;
  
  public int maxHp;
  
  public int state;
  
  public int levelType;
  
  public boolean special;
  
  public boolean frozen;
  
  public boolean rooted;
  
  public boolean bleeding;
  
  private final MobTemplate template = new MobTemplate();
  
  public MobTemplate getTemplate() { return this.template; }
}
