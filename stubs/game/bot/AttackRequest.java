// Thay cho máy chủ game: thông tin đòn đánh; index chọn hiệu ứng đòn đánh.
package game.bot;

public class AttackRequest {
    public int index;

    public AttackRequest(int index) {
        this.index = index;
    }
}
