/*
 * Covers watching, history replay, hosting, leaving and the server's questions, each answered
 * through dialog commands. text reads the first item of the current Form, where these dialogs put
 * their message. Status 36 is 4 plus the 0x20 hosted bit from Player's flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * 旁观,历史,托管,离开和桌面的各种询问.
 */
public class WatchAndHostTest extends TableSession {

    private static final String HAND = "0 1 4 5 8 9 12 13 16 17 20 21 24";

    private String text() {
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    @Test
    public void watchRequestAllowedOrRefusedBySetting() throws Exception {
        join(0, false, 1);
        send("ASKWATCH bob");
        // The question's wording follows allowWatching when ASKWATCH arrives. Confirming the allow
        // question sends WATCH 1; confirming the refuse question sends WATCH 0.
        assertTrue(text().indexOf("是否允许") > 0);
        command("确定");
        expect("WATCH 1");
        Util.settings.allowWatching = false;
        send("ASKWATCH carl");
        assertTrue(text().indexOf("是否拒绝") > 0);
        command("确定");
        expect("WATCH 0");
        assertSame(canvas, current());
    }

    @Test
    public void watcherGetsHistoryThenLivePlay() throws Exception {
        join(2, true, 4);
        send("HISTORY 1");
        send("DEAL 2 " + HAND);
        send("TURN 2 1");
        send("PLAY 2 0");
        // Lines between HISTORY 1 and HISTORY 0 are replayed together. Slots are indexed relative
        // to our seat 2, so seat 2 lands in index 0 and seat 3 in index 1, and as a watcher the
        // hand stays disabled.
        assertTrue(model.loadingHistory);
        send("HISTORY 0");
        assertFalse(model.loadingHistory);
        assertEquals(12, model.players[0].handCount);
        assertEquals(0, model.tableCards[0][0].card);
        assertFalse(model.handCards[0].enabled);
        assertFalse(canvas.actionButtons[1].visible);
        send("TURN 3 0");
        send("PLAY 3 6");
        assertEquals(6, model.tableCards[1][0].card);
        assertEquals(12, model.cardsLeft[1]);
    }

    @Test
    public void watcherExitAsksThenLeaves() throws Exception {
        join(2, true, 4);
        // A watcher's exit asks first, and confirming sends REFRESH before LEAVE.
        menu(5);
        command("确定");
        expect("REFRESH");
        expect("LEAVE");
    }

    @Test
    public void refusedWatcherIsToldAndEnds() throws Exception {
        // REFUSED before any join is enough to show the notice and end the MIDlet.
        send("REFUSED");
        assertTrue(text().indexOf("拒绝") > 0);
        assertEnds();
    }

    @Test
    public void hostingOnAndOffFromTheMenu() throws Exception {
        deal(HAND);
        send("TURN 1 1");
        // 按钮 -> 手牌 -> 菜单 -> 托管按钮
        key(-2);
        key(-2);
        for (int i = 0; i < 3; i++)
            key(-4);
        // Three right moves from the hand reach button 9. After STATUS 0 36, three more reach
        // button 10, which turns hosting off.
        assertSame(canvas.menuButtons[9], canvas.menuPanel.getFocused());
        key(-5);
        expect("HOST 1");
        send("STATUS 0 36");
        assertTrue(canvas.hosted);
        assertTrue(canvas.menuButtons[10].visible && canvas.menuButtons[10].enabled);
        for (int i = 0; i < 3; i++)
            key(-4);
        key(-5);
        expect("HOST 0");
        send("STATUS 0 4");
        assertFalse(canvas.hosted);
    }

    @Test
    public void hostingQuestionAtGameEnd() throws Exception {
        deal(HAND);
        send("STATUS 0 36");
        send("OVER 10 0 20 0");
        // While hosted, OVER leaves the canvas showing. The result dialog only follows the answer
        // to ASKHOST, after HOST 0 is sent.
        assertSame(canvas, current());
        send("ASKHOST");
        command("确定");
        expect("HOST 0");
        assertEquals("本局结束", current().getTitle());
        command("确定");
        expect("REFRESH");
    }

    @Test
    public void hostedExitMidGame() throws Exception {
        deal(HAND);
        menu(5);
        assertEquals("退出提示", current().getTitle());
        command("取消");
        assertSame(canvas, current());
        // Fire on the still-focused exit button asks again, this time answered with 托管退出, which
        // sends HOST 1 and then LEAVE.
        key(-5);
        sync();
        command("托管退出");
        expect("HOST 1");
        expect("LEAVE");
    }

    @Test
    public void closeRequestAnsweredYesAndNo() throws Exception {
        deal(HAND);
        send("ASKCLOSE bob");
        command("确定");
        expect("CLOSE 1");
        send("ASKCLOSE bob");
        command("取消");
        expect("CLOSE 0");
        // Yes and no map to CLOSE 1 and CLOSE 0, and the canvas comes back after either answer.
        assertSame(canvas, current());
    }

    @Test
    public void readyPhaseTimeoutLeavesTheTable() throws Exception {
        join(0, false, 1);
        ui(new Runnable() {
            public void run() {
                // A countdown that runs out in the ready phase makes the client leave the table.
                model.setCountdown(true, 1);
            }
        });
        expect("LEAVE");
    }
}
