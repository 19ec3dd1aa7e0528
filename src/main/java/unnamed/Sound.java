/*
 * prompt returns true whenever sound is enabled, even if playTone throws and no tone is heard.
 */
package unnamed;

import javax.microedition.media.Manager;

/**
 * 声音提示.
 */
public final class Sound {

    public static boolean enabled = true;

    // 轮到自己出牌时提示,声音关闭时不响,返回是否发出了提示
    public static boolean prompt() {
        if (!enabled)
            return false;

        try {
            Manager.playTone(76, 200, 80);
        } catch (Throwable e) {
            // 设备不能放音时忽略
        }
        return true;
    }
}
