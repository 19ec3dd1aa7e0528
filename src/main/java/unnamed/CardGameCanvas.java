/*
 * Draws and drives the table of a four-seat card game on a fixed 128 × 160 canvas. It loads image
 * sheets and builds the hand, menu and action-button panels. It turns keys and component events
 * into calls on GameModel, and paints seats, scores, counts, played cards, the countdown and
 * messages. GameModel holds the game state and calls back through handleAction, moveTableCard,
 * clearSideCards, layoutHand and the button setters, while this class keeps layout and view state.
 * setupTable, run by startGame, must finish before painting or key handling, because it creates
 * the rects and components those index. A timer thread calls onTick, which shares countdown fields
 * with the main thread under timeLock; seats are 0 bottom (own), 1 left, 2 top, 3 right.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 桌面核心类。负责整个桌面的绘制和图片资源的读取,游戏逻辑由GameModel管理.
 */
public final class CardGameCanvas extends Canvas implements ComponentListener, DialogListener,
        CommandListener {

    // 通知监听器,桌面事件由此发出
    public GameListener gameListener;

    /**
     * Used only in the constructor to fetch its Display. The exit form is shown through that
     * display, while the other screens go through Util.app.display.
     */
    private MIDlet midlet;

    private Display display;

    // 桌面数据模型.保存桌面牌的状态,各玩家的状态等信息.
    private GameModel model;

    // 是否已经读入图片数据.已读入为true,否则为false.
    private static boolean initialized = false;

    public Image[] seatImages;    // 玩家位置图片
    private Image[][] menuImages;    // 游戏主菜单图片
    private Image[][] buttonImages;    // 出牌界面按钮图片.
    private Image[] statusIcons;    // 玩家状态图标
    private Image[] bigDigits;    // 倒计时大数字图片
    private Image[] timerFrames;    // 倒计时小图片
    private Image[] digits;       // 普通数字图片
    private Image[] menuToggleImages;        // 菜单唤醒按钮图片
    private Image[][] sortButtonImages;    // 理牌等功能按钮图片

    // 整个桌面的根视图
    public TableView tableView;

    // 手牌区域
    public CardPanel cardPanel;

    // 底部菜单面板
    public Panel menuPanel;

    // 出牌操作按钮面板
    public Panel actionPanel;

    // 菜单按钮
    public Button[] menuButtons;

    // 动作按钮:开始,过牌,出牌,提示
    public Button[] actionButtons;

    // 各玩家位置
    private Rect[] playerRects;
    // 各玩家分数显示位置
    private Rect[] scoreRects;
    // 各玩家剩余牌数显示位置
    private Rect[] countRects;
    // 各玩家倒计时及出牌显示位置
    private Rect[] timerRects;
    // 各玩家桌面出牌区域
    private Rect[] tableRects;

    // 聊天窗口
    public ChatWindow chatWindow;

    // 选中的手牌数
    public int selectedCount;
    /**
     * Set when chat is opened from the menu or by setChatBlocked(true). While it is true, a chat
     * event of type 1 does not start the blinking icon; chat event type 2 clears it.
     */
    public boolean chatBlocked;

    // 收到聊天消息后闪烁的提示图标
    public boolean blinkVisible;

    // 闪烁计数器,用来控制闪烁频率
    private int blinkTick;

    // 计时变量访问锁,计时线程和主线程都会访问计时变量
    private Object timeLock;

    // 短消息显示计时
    private String statusText;
    /**
     * Seconds left to show statusText. The menu panel branch of onStateChanged sets it to 2, and
     * advanceSecond counts it down and repaints region 16 each step, so a button name disappears
     * after two seconds.
     */
    private int messageTimer;

    /**
     * Whether the local seat is hosted. setupTable clears it, setMenuState and updateButtonStates
     * use it to choose which hosting button (9 or 10) is visible, and both hosting buttons pass
     * its negation to model.setHosting.
     */
    public boolean hosted;

    // 快捷键提示倒计时,小于0时不显示
    private byte hintCountdown;

    /**
     * initConstants sets this to 4. Any nonzero value moves the own seat's card count to the
     * score's x near the screen bottom. layoutMode / 2 (here 2) lifts the own countdown anchor by
     * that many pixels.
     */
    private static byte layoutMode;

    // 图片资源包.
    public static Image[] gameImages;

    /**
     * setMenuState and updateButtonStates copy this into the enabled flag of hosting buttons 9 and
     * 10 after their other checks, so its value decides the final state. startGame sets it to
     * false.
     */
    public boolean menuEnabled;

    // 退出提示信息定义
    private StringBuffer exitWarning = new StringBuffer(
            "游戏正在进行中，为了不影响其他人游戏请玩完这局再退出，如果你确实有急事要离开请选择[托管退出]，系统将为您自动出牌。");
    /**
     * Exit-form command that simply returns to the table. The command on the next line asks the
     * model to host this seat and leave.
     */
    private Command cancelCommand = new Command("取消", Command.EXIT, 1);
    private Command exitCommand = new Command("托管退出", Command.OK, 1);

    // 退出提示窗口
    private Form exitForm;
    // 设置面板
    private Form settingsForm;
    // 设置面板选择条,它的选择项的序号和数组的序号对应
    private ChoiceGroup settingsChoices;
    // 设置面板的确定命令
    private Command okCommand;
    // 设置面板的取消命令.
    private Command cancelSettingsCommand;

    // 内部计时器需要的变量
    private long lastTickTime;
    /**
     * Milliseconds carried from earlier ticks that have not yet made a whole second. After every
     * onTick it is below 1000.
     */
    private long tickRemainder;

    // 当前倒计时显示的位置(0~3)
    public int timerIndex;
    // 停止标志,为true时倒计时不再走动
    private boolean timerStopped;
    // 倒计时是否显示
    public boolean timerVisible;
    // 倒计时剩余秒数
    private int timerCount;

    // 背景色
    public static int backgroundColor = 0x66C473;
    /**
     * initConstants sets this to false. When true, setupTable gives the action panel the whole
     * screen; otherwise the panel gets the region last set in the sort-button loop.
     */
    public static boolean compactLayout;
    // 卡牌宽度
    public static int cardWidth;
    // 卡牌高度
    public static int cardHeight;
    // 底部菜单高度
    public static int bottomBarHeight;
    /**
     * Top edge of the pass, play and hint row (102). The next field is the top edge of the start
     * button (98), which is centred on its own.
     */
    public static int actionButtonY;
    public static int startButtonY;
    // 操作按钮高度
    public static int actionHeight;
    // 操作按钮宽度
    public static int actionWidth;
    // 理牌按钮宽度
    public static int sortButtonWidth;
    // 理牌按钮高度
    public static int sortButtonHeight;
    // 手牌Y坐标
    public static int handTop;
    /**
     * Top of the own seat's played cards and pass mark (100). moveTableCard, repaintSide,
     * clearSideCards, paintPassMarks and repaint region 17 all use it for seat 0.
     */
    public static int bottomTableY;
    /**
     * Size of a seat image area. Top and bottom seats are centred with it, card counts go
     * nameWidth + 2 right of a seat, and side timers go nameHeight + 2 below it.
     */
    public static int nameWidth;
    public static int nameHeight;
    /**
     * Seat corners are set by initConstants. Top is (56, 5) from (128 - 16) / 2, bottom is (56,
     * 142) from 160 - 16 - 2, left is (5, 37), and right is (107, 60) from 128 - 16 - 5.
     */
    public static int topSeatX;
    public static int topSeatY;
    public static int bottomSeatX;
    public static int bottomSeatY;
    public static int leftSeatX;
    public static int leftSeatY;
    public static int rightSeatX;
    public static int rightSeatY;
    /**
     * How far the left and right scores sit above their seat, and the own card count above the
     * bottom edge. With 9, the left score y is 37 - 2 - 9 = 26 and the own count y is 160 - 9 - 2
     * = 149.
     */
    public static int scoreOffset;
    // 数字宽度
    public static int digitWidth;
    // 倒计时区域高度
    public static int timerBoxHeight;
    // 倒计时区域宽度
    public static int timerBoxWidth;
    /**
     * Top-left of the coin image in paintRound. The round-point digits go 15 pixels below coinY,
     * starting at x 108.
     */
    public static int coinX;
    public static int coinY;
    // 倒计时数字间隔
    public static int timerDigitGap;

    public CardGameCanvas(MIDlet midlet, GameListener listener) {
        // The order matters here. initConstants fills the static sizes before anything reads them.
        // The static initialized flag is cleared so that the next setupTable reloads images and
        // rebuilds every component for this canvas, even if an earlier canvas had done so.
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        initConstants();
        // 设置通知监听器
        gameListener = listener;
        // The model is given this canvas so it can call handleAction, the button setters and the
        // card layout methods back.
        model = new GameModel(this);
        // Guards lastTickTime, tickRemainder, timerCount and timerStopped between the timer thread
        // (onTick) and the UI thread (startTimer, setTimerPaused, setTimerIndex).
        timeLock = new Object();
        initialized = false;
        Screen.attach(this, true);
        // 创建整个层次结构的根视图
        tableView = new TableView(this);
    }

    /**
     * Each sheet is cut into equal cells. Seats: 4 in a row. Menu: 6 columns by 2 rows, normal and
     * highlighted. Action and sort buttons: 4 by 3. Status icons: 4. Big digits: 10. Timer frames: 5.
     * Digits: 12, which are 0-9 plus two extra glyphs. Menu toggle: 2.
     */
    private final void loadImages() throws IOException
    {
        // 读入图片到资源包
        gameImages = Util.loadImages(getClass().getResourceAsStream("/gameres.png"));
        // Each cell size is the sheet size divided by its cell count; for example, a sheet 48
        // pixels wide cut into 4 seats gives 12-pixel cells. The gameImages index of each sheet is
        // fixed and is used again by the paint methods.
        int width = gameImages[6].getWidth() / 4;
        int height = gameImages[6].getHeight();
        this.seatImages = Util.splitRow(gameImages[6], width,
                height, 4, 0);
        // 菜单按钮,每个按钮两张图片(正常和高亮)
        width = gameImages[5].getWidth() / 6;
        height = gameImages[5].getHeight() / 2;
        this.menuImages = Util.splitGrid(gameImages[5], width, height, 6,
                2);
        // 操作按钮图片
        width = gameImages[3].getWidth() / 4;
        height = gameImages[3].getHeight() / 3;
        this.buttonImages = Util.splitGrid(gameImages[3], width, height, 4,
                3);
        width = gameImages[11].getWidth() / 4;
        height = gameImages[11].getHeight();
        this.statusIcons = Util.splitRow(gameImages[11], width,
                height, 4, 0);
        width = gameImages[14].getWidth() / 10;
        height = gameImages[14].getHeight();
        this.bigDigits = Util.splitRow(gameImages[14], width,
                height, 10, 0);
        width = gameImages[16].getWidth() / 5;
        height = gameImages[16].getHeight();
        this.timerFrames = Util.splitRow(gameImages[16], width,
                height, 5, 0);
        width = gameImages[8].getWidth() / 12;
        height = gameImages[8].getHeight();
        this.digits = Util.splitRow(gameImages[8], width, height,
                12, 0);
        width = gameImages[10].getWidth() / 2;
        height = gameImages[10].getHeight();
        this.menuToggleImages = Util.splitRow(gameImages[10], width,
                height, 2, 0);

        width = gameImages[12].getWidth() / 4;
        height = gameImages[12].getHeight() / 3;
        this.sortButtonImages = Util.splitGrid(gameImages[12], width,
                height, 4, 3);

        // The sheets cut above are dropped so only their cells stay referenced. Entries 7 and 15
        // are dropped without being cut. Entries 1, 2, 4, 9 and 13 stay, for the chat icon, the
        // table centre, the count suffix, the pass mark and the coin; System.gc then asks the VM
        // to reclaim memory.
        gameImages[6] = null;
        gameImages[5] = null;
        gameImages[3] = null;
        gameImages[11] = null;
        gameImages[8] = null;
        gameImages[10] = null;
        gameImages[14] = null;
        gameImages[7] = null;
        gameImages[15] = null;
        gameImages[16] = null;
        System.gc();
    }

    // 初始化游戏桌面
    public final boolean setupTable() {
        // Everything inside the check is built only on the first call after the constructor; later
        // calls just clear hosted and return true. An exception from loadImages is caught here,
        // and setup goes on with whatever arrays were filled.
        int x = 0;
        if (!initialized) {
            try {
                loadImages();
            } catch (Exception ex) {
            }

            // One Rect is reused for every component below. Its value just before new
            // Panel(region) also becomes the action panel's bounds.
            final Rect region = new Rect(0, 0);
            region.set(0, 0, 128, 160);
            cardPanel = new CardPanel(region, 13);
            cardPanel.maxCards = 13;
            cardPanel.hasBackground = false;
            cardPanel.setListener(this);
            // The model and the panel share one card array, so reordering or selection done by
            // GameModel is what the panel shows.
            model.handCards = cardPanel.cards;
            x = 0;
            // 设置手牌
            for (int i = 0; i < model.handCards.length; i++) {
                // Hand cards start hidden, side by side from x 0 in cardWidth (12-pixel) steps.
                // layoutHand later places the live ones overlapping by 3 pixels.
                region.set(x, 0, cardWidth, cardHeight);
                model.handCards[i].init(52, region, true);
                model.handCards[i].visible = false;
                model.handCards[i].setListener(this);

                cardPanel.add(model.handCards[i]);

                x += cardWidth;
            }

            // Spare and extra cards each get a fresh Rect rather than the shared region, so their
            // positions are independent.
            for (int i = 0; i < model.spareCards.length; i++) {
                model.spareCards[i] = new Card(this);
                model.spareCards[i].init(52, new Rect(0, 0,
                        cardWidth, cardHeight), false);
            }

            for (int i = 0; i < model.extraCards.length; i++) {
                model.extraCards[i] = new Card(this);
                model.extraCards[i].init(52, new Rect(0, 0,
                        cardWidth, cardHeight), false);
            }

            tableView.setBounds(0, 0,
                    128, 160);

            // 创建菜单面板.
            region.set(0, 160 - bottomBarHeight, 128, bottomBarHeight);
            this.menuPanel = new Panel(region);

            this.menuPanel.hasBackground = false;
            this.menuPanel.setListener(this);

            // 创建基本菜单按钮.每个按钮的图片都不同.
            this.menuButtons = new Button[11];
            // The six menu buttons are each 21 wide and fill 126 pixels of the bar at y = 160 - 14
            // = 146. They stay hidden until setMenuState(true) shows them in place of buttons 6 to
            // 10.
            for (int i = 0; i < 6; i++) {
                region.x = 21 * i;
                region.y = 160 - bottomBarHeight;
                region.width = 21;
                region.height = bottomBarHeight;
                this.menuButtons[i] = new Button(region);
                this.menuButtons[i].setImages(this.menuImages[i][0],
                        this.menuImages[i][1], null, null);
                this.menuButtons[i].visible = false;
                this.menuPanel.add(this.menuButtons[i]);
            }

            // 唤醒菜单的按钮
            region.set(2, 160 - this.menuToggleImages[0].getHeight() - 2, this.menuToggleImages[0].getWidth(), this.menuToggleImages[0].getHeight());
            // The menu toggle sits 2 pixels in from the lower-left corner at its image size. It
            // starts visible, as do the four function buttons built next.
            menuButtons[6] = new Button(region);
            menuButtons[6].setImages(this.menuToggleImages[1], this.menuToggleImages[0],
                    this.menuToggleImages[1], null);

            this.menuButtons[6].visible = true;
            this.menuButtons[6].enabled = true;

            this.menuPanel.add(this.menuButtons[6]);

            // 理牌,查分,托管,解除托管按钮
            for (int i = 0; i < 4; i++) {
                // With width 15 the slot step is 17 and the first x is 128 - 51 = 77, so buttons
                // 7, 8 and 9 sit at x 77, 94 and 111. Button 10 reuses slot 2 at x 111, all at y
                // 160 - 15 - 1 = 144; hosting buttons 9 and 10 share one spot and setMenuState
                // shows one of them.
                region.set(128 - (sortButtonWidth + 2) * 3 + (i == 3 ? 2 : i) * (sortButtonWidth + 2), 160 - sortButtonHeight - 1, sortButtonWidth, sortButtonHeight);
                menuButtons[7 + i] = new Button(
                        region);
                this.menuButtons[7 + i].setImages(this.sortButtonImages[i][0],
                        this.sortButtonImages[i][1], null, this.sortButtonImages[i][2]);

                this.menuButtons[7 + i].enabled = true;
                this.menuButtons[7 + i].visible = true;

                this.menuPanel.add(this.menuButtons[7 + i]);
            }

            if (compactLayout) {
                region.set(0, 0, 128, 160);
            }

            // 创建动作按钮面板.
            this.actionPanel = new Panel(region);
            this.actionPanel.hasBackground = false;
            this.actionPanel.setListener(this);

            this.actionButtons = new Button[4];
            // Index order is start, pass, play, hint. The setters, the '0' to '3' shortcuts and
            // onStateChanged all rely on these indexes.
            for (int i = 0; i < this.actionButtons.length; i++) {
                this.actionButtons[i] = new Button();

                this.actionButtons[i].setImages(this.buttonImages[i][0], this.buttonImages[i][1], null,
                        this.buttonImages[i][2]);

                // 默认为false
                this.actionButtons[i].visible = false;

                this.actionPanel.add(this.actionButtons[i]);
            }

            // The start button is centred on its own: (128 - 30) / 2 = 49, at y 98.
            x = (128 - actionWidth) / 2;
            region.set(x, startButtonY, actionWidth, actionHeight);
            actionButtons[0].setBounds(region);

            // Pass, play and hint form a centred row: (128 - 90) / 2 = 19, which gives x 19, 49
            // and 79 at y 102.
            x = (128 - actionWidth * 3) / 2;
            region.set(x, actionButtonY, actionWidth, actionHeight);

            for (int i = 1; i <= 3; i++) {
                region.set(x, actionButtonY, actionWidth, actionHeight);
                actionButtons[i].setBounds(region);

                x += actionWidth;
            }

            // 按钮
            this.tableView.add(this.actionPanel);

            // 牌
            this.tableView.add(cardPanel);

            // 菜单
            this.tableView.add(this.menuPanel);

            // Seat index maps to screen side as 0 bottom, 1 left, 2 top, 3 right. Every per-seat
            // Rect array below uses the same index.
            playerRects = new Rect[4];
            // 上方区域
            playerRects[2] = new Rect(topSeatX, topSeatY);
            // 下方区域(本家)
            playerRects[0] = new Rect(bottomSeatX, bottomSeatY);
            // 左方区域
            playerRects[1] = new Rect(leftSeatX, leftSeatY);
            // 右方区域
            playerRects[3] = new Rect(rightSeatX, rightSeatY);

            scoreRects = new Rect[4];
            // Top and bottom scores sit left of the seat, four digit cells plus 2 pixels away, so
            // seat 0 starts at 56 - 2 - 24 = 30, y 138. The left seat's score starts at x 0, 11
            // pixels above the seat.
            scoreRects[1] = new Rect(0, playerRects[1].y - 2 - scoreOffset);
            scoreRects[0] = new Rect(playerRects[0].x - 2 - 4 * digitWidth,
                    playerRects[0].y - 4);
            scoreRects[3] = new Rect(
                playerRects[3].x - 6,
                    playerRects[3].y - 2 - scoreOffset);
            scoreRects[2] = new Rect(playerRects[2].x - 2 - 4 * digitWidth,
                    playerRects[2].y - 2);

            // 剩余卡牌区域
            countRects = new Rect[4];
            // Counts for the left and top seats start 2 pixels right of the seat image and 2
            // pixels lower than it.
            countRects[1] = new Rect(playerRects[1].x + nameWidth + 2,
                    playerRects[1].y + 2);
            // With layoutMode nonzero, the own count shares the score's x (30) and sits at y 149.
            // With zero it would sit right of the seat, 4 pixels above it.
            countRects[0] = new Rect(layoutMode != 0 ? scoreRects[0].x
                    : playerRects[0].x + nameWidth + 2,
                    layoutMode != 0 ? 160 - scoreOffset - 2
                            : playerRects[0].y - 4);
            // The right seat's count anchor is its x minus 4 (103). paintCounts moves right-side
            // digits further left by the digit count.
            countRects[3] = new Rect(playerRects[3].x - 4,
                    playerRects[3].y + 2);
            countRects[2] = new Rect(playerRects[2].x + nameWidth + 2,
                    playerRects[2].y + 2);

            timerRects = new Rect[4];
            timerRects[1] = new Rect(playerRects[1].x - 2,
                    playerRects[1].y + 2 + nameHeight);
            // The own timer is at seat x + 50 = 106 and y 142 - 4 - 2 = 136. Side and top timers
            // sit 2 pixels below the seat image.
            timerRects[0] = new Rect(playerRects[0].x + 50,
                    playerRects[0].y - 4 - layoutMode / 2);
            timerRects[3] = new Rect(playerRects[3].x - 2,
                    playerRects[3].y + 2 + nameHeight);
            timerRects[2] = new Rect(playerRects[2].x,
                    playerRects[2].y + nameHeight + 2);

            // 出牌区域
            tableRects = new Rect[4];
            // These rectangles only bound repaint region codes 0 to 3; moveTableCard places the
            // played cards themselves. Example: seat 0 is (14, 132, 100, 50) because bottomSeatY
            // is 142.
            tableRects[0] = new Rect(14, bottomSeatY - 10, 100, 50);
            tableRects[1] = new Rect(0, leftSeatY - 30, 80, 80);
            tableRects[2] = new Rect(14, topSeatY - 10, 100, 50);
            tableRects[3] = new Rect(48, rightSeatY - 30, 80, 80);

            // 创建每个玩家的26张桌面牌
            model.tableCards = new Card[4][26];

            // All 26 table cards per seat are created now, so moveTableCard and paintTableCards
            // can index any slot below tableCardCount.
            for (int ii = 0; ii < 4; ii++) {
                for (int j = 0; j < 26; j++) {
                    model.tableCards[ii][j] = new Card(this);
                    model.tableCards[ii][j].init(52,
                            new Rect(0, 0, cardWidth, cardHeight),
                            false);
                }
            }

            // 设置面板的确定按钮
            okCommand = new Command("确定", Command.OK, 1);
            // 取消设置按钮
            cancelSettingsCommand = new Command("取消", Command.OK, 2);
            initialized = true;
        }

        // Runs on every call, including the repeated ones that skip setup, so a new game starts
        // unhosted.
        hosted = false;

        return true;
    }

    // 根据模型通知的动作更新桌面状态
    public final void handleAction(final int action) {
        // Action 1 offers the start button and a 60-second own countdown to a seated player.
        // Action 4 starts the turn of model.currentSide. Action 2 and any other code change
        // nothing here.
        switch (action) {
        case 1:
            if (!model.lookingOn) {
                setStartButton(true, true);

                // During history replay focus is left where it is, while the button and countdown
                // state are still updated.
                if (!model.loadingHistory) {
                    tableView.setFocus(actionPanel);
                    actionPanel.setFocus(actionButtons[0]);
                }

                setTimerIndex(0);
                model.setCountdown(true, 60);
                return;
            }

            break;

        case 2:
            return;

        case 4:
            // A current side outside 0 to 3 makes the turn update do nothing.
            final int side = model.currentSide;
            if (side < 0 || side > 3)
                return;

            // Starting a turn clears the seat's previous play. A seat with no cards on the table
            // instead has its pass flag cleared, and its pass-mark area is repainted.
            if (0 < model.players[side].tableCardCount) {
                clearSideCards(side);
                model.players[side].tableCardCount = 0;
            } else if (0 == model.players[side].tableCardCount) {
                model.passed[side] = false;
                repaintSide(side);
            }

            // The countdown moves only to a seat that still holds cards.
            if (0 < model.players[side].handCount) {
                setTimerIndex(side);
                model.setCountdown(true, 60);
            }

            // 轮到自己出牌
            if (side == 0
               && (!model.lookingOn)
               && (0 < model.players[0].handCount))
            {
                // In the hosted state the buttons are left alone, but the hand still gets
                // focus.
                if (!hosted) {
                    // Pass is enabled only when the player is not forced to lead. Hint shows when
                    // the model has one, and is enabled only if a hint exists and the lead is not
                    // forced. Play shows disabled until a card is selected.
                    setPassButton(true, !model.mustLead);
                    setPlayButton(true, false);
                    setTipButton(model.hintAvailable, model.hintAvailable && !model.mustLead);
                }

                tableView.setFocus(cardPanel);

                // With auto-pass on, a player who is free to pass and cannot beat the table passes
                // at once through cancelAction. Focus has already moved to the hand at this point.
                if (!model.mustLead && model.autoPass && !model.lookingOn && !model.canBeat()) {
                    cancelAction();
                    return;
                }

                // Cards may still be selected from before this turn, so the count is rebuilt and
                // play is enabled when it is above zero.
                countSelected();
                if (0 < selectedCount)
                    setPlayButton(true, true);
            }

            break;

        default:
            break;
        }
    }

    public final void cancelAction() {
        // Hides and disables pass, play and hint before the model handles the pass. Watchers are
        // ignored.
        if (!model.lookingOn) {
            setActionButtons(false, false);
            model.pass();
        }
    }

    private final void countSelected() {
        // Only the first handCount entries hold real hand cards; entries past that are not counted
        // even if flagged as selected.
        selectedCount = 0;
        for (int i = 0; i < model.players[0].handCount; i++) {
            if (model.handCards[i].selected)
                selectedCount++;
        }
    }

    // Watchers never change buttons. The same holds for the setters below.
    public final void setStartButton(final boolean visible, final boolean enabled) {
        // A start change repaints the whole screen (region 10), while pass, play and hint repaint
        // only the button strip (region 11). Nothing repaints during history replay.
        if (!model.lookingOn) {
            actionButtons[0].visible = visible;
            actionButtons[0].enabled = enabled;

            if (!model.loadingHistory)
                repaintRegion(10);
        }
    }

    public final void setPassButton(final boolean visible, final boolean enabled) {
        if (!model.lookingOn) {
            actionButtons[1].visible = visible;
            actionButtons[1].enabled = enabled;

            if (!model.loadingHistory)
                repaintRegion(11);
        }
    }

    public final void setPlayButton(final boolean visible, final boolean enabled) {
        if (!model.lookingOn) {
            // Visibility is written only when it differs. The enabled flag and the repaint are
            // applied every time.
            if (actionButtons[2].visible != visible) {
                // 需要改变按钮的状态
                actionButtons[2].visible = visible;
            }

            actionButtons[2].enabled = enabled;

            if (!model.loadingHistory)
                repaintRegion(11);
        }
    }

    public final void setTipButton(final boolean visible, final boolean enabled) {
        if (!model.lookingOn) {
            actionButtons[3].visible = visible;
            actionButtons[3].enabled = enabled;

            if (!model.loadingHistory)
                repaintRegion(11);
        }
    }

    public final void setActionButtons(final boolean visible, final boolean enabled) {
        // Sets pass, play and hint together and leaves start as it is.
        if (!model.lookingOn) {
            actionButtons[1].visible = visible;
            actionButtons[1].enabled = enabled;

            actionButtons[2].visible = visible;
            actionButtons[2].enabled = enabled;

            actionButtons[3].visible = visible;
            actionButtons[3].enabled = enabled;

            if (!model.loadingHistory)
                repaintRegion(11);
        }
    }

    // 重绘界面的一部分.
    public final void repaintRegion(final int region) {
        // Maps a region code to a screen rectangle and schedules a repaint. Codes 0 to 3 are a
        // seat's table area padded by 2, 10 the whole screen, 11 the action strip, 12 the bottom
        // bar, 13 the top-right corner, 14 the chat icon, 15 the countdown box, 16 the message
        // corner and 17 a box at the own played cards. Any other code repaints a zero-size
        // rectangle.
        if (model.loadingHistory)
            return;

        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        switch (region) {
        case 10:// 整个界面
            x = 0;
            y = 0;
            width = 128;
            height = 160;
            break;

        case 11:// 操作按钮区域
            x = 0;
            // With actionButtonY 102 and actionHeight 15, this covers y 100 to 119 across the full
            // width.
            y = actionButtonY - 2;
            width = 128;
            height = actionHeight + 4;
            break;

        case 12:// 底部功能按钮区域
            x = 0;
            y = 160 - bottomBarHeight - 4;
            width = 128;
            height = bottomBarHeight + 4;
            break;

        case 13:
            x = 78;
            y = 0;
            width = 60;
            height = 50;
            break;

        case 14: // 聊天提示图标
            x = 18;
            y = 1;
            width = 34;
            height = 34;
            break;

        case 15: // 倒计时区域
            // The box is the timer anchor minus 2, with size 24 × 24 from the 20 × 20 timer. A
            // timerIndex outside 0 to 3 prints a message and repaints nothing.
            if (timerIndex >= 0 && timerIndex <= 3) {
                x = timerRects[timerIndex].x - 2;
                y = timerRects[timerIndex].y - 2;
                width = timerBoxWidth + 4;
                height = timerBoxHeight + 4;
                break;
            } else {
                System.out.println("!Error Timer timerIndex ="
                        + timerIndex);
            }

            return;

        case 0:// 各玩家出牌区域

        case 1:

        case 2:

        case 3:
            // Example: seat 0's area (14, 132, 100, 50) becomes a repaint of (12, 130, 104, 54).
            x = tableRects[region].x - 2;
            y = tableRects[region].y - 2;
            width = tableRects[region].width + 4;
            height = tableRects[region].height + 4;
            break;

        case 16: // 短消息区域
            x = 78;
            y = 110;
            width = 50;
            height = 50;
            break;
        case 17:
            y = bottomTableY - 2;
            x = 44;
            width = 39;
            height = 19;
            break;
        default:
            break;
        }

        repaint(x, y, width, height);
    }

    public final void pointerReleased(final int x, final int y) {
        System.currentTimeMillis();
        return;
    }

    // 按键按下
    public final void keyPressed(final int keyCode) {

        // While the shortcut hint is on screen, every key is consumed. Only OK (mapped -5) or '5'
        // closes the hint, which repaints everything.
        final int k = Util.mapKey(keyCode);

        if (hintCountdown > -1) {
            // 确定键或5键关闭快捷键提示
            if ((k == -5) || (k == '5')) {
                hintCountdown = -1;
                repaintRegion(10);// 整个界面
            }
            return;
        }

        // The table view handles the key first. The left soft key (-6) then closes the menu
        // through button 0 when the menu is open, or opens it through toggle button 6.
        tableView.handleKey(k);

        // 左软键唤醒或隐藏菜单
        if (k == -6) {
            if (menuButtons[0].visible)
                onStateChanged(menuButtons[0], 1001);
            else
                onStateChanged(menuButtons[6], 1001);
        }
    }

    /**
     * The release runs through the same hint guard as keyPressed, so while the hint shows, no
     * shortcut below runs.
     */
    public final void keyReleased(final int keyCode) {
        final int key = Util.mapKey(keyCode);

        if (hintCountdown > -1) {
            if ((key == -5) || (key == '5')) {
                hintCountdown = -1;
                repaintRegion(10);// 整个界面
            }
            return;
        }

        // The shortcuts in this first switch work for watchers too. '#' steps the sort mode
        // between 0 and 1, re-sorts the hand and lays it out again.
        switch (key) {
        case '#':// 切换手牌排序方式
            Card.sortMode++;

            if (Card.sortMode == 2)
                Card.sortMode = 0;
            model.sortCards(model.handCards, model.players[0].handCount, false, Card.sortMode);

            layoutHand();
            break;

        case '*':// 声音开关
            Sound.enabled = !Sound.enabled;
            model.notifyInput(0);
            break;

        case '6':// 进入聊天室
            menuPanel.setFocus(menuButtons[1]);
            onStateChanged(menuButtons[1], 1001);
            break;

        default:
            break;
        }

        // Watchers and history replay stop here, so keys '0' to '3' act only for a seated player.
        if (model.lookingOn || model.loadingHistory) {
            return;
        }

        // 出牌界面的快捷键
        switch (key) {
        // Each digit fires its action button only when that button is visible and enabled, passing
        // 1001 into the Button branch of onStateChanged. A hidden or disabled button makes the key
        // do nothing.
        case '0':
            if (actionButtons[0].visible && actionButtons[0].enabled) {
                menuPanel.setFocus(actionButtons[0]);
                this.onStateChanged(actionButtons[0], 1001);
                return;
            }

            break;

        case '1':
            if (actionButtons[1].visible && actionButtons[1].enabled) {
                menuPanel.setFocus(actionButtons[1]);
                this.onStateChanged(actionButtons[1], 1001);
                return;
            }

            break;

        case '2':
            if (actionButtons[2].visible && actionButtons[2].enabled) {
                menuPanel.setFocus(actionButtons[2]);
                this.onStateChanged(actionButtons[2], 1001);
                return;
            }

            break;

        case '3':
            if (actionButtons[3].visible && actionButtons[3].enabled) {
                menuPanel.setFocus(actionButtons[3]);
                this.onStateChanged(actionButtons[3], 1001);
            }

            break;
          default:
              break;
        }
    }

    /**
     * Painting is layered, so later items cover earlier ones: fill, background, seats, loading
     * note, then (outside history replay) counts, components, icons, played cards, scores, coin,
     * chat icon, countdown, message and pass marks. The scoreboard and the shortcut hint come
     * last, on top.
     */
    public final void paint(
            final javax.microedition.lcdui.Graphics graphics) {
        {
            graphics.setFont(Screen.font);
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, 128, 160);
        }

        // 画背景
        paintBackground(graphics);

        // 画各玩家位置
        paintSeats(graphics);

        // 正在接收历史数据
        paintLoading(graphics);

        if (model.loadingHistory) {
            return;
        }

        // 画各位置剩余牌数
        paintCounts(graphics);

        // 画桌面上的控件
        if (null != tableView)
            tableView.draw(graphics);

        // 画状态图标
        paintStatusIcons(graphics);

        // 画各位置上出的牌
        paintTableCards(graphics);

        // 画各位置上用户分值
        paintScores(graphics);

        // 画铜钱
        paintRound(graphics);

        // 画聊天提示
        paintBlink(graphics);

        // 画倒计时
        paintTimer(graphics);

        // 画短消息提示
        paintStatus(graphics);

        // 画过牌标记
        paintPassMarks(graphics);

        if (model.showScoreboard)
            paintScoreboard(graphics);

        if (hintCountdown > -1)
            Util.drawHint(graphics,
                    "快捷键:[数字键0]"
                            + "开始"
                            + ",[1]"
                            + "过牌"
                            + ",[2]"
                            + "出牌"
                            + ",[3]提示可出的牌。",

            104);
    }

    /**
     * Top and bottom pass marks are drawn at x 46, in the row where moveTableCard lays that seat's
     * cards. Side seats use their timer anchor, and the right seat's mark is drawn 15 pixels left
     * of it.
     */
    private final void paintPassMarks(final Graphics graphics) {
        final int markX = 46;

        for (int i = 0; i < 4; i++) {
            if (model.passed[i]) {
                if ((i != 1) && (i != 3)) {
                    graphics.drawImage(gameImages[9], markX,
                            (i == 0 ? bottomTableY : (playerRects[2].y + nameHeight + 2)), (Graphics.TOP | Graphics.LEFT));
                } else {
                    graphics.drawImage(
                            gameImages[9],
                            (i == 3 ? (timerRects[i].x - 15)
                                    : timerRects[i].x), timerRects[i].y,
                            (Graphics.TOP | Graphics.LEFT));
                }
            }
        }
    }

    /**
     * The fill uses whatever colour the Graphics already holds; paint sets backgroundColor just
     * before calling this.
     */
    public final void paintBackground(
            final javax.microedition.lcdui.Graphics graphics) {
        graphics.fillRect(0, 0, 128, 160);

        graphics.drawImage(gameImages[2], 38, 54, (Graphics.TOP | Graphics.LEFT));
    }

    // 画接收历史数据提示
    private final void paintLoading(final Graphics graphics) {
        // The note is centred: its width is the text width + 4 and x is (128 - width) / 2, at y
        // 80. The background colour is restored afterwards for later fills.
        if (model.loadingHistory) {
            graphics.setColor(0xe0e0f0);

            // 提示背景
            int width = Screen.font.stringWidth("正在接收历史数据...") + 4;
            graphics.fillRect((128 - width) / 2, 80, width,
                    Screen.fontHeight + 10);

            // 提示文字
            graphics.setColor(0x0);
            graphics.drawString("正在接收历史数据...", (128 - width) / 2 + 2, 82,
                    (Graphics.TOP | Graphics.LEFT));

            graphics.setColor(backgroundColor);
        }
    }

    // 画各玩家位置
    private final void paintSeats(final Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            // Only the parity of avatarIndex matters: even values draw seat image 0 and odd values
            // draw image 1.
            graphics.drawImage(seatImages[model.players[i].avatarIndex % 2], playerRects[i].x, playerRects[i].y,
                    (Graphics.TOP | Graphics.LEFT));
        }
    }

    // 画状态图标
    private final void paintStatusIcons(final Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            // Status codes map to icons as 2 to icon 0, 4 to icon 1, 64 to icon 3, and any other
            // value above 1 to icon 2. Values 0 and 1 draw nothing.
            if (model.players[i].status > 1)
               graphics.drawImage(statusIcons[(model.players[i].status == 2) ? 0
                           : (model.players[i].status == 4) ? 1
                                   : (model.players[i].status == 64) ? 3 : 2],
                           playerRects[i].x + 8, playerRects[i].y,
                           (Graphics.TOP | Graphics.LEFT));
        }
    }

    // 画各玩家的分数
    private final void paintScores(final Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(digits[10],
            scoreRects[i].x, scoreRects[i].y, (Graphics.TOP | Graphics.LEFT));

            // The seat's points this game are drawn as two digits between the images digits[10]
            // and digits[11]. For example, 5 shows as "05".
            graphics.drawImage(digits[model.roundScores[i] / 10], scoreRects[i].x
                            + digitWidth, scoreRects[i].y, (Graphics.TOP | Graphics.LEFT));

            graphics.drawImage(digits[model.roundScores[i] % 10], scoreRects[i].x + digitWidth * 2, scoreRects[i].y, (Graphics.TOP | Graphics.LEFT));

            graphics.drawImage(digits[11], scoreRects[i].x + digitWidth * 3, scoreRects[i].y, (Graphics.TOP | Graphics.LEFT));
        }
    }

    // 画出各玩家的数字,遇到负数时停止
    private final void paintCounts(
            final javax.microedition.lcdui.Graphics graphics) {
        // A negative count ends the whole loop, so the seats after it get no count that frame.
        // Digits are drawn most significant first without leading zeros, and gameImages[4] follows
        // the last digit.
        int x = 0;

        for (int i = 0; i < 4; i++) {
            final int nCount = model.cardsLeft[i];
            if (nCount < 0)
                return;

            x = countRects[i].x;

            // 右方的数字向左对齐
            if (i == 3) {
                // Right-seat example: 13 cards with anchor x 103 start at 103 - 12 - 2 - 6 = 83,
                // draw digits at 83 and 89, and draw the trailing image at 89 + 2 + 6 = 97.
                if (nCount >= 100)
                    x = countRects[i].x - digitWidth * 3 - 2
                            - digitWidth;
                else if (nCount >= 10)
                    x = countRects[i].x - digitWidth * 2 - 2
                            - digitWidth;
                else
                    x = countRects[i].x - digitWidth - 2
                            - digitWidth;
            }

            int n = nCount;

            if (n >= 100) {
                graphics.drawImage(digits[n / 100], x, countRects[i].y, (Graphics.TOP | Graphics.LEFT));

                n %= 100;
                x += digitWidth;
            }

            if (n >= 10) {
                graphics.drawImage(digits[n / 10], x, countRects[i].y, (Graphics.TOP | Graphics.LEFT));

                n %= 10;
                x += digitWidth;
            }

            graphics.drawImage(digits[n], x, countRects[i].y, (Graphics.TOP | Graphics.LEFT));

            if (i != 3) {
                graphics.drawImage(gameImages[4], x + digitWidth, countRects[i].y, (Graphics.TOP | Graphics.LEFT));
            } else {
                graphics.drawImage(gameImages[4], x + 2 + digitWidth, countRects[i].y, (Graphics.TOP | Graphics.LEFT));
            }
        }
    }

    // 画出铜钱图片和数字
    private final void paintRound(
            final javax.microedition.lcdui.Graphics graphics) {

         // Uses the same digit scheme as paintCounts: 125 round points draw 1, 2 and 5 at x 108,
         // 114 and 120, at coinY + 15.
         graphics.drawImage(gameImages[13], coinX, coinY,
                 (Graphics.TOP | Graphics.LEFT));

        int n = model.roundPoints;
        int x = 108;

        if (n >= 100) {
            graphics.drawImage(digits[n / 100], x,
                    coinY + 15, (Graphics.TOP | Graphics.LEFT));

            n %= 100;
            x += digitWidth;
        }

        if (n >= 10) {
            graphics.drawImage(digits[n / 10], x,
                    coinY + 15, (Graphics.TOP | Graphics.LEFT));

            n %= 10;
            x += digitWidth;
        }

        graphics.drawImage(digits[n], x, coinY + 15,
                (Graphics.TOP | Graphics.LEFT));
    }

    // 桌面事件处理
    public final void onStateChanged(final Object obj,
            final int eventType) {
        // Event 1002 is ignored; every other event first reports input to the model. The source
        // picks the branch: panel events move focus between hand, action buttons and menu, button
        // events run commands, and card events track selection.
        if (1002 == eventType)
            return;

        model.notifyInput(0);

        if (obj == menuPanel) {
            if (model.lookingOn)
                return;

            // For the menu panel, fire with a focused hand card closes the menu and returns to the
            // hand; otherwise it tries the action buttons. Back goes to the action buttons if one
            // was focused, else to the hand.
            boolean focused = false;

            for (int i = 0; i < model.handCards.length; i++) {
                if (model.handCards[i].isFocused()) {
                    focused = true;
                    break;
                }
            }

            if (eventType == Component.EVENT_FIRE) {
                if (focused) {
                    setMenuState(false);
                    tableView.setFocus(cardPanel);
                } else
                    focusActionButton();
            } else if (Component.EVENT_BACK == eventType) {
                focused = false;

                for (int i2 = 0; i2 < actionButtons.length; i2++) {
                    if (actionButtons[i2].isFocused()) {
                        focused = true;
                        break;
                    }
                }

                if (focused)
                    focusActionButton();
                else
                    tableView.setFocus(cardPanel);
            }
            // After the focus move, the name of a focused function button (7 to 10) becomes the
            // corner message for two seconds; any other focus clears the message.
            if (menuPanel.getFocused() == menuButtons[7])
                this.statusText = "排序";
            else if (menuPanel.getFocused() == menuButtons[8])
                this.statusText = "查分";
            else if (menuPanel.getFocused() == menuButtons[9])
                this.statusText = "托管";
            else if (menuPanel.getFocused() == menuButtons[10])
                this.statusText = "解除托管";
            else
                this.statusText = null;

            this.messageTimer = 2;
        } else if (obj == actionPanel) {
            boolean focused = false;
            for (int i = 0; i < model.handCards.length; i++) {
                if (model.handCards[i].isFocused()) {
                    focused = true;
                    break;
                }
            }

            // For the action panel, back returns to the hand when a hand card had focus.
            // Otherwise, as with fire, focus goes to toggle button 6 when it is visible, or to
            // button 0.
            if (eventType == Component.EVENT_BACK) {
                if (focused)
                    tableView.setFocus(cardPanel);
                else {
                    if (menuButtons[6].visible)
                        this.menuPanel.setFocus(menuButtons[6]);
                    else
                        menuPanel.setFocus(menuButtons[0]);
                }
            }

            else if (Component.EVENT_FIRE == eventType) {
                if (menuButtons[6].visible)
                    this.menuPanel.setFocus(menuButtons[6]);
                else
                    menuPanel.setFocus(menuButtons[0]);

            }

        } else if (obj == cardPanel) {
            // From the hand, EVENT_FIRE first tries an action button, and EVENT_BACK goes straight to
            // the menu.
            if (Component.EVENT_FIRE == eventType) {
                if (!focusActionButton()) {
                    if (this.menuButtons[0].visible)
                        menuPanel.setFocus(menuButtons[0]);
                    else
                        menuPanel.setFocus(menuButtons[6]);
                }
            } else if (Component.EVENT_BACK == eventType) {
                if (this.menuButtons[0].visible) {
                    menuPanel.setFocus(menuButtons[0]);
                } else {
                    menuPanel.setFocus(menuButtons[6]);
                }
            }
        }

        else if (obj instanceof Button) {

            // Start, pass and hint act only for a seated player outside history replay; play also
            // needs seat 0 to be the current side.
            if (obj == actionButtons[0]) {
                // 开始按钮
                if (!model.lookingOn && !model.loadingHistory)
                    model.ready();
            } else if (obj == actionButtons[2]) {
                // 出牌按钮
                if (!model.lookingOn && !model.loadingHistory && model.currentSide == 0)
                    model.play();
            } else if (obj == actionButtons[1]) {
                // 过牌按钮
                if (!model.lookingOn && !model.loadingHistory)
                    model.pass();
            }

            else if (obj == actionButtons[3]) {
                // 提示按钮
                if (!model.lookingOn && !model.loadingHistory)
                    model.hint();
            }
            else if (obj == menuButtons[6]) {
                // 激活菜单
                setMenuState(true);
            } else if (obj == menuButtons[0]) {
                // 隐藏菜单
                setMenuState(false);
            } else if (obj == menuButtons[1]) {
                // 聊天
                if (Util.settings.chatEnabled) {
                    // Opening chat stops the blink icon and creates the chat window once, then
                    // reuses it. With chat turned off in settings, a message dialog is shown
                    // instead.
                    chatBlocked = true;
                    blinkVisible = false;

                    if (null == chatWindow)
                        this.chatWindow = new ChatWindow(
                                this,
                                Util.app.display,
                                gameListener);

                    chatWindow.show(true);
                } else {
                    final MessageDialog dialog = new MessageDialog();

                    dialog.showMessage(
                            "聊天提示",
                            "聊天功能已被屏蔽,请在游戏设置中开启聊天功能.");
                }
            } else if (obj == menuButtons[2]) {
                this.showSettings();
            } else if (obj == menuButtons[3]) {
                showPlayerInfo();
            } else if (obj == menuButtons[4]) {
                final MessageDialog helpDialog = new MessageDialog();

                helpDialog
                        .showText("帮助",
                                new StringBuffer()
                                        .append(
                                                "打法规则：\n"
                                                        + "1、第一局游戏都由首先拿到黑桃 3 的游戏者先出牌，第二局开始由上局的第一名出牌。\n"
                                                        + "2、游戏者依次轮流出牌，后一家打出的牌必须比前一家打出的牌大，如没有可以过牌。\n"
                                                        + "3、如果其他游戏者都过牌，则最后出牌的一方可以抓到前面出现的分数，并继续出牌。\n"
                                                        + "4、重复2、3直到某一对用户全部出完手中牌,此时游戏结束。\n\n"
                                                        + "功能选项:\n\n"
                                                        + "返回：关闭系统菜单，返回游戏界面。 \n"
                                                        + "聊天室：可以同参与游戏的玩家聊天。\n"
                                                        + "设置： 游戏的功能设置。\n"
                                                        + "用户：查看玩家详细信息。\n"
                                                        + "帮助：游戏的使用方法。\n"
                                                        + "退出：退出到游戏大厅，游戏将会退出。\n"
                                                        + "快捷键：\n"
                                                        + "　0：开始\n"
                                                        + "　1：过牌\n"
                                                        + "　2：出牌\n"
                                                        + "　3：提示\n"
                                                        + "　6：进入聊天室\n"
                                                        + "　#：切换手中牌排序方式\n"
                                                        + "　*：声音开关\n"
                                                        + " 左软键：唤醒／隐藏功能菜单。 \n\n"
                                                        + "星河客服电话：\n"
                                                        + "010-55500000。\n\n"
                                                        + "星河客服信箱：\n"
                                                        + "support@service.example。\n\n"
                                                        + "星河手机游戏主页：\n"
                                                        + "http://games.example。").append(" ").toString(),
                                this, 20060814, "返回", 1);
            } else if (obj == menuButtons[5]) {
                // On exit, a watcher is asked to confirm, an idle player leaves at once, and a
                // player mid-game sees the exit form with the hosted-exit choice.
                if (model.lookingOn)
                    Util.confirm("提示",
                            "您是否要退出旁观返回大厅？",
                            this, 20060726);
                else if (model.idle)
                    model.leaveTable();
                else {
                    // 正在玩,需要提示用户
                    showExitForm();
                }
            } else if (obj == menuButtons[7]) {
                // Does the same as the '#' shortcut in keyReleased.
                Card.sortMode++;

                if (Card.sortMode == 2)
                    Card.sortMode = 0;

                model.sortCards(model.handCards, model.players[0].handCount, false, Card.sortMode);
                layoutHand();
            } else if (obj == menuButtons[8]) {
                // 查分,显示计分板一秒
                model.showScoreboard = true;
                // serviceRepaints forces the scoreboard onto the screen before the calling thread
                // sleeps one second. The board is then hidden and the screen repainted.
                repaintRegion(10);
                serviceRepaints();

                try {
                    Thread.sleep(1000);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                model.showScoreboard = false;
                repaintRegion(10);

            } else if (obj == menuButtons[9]) {
                // 托管
                model.setHosting(!hosted);
            } else if (obj == menuButtons[10]) {
                // 解除托管
                model.setHosting(!hosted);
            }

        } else if (obj instanceof Card) {
            // 牌被选中或取消选中
            if (2001 == eventType)
                selectedCount++;
            else if (2002 == eventType)
                selectedCount--;

            // Event 2001 counts a newly selected card and 2002 a deselected one. The play button
            // follows the count only in model state 4, on seat 0's turn, while play is visible,
            // and not when seat 0's status has bit 0x20 set.
            if (model.state == 4 &&
                !model.lookingOn && model.currentSide == 0
                    && actionButtons[2].visible) {

                if ((model.players[0].status & 0x0020) == 0x0020)
                    return;

                setPlayButton(true, selectedCount > 0);
            }

        }
    }

    // 显示各玩家的信息
    public final void showPlayerInfo() {
        // Lists the right, left, top and bottom seats in that order, each with its user
        // description and wealth. Only the own seat's description gets a true flag, and only when
        // seated. The dialog uses the same menu type as help, so onMenuEvent shows the canvas
        // again only on OK.
        final MessageDialog playerinfo = new MessageDialog();
        final StringBuffer buf = new StringBuffer("右：\n").append(
                Util.describeUser(model.players[3].userInfo, false)).append(
                "财富值:").append(model.players[3].userInfo.wealth).append("\n");
        buf.append("\n左：\n").append(
                Util.describeUser(model.players[1].userInfo, false)).append("财富值:").append(
                model.players[1].userInfo.wealth).append("\n");
        buf.append("\n上：\n").append(
                Util.describeUser(model.players[2].userInfo, false)).append("财富值:").append(
                model.players[2].userInfo.wealth).append("\n");
        buf.append("\n下：\n").append(
                Util.describeUser(model.players[0].userInfo, !model.lookingOn)).append("财富值:").append(
                model.players[0].userInfo.wealth).append("\n").append(" ").append("\n");

        playerinfo.showText("用户信息", buf.append(" ").toString(), this, 20060814, "返回", 1);
    }

    private final void showExitForm() {
        // The form is built once and reused; its two commands come back through commandAction.
        if (null == exitForm) {
            // 创建退出提示窗口
            exitForm = new Form("退出提示");

            // 添加退出信息
            exitForm.append(exitWarning.toString());

            // 添加退出窗口命令
            exitForm.addCommand(exitCommand);
            exitForm.addCommand(cancelCommand);
            exitForm.setCommandListener(this);
        }

        display.setCurrent(exitForm);
    }

    private final void showSettings() {
        // Choice indexes match applySettings: 0 sound, 1 chat blocked, 2 auto raise, 3 allow
        // watching. The form starts with all four; the last one is removed whenever present and
        // appended again only for a seated player, so watchers see three options.
        final String[] texts = { "开启声音提示",
                "屏蔽聊天消息",
                "匹配后自动举手",
                "允许旁观",
                };
        if (null == settingsForm) {
            settingsForm = new Form("游戏设置");
            settingsChoices = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, texts, null);

            settingsForm.append(settingsChoices);

            settingsForm.addCommand(okCommand);
            settingsForm.addCommand(cancelSettingsCommand);
            settingsForm.setCommandListener(this);
        }

        // 旁观者没有"允许旁观"选项
        if (settingsChoices.size() > texts.length - 1)
            settingsChoices.delete(texts.length - 1);

        if (!model.lookingOn) {
            settingsChoices.append(texts[texts.length - 1], null);
            settingsChoices.setSelectedIndex(texts.length - 1, Util.settings.allowWatching);
        }

        // Boxes are reloaded from the current settings each time the form opens, so changes left
        // by a cancelled visit do not survive. Chat is inverted because the option reads as
        // blocking chat.
        settingsChoices.setSelectedIndex(0, Sound.enabled);
        settingsChoices.setSelectedIndex(1, !Util.settings.chatEnabled);
        settingsChoices.setSelectedIndex(2, Util.settings.autoRaise);

        Util.app.display.setCurrent(settingsForm);
    }

    // 切换菜单状态,true 显示功能菜单,false 隐藏功能菜单
    public final void setMenuState(final boolean show) {
        // 不显示短消息
        this.statusText = null;

        // Visibility flips only when the state changes: buttons 0 to 5 show with the menu open and
        // 6 to 10 with it closed. On close, hosted decides which of 9 and 10 is visible. Focus
        // then moves to button 0 (open) or 6 (closed) every time.
        if (menuButtons[0].visible != show) {
            int i = 0;
            for (i = 0; i < 6; i++) {
                this.menuButtons[i].visible = show;
                this.menuButtons[i].refresh();
            }

            for (i = 6; i < 11; i++) {
                // 6~10按钮和0~5按钮可见性相反
                this.menuButtons[i].visible = !show;
                this.menuButtons[i].refresh();
            }

            // When the menu closes, one of the two hosting buttons shows, depending on hosted.
            if (!show) {
                // 根据托管状态设置托管按钮.
                menuButtons[9].visible = !hosted;
                menuButtons[9].enabled = gameListener.limited ?
                         false : !hosted;
                menuButtons[10].visible = hosted;
                menuButtons[10].enabled = gameListener.limited ?
                        false : hosted;
            }

            repaintRegion(12);
        }

        if (actionButtons[0].visible || gameListener.limited)
        {
            menuButtons[9].enabled = false;
            menuButtons[10].enabled = false;
        }

        menuButtons[9].enabled = this.menuEnabled;
        menuButtons[10].enabled = this.menuEnabled;

        if (!show)
            menuPanel.setFocus(menuButtons[6]);
        else
            menuPanel.setFocus(menuButtons[0]);

        menuButtons[6].visible = !show;
    }

    // 把焦点移到第一个获得焦点的动作按钮上
    private final boolean focusActionButton() {
        // Closes the menu first, then checks play, pass, hint and start, in that order, for an
        // already focused action button. It returns false when none has focus, and callers then
        // fall back to the menu.
        this.setMenuState(false);
        int i = 0;

        if (actionButtons[2].isFocused())
            i = 2;
        else if (actionButtons[1].isFocused())
            i = 1;
        else if (actionButtons[3].isFocused())
            i = 3;
        else if (actionButtons[0].isFocused())
            i = 0;
        else
            i = -1;

        if (i == -1)
            return false;

        actionPanel.setFocus(actionButtons[i]);

        return true;
    }

    public final void onStateChanged(final Object obj,
            final boolean flag) {
    }

    public final void onMenuEvent(final int eventId,
            final int menuType) {
        // Dialog results by menu type: 0 answers a close request yes or no; 1 clears the model and
        // refreshes on OK; 3 declines hosting on OK when idle; 30 and 31 answer a watch request
        // with 0 or 1; the watcher-exit confirm refreshes the table on OK. Every path that does
        // not return early ends by showing the canvas.
        if (menuType == 0) {
            if (eventId == MessageDialog.RESULT_OK) {
                model.replyClose(true);
            } else if (eventId == MessageDialog.RESULT_CANCEL) {
                model.replyClose(false);
            }
        } else if (menuType == 1) {
            if (eventId == MessageDialog.RESULT_OK) {
                model.clear();
                refreshView(true);
                return;
            }
        } else if (menuType == 3) {
            if (eventId == MessageDialog.RESULT_OK) {
                if (model.idle) {
                    model.replyHosting(false);
                    return;
                }
            }
        } else if (menuType == 20060726) {
            // 退出旁观
            if (eventId == MessageDialog.RESULT_OK) {
                refreshView(true);
                return;
            }
        } else if (menuType == 31) {
            if (eventId == MessageDialog.RESULT_OK) {
                model.answerWatchRequest(1);
            }
        } else if (menuType == 30) {
            if (eventId == MessageDialog.RESULT_OK) {
                model.answerWatchRequest(0);
            }
        } else if (menuType == 20060814) {
            // For the help and player-info dialogs, the canvas comes back only on RESULT_OK.
            if (eventId == MessageDialog.RESULT_OK) {
                Util.app.display.setCurrent(this);
            }

            return;
        }

        Util.app.display.setCurrent(this);
    }

    /**
     * Settings OK applies the choices and returns to the table, while settings cancel only
     * returns. Hosted exit sends the request and shows a status note without switching screens;
     * exit cancel returns to the table.
     */
    public final void commandAction(final Command command,
            final Displayable displayable) {
        if (displayable == settingsForm) {
            if (command == okCommand) {
                applySettings();

                // 切换到游戏窗口
                Util.app.display.setCurrent(this);
                return;
            } else if (command == cancelSettingsCommand) {
                // 切换到游戏窗口
                Util.app.display.setCurrent(this);
                return;
            }
        } else if (displayable == exitForm) {
            if (command == exitCommand) {
                // 托管退出
                model.hostAndExit();
                Util.showStatus("正在发送托管退出消息。");
            } else if (command == cancelCommand) {
                // 返回游戏窗口
                Util.app.display.setCurrent(this);
            }
        }
    }

    /**
     * Sound and auto raise are stored directly. Chat and watching are passed on only when they
     * change: chat to gameListener, and watching to the model as 1 or 0, and the watch choice is
     * read only for a seated player.
     */
    private final void applySettings() {
        // 声音
        Sound.enabled = settingsChoices.isSelected(0);

        final boolean chatOn = !settingsChoices.isSelected(1);
        if (Util.settings.chatEnabled != chatOn) {
            // 屏蔽状态改变
            Util.settings.chatEnabled = chatOn;

            // 通知管理器处理聊天消息屏蔽
            gameListener.setChatEnabled(chatOn);
        }

        // 是否允许旁观
        if (!model.lookingOn && (settingsChoices.size() > 2)) {
            final boolean allow = settingsChoices.isSelected(3);

            if (allow != Util.settings.allowWatching) {
                Util.settings.allowWatching = allow;

                if (!model.lookingOn)
                    model.setAllowWatching(allow ? 1 : 0);
            }
        }

        // 匹配后是否自动举手
        Util.settings.autoRaise = settingsChoices.isSelected(2);
    }

    // 开始游戏,返回是否成功
    public final boolean startGame(final GameInfo game) {
        // loadGame must report 1 to 4 seats, and the table is set up while the model lock is held.
        // The round starts outside the lock. Then the menu closes, menuEnabled false disables the
        // hosting buttons, focus goes to start if it is shown, and the hint counter starts at 9
        // unless limited or hintOff.
        int count = 0;

        synchronized (model) {
            if (((count = model.loadGame(game)) <= 0) || (count > 4))
                return false;

            // 初始化游戏界面
            if (!setupTable())
                return false;
        }

        model.startRound();

        gameListener.gameModel = model;

        // The chat window is created ahead of time only when chat is enabled; otherwise the menu's
        // chat button creates it on first use.
        if (Util.settings.chatEnabled && (null == chatWindow))
            this.chatWindow = new ChatWindow(this, Util.app.display,
                                    gameListener);

        menuEnabled = false;
        this.setMenuState(false);

        if (actionButtons[0].visible)
            actionPanel.setFocus(actionButtons[0]);

        hintCountdown = (gameListener.limited || gameListener.hintOff) ? (byte) -1
                : (byte) 9;

        return true;
    }

    public final void setChatBlocked(final boolean b) {
        // Blocking also hides the blink icon at once. Unblocking leaves it off until the next
        // message event.
        chatBlocked = b;

        if (b)
            blinkVisible = false;
    }

    // 聊天通知消息处理
    public final void onChatEvent(final int nType) {
        // Type 1 is a new message and starts the blink unless chat is blocked. Type 2 unblocks
        // chat, and other types are ignored.
        switch (nType) {
        default:
            break;

        case 1:
            // 收到消息
            if (!chatBlocked) {
                blinkVisible = true;
                repaintRegion(14);
            }
            break;

        case 2:
            chatBlocked = false;
            return;
        }
    }

    // 把某一方出的牌排列到桌面上
    public final void moveTableCard(final int nSide, final int count) {
        // Lays out the first count table cards of seat nSide in a row of cardWidth steps. Bottom
        // and top are centred, left starts at its timer anchor, and right ends 2 pixels from the
        // edge. Example: 3 cards for seat 0 give width 36 and x (128 - 36) / 2 = 46 at y 100; for
        // seat 3, x = 128 - 36 - 2 = 90. A count of 0 does nothing.
        if (nSide < 0 || nSide > 3) {
            System.out.println("moveTableCard nSide error nSide ="
                    + nSide);
            return;
        }

        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;

        if (count == 0)
            return;

        switch (nSide) {
        case 0:
            width = count * cardWidth;
            x = (128 - width) / 2;
            y = bottomTableY;
            height = cardHeight;
            break;

        case 1:
            width = count * cardWidth;
            x = timerRects[1].x;
            y = timerRects[1].y;
            height = cardHeight;
            break;

        case 2:
            width = count * cardWidth;
            x = (128 - width) / 2;
            y = playerRects[2].y + nameHeight + 2;
            height = cardHeight;
            break;

        case 3:
            width = count * cardWidth;
            x = 128 - width - 2;
            y = timerRects[3].y;
            height = cardHeight;
            break;
            default:
                break;
        }

        final int sx = x;

        for (int i = 0; i < count; i++) {
            model.tableCards[nSide][i].moveTo(x, y);
            x += cardWidth;
        }

        if (!model.loadingHistory)
            repaint(sx - 2, y - 2, width + 4, height + 4);

    }

    /**
     * Repaints a fixed 39 × 25 box at the seat's pass-mark spot: x 46 for bottom and top, the
     * timer anchor for left, and x 91 for right. A side outside 0 to 3 repaints at (-2, -2).
     */
    public final void repaintSide(final int side) {
        int x = 0, y = 0;
        switch (side) {
        case 0:
            y = bottomTableY;
            x = 46;
            break;
        case 1:
            x = timerRects[1].x;
            y = timerRects[1].y;
            break;
        case 2:
            y = playerRects[2].y + nameHeight + 2;
            x = 46;
            break;
        case 3:
            x = 91;
            y = timerRects[3].y;
            break;
        default:
            break;
        }
        if (!model.loadingHistory) repaint(x - 2, y - 2, 39, 25);
    }

    /**
     * Draws only the first tableCardCount cards of each seat; slots past that are not drawn even
     * if set.
     */
    private final void paintTableCards(
            final Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < model.players[i].tableCardCount; j++)
                model.tableCards[i][j].draw(graphics);
        }
    }

    // 根据当前手牌重设扑克牌位置,选中的牌上移6像素
    public final void layoutHand()
    {
      // Cards overlap by 3 pixels. For example, 13 cards of width 12 take 13 × 9 = 117 pixels
      // starting at (128 - 117) / 2 = 5. Each card sits at y 118, or at 112 when selected.
      final int count = model.players[0].handCount;
      final int width = (count) * (cardWidth - 3);
      final int x = (128 - width) / 2;
      final int y = handTop;
      int curx = x;

        for (int i = 0; i < count; i++)
         {
            if (model.handCards[i].selected)
                model.handCards[i].moveTo(curx, y - 6);
            else
                model.handCards[i].moveTo(curx, y);
            curx += (cardWidth - 3);
        }

        this.cardPanel.resetIndex();

        if (!model.loadingHistory)
            this.repaint(x - 2, y - 2, width + 4, cardHeight + 4);
    }

    /**
     * Each shown card is reset to 52, the value every card gets at creation, and hidden.
     * tableCardCount is not changed here; handleAction sets it to 0 after calling. The repaint is
     * a full-width strip at the row moveTableCard uses for that seat.
     */
    public final void clearSideCards(final int nSide) {
        if (model.players[nSide].tableCardCount <= 0)
            return;

        for (int i = 0; i < model.players[nSide].tableCardCount; i++) {
            model.tableCards[nSide][i].setCard(52);
            model.tableCards[nSide][i].visible = false;
        }

        if (!model.loadingHistory) {
            int y = 0;

            switch (nSide) {
            case 0:
                y = bottomTableY;
                break;

            case 1:
                y = timerRects[1].y;
                break;

            case 2:
                y = playerRects[2].y + nameHeight + 2;
                break;

            case 3:
                y = timerRects[3].y;
                break;

            default:
                break;
            }

            repaint(0, y - 2, 128, cardHeight + 4);
        }
    }

    // 显示计分板
    private final void paintScoreboard(
            final javax.microedition.lcdui.Graphics graphics) {

        // The box starts at the left seat's y (37) and is four text lines high. Columns use x = 31
        // + i × 126 / 5, which gives 31, 56, 81 and 106, under the labels for bottom, left, top
        // and right. The small font is used for the board, and Screen.font is restored at the end.
        int y = leftSeatY;
        int height = Screen.fontHeight * 4;

        graphics.setFont(Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));

        paintLabel(1, y, 126, height, 4, "计分", graphics);

        graphics.setColor(0x0000ff);

        graphics.drawString("本轮", 6, y + Screen.fontHeight + 5,
                (Graphics.TOP | Graphics.LEFT));
        graphics.drawString("累计", 6, y + 2 * (Screen.fontHeight + 2),
                (Graphics.TOP | Graphics.LEFT));

        graphics.drawString("下", 31, y + 5,
                (Graphics.TOP | Graphics.LEFT));
        graphics.drawString("左", 56, y + 5,
                (Graphics.TOP | Graphics.LEFT));
        graphics.drawString("上", 81, y + 5,
                (Graphics.TOP | Graphics.LEFT));
        graphics.drawString("右", 106, y + 5,
                (Graphics.TOP | Graphics.LEFT));

        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.setColor(0xff0000);

        graphics.drawLine(6, y + Screen.fontHeight + 7 - 3, 117, y + Screen.fontHeight + 7 - 3);
        graphics.drawLine(26, y + 5, 26, y + height - 5);

        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.setColor(0xff0000);

        for (int i = 0; i < 4; i++) {
              graphics.drawString(new StringBuffer()
                      .append(model.roundScores[i])
                      .toString(), 31 + i * 126 / 5, y + Screen.fontHeight + 5,
                     (Graphics.TOP | Graphics.LEFT));

              graphics.drawString(new StringBuffer()
                      .append(model.players[i].totalScore)
                      .toString(), 31 + i * 126 / 5, y + 2
                        * (Screen.fontHeight + 2), (Graphics.TOP | Graphics.LEFT));
        }

        graphics.setFont(Screen.font);
    }

    // 画一个带标题的圆角区域
    private final void paintLabel(final int x, final int y,
            final int width, final int height,
           final int space, final String title,
            final Graphics graphics) {
           // Draws an outer outline and fill, then an inner panel inset by space on each side,
           // then the title at x + 5, y + 5.
           final int radius = 10;

           graphics.setColor(0x6d6558);//外边线
           graphics.drawRoundRect(x, y, width, height, radius, radius);
           graphics.setColor(0x6699ff);//背景填充
           graphics.fillRoundRect(x + 1, y + 1, width - 1,
                   height - 1, radius, radius);
           graphics.setColor(0x524a40);//里边线颜色
           graphics.drawRoundRect(x + space, y + space, width - 2 * space, height - 2 * space, radius, radius);
           graphics.setColor(0xf8f1db);
           graphics.fillRoundRect(x + 1 + space, y + 1 + space, width - (2 * space + 1), height - (2 * space + 1),
                   radius, radius);

           graphics.setColor(0x0000ff);
           graphics.drawString(title, x + 5, y + 5,
                   (Graphics.TOP | Graphics.LEFT));
       }

    // 画聊天消息提示图标
    private final void paintBlink(
            final javax.microedition.lcdui.Graphics graphics) {
        // advanceSecond toggles blinkTick between 0 and 1 each second, so the icon shows every
        // other second while blinkVisible holds.
        if (blinkVisible && (blinkTick % 2) == 0)
             graphics.drawImage(gameImages[1], 1 + 21, 3,
                    (Graphics.TOP | Graphics.LEFT));
    }

    // 在右下角显示短消息提示
    private final void paintStatus(final Graphics graphics) {
        // Drawn only while text exists and messageTimer is above 0. The box is the text width + 5
        // wide and the font height + 4 high, placed 10 pixels from the right edge and 15 from the
        // bottom.
        if (null == statusText)
            return;

        if (messageTimer <= 0)
            return;

        final Font focusedFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);

        final int textWidth = focusedFont.stringWidth(statusText) + 5;
        final int textHeight = focusedFont.getHeight() + 4;
        final int y = 160 - textHeight - 10 - 5;
        final int x = 128 - textWidth - 10;

        graphics.setFont(focusedFont);

        graphics.setColor(0x000000);
        graphics.fillRoundRect(x, y, textWidth, textHeight, 5, 20);

        graphics.setColor(0x69EA);
        graphics.fillRoundRect(x + 1, y + 1, textWidth - 2, textHeight - 2,
                5, 20);

        graphics.setColor(0xffffff);
        graphics.drawString(statusText, x + 3, y + 1, (Graphics.TOP | Graphics.LEFT));

        graphics.setFont(Screen.font);
    }

    // 刷新整个桌面
    public final void refreshView(final boolean reset) {
        refreshView(reset, false);
    }

    public final void refreshView(final boolean reset,
            final boolean showScoreBoard) {

        // The order is: notify the listener, stop the countdown, reset the model's table, hide the
        // buttons, close chat, then repaint everything.
        gameListener.onTableRefresh();

        model.setCountdown(false, 0);
        model.resetTable(reset);
        refreshButtons();

        if (null != chatWindow)
            chatWindow.close();

        repaintRegion(10);
        System.gc();
    }

    // 处理计时事件
    public final void onTick(final long now) {
        // Runs on the timer thread under timeLock, and the first call only sets a baseline.
        // Elapsed time plus the carried remainder is split into whole seconds and a leftover.
        // Example: last 1000, now 3500 and remainder 300 give 2800, two advanceSecond calls and
        // 800 carried.
        synchronized (timeLock) {
            if (lastTickTime == 0)
                lastTickTime = now;

            final long timerTickGap = (now - lastTickTime) + tickRemainder;

            lastTickTime = now;

            if (timerTickGap < 1000) // 不足一秒,直接返回
            {
                tickRemainder = timerTickGap;
                return;
            }

            int nSteps = (int) (timerTickGap / 1000);
            tickRemainder = timerTickGap % 1000;

            // 按经过的秒数逐秒处理,避免倒计时跳过数字
            while (nSteps-- > 0)
            {
                advanceSecond();
            }

            // 快捷键提示倒计时
            if (hintCountdown > -1)
                hintCountdown--;

            // The hint counter changes only on calls that pass at least one second, however many
            // seconds they pass. From 9 it drops by two per such call (7, 5, 3, 1, -1). Once it is
            // -1, each such call repaints the whole screen.
            if (hintCountdown == -1)
                repaintRegion(10);
            // 整个界面
            else if (hintCountdown > -2)
                hintCountdown--;

        }
    }

    /**
     * Restarts the count from the given seconds. Clearing lastTickTime makes the next onTick a
     * fresh baseline, so time before the restart is not counted.
     */
    public final void startTimer(final int initialCounter) {
        synchronized (timeLock) {
            lastTickTime = 0;
            tickRemainder = 0;
            timerCount = initialCounter;
            timerStopped = false;
        }
    }

    // 设置倒计时数值并停止计时
    public final void setTimerPaused(final int countdown) {
        // Shows a fixed value; advanceSecond leaves timerCount alone while timerStopped is true.
        synchronized (timeLock) {
            timerCount = countdown;
            timerStopped = true;
        }
    }

    // 在新位置显示计时器
    public final void setTimerIndex(final int timerIndex) {
        // Ignored for seats outside 0 to 3, for watchers and during history replay. The order
        // matters because repaintRegion(15) reads timerIndex: the old box is repainted with the
        // timer hidden before the index changes, then the new box with it shown. A hidden timer
        // only changes its index.
        if (timerIndex < 0 || timerIndex > 3)
            return;

        if (model.lookingOn || model.loadingHistory)
            return;

        final boolean bVisible = timerVisible;

        synchronized (timeLock) {
            // 计时器可见时先清除旧位置,再在新位置重画
            if (bVisible) {
                timerVisible = false;
                repaintRegion(15);// 旧位置
            }

            this.timerIndex = timerIndex;

            if (bVisible) {
                this.timerVisible = true;
                repaintRegion(15);// 新位置
            }
        }
    }

    private final void paintTimer(final Graphics graphics) {
        if (timerVisible) {
            if (timerIndex < 0 || timerIndex > 3)
                return;

            // A negative count is drawn as 0. The own seat shows large digits with at least two
            // places, for example 7 as "07" and 60 as "60". A third digit appears above 99, and
            // bigDigits has ten images, so this works up to 999. Other seats show
            // timerFrames[value % 5], which steps through five frames as the seconds pass.
            int x = timerRects[this.timerIndex].x;
            int value = timerCount;
            if (value < 0)
                value = 0;

            // 本家显示数字倒计时
            if (timerIndex == 0 && !model.lookingOn) {
                if (timerCount > 99) {
                    graphics.drawImage(bigDigits[value / 100], x,
                            (timerRects[this.timerIndex].y), (Graphics.TOP | Graphics.LEFT));

                    value %= 100;
                    x += timerDigitGap;
                }

                graphics.drawImage(bigDigits[value / 10], x,
                         timerRects[this.timerIndex].y, (Graphics.TOP | Graphics.LEFT));

                graphics.drawImage(bigDigits[value % 10], x
                        + timerDigitGap, timerRects[this.timerIndex].y, (Graphics.TOP | Graphics.LEFT));
            }

            else
                graphics.drawImage(timerFrames[value % 5], timerRects[timerIndex].x, timerRects[this.timerIndex].y, (Graphics.TOP | Graphics.LEFT));
        }
    }

    // 每秒调用一次:闪烁提示图标,短消息计时,倒计时
    private final void advanceSecond() {
        // Called once per whole second from onTick while timeLock is held. The blink and message
        // timers run even when the countdown is stopped.
        if (blinkVisible) {
            blinkTick++;

            if (blinkTick == 2)
                blinkTick = 0;

            repaintRegion(14);
        }

        if (messageTimer > 0) {
            messageTimer--;
            repaintRegion(16);
        }

        if (timerStopped)
            return;

        timerCount--;

        if (this.timerVisible)
            repaintRegion(15);

        // 倒计时结束
        if (timerCount == 0) {
            // Runs only when the decrement lands exactly on 0. The countdown then stays stopped
            // until startTimer runs again.
            model.onTimeout();
            timerCount = 0;
            timerStopped = true;
        }
    }

    // 刷新按钮
    public final void refreshButtons() {
        // All four action buttons are hidden and disabled. The hand panel and hand cards are
        // usable only for a seated player. For a watcher, menu focus is reset and
        // menuPanel.enabled becomes true. The hand panel is hidden during history replay.
        setStartButton(false, false);
        setPassButton(false, false);
        setActionButtons(false, false);
        setTipButton(false, false);
        setPlayButton(false, false);

        final boolean flag = !model.lookingOn;
        cardPanel.focusable = flag;
        cardPanel.enabled = flag;
        for (int i = 0; i < model.handCards.length; i++) {
            model.handCards[i].enabled = flag;
        }

        if (!flag)
            menuPanel.resetFocus();

        menuPanel.enabled = !flag;
        cardPanel.visible = !model.loadingHistory;
    }

    // 初始化布局常量
    private static final void initConstants() {
        // Every size here assumes the 128 × 160 screen that the rest of the class also writes as
        // literal numbers.
        layoutMode = 4;
        compactLayout = false;
        cardWidth = 12;
        cardHeight = 19;
        bottomBarHeight = 14;
        actionButtonY = 102;
        startButtonY = 98;
        actionHeight = 15;
        actionWidth = 30;
        sortButtonWidth = 15;
        sortButtonHeight = 15;
        handTop = 118;
        bottomTableY = 100;
        nameWidth = 16;
        nameHeight = 16;
        topSeatX = (128 - nameWidth) / 2;
        topSeatY = 5;
        bottomSeatX = (128 - nameWidth) / 2;
        bottomSeatY = 160 - nameHeight - 2;
        leftSeatX = 5;
        leftSeatY = 37;
        rightSeatX = 128 - nameWidth - 5;
        rightSeatY = 60;
        scoreOffset = 9;
        digitWidth = 6;
        timerBoxHeight = 20;
        timerBoxWidth = 20;
        coinX = 100;
        coinY = 3;
        timerDigitGap = 7;
    }

    /**
     * 根据当前状态设置托管按钮的状态.
     */
    public final void updateButtonStates() {
        // When limited, both hosting buttons are disabled and the method returns without
        // repainting. Otherwise their enabled flag ends as menuEnabled. Visibility follows hosted
        // only while start is hidden, and both are hidden while the menu is open.
        if (gameListener.limited) {
            menuButtons[9].enabled = false;
            menuButtons[10].enabled = false;
            return;
        }

        menuButtons[9].enabled = !model.idle;
        menuButtons[10].enabled = !model.idle;
        menuButtons[9].enabled = this.menuEnabled;
        menuButtons[10].enabled = this.menuEnabled;

        if (!actionButtons[0].visible) {
            menuButtons[9].visible = !hosted;
            menuButtons[10].visible = hosted;
        }

        if (menuButtons[0].visible) {
            menuButtons[9].visible = false;
            menuButtons[10].visible = false;
        }

        repaintRegion(12);
    }
}
