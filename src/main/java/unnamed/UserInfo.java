/*
 * Plain holder filled by Player.update; describeUser shows id one-based.
 */
package unnamed;

/**
 * 用户信息.
 */
public final class UserInfo {

    // 座位号
    public int id;
    public String name = "";
    // 财富值
    public int wealth;
}
