/*
 * Represents one playing card as a focusable component. A value of 0–51 gives the rank as value/4
 * and the suit as value%4, and any value outside that range is drawn as a card back. Pressing -5
 * toggles the selection, shifts the card 6 pixels, and reports code 2001 or 2002 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 一张牌.牌值0~51,点数为牌值/4(0为3,12为2),花色为牌值%4(黑桃,红桃,梅花,方块),52为无牌(牌背).
 */
public final class Card extends Component {

    private static final String[] RANKS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q",
            "K", "A", "2" };
    private static final String[] SUITS = { "\u2660", "\u2665", "\u2663", "\u2666" };

    // 手牌排序方式: 0 按点数, 1 按花色再按点数
    public static int sortMode;

    /**
     * A new Card starts at 52, so it draws as a back until init or setCard gives it a real value.
     */
    public int card = 52;
    public boolean selected;

    public Card(final CardGameCanvas canvas) {
        listener = canvas;
    }

    public final void init(final int card, final Rect r, final boolean focusable) {
        this.card = card;
        setBounds(r);
        this.focusable = focusable;
        selected = false;
    }

    public final void setCard(final int card) {
        this.card = card;
    }

    public final void moveTo(final int x, final int y) {
        bounds.x = x;
        bounds.y = y;
    }

    // 确定键选中或取消选中,选中的牌上移6像素
    public final boolean handleKey(final int key) {
        if (key != -5 || !enabled)
            return false;

        selected = !selected;
        // Selecting moves the card up 6 pixels and deselecting moves it down 6. init clears
        // selected together with fresh bounds, so no offset carries over between uses.
        bounds.y += selected ? -6 : 6;
        refresh();

        if (listener != null)
            listener.onStateChanged(this, selected ? 2001 : 2002);
        return true;
    }

    public final void draw(final Graphics g) {
        if (!visible)
            return;

        final int x = bounds.x;
        final int y = bounds.y;
        if (card < 0 || card >= 52) {
            // 牌背
            g.setColor(0x3050a0);
            g.fillRect(x, y, bounds.width, bounds.height);
            g.setColor(0xffffff);
            g.drawRect(x, y, bounds.width - 1, bounds.height - 1);
            return;
        }

        g.setColor(0xffffff);
        g.fillRect(x, y, bounds.width, bounds.height);
        // The orange border needs both a parent and focus along the whole chain. A card with no
        // parent still counts as focused in hasFocus but gets the black border.
        g.setColor(hasFocus() && parent != null ? 0xff8000 : 0x000000);
        g.drawRect(x, y, bounds.width - 1, bounds.height - 1);

        // 红桃方块为红色
        g.setColor((card % 4) % 2 == 1 ? 0xd00000 : 0x000000);
        // Example: card 29 has rank 29/4 = 7, which draws "10", and suit 29%4 = 1. Suit 1 is odd,
        // so the card is drawn in red.
        g.drawString(RANKS[card / 4], x + 1, y, (Graphics.TOP | Graphics.LEFT));
        g.drawString(SUITS[card % 4], x + 1, y + bounds.height / 2, (Graphics.TOP | Graphics.LEFT));
    }
}
