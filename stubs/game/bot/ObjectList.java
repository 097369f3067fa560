// Thay cho client game: danh sách đối tượng có thể mở rộng.
package game.bot;

import java.util.Vector;

public class ObjectList extends Vector<Object> {
}
