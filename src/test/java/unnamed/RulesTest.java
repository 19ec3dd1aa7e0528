/*
 * Checks GameModel's rules directly, without the emulator. model builds a GameModel with a null
 * listener, borrows a 13-slot CardPanel's cards as the hand and fills the first hand.length of
 * them. lastCount and lastRank describe the table, and lastCount 0 means a lead. cards prints the
 * live hand in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 出牌规则: 牌型,压牌,分数,排序.
 */
public class RulesTest {

    private GameModel model(final int[] hand) {
        final GameModel model = new GameModel(null);
        model.handCards = new CardPanel(new Rect(0, 0), 13).cards;
        for (int i = 0; i < hand.length; i++)
            model.handCards[i].card = hand[i];
        model.players[0].handCount = hand.length;
        return model;
    }

    @Test
    public void aPlayBeatsWithAsManyCardsOfAHigherRank() {
        // 桌上一对5
        final GameModel model = model(new int[] { 4, 5, 12, 16, 17, 18, 19 });
        model.lastCount = 2;
        model.lastRank = 2;
        assertFalse(model.isLegal(new int[] { 4, 5 }));
        assertFalse(model.isLegal(new int[] { 12 }));
        assertFalse(model.isLegal(new int[] { 12, 16 }));
        assertTrue(model.isLegal(new int[] { 16, 17 }));
        // canBeat is true against rank 2 because 16 17 beats it, and turns false for the same hand
        // once lastRank is raised to 5.
        assertTrue(model.canBeat());
        model.lastRank = 5;
        assertFalse(model.canBeat());
        // 领出时1到4张同点数都可以,5张不行
        model.lastCount = 0;
        assertTrue(model.isLegal(new int[] { 16, 17, 18, 19 }));
        // Even a lead is refused for five cards or for an empty play.
        assertFalse(model.isLegal(new int[] { 4, 16, 17, 18, 19 }));
        assertFalse(model.isLegal(new int[0]));
    }

    @Test
    public void pointsAreFivesTensAndKings() {
        // 8 and 28 and 40 count, 0 and 44 add nothing: 25 in all.
        assertEquals(25, GameModel.points(new int[] { 8, 28, 40, 0, 44 }));
    }

    @Test
    public void sortByRankOrBySuit() {
        final GameModel model = model(new int[] { 13, 2, 4, 1, 51 });
        // With mode 1 cards are ordered by value mod 4, then by value: 4 (0), 1 and 13 (1), 2 (2),
        // 51 (3). Mode 0 orders by value, and true reverses the order.
        model.sortCards(model.handCards, 5, false, 1);
        assertEquals("4 1 13 2 51", cards(model));
        model.sortCards(model.handCards, 5, false, 0);
        assertEquals("1 2 4 13 51", cards(model));
        model.sortCards(model.handCards, 5, true, 0);
        assertEquals("51 13 4 2 1", cards(model));
    }

    private String cards(final GameModel model) {
        final StringBuffer b = new StringBuffer();
        for (int i = 0; i < model.players[0].handCount; i++)
            b.append(i == 0 ? "" : " ").append(model.handCards[i].card);
        return b.toString();
    }
}
