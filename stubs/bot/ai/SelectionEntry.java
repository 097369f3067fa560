// Thay cho một mục của đòn đánh trong game client: một con quái hoặc một nhân vật, và hiệu ứng đòn đánh.
package bot.ai;

public class SelectionEntry {
    public Object hitEffect;
    public Mob mob;
    public Player player;
}
