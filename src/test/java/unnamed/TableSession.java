/*
 * Runs the real MIDlet in a headless MicroEmulator inside this JVM and plays the server over a
 * loopback socket. Tests script protocol lines and read the client's replies. Every UI action goes
 * through ui(), which queues a Runnable with Display.callSerially and waits until it has run, so
 * assertions see state only after the UI thread has caught up. Tests start with join or deal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;

/**
 * 测试基类: 在本进程的 MicroEmulator 里启动 MIDlet,测试自己在回环地址上充当服务器.
 */
public abstract class TableSession {

    protected ServerSocket server;
    protected Socket socket;
    protected BufferedReader in;
    protected PrintWriter out;
    protected CardGameCanvas canvas;
    protected GameModel model;

    @Before
    public void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Settings, sound and sort mode are static and survive between tests in one JVM, so they
        // are reset before every launch.
        Util.settings = new Settings();
        Sound.enabled = true;
        Card.sortMode = 0;
        // Port 0 picks a free port, which is written into the JAD as Game-Server so the MIDlet
        // connects back here.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final File jad = File.createTempFile("table", ".jad");
        jad.deleteOnExit();
        final PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(jad), "UTF-8"));
        w.print("MIDlet-1: CardGame, , unnamed.CardGameMIDlet\nGame-Server: socket://127.0.0.1:"
                + server.getLocalPort() + "\nGame-User: tester\n");
        w.close();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader",
                "system", "unnamed.CardGameMIDlet", "--propertiesjad", jad.getPath() });
        // Blocks until the MIDlet connects. The 5-second read timeout makes a missing reply fail
        // expect instead of hanging.
        socket = server.accept();
        socket.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        expect("JOIN tester");
        canvas = Util.app.canvas;
    }

    @After
    public void stopMidlet() throws Exception {
        socket.close();
        server.close();
        // 连接断开后程序两秒后结束
        Thread.sleep(2500);
    }

    // 入座: 自己在 seat,其余为机器人
    protected void join(final int seat, final boolean watching, final int myStatus) throws Exception {
        // TABLE gives our seat, the watch flag and a third field that is always 1 here. Each
        // PLAYER line gives status 2 to the bots and myStatus to us, with avatar seat mod 2,
        // wealth 1000 and score 0.
        send("TABLE " + seat + " " + (watching ? 1 : 0) + " 1");
        for (int s = 0; s < 4; s++)
            send("PLAYER " + s + " " + (s == seat ? myStatus : 2) + " " + (s % 2) + " 1000 0 "
                    + (s == seat ? "tester" : "bot" + s));
        sync();
        model = canvas.gameListener.gameModel;
        assertNotNull(model);
        assertTrue(canvas.isShown());
        // 确定键关闭快捷键提示
        key(-5);
    }

    // 入座并发牌, cards 为13张牌
    protected void deal(final String cards) throws Exception {
        join(0, false, 1);
        // '0' raises our hand, and the DEAL is sent only after READY has been read from the
        // client.
        key('0');
        expect("READY");
        send("DEAL 0 " + cards);
    }

    protected void send(final String line) throws Exception {
        // The writer flushes on println, so the line is on the wire before sync starts waiting.
        out.println(line);
        sync();
    }

    protected void expect(final String line) throws Exception {
        assertEquals(line, in.readLine());
    }

    // 等到界面线程处理完已收到的消息
    protected void sync() throws Exception {
        // The sleep gives the client's reader time to take the line in; the empty ui call then
        // waits for everything already queued on the UI thread.
        Thread.sleep(150);
        ui(new Runnable() {
            public void run() {
            }
        });
    }

    protected void ui(final Runnable r) throws Exception {
        final Object done = new Object();
        final boolean[] finished = new boolean[1];
        // The monitor is held while queuing, so the callback cannot notify before wait starts. The
        // finished flag makes the loop ignore wakeups that come before the Runnable ends.
        synchronized (done) {
            Util.app.display.callSerially(new Runnable() {
                public void run() {
                    r.run();
                    synchronized (done) {
                        finished[0] = true;
                        done.notifyAll();
                    }
                }
            });
            while (!finished[0])
                done.wait(5000);
        }
    }

    protected void key(final int code) throws Exception {
        ui(new Runnable() {
            public void run() {
                // Press and release run in one UI call, as one key stroke.
                canvas.keyPressed(code);
                canvas.keyReleased(code);
            }
        });
    }

    protected Displayable current() {
        return Util.app.display.getCurrent();
    }

    // 按下当前屏幕上名为 label 的命令
    protected void command(final String label) throws Exception {
        final Displayable d = current();
        // These Displayable methods are not public, so reflection is used to reach them. The
        // matching command goes to the screen's listener on the UI thread, and an unknown label
        // fails with the screen's title.
        final Method commands = Displayable.class.getDeclaredMethod("getCommands");
        final Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        final Vector v = (Vector) commands.invoke(d);
        for (int i = 0; i < v.size(); i++) {
            final Command c = (Command) v.elementAt(i);
            if (c.getLabel().equals(label)) {
                ui(new Runnable() {
                    public void run() {
                        try {
                            ((CommandListener) listener.invoke(d)).commandAction(c, d);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    // 打开菜单,向右移动 n 次后按确定
    protected void menu(final int n) throws Exception {
        // If the first menu page already shows, an extra -6 switches it away so that the next -6
        // brings that page back before the right moves.
        if (canvas.menuButtons[0].visible)
            key(-6);
        key(-6);
        for (int i = 0; i < n; i++)
            key(-4);
        key(-5);
        sync();
    }

    // 服务器关闭连接后程序结束
    protected void assertEnds() throws Exception {
        // The MIDlet is captured before the socket closes; after the wait the emulator must report
        // a different current MIDlet.
        final Object app = Util.app;
        socket.close();
        Thread.sleep(2500);
        assertNotSame(app, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    // 手牌中的牌值
    protected String hand() {
        final StringBuffer b = new StringBuffer();
        for (int i = 0; i < model.players[0].handCount; i++)
            b.append(i == 0 ? "" : " ").append(model.handCards[i].card);
        return b.toString();
    }
}
