// Thay cho danh sách đối tượng co giãn của game client.
package bot.ai;

import java.util.Vector;

public class EntityList extends Vector<Object> {
}
