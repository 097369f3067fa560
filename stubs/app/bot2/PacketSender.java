// Stands in for the game client's requests to the game server, and the server's answers.
package app.bot2;

public class PacketSender {
  private static final PacketSender sender = new PacketSender();
  
  /** Players in each zone of the map, as the server knows them. */
  public static int[] zoneCounts = new int[0];
  
  /** The map self started on. */
  public static int homeMap;
  
  private int skillId;
  
  public static PacketSender getInstance() { return sender; }
  
  static void send(String request) { System.out.println("sent: " + request); }
  
  /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
  public void attack(ObjectList mobs, ObjectList players, int type) {
    StringBuilder request = new StringBuilder("attack " + type + " mobs");
    for (Object mob : mobs)
      request.append(' ').append(((Spot)mob).id); 
    request.append(" players");
    for (Object player : players)
      request.append(' ').append(((Player)player).id); 
    send(request.toString());
    ObjectList skills = Player.getSelf().skills;
    for (int i = 0; i < skills.size(); i++) {
      if (((Skill)skills.elementAt(i)).template.id == this.skillId)
        BotController.prepareCandidates(new Dispatch(i + 1)); 
    } 
  }
  
  /** Casts the selected skill on self. */
  public void castBuff() { send("useSelfSkill " + this.skillId); }
  
  /** Invites a player to a duel. */
  public void challengePlayer(int id) { send("inviteDuel " + id); }
  
  /** Changes zone, with the zone item at index item of the bag or -1. */
  public void changeZone(int zone, int item) {
    send("changeZone " + zone + " " + item);
    GameState.zoneId = zone;
  }
  
  /** Opens the zone menu. */
  public void openZoneList() { openZones("openZoneMenu"); }
  
  void openZones(String request) {
    send(request);
    World.getInstance().zoneCounts = zoneCounts.clone();
  }
  
  /** Picks an item: the server takes it off the ground into the bag. */
  public void pickItem(int id) {
    send("pickItem " + id);
    for (int i = 0; i < World.items.size(); i++) {
      WorldItem item = (WorldItem)World.items.elementAt(i);
      if (item.id == id && Player.freeSlotCount() > 0) {
        World.items.removeElement(item);
        item.state = 2;
        InventoryItem slot = new InventoryItem();
        slot.index = Player.bag.size();
        slot.template = item.template;
        Player.bag.addElement(slot);
        return;
      } 
    } 
  }
  
  /** Returns self home: the server puts it back on the map it started on, with full hp. */
  public void returnHome() {
    send("returnHome");
    GameState.mapId = homeMap;
    Player.getSelf().hp = Player.getSelf().maxHp;
  }
  
  public void selectMob(int id) { send("selectMob " + id); }
  
  /** Revives a party member. */
  public void revive(int id) {
    send("revive " + id);
    Player member = World.findNpc(id);
    if (member != null)
      member.hp = member.maxHp; 
  }
  
  /** Selects the skill to cast. */
  public void selectSkill(int id) {
    send("selectSkill " + id);
    this.skillId = id;
  }
  
  public void sendChat(String text) { send("chat " + text); }
  
  /** Changes self's pk type. */
  public void setPkType(int pkType) {
    send("changePkType " + pkType);
    Player.getSelf().pkType = pkType;
  }
  
  public void useItem(int index) { send("useItem " + index); }
}
