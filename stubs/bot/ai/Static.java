// Thay cho sổ đăng ký lớp của game client: nó đặt lại các biến static của mỗi lớp đã đăng ký.
package bot.ai;

import java.util.HashMap;
import java.util.Map;

public class Static {
    private static final Map<Integer, Class<?>> classes = new HashMap<>();

    public static void regClass(int id) {
        classes.put(id, StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }

    // Việc client làm giữa hai phiên: mỗi lớp đã đăng ký xóa các biến static rồi dựng lại.
    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : classes.values()) {
            type.getMethod("clears").invoke(null);
            type.getMethod("cinitclone").invoke(null);
        }
    }
}
