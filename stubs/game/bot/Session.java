// Thay cho client game: phiên kết nối mạng.
package game.bot;

public class Session {
    private static final Session session = new Session();

    public static Session instance() {
        return session;
    }

    /** Ngắt kết nối với máy chủ game. */
    public void close() {
        Service.send("disconnect");
    }
}
