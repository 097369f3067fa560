// Thay cho phiên kết nối mạng của game client.
package bot.ai;

public class AlertManager {
    private static final AlertManager session = new AlertManager();

    public static AlertManager getInstance() {
        return session;
    }

    // Ngắt kết nối tới máy chủ game.
    public void disconnect() {
        NetworkClient.send("disconnect");
    }
}
