// Stands in for the game client's requests to the game server, and the server's answers.
package app.bot;

public class Client {
   private static final Client client = new Client();
   /** Players in each zone of the map, as the server knows them. */
   public static int[] zones = new int[0];
   /** The map self started on. */
   public static int homeMap;
   private int skillId;

   public static Client get() {
      return client;
   }

   static void send(String request) {
      System.out.println("sent: " + request);
   }

   public void attackTarget(int id) {
      send("selectMob " + id);
   }

   public void chat(String text) {
      send("chat " + text);
   }

   /** Opens the zone menu. */
   public void openZoneMenu() {
      this.openZones("openZoneMenu");
   }

   void openZones(String request) {
      send(request);
      World.ui().playerCounts = zones.clone();
   }

   /** Casts the selected skill on self. */
   public void useSelfSkill() {
      send("useSelfSkill " + this.skillId);
   }

   /** Returns self home: the server puts it back on the map it started on, with full hp. */
   public void returnHome() {
      send("returnHome");
      Input.mapId = homeMap;
      Player.self().hp = Player.self().maxHp;
   }

   /** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
   public void attack(ObjectList targets, ObjectList players, int type) {
      StringBuilder request = new StringBuilder("attack " + type + " mobs");
      for (Object target : targets) {
         request.append(' ').append(((Target) target).id);
      }

      request.append(" players");
      for (Object player : players) {
         request.append(' ').append(((Player) player).id);
      }

      send(request.toString());
      ObjectList skills = Player.self().skills;
      for (int i = 0; i < skills.size(); ++i) {
         if (((Skill) skills.elementAt(i)).def.id == this.skillId) {
            AbstractBot.flushTargets(new Group(i + 1));
         }
      }
   }

   /** Changes self's pk type. */
   public void setPkType(int pkType) {
      send("changePkType " + pkType);
      Player.self().pkType = pkType;
   }

   public void useItem(int index) {
      send("useItem " + index);
   }

   /** Revives a party member. */
   public void revive(int id) {
      send("revive " + id);
      Player member = World.findPlayer(id);
      if (member != null) {
         member.hp = member.maxHp;
      }
   }

   /** Invites a player to a duel. */
   public void inviteDuel(int id) {
      send("inviteDuel " + id);
   }

   /** Changes zone, with the zone item at index item of the bag or -1. */
   public void changeZone(int zone, int item) {
      send("changeZone " + zone + " " + item);
      Input.zoneId = zone;
   }

   /** Picks an item: the server takes it off the ground into the bag. */
   public void pickItem(int id) {
      send("pickItem " + id);
      for (int i = 0; i < World.items.size(); ++i) {
         WorldItem item = (WorldItem) World.items.elementAt(i);
         if (item.id == id && Player.bagSpace() > 0) {
            World.items.removeElement(item);
            item.state = 2;
            Slot slot = new Slot();
            slot.index = Player.bag.size();
            slot.item = item.def;
            Player.bag.addElement(slot);
            return;
         }
      }
   }

   /** Selects the skill to cast. */
   public void selectSkill(int skillId) {
      send("selectSkill " + skillId);
      this.skillId = skillId;
   }
}
