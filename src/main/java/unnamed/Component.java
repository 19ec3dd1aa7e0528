/*
 * Base class for on-screen controls. It holds the bounds, the visible, enabled and focusable
 * flags, the listener and the containing panel. Focus is resolved through the parent chain.
 * repaint climbs to the root and forwards the rectangle to the canvas only when that root is a
 * TableView. The default key handling reports event 1001 for key -5 when a listener is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 控件基类.
 */
public abstract class Component {

    // 焦点越过面板上边缘
    public static final int EVENT_FIRE = 1050;
    // 焦点越过面板下边缘
    public static final int EVENT_BACK = 1051;

    public boolean visible = true;
    public boolean enabled = true;
    public boolean focusable = true;

    // 控件区域
    public final Rect bounds = new Rect(0, 0);

    protected ComponentListener listener;

    // 所在面板
    protected Panel parent;

    public final void setListener(final ComponentListener listener) {
        this.listener = listener;
    }

    public final void setBounds(final Rect r) {
        bounds.set(r.x, r.y, r.width, r.height);
    }

    // 是否是所在面板的焦点控件
    public final boolean isFocused() {
        return parent != null && parent.getFocused() == this;
    }

    // 焦点是否一直落到本控件上(从根视图起)
    protected final boolean hasFocus() {
        // A component with no parent counts as focused. Otherwise it and every ancestor must each
        // be the focused child of their own panel.
        return parent == null || (isFocused() && parent.hasFocus());
    }

    // 能否获得焦点
    protected boolean canFocus() {
        return visible && enabled && focusable;
    }

    // 重画控件区域,上下各留出选牌移动的位置
    public final void refresh() {
        // Example: bounds (10, 40, 20, 30) repaint (8, 32, 24, 46), which covers the 6-pixel shift
        // of a selected card.
        repaint(bounds.x - 2, bounds.y - 8, bounds.width + 4, bounds.height + 16);
    }

    protected final void repaint(final int x, final int y, final int width, final int height) {
        Component root = this;
        while (root.parent != null)
            root = root.parent;

        if (root instanceof TableView)
            ((TableView) root).canvas.repaint(x, y, width, height);
    }

    public abstract void draw(Graphics g);

    // 确定键点击控件,返回是否处理了按键
    public boolean handleKey(final int key) {
        if (key != -5 || !enabled || listener == null)
            return false;

        listener.onStateChanged(this, 1001);
        return true;
    }
}
