/*
 * Lays out child components as one row with a single focus index. Left and right move focus among
 * focusable children. Up and down are sent to the panel's listener as fire or back events, and any
 * other key goes to the focused child. Panels nest: setFocus climbs the parent chain so each
 * enclosing panel points at the branch that holds the target, and only the outermost panel
 * repaints. Focus is resolved lazily, so a stale or unfocusable index falls back to the first
 * focusable child.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 一行控件,左右键移动焦点,上下键越过边缘时通知监听器.
 */
public class Panel extends Component {

    public boolean hasBackground = true;

    protected final Vector children = new Vector();

    // 焦点控件序号,-1 表示取第一个可获得焦点的控件
    protected int focusIndex = -1;

    public Panel(final Rect r) {
        setBounds(r);
    }

    /**
     * The panel's listener is copied when the child is added, so a listener set on the panel
     * afterwards never reaches children already added.
     */
    public final void add(final Component c) {
        c.parent = this;
        // 没有监听器的控件把点击交给面板的监听器
        if (c.listener == null)
            c.listener = listener;
        children.addElement(c);
    }

    // 焦点移到控件c上,c所在的面板也依次获得焦点
    public final void setFocus(final Component c) {
        // Works from c's own parent, not from this, so any panel can move focus anywhere in the
        // tree; a component with no parent is ignored.
        final Panel p = c.parent;
        if (p == null)
            return;

        // indexOf gives -1 when c is not among p's children, and getFocused then falls back to the
        // first focusable child.
        p.focusIndex = p.children.indexOf(c);
        if (p.parent != null)
            p.parent.setFocus(p);
        else
            p.repaint(p.bounds.x, p.bounds.y, p.bounds.width, p.bounds.height);
    }

    public final Component getFocused() {
        if (focusIndex < 0 || focusIndex >= children.size()
                || !((Component) children.elementAt(focusIndex)).canFocus())
            focusIndex = nextFocus(-1, 1);

        return focusIndex < 0 ? null : (Component) children.elementAt(focusIndex);
    }

    public final void resetFocus() {
        focusIndex = -1;
    }

    // 面板的enabled不影响焦点,只有子控件的才影响
    protected boolean canFocus() {
        return visible && focusable;
    }

    private int nextFocus(final int from, final int step) {
        for (int i = from + step; i >= 0 && i < children.size(); i += step) {
            if (((Component) children.elementAt(i)).canFocus())
                return i;
        }
        return -1;
    }

    public boolean handleKey(final int key) {
        final Component c = getFocused();

        if (key == -3 || key == -4) {
            final int i = nextFocus(focusIndex, key == -3 ? -1 : 1);
            if (i >= 0) {
                focusIndex = i;
                repaint(bounds.x, bounds.y - 8, bounds.width, bounds.height + 16);
            }
            return true;
        }

        if (key == -1 || key == -2) {
            if (listener != null)
                listener.onStateChanged(this, key == -1 ? EVENT_FIRE : EVENT_BACK);
            return true;
        }

        return c != null && c.handleKey(key);
    }

    public void draw(final Graphics g) {
        if (!visible)
            return;

        if (hasBackground) {
            g.setColor(CardGameCanvas.backgroundColor);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        for (int i = 0; i < children.size(); i++)
            ((Component) children.elementAt(i)).draw(g);
    }
}
