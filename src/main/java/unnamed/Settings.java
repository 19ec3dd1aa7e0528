/*
 * Defaults are chat on, watching allowed and autoRaise off.
 */
package unnamed;

/**
 * 游戏设置.
 */
public final class Settings {

    public boolean chatEnabled = true;
    public boolean allowWatching = true;
    public boolean autoRaise = false;
}
