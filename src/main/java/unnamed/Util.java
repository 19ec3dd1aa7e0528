/*
 * Static helpers plus the global app and settings references. Images are read from a
 * length-prefixed pack and cut into tiles, and keys are normalized to small negative codes. Hints
 * are laid out for a fixed 128-pixel width. showStatus needs app to be set; mapKey falls back to
 * the raw code when it is not.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 工具方法和程序状态.
 */
public final class Util {

    public static CardGameMIDlet app;

    public static Settings settings = new Settings();

    // 读入图片包: 图片数, 然后每张图片的长度和PNG数据
    public static Image[] loadImages(final InputStream in) throws IOException {
        final DataInputStream data = new DataInputStream(in);
        // Counts and lengths are big-endian ints. A negative value throws
        // NegativeArraySizeException, and a truncated pack makes readFully throw EOFException.
        final Image[] images = new Image[data.readInt()];
        for (int i = 0; i < images.length; i++) {
            final byte[] bytes = new byte[data.readInt()];
            data.readFully(bytes);
            images[i] = Image.createImage(bytes, 0, bytes.length);
        }
        // Closing the wrapper also closes the caller's stream.
        data.close();
        return images;
    }

    // 切出第row行的count个图片
    public static Image[] splitRow(final Image img, final int width, final int height,
            final int count, final int row) {
        final Image[] images = new Image[count];
        // Tiles are taken left to right on one row. With width 10, height 12 and row 2, y is 24
        // and x runs 0, 10, 20 and so on, so the source must be at least count*width wide.
        for (int i = 0; i < count; i++)
            images[i] = Image.createImage(img, i * width, row * height, width, height,
                    Sprite.TRANS_NONE);
        return images;
    }

    // 切成[列][行]的图片
    public static Image[][] splitGrid(final Image img, final int width, final int height,
            final int cols, final int rows) {
        // Indexed by column first: images[i][j] is cut at x = i*width, y = j*height.
        final Image[][] images = new Image[cols][];
        for (int i = 0; i < cols; i++) {
            images[i] = new Image[rows];
            for (int j = 0; j < rows; j++)
                images[i][j] = Image.createImage(img, i * width, j * height, width, height,
                        Sprite.TRANS_NONE);
        }
        return images;
    }

    // 把方向键和确定键统一成 -1上 -2下 -3左 -4右 -5确定,数字键和软键不变
    public static int mapKey(final int keyCode) {
        // These keys are returned before getGameAction runs, so a phone that also maps '2' or '8'
        // to a direction still delivers the digit.
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#'
                || keyCode == -6 || keyCode == -7)
            return keyCode;

        int action = 0;
        try {
            action = app.canvas.getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }

        switch (action) {
        case Canvas.UP:
            return -1;
        case Canvas.DOWN:
            return -2;
        case Canvas.LEFT:
            return -3;
        case Canvas.RIGHT:
            return -4;
        case Canvas.FIRE:
            return -5;
        default:
            return keyCode;
        }
    }

    // 在y处画一个带文字的提示框,文字按屏幕宽度折行
    public static void drawHint(final Graphics g, final String text, final int y) {
        final int width = 128 - 8;
        final java.util.Vector lines = new java.util.Vector();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            // Measures start through i inclusive and breaks before i when that run is wider than
            // 120, so each line is the longest prefix that fits. A single over-wide character
            // still gets a line of its own, and empty text gives no lines and a 4-pixel box.
            if (i == text.length() || Screen.font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }

        // Two pixels of padding above and below: three lines at fontHeight 12 give 3*12+4 = 40.
        final int height = lines.size() * Screen.fontHeight + 4;
        g.setColor(0xf8f1db);
        g.fillRect(2, y, 124, height);
        g.setColor(0x524a40);
        g.drawRect(2, y, 123, height - 1);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), 4, y + 2 + i * Screen.fontHeight,
                    (Graphics.TOP | Graphics.LEFT));
    }

    // 用户说明,full 时加上座位号
    public static String describeUser(final UserInfo user, final boolean full) {
        final StringBuffer buf = new StringBuffer("昵称:").append(user.name).append("\n");
        if (full)
            buf.append("座位号:").append(user.id + 1).append("\n");
        return buf.toString();
    }

    // 确定/取消对话框
    public static void confirm(final String title, final String text,
            final DialogListener listener, final int menuType) {
        new MessageDialog().open(title, text, listener, menuType, "确定", "取消", 1);
    }

    // 显示一个状态提示屏幕
    public static void showStatus(final String text) {
        final Form form = new Form("提示");
        form.append(text);
        app.display.setCurrent(form);
    }
}
