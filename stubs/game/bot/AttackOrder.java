// Thay cho client game: một mục của đòn đánh (quái hoặc nhân vật) cùng hiệu ứng đòn đánh.
package game.bot;

public class AttackOrder {
    public Object effect;
    public Mob mob;
    public Player target;
}
