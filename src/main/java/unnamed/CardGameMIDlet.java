/*
 * Entry point of the application. On the first startApp it registers itself in Util, builds the
 * GameListener and canvas, and connects using the Game-Server and Game-User application properties
 * or fixed defaults. A failed connection only shows a status message. Every startApp also starts a
 * thread that calls canvas.onTick about every 250 ms until pauseApp, destroyApp or exit clears the
 * ticking flag.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口: 连接服务器,显示桌面,驱动计时.
 */
public final class CardGameMIDlet extends MIDlet implements Runnable {

    public Display display;

    CardGameCanvas canvas;
    private GameListener listener;

    // 计时线程运行标志
    private boolean ticking;

    protected final void startApp() {
        if (null == canvas) {
            Util.app = this;
            display = Display.getDisplay(this);
            listener = new GameListener();
            canvas = new CardGameCanvas(this, listener);
            Util.showStatus("正在连接服务器...");

            final String server = getAppProperty("Game-Server");
            final String user = getAppProperty("Game-User");
            try {
                listener.connect(canvas, server == null ? "socket://localhost:8801" : server,
                        user == null ? "玩家" : user);
            } catch (Exception e) {
                Util.showStatus("无法连接服务器: " + e.getMessage());
            }
        }

        // A resume after pauseApp needs a new tick thread, because the previous thread leaves its
        // loop once ticking is false.
        ticking = true;
        new Thread(this).start();
    }

    // 计时线程,每秒调用几次桌面计时
    public final void run() {
        while (ticking) {
            canvas.onTick(System.currentTimeMillis());
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                // 继续计时
            }
        }
    }

    protected final void pauseApp() {
        ticking = false;
    }

    protected final void destroyApp(final boolean unconditional) {
        ticking = false;
        listener.close();
    }

    // 结束程序
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
