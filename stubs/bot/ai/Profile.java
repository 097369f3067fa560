// Thay cho lớp nhân vật của game client: id lớp và mẫu kỹ năng của từng ô.
package bot.ai;

public class Profile {
    public int classId;
    public int[] skillSlots;
}
