/*
 * Holds one seat's display state. update copies fields 1 to 6 of a PLAYER line: "PLAYER 0 1 0 1000
 * 0 tester" gives id 0, status 1, avatar 0, wealth 1000, total 0 and name tester. It needs at
 * least seven fields and throws NumberFormatException on non-numeric ones.
 */
package unnamed;

/**
 * 桌上一个位置的玩家.
 */
public final class Player {

    public final UserInfo userInfo = new UserInfo();

    // 1 坐下, 2 举手, 4 游戏中, 0x20 托管, 64 断线
    public int status;
    public int avatarIndex;
    public int handCount;
    public int tableCardCount;
    public int totalScore;

    // 按 PLAYER seat status avatar wealth total name 更新
    final void update(final String[] f) {
        userInfo.id = Integer.parseInt(f[1]);
        status = Integer.parseInt(f[2]);
        avatarIndex = Integer.parseInt(f[3]);
        userInfo.wealth = Integer.parseInt(f[4]);
        totalScore = Integer.parseInt(f[5]);
        userInfo.name = f[6];
    }
}
