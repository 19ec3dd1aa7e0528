/*
 * Tracks one table's state from the local seat's point of view: players and hand cards by relative
 * view, whose turn it is, the group to beat, points on the table and round scores. Server lines
 * arrive in onMessage, update this state, and then tell the canvas which region to repaint or
 * which action to show. User actions such as play, pass, hint and ready check the state and send
 * text commands through the canvas's GameListener. A legal play is one to four cards of equal
 * rank, and when following it must match the count on the table and have a higher rank.
 */
package unnamed;

/**
 * 桌面数据模型: 桌面和各玩家的状态,出牌规则.请求经监听器发给服务器,服务器消息更新状态并通知桌面.
 * 位置(view)为相对座位: 0 自己(或被旁观者), 1 左, 2 上, 3 右.
 */
public final class GameModel {

    private final CardGameCanvas canvas;

    /**
     * handCards and tableCards are assigned outside this class. deal, clear, played and hint
     * require handCards to be set, and played requires tableCards[v] to have a slot for every card
     * played.
     */
    public Card[] handCards;
    public final Card[] spareCards = new Card[13];
    public final Card[] extraCards = new Card[13];
    public Card[][] tableCards;

    public Player[] players = new Player[4];
    // 各位置剩余牌数,负数不显示
    public final int[] cardsLeft = { -1, -1, -1, -1 };
    // 各位置本局得分
    public final int[] roundScores = new int[4];
    public final boolean[] passed = new boolean[4];

    public boolean lookingOn;
    public boolean loadingHistory;
    public boolean mustLead;
    public boolean hintAvailable;
    public boolean autoPass;
    public boolean showScoreboard;
    // 没有游戏在进行
    public boolean idle = true;
    /**
     * The view whose turn it is, or -1 when no one may act. It is cleared as soon as the local
     * side sends PLAY or PASS, so a second press does nothing.
     */
    public int currentSide = -1;
    // 0 空闲, 1 举手阶段, 4 游戏中
    public int state;
    // 桌上还没有被拿走的分数
    public int roundPoints;

    private int mySeat;
    // 桌上要压过的牌的张数和点数,张数为0时可以随便出
    int lastCount;
    /**
     * Meaningful only while lastCount is above 0. A TAKE, or a TURN with mustLead, resets
     * lastCount to 0 and so opens the next play.
     */
    int lastRank;
    // 连续超时次数
    private int timeouts;
    // 托管时等到回答是否解除托管后再显示的本局结果
    private String pendingResult;

    public GameModel(final CardGameCanvas canvas) {
        this.canvas = canvas;
        for (int i = 0; i < 4; i++)
            players[i] = new Player();
    }

    private final void send(final String line) {
        canvas.gameListener.send(line);
    }

    // 绝对座位转为相对位置
    private final int view(final String seat) {
        // Adding 4 keeps the result in 0..3. Example: with mySeat 3, seat 1 gives (1 - 3 + 4) % 4
        // = 2, the opposite side.
        return (Integer.parseInt(seat) - mySeat + 4) % 4;
    }

    // 载入桌面信息,返回有人的位置数
    public final int loadGame(final GameInfo game) {
        mySeat = game.seat;
        lookingOn = game.watching;
        autoPass = game.autoPass;
        int count = 0;
        for (int seat = 0; seat < 4; seat++) {
            if (null == game.players[seat])
                continue;
            // Only occupied seats are copied, so views without a PLAYER entry keep the empty
            // Player made in the constructor. The returned count includes only players whose
            // status is non-zero.
            players[(seat - mySeat + 4) % 4] = game.players[seat];
            if (game.players[seat].status != 0)
                count++;
        }
        return count;
    }

    public final void startRound() {
        checkReady();
    }

    // 自己坐下还没举手时进入举手阶段
    private final void checkReady() {
        // Runs only for a seated player who is not watching and whose status is exactly 1. It
        // passes action 1 to the canvas, and with autoRaise set it sends READY at once.
        if (lookingOn || players[0].status != 1)
            return;

        idle = true;
        state = 1;
        canvas.handleAction(1);
        if (Util.settings.autoRaise)
            ready();
    }

    public final void ready() {
        send("READY");
        canvas.setStartButton(false, false);
        setCountdown(false, 0);
    }

