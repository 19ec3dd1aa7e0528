/*
 * font and fontHeight stay null and 0 until attach runs, so attach must be called before any text
 * is measured or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * 画布屏幕设置和字体.
 */
public final class Screen {

    public static Font font;
    public static int fontHeight;

    public static void attach(final Canvas canvas, final boolean fullScreen) {
        canvas.setFullScreenMode(fullScreen);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }
}
