/*
 * Plays scripted hands against the MIDlet while the test acts as the server. Each test sends TURN,
 * PLAY, PASS, TAKE or OVER lines, presses keys, and checks the lines the client writes back and
 * the model and canvas state. PAIRS is six pairs of adjacent values (0 1, 4 5, …) plus a lone 24.
 * Keys follow Util.mapKey: -1 to -4 are the arrows, -5 is fire and -6 toggles the menu pages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * 桌面的各项操作,经 MIDlet、画布和模型,服务器由测试扮演.
 */
public class PlayTest extends TableSession {

    private static final String PAIRS = "0 1 4 5 8 9 12 13 16 17 20 21 24";

    @Test
    public void startReadyAndDeal() throws Exception {
        join(0, false, 1);
        assertTrue(canvas.actionButtons[0].visible);
        assertTrue(canvas.timerVisible);
        key('0');
        expect("READY");
        assertFalse(canvas.actionButtons[0].visible);
        // Dealt high to low, the hand reads back ascending, and every other seat starts with 13
        // cards left.
        send("DEAL 0 48 44 40 36 32 28 24 20 16 12 8 4 0");
        assertEquals("0 4 8 12 16 20 24 28 32 36 40 44 48", hand());
        assertEquals(13, model.cardsLeft[2]);
        assertEquals(4, model.state);
    }

    @Test
    public void selectingEnablesPlayAndIllegalIsNotSent() throws Exception {
        deal(PAIRS);
        send("TURN 0 1");
        assertFalse(canvas.actionButtons[2].enabled);
        // Fire selects the focused card (value 0), which alone is a legal lead and enables button
        // 2.
        key(-5);
        assertTrue(canvas.actionButtons[2].enabled);
        key(-4);
        key(-4);
        key(-5);
        assertEquals(2, canvas.selectedCount);
        // 3 和 4 不是同点数,不发送;回到手牌取消选中 4 后出牌
        key('2');
        // An illegal selection sends nothing and moves focus to the action panel. Down then
        // returns to the hand, still on value 4, and fire deselects it, leaving value 0 to play.
        assertSame(canvas.actionPanel, canvas.tableView.getFocused());
        key(-2);
        key(-5);
        key('2');
        expect("PLAY 0");
        // The server's PLAY echo removes 0 from the hand and puts it in seat 0's first table slot.
        send("PLAY 0 0");
        assertEquals("1 4 5 8 9 12 13 16 17 20 21 24", hand());
        assertEquals(0, model.tableCards[0][0].card);
    }

    @Test
    public void passAndHintFollowTheTable() throws Exception {
        deal(PAIRS);
        send("TURN 1 1");
        send("PLAY 1 2 3");
        send("TURN 0 0");
        // Hint selects 4 and 5, the pair that beats the table's 2 3; the 0 1 pair is left
        // unselected.
        key('3');
        assertTrue(model.handCards[2].selected && model.handCards[3].selected);
        assertFalse(model.handCards[0].selected);
        key('1');
        expect("PASS");
        send("PASS 0");
        assertTrue(model.passed[0]);
    }

    @Test
    public void autoPassWhenNothingBeatsTheTable() throws Exception {
        deal(PAIRS);
        send("TURN 3 1");
        // A single 51 is above every card in PAIRS, so on TURN 0 0 the client passes by itself.
        send("PLAY 3 51");
        send("TURN 0 0");
        expect("PASS");
    }

    @Test
    public void ownTurnTimeoutsLeadThenHost() throws Exception {
        deal(PAIRS);
        send("TURN 0 1");
        // Cuts the running countdown to 1 on the UI thread. As leader the client times out by
        // playing its first card; when following, it passes and also asks for hosting.
        shortTimer();
        expect("PLAY 0");
        send("PLAY 0 0");
        send("TURN 1 0");
        send("PASS 1");
        send("TURN 0 0");
        shortTimer();
        expect("PASS");
        expect("HOST 1");
    }

    private void shortTimer() throws Exception {
        ui(new Runnable() {
            public void run() {
                model.setCountdown(true, 1);
            }
        });
    }

    @Test
    public void tableCardsCountsAndPoints() throws Exception {
        deal(PAIRS);
        send("TURN 3 1");
        send("PLAY 3 10 11");
        // Traces point totals: 10 11 brings roundPoints to 10, and 30 31 adds 20 for 30. The
        // isLegal checks then show that following needs the same count and a higher rank.
        assertEquals(11, model.cardsLeft[3]);
        assertEquals(2, model.players[3].tableCardCount);
        assertEquals(10, model.roundPoints);
        send("TURN 0 0");
        key('1');
        expect("PASS");
        send("PASS 0");
        send("TURN 1 0");
        send("PLAY 1 30 31");
        assertEquals(30, model.roundPoints);
        // 接牌时张数要相同,点数要更大
        assertFalse(model.isLegal(new int[] { 32 }));
        assertFalse(model.isLegal(new int[] { 24, 25 }));
        assertTrue(model.isLegal(new int[] { 32, 33 }));
        send("PASS 2");
        send("PASS 3");
        send("PASS 0");
        // TAKE 1 30 credits 30 to seat 1's roundScores and empties the round pool, so a single is
        // legal again while 24 with 28 is not.
        send("TAKE 1 30");
        assertEquals(30, model.roundScores[1]);
        assertEquals(0, model.roundPoints);
        send("TURN 1 1");
        assertTrue(model.isLegal(new int[] { 24 }));
        assertFalse(model.isLegal(new int[] { 24, 28 }));
    }