    // 开始或停止倒计时
    public final void setCountdown(final boolean on, final int seconds) {
        // Stopping passes seconds to setTimerPaused. The timer is shown only when on is true and
        // the player is not watching, and region 15 is repainted in both cases.
        if (on)
            canvas.startTimer(seconds);
        else
            canvas.setTimerPaused(seconds);
        canvas.timerVisible = on && !lookingOn;
        canvas.repaintRegion(15);
    }

    // 计时线程调用,交给界面线程处理
    public final void onTimeout() {
        // The tick thread calls this method, so the work is queued onto the display thread, where
        // all other state changes happen.
        Util.app.display.callSerially(new Runnable() {
            public void run() {
                timeout();
            }
        });
    }

    private final void timeout() {
        if (lookingOn)
            return;

        // 举手阶段超时离开桌子
        if (state == 1 && players[0].status == 1) {
            // A timeout in state 1 while the local status is still 1 sends LEAVE.
            leaveTable();
            return;
        }

        if (state != 4 || currentSide != 0 || canvas.hosted)
            return;

        // 自己出牌超时: 该出牌时出最小的牌,否则过牌,连续两次超时进入托管
        timeouts++;
        // Each unanswered local turn adds one to timeouts, and notifyInput can reset the counter.
        // A lead plays the smallest single card, a follow always passes even if a beating group
        // exists, and a second timeout in a row also sends HOST 1.
        final int[] cards = findPlay();
        if (mustLead && null != cards)
            sendPlay(cards);
        else
            pass();
        if (timeouts >= 2)
            setHosting(true);
    }

    public final void notifyInput(final int count) {
        timeouts = count;
    }

    public final void pass() {
        if (currentSide != 0 || mustLead || lookingOn)
            return;

        currentSide = -1;
        canvas.setActionButtons(false, false);
        send("PASS");
    }

    // 出选中的牌,不合规则时不发送
    public final void play() {
        int n = 0;
        // The hand is scanned twice: the first pass counts the selected cards to size the array,
        // and the second copies their values in hand order.
        for (int i = 0; i < players[0].handCount; i++) {
            if (handCards[i].selected)
                n++;
        }
        final int[] cards = new int[n];
        n = 0;
        for (int i = 0; i < players[0].handCount; i++) {
            if (handCards[i].selected)
                cards[n++] = handCards[i].card;
        }

        if (isLegal(cards))
            sendPlay(cards);
    }

    private final void sendPlay(final int[] cards) {
        final StringBuffer buf = new StringBuffer("PLAY");
        for (int i = 0; i < cards.length; i++)
            buf.append(' ').append(cards[i]);

        // currentSide is cleared before sending, so neither play nor pass acts again until the
        // next TURN.
        currentSide = -1;
        canvas.setActionButtons(false, false);
        send(buf.toString());
    }

    // 1到4张同点数的牌,接牌时张数相同且点数更大
    final boolean isLegal(final int[] cards) {
        // Empty groups and groups of more than four fail first, and every card must share value/4.
        // Example: with lastCount 2 and lastRank 5, {24, 27} (rank 6) passes, {20, 23} (rank 5)
        // fails, and {24} fails on count.
        if (cards.length < 1 || cards.length > 4)
            return false;

        for (int i = 1; i < cards.length; i++) {
            if (cards[i] / 4 != cards[0] / 4)
                return false;
        }
        return mustLead || lastCount == 0
                || (cards.length == lastCount && cards[0] / 4 > lastRank);
    }

    // 找出能出的最小的牌,没有时返回null
    private final int[] findPlay() {
        // A free lead looks for a single card from rank 0. Otherwise it looks from lastRank + 1
        // for lastCount cards of one rank, in hand order. Example: with lastCount 2, lastRank 4
        // and hand 21, 25, 26, rank 5 has only one card, so it returns {25, 26} of rank 6.
        final boolean free = mustLead || lastCount == 0;
        final int need = free ? 1 : lastCount;
        for (int rank = free ? 0 : lastRank + 1; rank < 13; rank++) {
            final int[] group = new int[need];
            int n = 0;
            for (int i = 0; i < players[0].handCount && n < need; i++) {
                if (handCards[i].card / 4 == rank)
                    group[n++] = handCards[i].card;
            }
            if (n == need)
                return group;
        }
        return null;
    }

