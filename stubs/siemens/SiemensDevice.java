package siemens;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Stand-in for the Siemens phone's soft keys: MicroEmulator's own device, except that a soft key
 * runs its command on a full-screen Canvas too, as the phone does, where MicroEmulator would only
 * send the key code. A soft key with no command still sends its key code.
 * It also stands for the phone's text input: a shown form's text field takes the keys, where
 * MicroEmulator focuses the field only when a form is shown with its focus unset, so a reused
 * form that last held no field (Help, About, a text view) never gives the keys to the name field.
 */
public class SiemensDevice extends J2SEDevice {
	private final J2SEInputMethod keys = new J2SEInputMethod() {
		public void buttonPressed(J2SEButton button, char keyChar) {
			if (inputMethodListener == null) {
				focusTextField();
			}
			Command command = button instanceof SoftButton ? ((SoftButton) button).getCommand() : null;
			if (command == null || !getDeviceDisplay().isFullScreenMode()) {
				super.buttonPressed(button, keyChar);
			} else if (command == CommandManager.CMD_MENU) {
				CommandManager.getInstance().commandAction(command);
			} else {
				DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
				display.commandAction(command, display.getCurrent());
			}
		}
	};

	/** Hands the keys to the current form's text field when no item of the form holds them. */
	private static void focusTextField() {
		Displayable current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		if (!(current instanceof Form)) {
			return;
		}
		Form form = (Form) current;
		try {
			Field focus = Form.class.getDeclaredField("focusItemIndex");
			Method setFocus = Item.class.getDeclaredMethod("setFocus", boolean.class);
			focus.setAccessible(true);
			setFocus.setAccessible(true);
			for (int i = 0; i < form.size() && focus.getInt(form) == -1; i++) {
				if (form.get(i) instanceof TextField) {
					focus.setInt(form, i);
					setFocus.invoke(form.get(i), Boolean.TRUE);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public InputMethod getInputMethod() {
		return keys;
	}
}
