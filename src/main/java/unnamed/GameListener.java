/*
 * Connects to the game server over a stream connection and exchanges newline-terminated UTF-8 text
 * lines. A reader thread splits the input into lines and passes each one to handle through
 * callSerially, so all message processing runs on the display thread. Before a GameModel is
 * attached, TABLE and PLAYER lines fill a GameInfo, and the fourth player starts the game. After
 * that, every non-chat line goes to the model. When the input ends, the application exits after a
 * two-second pause.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * 桌面和服务器之间的连接: 发送请求,在自己的线程里读服务器消息并交给界面线程处理.
 */
public final class GameListener implements Runnable {

    // 受限用户和关闭提示,由大厅设置,本程序中保持false
    public boolean limited;
    public boolean hintOff;

    public GameModel gameModel;

    // 收到的聊天消息
    final Vector messages = new Vector();

    private CardGameCanvas canvas;
    private StreamConnection connection;
    private InputStream in;
    private OutputStream out;
    private boolean chatEnabled = true;

    // 开始游戏前收集桌面信息
    private GameInfo info;

    // 连接服务器并加入游戏
    public final void connect(final CardGameCanvas canvas, final String url, final String name)
            throws IOException {
        this.canvas = canvas;
        // Util.settings must already be set, because the chat filter is copied from it here.
        chatEnabled = Util.settings.chatEnabled;
        connection = (StreamConnection) Connector.open(url);
        in = connection.openInputStream();
        out = connection.openOutputStream();
        send("JOIN " + name);
        new Thread(this).start();
    }

    /**
     * Synchronized so that concurrent callers write whole lines. A write failure is ignored, and
     * the reader thread handles the lost connection.
     */
    public final synchronized void send(final String line) {
        try {
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            // 连接断开时读线程会结束程序
        }
    }

    // 屏蔽聊天时丢掉收到的聊天消息
    public final void setChatEnabled(final boolean b) {
        chatEnabled = b;
        canvas.setChatBlocked(!b);
    }

    public final void onTableRefresh() {
        send("REFRESH");
    }

    public final void close() {
        try {
            connection.close();
        } catch (Exception e) {
            // 已经关闭
        }
    }

    public final void run() {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            // Bytes are collected raw and decoded only at the newline, so multibyte UTF-8
            // characters are never split across reads.
            while ((b = in.read()) >= 0) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                final String text = new String(line.toByteArray(), "UTF-8");
                line.reset();
                // text is a new final local for each line, so each queued Runnable handles exactly
                // its own line, in arrival order.
                Util.app.display.callSerially(new Runnable() {
                    public void run() {
                        handle(text);
                    }
                });
            }
        } catch (IOException e) {
            // 连接断开
        }

        // 服务器关闭连接后程序结束,先留时间显示提示
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // 继续退出
        }
        Util.app.exit();
    }

    // 处理一行服务器消息
    final void handle(final String line) {
        // CHAT splits into at most 4 fields and PLAYER into at most 7, with the last field keeping
        // its spaces. Example: "CHAT 2 A hi there" gives f[2] = "A" and f[3] = "hi there", stored
        // as "A:hi there".
        final String[] f = split(line, line.startsWith("CHAT") ? 4 : line.startsWith("PLAYER") ? 7 : 0);
        if ("CHAT".equals(f[0])) {
            if (!chatEnabled)
                return;
            final String message = f[2] + ":" + f[3];
            messages.addElement(message);
            if (null != canvas.chatWindow)
                canvas.chatWindow.append(message);
            canvas.onChatEvent(1);
        } else if (null != gameModel) {
            gameModel.onMessage(f);
        } else if ("TABLE".equals(f[0])) {
            info = new GameInfo();
            info.seat = Integer.parseInt(f[1]);
            info.watching = "1".equals(f[2]);
            info.autoPass = "1".equals(f[3]);
        } else if ("PLAYER".equals(f[0]) && null != info) {
            final Player p = new Player();
            p.update(f);
            info.players[p.userInfo.id] = p;
            // Every PLAYER line raises count, even one for a seat already filled. Only the fourth
            // line calls startGame, and the canvas becomes current only if startGame returns true.
            if (++info.count == 4 && canvas.startGame(info))
                Util.app.display.setCurrent(canvas);
        } else if ("REFUSED".equals(f[0])) {
            Util.showStatus("对方拒绝了您的旁观请求。");
        }
    }

    // 按空格分开,max大于0时最后一段包含余下的全部文字
    static String[] split(final String line, final int max) {
        final Vector v = new Vector();
        int start = 0;
        int i;
        // Example: with max 3, "a b c d" gives a, b, "c d". With max 0 every space splits, so two
        // adjacent spaces give an empty field.
        while ((max <= 0 || v.size() < max - 1) && (i = line.indexOf(' ', start)) >= 0) {
            v.addElement(line.substring(start, i));
            start = i + 1;
        }
        v.addElement(line.substring(start));
        final String[] f = new String[v.size()];
        v.copyInto(f);
        return f;
    }
}