    public final boolean canBeat() {
        return null != findPlay();
    }

    // 选中能出的最小的牌
    public final void hint() {
        final int[] cards = findPlay();
        if (null == cards)
            return;

        // Every hand card's flag is rewritten, so any earlier manual selection is replaced by the
        // hint.
        for (int i = 0; i < players[0].handCount; i++) {
            handCards[i].selected = false;
            for (int j = 0; j < cards.length; j++) {
                if (handCards[i].card == cards[j])
                    handCards[i].selected = true;
            }
        }
        // selectedCount is set here because the flags are changed directly rather than through
        // Card.handleKey.
        canvas.selectedCount = cards.length;
        canvas.layoutHand();
        canvas.setPlayButton(true, true);
    }

    // 排序前count张牌, mode 0 按点数, 1 按花色再按点数
    public final void sortCards(final Card[] cards, final int count, final boolean descending,
            final int mode) {
        // Insertion sort that swaps only card values and selected flags. Each Card object keeps
        // its array slot and position while its content moves.
        for (int i = 1; i < count; i++) {
            for (int j = i; j > 0; j--) {
                final int a = sortKey(cards[j - 1].card, mode);
                final int b = sortKey(cards[j].card, mode);
                if (descending ? a >= b : a <= b)
                    break;

                final int card = cards[j].card;
                final boolean selected = cards[j].selected;
                cards[j].card = cards[j - 1].card;
                cards[j].selected = cards[j - 1].selected;
                cards[j - 1].card = card;
                cards[j - 1].selected = selected;
            }
        }
    }

    private static final int sortKey(final int card, final int mode) {
        // Mode 1 groups by suit first. Example: card 5 (suit 1) gets key 57, which sorts after
        // card 48 (suit 0, key 48).
        return mode == 0 ? card : (card % 4) * 52 + card;
    }

    // 牌的分数: 5 为5分, 10 和 K 为10分
    static final int points(final int[] cards) {
        // Rank indices 2, 7 and 10 are 5, 10 and K in Card's rank table. Example: {8, 28, 41}
        // gives 5 + 10 + 10 = 25.
        int sum = 0;
        for (int i = 0; i < cards.length; i++) {
            final int rank = cards[i] / 4;
            sum += rank == 2 ? 5 : (rank == 7 || rank == 10) ? 10 : 0;
        }
        return sum;
    }

    public final void setHosting(final boolean hosting) {
        send("HOST " + (hosting ? 1 : 0));
    }

    // 回答是否继续托管,然后显示本局结果
    public final void replyHosting(final boolean hosting) {
        setHosting(hosting);
        // A result that over stored while hosted is shown only after this reply, then cleared so
        // it appears once.
        if (null != pendingResult) {
            new MessageDialog().showText("本局结束", pendingResult, canvas, 1, "确定", 1);
            pendingResult = null;
        }
    }

    public final void replyClose(final boolean close) {
        send("CLOSE " + (close ? 1 : 0));
    }

    public final void answerWatchRequest(final int admit) {
        send("WATCH " + admit);
    }

    public final void setAllowWatching(final int allow) {
        send("ALLOWWATCH " + allow);
    }

    // 离开桌子,服务器关闭连接后程序结束
    public final void leaveTable() {
        send("LEAVE");
        Util.showStatus("正在离开游戏...");
    }

    public final void hostAndExit() {
        setHosting(true);
        send("LEAVE");
    }

    public final void resetTable(final boolean reset) {
        if (reset)
            clear();
        // 旁观者退出旁观,玩家回到桌面
        if (lookingOn)
            leaveTable();
        else
            Util.app.display.setCurrent(canvas);
    }

    // 清空桌面,准备下一局
    public final void clear() {
        for (int i = 0; i < 4; i++) {
            // Every view is reset, and cardsLeft goes to -1, which hides the counts. Hand cards
            // are hidden and set to the back value 52.
            canvas.clearSideCards(i);
            players[i].tableCardCount = 0;
            players[i].handCount = 0;
            passed[i] = false;
            roundScores[i] = 0;
            cardsLeft[i] = -1;
        }
        for (int i = 0; i < handCards.length; i++) {
            handCards[i].visible = false;
            handCards[i].selected = false;
            handCards[i].card = 52;
        }
        roundPoints = 0;
        lastCount = 0;
        currentSide = -1;
        canvas.selectedCount = 0;
        canvas.repaintRegion(10);
    }

