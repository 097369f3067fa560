// Stands in for the game client: loads a world file, hands it to the bot and runs a mode for some seconds.
package bot.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Reads a world file, one record per line, into the static fields of the other classes, registers
 * each mob and player with the bot, then runs the chosen task on a daemon thread for the given
 * number of seconds and prints where self ended. The timed join returns once that time is up, and
 * System.exit then ends the JVM even if the task is still running. In the file, a self line must
 * come before any skill or party line, because those lines use Player.me.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		BotTask bot = args.length == 3 ? mode(args[1]) : null;
		if (bot == null || !Files.isRegularFile(Path.of(args[0]))) {
			System.out.println("usage: java -cp target/classes bot.task.Main <world file> AttackTask|LootTask|MoveTask|BuffTask <seconds>");
			return;
		}
		load(Files.readAllLines(Path.of(args[0])));
		for (Object mob : GameState.mobs)
			BotTask.addTarget((Mob) mob);
		for (Object player : GameState.players)
			BotTask.trackPlayer((Player) player);
		bot.resetState();
		// the client plays as a party when self is in one
		bot.inParty = GameState.partyMembers.size() > 0;
		Thread thread = new Thread(() -> {
			try {
				bot.runTask();
			} catch (InterruptedException e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		thread.join(Long.parseLong(args[2]) * 1000L);
		Player self = Player.self();
		System.out.println("self ended on map " + MapUtil.mapId + " zone " + MapUtil.zoneId + " at " + self.x + " " + self.y + " with hp " + self.hp);
		System.exit(0);
	}

	static BotTask mode(String name) {
		switch (name) {
		case "AttackTask":
			return new AttackTask();
		case "LootTask":
			return new LootTask();
		case "MoveTask":
			return new MoveTask();
		case "BuffTask":
			return new BuffTask();
		default:
			return null;
		}
	}

	/** Reads a world, one record a line (README.md), into the stand-in. */
	public static void load(Iterable<String> lines) {
		for (String line : lines) {
			String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
			int[] n = new int[w.length];
			for (int i = 1; i < w.length; i++)
				n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
			switch (w[0]) {
			case "server":
				ConnectionInfo.host = w[1];
				break;
			case "map":
				MapUtil.mapId = PacketSender.homeMap = Config.spotMap = n[1];
				MapUtil.zoneId = Config.spotZone = n[2];
				PacketSender.zones = Arrays.copyOfRange(n, 3, n.length);
				break;
			case "self":
				Player self = Player.me = player(n[1], w[2], n[5], n[6], n[7]);
				self.job.id = n[3];
				self.level = n[4];
				self.maxHp = n[8];
				break;
			case "skill":
				Skill skill = new Skill();
				skill.def.id = n[1];
				skill.def.type = n[2];
				skill.cooldown = n[3];
				skill.rangeX = n[4];
				skill.rangeY = n[5];
				skill.maxTargets = n[6];
				Player.me.skills.addElement(skill);
				if (Player.me.defaultSkill == null)
					Player.me.defaultSkill = skill;
				break;
			case "mob":
				Mob mob = new Mob();
				mob.attackId = n[1];
				mob.templateId = n[2];
				mob.px = mob.tx = n[3];
				mob.py = mob.ty = n[4];
				mob.hp = n[5];
				mob.maxHp = n[6];
				mob.getTemplate().baseHp = n[7];
				mob.state = n[8];
				mob.rank = n[9];
				GameState.mobs.addElement(mob);
				break;
			case "char":
				Player other = player(n[1], w[2], n[3], n[4], n[5]);
				other.pkMode = n[6];
				if (n.length > 7)
					other.maxHp = n[7];
				GameState.players.addElement(other);
				break;
			case "item":
				MobEntry entry = new MobEntry();
				entry.id = n[1];
				entry.info.id = n[2];
				entry.info.category = n[3];
				entry.x = entry.originX = n[4];
				entry.y = entry.originY = n[5];
				GameState.groundItems.addElement(entry);
				break;
			case "party":
				for (int i = 1; i < w.length; i++) {
					PartyMember member = new PartyMember();
					member.id = n[i];
					member.player = n[i] == Player.me.id ? Player.me : GameState.findPlayer(n[i]);
					GameState.partyMembers.addElement(member);
				}
				Config.leaderName = ((PartyMember) GameState.partyMembers.firstElement()).player.name;
				break;
			case "spot":
				Config.spotMap = n[1];
				Config.spotZone = n[2];
				Config.spotX = n[3];
				Config.spotY = n[4];
				break;
			case "hunt":
				Player.huntNormal = n[1] == 1;
				Player.huntElite = n[2] == 1;
				Player.huntBoss = n[3] == 1;
				break;
			case "route":
				Config.pathX.addElement(n[1]);
				Config.pathY.addElement(n[2]);
				Config.usePath = true;
				break;
			case "zones":
				Config.zoneList = Arrays.copyOfRange(n, 1, n.length);
				Config.useZones = true;
				break;
			case "target":
				NameFilter.names.addElement(w[1]);
				Config.autoFight = true;
				break;
			default:
			}
		}
		// the class's skill of each slot, as far as self has learned them
		int[] ids = new int[Math.max(14, Player.me.skills.size())];
		Arrays.fill(ids, -1);
		GameState.attackEffects = Player.me.skills.toArray();
		for (int i = 0; i < Player.me.skills.size(); i++)
			ids[i] = ((Skill) Player.me.skills.elementAt(i)).def.id;
		Player.me.job.skillIds = ids;
		GameState.skillAnimations = new Object[Arrays.stream(ids).max().getAsInt() + 1];
		for (Object skill : Player.me.skills)
			GameState.skillAnimations[((Skill) skill).def.id] = ((Skill) skill).def;
	}

	private static Player player(int id, String name, int x, int y, int hp) {
		Player player = new Player();
		player.id = id;
		player.name = name;
		player.x = x;
		player.y = y;
		player.hp = player.maxHp = hp;
		return player;
	}
}
