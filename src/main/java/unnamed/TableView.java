/*
 * Root of the panel tree: it draws no background and resizes its own Rect in place. Every key,
 * arrows included, goes straight to the focused child panel, so Panel's own focus movement and
 * listener events never run here.
 */
package unnamed;

/**
 * 桌面的根视图,按键交给有焦点的面板.
 */
public final class TableView extends Panel {

    final CardGameCanvas canvas;

    public TableView(final CardGameCanvas canvas) {
        super(new Rect(0, 0));
        this.canvas = canvas;
        hasBackground = false;
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
        bounds.set(x, y, width, height);
    }

    public final boolean handleKey(final int key) {
        final Component c = getFocused();
        return c != null && c.handleKey(key);
    }
}