    @Test
    public void gameOverDialogLeadsToNextReadyPhase() throws Exception {
        deal(PAIRS);
        // OVER carries four totals in seat order, so seat 1 gets 20. Confirming sends REFRESH and
        // sets cardsLeft to -1 until a fresh PLAYER line brings back the ready button.
        send("OVER 40 20 30 10");
        assertEquals("本局结束", current().getTitle());
        assertEquals(20, model.players[1].totalScore);
        assertTrue(model.idle);
        command("确定");
        expect("REFRESH");
        assertEquals(-1, model.cardsLeft[0]);
        send("PLAYER 0 1 0 1000 40 tester");
        assertTrue(canvas.actionButtons[0].visible);
        assertSame(canvas, current());
    }

    @Test
    public void sortKeyAndSortButton() throws Exception {
        deal(PAIRS);
        // '#' switches the sort to group by value mod 4: 0 4 … 24, then 1 5 … 21.
        key('#');
        assertEquals("0 4 8 12 16 20 24 1 5 9 13 17 21", hand());
        // 按钮 -> 手牌 -> 菜单 -> 理牌按钮
        key(-2);
        key(-2);
        key(-4);
        key(-5);
        assertEquals(0, Card.sortMode);
        assertEquals(PAIRS, hand());
    }

    @Test
    public void soundToggle() throws Exception {
        join(0, false, 1);
        key('*');
        assertFalse(Sound.enabled);
        assertFalse(Sound.prompt());
        key('*');
        assertTrue(Sound.enabled);
    }

    @Test
    public void menuAndFocusMoves() throws Exception {
        deal(PAIRS);
        send("TURN 0 1");
        assertSame(canvas.cardPanel, canvas.tableView.getFocused());
        key(-2);
        assertSame(canvas.menuPanel, canvas.tableView.getFocused());
        key(-1);
        assertSame(canvas.cardPanel, canvas.tableView.getFocused());
        key(-5);
        key(-1);
        assertSame(canvas.actionPanel, canvas.tableView.getFocused());
        // Each -6 switches which menu buttons show: the first press shows button 0 and hides 7,
        // the second hides 0 and shows 6.
        key(-6);
        assertTrue(canvas.menuButtons[0].visible);
        assertFalse(canvas.menuButtons[7].visible);
        key(-6);
        assertFalse(canvas.menuButtons[0].visible);
        assertTrue(canvas.menuButtons[6].visible);
    }

    @Test
    public void scoreboardShowsForASecond() throws Exception {
        deal(PAIRS);
        key(-2);
        key(-2);
        key(-4);
        key(-4);
        assertSame(canvas.menuButtons[8], canvas.menuPanel.getFocused());
        // key() waits for its UI call to finish, and that call keeps showScoreboard true for a
        // while. The press therefore runs on another thread, and the flag is sampled after 500 ms
        // and checked again once the press returns.
        final Thread press = new Thread() {
            public void run() {
                try {
                    key(-5);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        press.start();
        Thread.sleep(500);
        assertTrue(model.showScoreboard);
        press.join();
        assertFalse(model.showScoreboard);
    }

    @Test
    public void helpAndPlayerInfoReturnToTable() throws Exception {
        join(0, false, 1);
        menu(4);
        assertEquals("帮助", current().getTitle());
        command("返回");
        assertSame(canvas, current());
        menu(3);
        assertEquals("用户信息", current().getTitle());
        command("返回");
        assertSame(canvas, current());
    }

    @Test
    public void settingsOkAndCancel() throws Exception {
        join(0, false, 1);
        menu(2);
        ChoiceGroup choices = (ChoiceGroup) ((Form) current()).get(0);
        choices.setSelectedIndex(2, true);
        choices.setSelectedIndex(0, false);
        command("确定");
        assertTrue(Util.settings.autoRaise);
        assertFalse(Sound.enabled);
        assertSame(canvas, current());
        menu(2);
        choices = (ChoiceGroup) ((Form) current()).get(0);
        choices.setSelectedIndex(2, false);
        command("取消");
        assertTrue(Util.settings.autoRaise);
        assertSame(canvas, current());
    }

    @Test
    public void idleExitLeavesAndEnds() throws Exception {
        join(0, false, 1);
        // Menu entry 5 while idle sends LEAVE at once, with no question asked.
        menu(5);
        expect("LEAVE");
        assertEnds();
    }
}
