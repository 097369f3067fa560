// Thay cho mẫu kỹ năng của game client.
package bot.ai;

public class SkillDef {
    public int id;
    // loại: 1 đánh, 2 buff, 3 hỗ trợ, 4 hồi sinh
    public int kind;
    public int statusId;
}
