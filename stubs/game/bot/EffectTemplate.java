// Thay cho client game: mẫu hiệu ứng.
package game.bot;

public class EffectTemplate {
    public int id;
    public int type;
}
