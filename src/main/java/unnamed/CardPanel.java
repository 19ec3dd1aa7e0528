/*
 * Holds a hand as a fixed array of capacity reusable Card objects, created without a listener. It
 * keeps the panel's focus index valid after the cards are rearranged.
 */
package unnamed;

/**
 * 手牌面板.
 */
public final class CardPanel extends Panel {

    public final Card[] cards;

    // 手牌最多张数
    public int maxCards;

    public CardPanel(final Rect r, final int capacity) {
        super(r);
        cards = new Card[capacity];
        for (int i = 0; i < capacity; i++)
            cards[i] = new Card(null);
        maxCards = capacity;
    }

    // 牌重新排列后,焦点留在原位置,原位置已无牌时移到最后一张牌
    public final void resetIndex() {
        int i = focusIndex < maxCards ? focusIndex : maxCards - 1;
        // Walks backward to the nearest child that can take focus. The result is -1 when no child
        // can.
        while (i >= 0 && (i >= children.size()
                || !((Component) children.elementAt(i)).canFocus()))
            i--;
        focusIndex = i;
    }
}
