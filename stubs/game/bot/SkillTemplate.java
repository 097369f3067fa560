// Thay cho client game: mẫu kỹ năng.
package game.bot;

public class SkillTemplate {
    public int id;
    public int type;
    public int effectId;
}
