package unnamed;

/**
 * 对话框结果监听器.
 */
public interface DialogListener {

    // eventId 为对话框结果, menuType 为打开对话框时给定的类型
    void onMenuEvent(int eventId, int menuType);
}
