/*
 * Shows alerts and simple text forms. showMessage raises an INFO alert that stays until dismissed
 * and then returns to the screen that was current. open builds a Form with an OK command and an
 * optional cancel command, then makes that form current. Any command reports RESULT_OK or
 * RESULT_CANCEL, with the stored menuType, to the listener. commandAction itself never changes the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 提示和文字对话框.
 */
public final class MessageDialog implements CommandListener {

    public static final int RESULT_OK = 31;
    public static final int RESULT_CANCEL = 32;

    private DialogListener listener;
    private int menuType;
    private Command okCommand;
    private Command cancelCommand;

    // 显示提示,关闭后回到原来的屏幕
    public final void showMessage(final String title, final String text) {
        final Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Util.app.display.setCurrent(alert, Util.app.display.getCurrent());
    }

    // 显示文字,只有一个命令,结果为RESULT_OK
    public final void showText(final String title, final String text,
            final DialogListener listener, final int menuType, final String label,
            final int priority) {
        open(title, text, listener, menuType, label, null, priority);
    }

    final void open(final String title, final String text, final DialogListener listener,
            final int menuType, final String okLabel, final String cancelLabel,
            final int priority) {
        this.listener = listener;
        this.menuType = menuType;

        final Form form = new Form(title);
        form.append(text);
        okCommand = new Command(okLabel, Command.OK, priority);
        form.addCommand(okCommand);
        if (cancelLabel != null) {
            // Cancel gets priority + 1, so OK sorts ahead of it.
            cancelCommand = new Command(cancelLabel, Command.CANCEL, priority + 1);
            form.addCommand(cancelCommand);
        }
        form.setCommandListener(this);
        Util.app.display.setCurrent(form);
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Any command that is not the OK command reports RESULT_CANCEL.
        listener.onMenuEvent(c == okCommand ? RESULT_OK : RESULT_CANCEL, menuType);
    }
}