    // 处理一条服务器消息
    final void onMessage(final String[] f) {
        final String cmd = f[0];
        // 第二段为座位号的消息(PLAY 包含在 PLAYER 中)
        final int v = "PLAYER STATUS TURN PASS TAKE".indexOf(cmd) >= 0 ? view(f[1]) : 0;

        // Commands found in the list take their view from f[1]. Example: with mySeat 1, "TURN 0 1"
        // maps seat 0 to view 3. Other commands use view 0.
        if ("PLAYER".equals(cmd)) {
            players[v].update(f);
            canvas.repaintRegion(10);
            if (v == 0)
                checkReady();
        } else if ("STATUS".equals(cmd)) {
            players[v].status = Integer.parseInt(f[2]);
            if (v == 0 && !lookingOn) {
                // Bit 0x20 of the local status is read as hosted. Turning it on calls
                // setActionButtons(false, false), and turning it off during the local turn in
                // state 4 shows action 4 again.
                final boolean hosted = (players[0].status & 0x20) != 0;
                if (hosted != canvas.hosted) {
                    canvas.hosted = hosted;
                    if (hosted)
                        canvas.setActionButtons(false, false);
                    else if (currentSide == 0 && state == 4)
                        canvas.handleAction(4);
                }
                canvas.menuEnabled = !idle;
                canvas.updateButtonStates();
            }
            canvas.repaintRegion(10);
        } else if ("DEAL".equals(cmd)) {
            deal(f);
        } else if ("TURN".equals(cmd)) {
            currentSide = v;
            mustLead = "1".equals(f[2]);
            // A lead clears lastCount, so isLegal and findPlay accept any group.
            if (mustLead)
                lastCount = 0;
            // hintAvailable is computed once when the turn is assigned, and only for the local
            // view.
            hintAvailable = v == 0 && canBeat();
            canvas.handleAction(4);
            if (v == 0 && !lookingOn && !loadingHistory && !canvas.hosted)
                Sound.prompt();
        } else if ("PLAY".equals(cmd)) {
            played(v, f);
        } else if ("PASS".equals(cmd)) {
            passed[v] = true;
            canvas.repaintSide(v);
            if (v == 0)
                canvas.setActionButtons(false, false);
        } else if ("TAKE".equals(cmd)) {
            // TAKE adds f[2] to that view's round score and clears both the table points and the
            // group to beat.
            roundScores[v] += Integer.parseInt(f[2]);
            roundPoints = 0;
            lastCount = 0;
            // 出完牌的位置不会再轮到,这时收起它桌上的牌
            for (int i = 0; i < 4; i++) {
                if (players[i].handCount == 0) {
                    canvas.clearSideCards(i);
                    players[i].tableCardCount = 0;
                }
            }
            canvas.repaintRegion(10);
        } else if ("OVER".equals(cmd)) {
            over(f);
        } else if ("ASKWATCH".equals(cmd)) {
            if (Util.settings.allowWatching)
                Util.confirm("旁观请求", f[1] + "请求旁观您的游戏,\n是否允许?", canvas, 31);
            else
                Util.confirm("旁观请求", f[1] + "请求旁观您的游戏,\n您设置了不允许旁观,\n是否拒绝?", canvas, 30);
        } else if ("ASKCLOSE".equals(cmd)) {
            Util.confirm("提示", f[1] + "已经断线,\n是否结束本局游戏?", canvas, 0);
        } else if ("ASKHOST".equals(cmd)) {
            Util.confirm("托管", "本局已结束,\n您正处于托管状态,\n是否解除托管?", canvas, 3);
        } else if ("HISTORY".equals(cmd)) {
            // While history loads, the turn sound is suppressed. When the flag returns to anything
            // but "1", the buttons, the hand layout and the table are redrawn once.
            loadingHistory = "1".equals(f[1]);
            if (!loadingHistory) {
                canvas.refreshButtons();
                canvas.layoutHand();
                canvas.repaintRegion(10);
            }
        }
    }

