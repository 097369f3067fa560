// Thay cho cấu hình máy chủ của game client: máy chủ mà client đang kết nối.
package bot.ai;

public class ServerInfo {
    public static String currentHost = "127.0.0.1";
}
