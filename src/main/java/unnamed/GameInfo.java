/*
 * Collects the TABLE fields and PLAYER entries by absolute seat until GameListener counts four.
 */
package unnamed;

/**
 * 服务器 TABLE 和 PLAYER 消息带来的桌面信息,座位号为绝对座位.
 */
public final class GameInfo {

    // 自己(或被旁观者)的座位
    public int seat;
    public boolean watching;
    public boolean autoPass;
    public final Player[] players = new Player[4];
    // 已收到的 PLAYER 消息数
    int count;
}
