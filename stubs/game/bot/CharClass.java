// Thay cho client game: phái của nhân vật (id phái, mẫu kỹ năng của từng ô).
package game.bot;

public class CharClass {
    public int id;
    public int[] skillTemplates;
}
