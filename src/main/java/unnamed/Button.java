/*
 * Draws an image button whose picture follows its state, choosing in order disabled, pressed,
 * focused, then normal. If the chosen image is null it uses the normal image instead, and if that
 * is also null nothing is drawn. A key press of -5 on an enabled button wraps the base class click
 * handling in the pressed state, so the listener runs while the pressed image applies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片按钮.
 */
public final class Button extends Component {

    private Image normalImage;
    private Image focusedImage;
    private Image pressedImage;
    private Image disabledImage;

    // 确定键按下处理中
    private boolean pressed;

    public Button() {
        this(new Rect(0, 0));
    }

    public Button(final Rect r) {
        setBounds(r);
    }

    // 各图片都可以为null,为null时用正常图片
    public final void setImages(final Image normal, final Image focused, final Image pressed,
            final Image disabled) {
        normalImage = normal;
        focusedImage = focused;
        pressedImage = pressed;
        disabledImage = disabled;
    }

    public final void draw(final Graphics g) {
        if (!visible)
            return;

        Image img = !enabled ? disabledImage : pressed ? pressedImage
                : hasFocus() ? focusedImage : normalImage;
        if (img == null)
            img = normalImage;
        if (img != null)
            g.drawImage(img, bounds.x, bounds.y, (Graphics.TOP | Graphics.LEFT));
    }

    public final boolean handleKey(final int key) {
        if (key != -5 || !enabled)
            return false;

        // Pressed is true only while super.handleKey runs. Both refresh calls queue a repaint of
        // the same widened area around the button.
        pressed = true;
        refresh();
        final boolean handled = super.handleKey(key);
        pressed = false;
        refresh();
        return handled;
    }
}
