/*
 * Drives the chat room and the settings form end to end, checking what reaches the server socket
 * and the canvas blink flag. setting opens menu entry 2 and toggles one option of its first
 * ChoiceGroup, then confirms. Index 0 is sound, index 1 on blocks incoming chat, index 2 is
 * autoRaise and index 3 allows watching.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * 聊天室和设置的效果.
 */
public class ChatAndSettingsTest extends TableSession {

    // 打开设置,设置第 index 项后确定
    private void setting(final int index, final boolean on) throws Exception {
        menu(2);
        ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(index, on);
        command("确定");
    }

    @Test
    public void chatSendReceiveAndBlink() throws Exception {
        join(0, false, 1);
        send("CHAT 1 bob hi");
        // A chat line from another seat starts the blink, and opening the room with '6' clears it.
        assertTrue(canvas.blinkVisible);
        key('6');
        sync();
        final Form room = (Form) current();
        assertEquals("聊天室", room.getTitle());
        assertFalse(canvas.blinkVisible);
        assertEquals("bob:hi\n", ((StringItem) room.get(0)).getText());
        ((TextField) room.get(room.size() - 1)).setString("hello");
        command("发送");
        expect("CHAT hello");
        // The echo of our own message is appended as a second item without restarting the blink.
        send("CHAT 0 tester hello");
        assertEquals("tester:hello\n", ((StringItem) room.get(1)).getText());
        assertFalse(canvas.blinkVisible);
        command("返回");
        assertSame(canvas, current());
        assertFalse(canvas.chatBlocked);
    }

    @Test
    public void blockedChatIsDroppedAndTheRoomRefuses() throws Exception {
        join(0, false, 1);
        setting(1, true);
        send("CHAT 1 bob hi");
        // While blocking is on, the incoming line is dropped before it can start the blink.
        assertFalse(canvas.blinkVisible);
        key('6');
        sync();
        assertEquals("聊天提示", current().getTitle());
        Thread.sleep(200);
        setting(1, false);
        send("CHAT 1 bob again");
        assertTrue(canvas.blinkVisible);
    }

    @Test
    public void autoRaiseSendsReady() throws Exception {
        join(0, false, 1);
        setting(2, true);
        // With autoRaise on, our own PLAYER line with status 1 is enough to make the client send
        // READY unprompted.
        send("PLAYER 0 1 0 1000 0 tester");
        expect("READY");
    }

    @Test
    public void allowWatchingIsSentAndChoosesTheQuestion() throws Exception {
        join(0, false, 1);
        // Each confirm sends ALLOWWATCH with 0 or 1 for the new state and updates the global
        // settings.
        setting(3, false);
        expect("ALLOWWATCH 0");
        assertFalse(Util.settings.allowWatching);
        setting(3, true);
        expect("ALLOWWATCH 1");
    }
}
