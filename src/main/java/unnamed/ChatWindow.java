/*
 * Shows the table chat on a separate Form. show rebuilds the list from the listener's stored
 * messages with the input field last, and append adds incoming lines while the form is on screen.
 * The send command writes a CHAT line to the server. Closing returns the display to the canvas and
 * reports event 2 to it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 聊天室: 列出桌上的聊天消息,输入并发送.
 */
public final class ChatWindow implements CommandListener {

    private final CardGameCanvas canvas;
    private final Display display;
    private final GameListener listener;

    private final Form form = new Form("聊天室");
    private final TextField input = new TextField("", "", 40, TextField.ANY);
    private final Command sendCommand = new Command("发送", Command.OK, 1);
    private final Command backCommand = new Command("返回", Command.BACK, 2);

    public ChatWindow(final CardGameCanvas canvas, final Display display,
            final GameListener listener) {
        this.canvas = canvas;
        this.display = display;
        this.listener = listener;
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    // 显示或隐藏聊天室
    public final void show(final boolean b) {
        if (!b) {
            close();
            return;
        }

        // The form is rebuilt on every show, so messages that arrived while it was hidden still
        // appear. GameListener keeps every accepted message.
        form.deleteAll();
        for (int i = 0; i < listener.messages.size(); i++)
            form.append((String) listener.messages.elementAt(i) + "\n");
        form.append(input);
        display.setCurrent(form);
        display.setCurrentItem(input);
    }

    // 收到新消息,聊天室打开时加到列表中
    final void append(final String message) {
        // Inserting at size() - 1 puts the new line just before the input field, which show always
        // appends last.
        if (form.isShown())
            form.insert(form.size() - 1, new StringItem(null, message + "\n"));
    }

    // 关闭聊天室回到桌面
    public final void close() {
        // Acts only while the form is visible, so closing an already hidden chat neither switches
        // screens nor sends event 2.
        if (form.isShown()) {
            display.setCurrent(canvas);
            canvas.onChatEvent(2);
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
        if (c == sendCommand) {
            final String text = input.getString().trim();
            if (text.length() > 0)
                listener.send("CHAT " + text);
            input.setString("");
        } else if (c == backCommand) {
            close();
        }
    }
}