    // 发牌
    private final void deal(final String[] f) {
        clear();
        // Fields after the first two are card values. Example: "DEAL a 4 9 30" gives n = 3, and
        // every view gets handCount and cardsLeft of 3.
        final int n = f.length - 2;
        for (int i = 0; i < handCards.length; i++) {
            handCards[i].card = i < n ? Integer.parseInt(f[i + 2]) : 52;
            handCards[i].visible = i < n;
        }
        for (int i = 0; i < 4; i++) {
            players[i].handCount = n;
            cardsLeft[i] = n;
        }
        sortCards(handCards, n, false, Card.sortMode);

        state = 4;
        idle = false;
        mustLead = false;
        setCountdown(false, 0);
        canvas.refreshButtons();
        canvas.menuEnabled = true;
        canvas.updateButtonStates();
        canvas.layoutHand();
        canvas.repaintRegion(10);
    }

    // 某位置出牌
    private final void played(final int v, final String[] f) {
        // Example: "PLAY s 20 23" puts 20 and 23 on that side and lowers its handCount by 2. It
        // adds no points, since both are rank 5, and sets lastCount to 2 and lastRank to 5.
        final int n = f.length - 2;
        final int[] cards = new int[n];
        for (int i = 0; i < n; i++) {
            cards[i] = Integer.parseInt(f[i + 2]);
            tableCards[v][i].setCard(cards[i]);
            tableCards[v][i].visible = true;
        }
        players[v].tableCardCount = n;
        canvas.moveTableCard(v, n);
        players[v].handCount -= n;
        cardsLeft[v] = players[v].handCount;
        roundPoints += points(cards);
        lastCount = n;
        lastRank = cards[0] / 4;
        passed[v] = false;

        if (v == 0) {
            // 从手牌中去掉出的牌
            int k = 0;
            // Compacts the hand in place: cards still held slide to the front in order, and every
            // slot from k onward is hidden. Hidden slots count as removed, so leftover back values
            // never come back.
            for (int i = 0; i < handCards.length; i++) {
                boolean out = !handCards[i].visible;
                for (int j = 0; j < n; j++)
                    out |= handCards[i].card == cards[j];
                if (!out)
                    handCards[k++].card = handCards[i].card;
            }
            for (int i = 0; i < handCards.length; i++) {
                handCards[i].visible = i < k;
                handCards[i].selected = false;
            }
            canvas.selectedCount = 0;
            canvas.setActionButtons(false, false);
            canvas.layoutHand();
        }
        canvas.repaintRegion(10);
    }

    // 一局结束
    private final void over(final String[] f) {
        final int[] points = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            // OVER lists four scores by absolute seat after the command word, and each one is
            // converted to a view before it is stored.
            final int v = (seat - mySeat + 4) % 4;
            points[v] = Integer.parseInt(f[seat + 1]);
            players[v].totalScore += points[v];
            roundScores[v] = points[v];
        }

        idle = true;
        state = 0;
        currentSide = -1;
        setCountdown(false, 0);
        canvas.setActionButtons(false, false);
        canvas.menuEnabled = false;
        canvas.updateButtonStates();

        if (lookingOn) {
            clear();
            return;
        }

        // Views 0 and 2 form one side and views 1 and 3 the other. Example: scores 20, 5, 15, 60
        // give ours = 35 and theirs = 65, so the opponents' win text is chosen.
        final int ours = points[0] + points[2];
        final int theirs = points[1] + points[3];
        final String result = new StringBuffer("本局得分:\n下:").append(points[0])
                .append(" 左:").append(points[1]).append("\n上:").append(points[2])
                .append(" 右:").append(points[3]).append("\n我方:").append(ours)
                .append(" 对方:").append(theirs).append("\n")
                .append(ours > theirs ? "我方胜!" : ours < theirs ? "对方胜!" : "平局.")
                .toString();

        // 托管中要先回答是否解除托管
        if (canvas.hosted)
            pendingResult = result;
        else
            new MessageDialog().showText("本局结束", result, canvas, 1, "确定", 1);
    }
}
