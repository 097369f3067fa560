// Thay cho client game: cấu hình máy chủ mà client đang kết nối.
package game.bot;

public class ServerConfig {
    public static String host = "127.0.0.1";
}
