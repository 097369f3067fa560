// Stands in for the game client's character: self, other players and NPCs; its statics are the client's options.
package app.bot2;

public class Player {
  public static Player self;
  
  public static ObjectList bag = new ObjectList();
  
  public static int bagSize = 20;
  
  public static boolean attackNormal = true;
  
  public static boolean attackElite;
  
  public static boolean attackLeader;
  
  /** Keep away from tracked hostile players. */
  public static boolean avoidPlayers = true;
  
  /** Change zone when there is nothing to do. */
  public static boolean autoChangeZone = true;
  
  public static boolean revivePartyMembers = true;
  
  /** Go for queued elites and leaders. */
  public static boolean huntElites = true;
  
  /** Cast buffs while the main skill cools down. */
  public static boolean autoBuff;
  
  public static boolean usePetSkills;
  
  public static boolean allowSpecialBuff;
  
  public static boolean limitHealByHp;
  
  public static int hpPercent = 50;
  
  public int id;
  
  public String name;
  
  public int x;
  
  public int y;
  
  public int hp;
  
  public int maxHp;
  
  public int level;
  
  public int pkPoints;
  
  public int pkType;
  
  public int state;
  
  public int enemyId = -1;
  
  public int duelId = -1;
  
  public int mapId;
  
  public long startTime;
  
  public CharClass charClass = new CharClass();
  
  public Skill defaultSkill;
  
  public ObjectList skills = new ObjectList();
  
  public ObjectList effects = new ObjectList();
  
  public Object pet;
  
  /** In combat. */
  public boolean active;
  
  public Spot focusMob;
  
  public Player focusPlayer;
  
  public WorldItem focusItem;
  
  public Candidate[] attackCandidates;
  
  public int direction = 1;
  
  public Object animation;
  
  public static Player getSelf() { return self; }
  
  public Skill findSkill(int id) {
    for (int i = 0; i < this.skills.size(); i++) {
      if (((Skill)this.skills.elementAt(i)).template.id == id)
        return (Skill)this.skills.elementAt(i); 
    } 
    return null;
  }
  
  public int getRangeX() { return 20; }
  
  public int getRangeY() { return 50; }
  
  public int getDirection() { return this.direction; }
  
  public void playAnimation(Object animation, int frame) { this.animation = animation; }
  
  /** Moves self to (x, y). */
  public static void moveTo(int x, int y) {
    PacketSender.send("move " + x + " " + y);
    if (x != self.x)
      self.direction = (x < self.x) ? -1 : 1; 
    self.x = x;
    self.y = y;
  }
  
  /** Walks self to (x, y); a dead character cannot. */
  public static boolean tryMoveTo(int x, int y) {
    if (self.hp <= 0)
      return false; 
    moveTo(x, y);
    return true;
  }
  
  public static InventoryItem findItem(int id) {
    for (int i = 0; i < bag.size(); i++) {
      if (((InventoryItem)bag.elementAt(i)).template.id == id)
        return (InventoryItem)bag.elementAt(i); 
    } 
    return null;
  }
  
  /** The bag index of an item with template id, or -1. */
  public static int findItemIndex(int id) {
    InventoryItem item = findItem(id);
    return (item == null) ? -1 : item.index;
  }
  
  public static boolean hasItem(int id) { return (findItemIndex(id) != -1); }
  
  /** Empty places in the bag. */
  public static int freeSlotCount() { return bagSize - bag.size(); }
}
