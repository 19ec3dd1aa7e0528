package unnamed;

/**
 * 控件事件监听器.
 */
public interface ComponentListener {

    // 控件状态改变
    void onStateChanged(Object source, int eventType);
}
