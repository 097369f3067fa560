// Stands in for the game client's class registry: it resets the statics of every class that registered.
package app.bot3;

import java.util.HashMap;
import java.util.Map;

public class Static {
    private static final Map<Integer, Class<?>> classes = new HashMap<>();

    public static void regClass(int id) {
        classes.put(id, StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }

    /** What the client runs between two sessions: each registered class clears its statics, then builds them anew. */
    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : classes.values()) {
            type.getMethod("clears").invoke(null);
            type.getMethod("initStatics").invoke(null);
        }
    }
}
