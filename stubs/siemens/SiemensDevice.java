package siemens;

import javax.microedition.lcdui.Command;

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
 */
public class SiemensDevice extends J2SEDevice {
	private final J2SEInputMethod keys = new J2SEInputMethod() {
		public void buttonPressed(J2SEButton button, char keyChar) {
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

	public InputMethod getInputMethod() {
		return keys;
	}
}
