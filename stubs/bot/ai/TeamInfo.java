// Thay cho thông tin đòn đánh mà máy chủ game trả về: id của nó chọn hiệu ứng đòn đánh.
package bot.ai;

public class TeamInfo {
    public int id;

    public TeamInfo(int id) {
        this.id = id;
    }
}
