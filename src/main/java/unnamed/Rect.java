/*
 * Mutable rectangle. The two-argument constructor makes a zero-size rectangle at (x, y), and set
 * overwrites all four fields in place, so every holder of the same Rect sees the change.
 */
package unnamed;

/**
 * 矩形区域.
 */
public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(final int x, final int y) {
        this(x, y, 0, 0);
    }

    public Rect(final int x, final int y, final int width, final int height) {
        set(x, y, width, height);
    }

    public final void set(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
