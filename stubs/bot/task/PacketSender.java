// Stands in for the game client's requests to the game server, and the server's answers.
package bot.task;

public class PacketSender {
	private static final PacketSender sender = new PacketSender();
	/** Players in each zone of the map, as the server knows them. */
	public static int[] zones = new int[0];
	/** The map self started on. */
	public static int homeMap;
	private int skillId;

	public static PacketSender instance() {
		return sender;
	}

	static void send(String request) {
		System.out.println("sent: " + request);
	}

	public void focusMob(int id) {
		send("selectMob " + id);
	}

	public void chat(String text) {
		send("chat " + text);
	}

	/** Opens the zone menu. */
	public void openZoneList() {
		openZones("openZoneMenu");
	}

	void openZones(String request) {
		send(request);
		GameState.getScreen().zonePlayers = zones.clone();
	}

	/** Casts the selected skill on self. */
	public void castSelf() {
		send("useSelfSkill " + skillId);
	}

	/** Returns self home: the server puts it back on the map it started on, with full hp. */
	public void returnHome() {
		send("returnHome");
		MapUtil.mapId = homeMap;
		Player.self().hp = Player.self().maxHp;
	}

	/** Attacks; the server answers with the attack info of the selected skill, which the client hands to the bot. */
	public void attack(ObjectList mobs, ObjectList players, int type) {
		StringBuilder request = new StringBuilder("attack " + type + " mobs");
		for (Object mob : mobs)
			request.append(' ').append(((Mob) mob).attackId);
		request.append(" players");
		for (Object player : players)
			request.append(' ').append(((Player) player).id);
		send(request.toString());
		ObjectList skills = Player.self().skills;
		for (int i = 0; i < skills.size(); i++) {
			if (((Skill) skills.elementAt(i)).def.id == skillId)
				BotTask.dispatchTargets(new MapInfo(i + 1));
		}
	}

	/** Changes self's pk type. */
	public void setPkMode(int mode) {
		send("changePkType " + mode);
		Player.self().pkMode = mode;
	}

	public void useItem(int index) {
		send("useItem " + index);
	}

	/** Revives a party member. */
	public void revive(int id) {
		send("revive " + id);
		Player member = GameState.findPlayer(id);
		if (member != null)
			member.hp = member.maxHp;
	}

	/** Invites a player to a duel. */
	public void challenge(int id) {
		send("inviteDuel " + id);
	}

	/** Changes zone, with the zone item at index item of the bag or -1. */
	public void changeZone(int zone, int item) {
		send("changeZone " + zone + " " + item);
		MapUtil.zoneId = zone;
	}

	/** Picks an item: the server takes it off the ground into the bag. */
	public void pickUp(int id) {
		send("pickItem " + id);
		for (int i = 0; i < GameState.groundItems.size(); i++) {
			MobEntry entry = (MobEntry) GameState.groundItems.elementAt(i);
			if (entry.id == id && Player.freeSlots() > 0) {
				GameState.groundItems.removeElement(entry);
				entry.state = 2;
				SkillSlot slot = new SkillSlot();
				slot.index = Player.bag.size();
				slot.item = entry.info;
				Player.bag.addElement(slot);
				return;
			}
		}
	}

	/** Selects the skill to cast. */
	public void selectSkill(int id) {
		send("selectSkill " + id);
		skillId = id;
	}
}
