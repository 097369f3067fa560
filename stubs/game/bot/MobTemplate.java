// Thay cho client game: mẫu quái.
package game.bot;

public class MobTemplate {
    public int hp;
}
