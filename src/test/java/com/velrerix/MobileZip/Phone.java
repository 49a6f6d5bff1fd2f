package com.velrerix.MobileZip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs MobileZip in MicroEmulator's Headless on the Siemens device and presses its keys. */
public class Phone {
	/**
	 * A fresh temporary folder per start, so each test class begins on an empty drive.
	 */
	static File drive;

	/** Starts the MIDlet on a new empty drive 0: and waits for the splash. */
	static void start() throws Exception {
		drive = Files.createTempDirectory("drive0").toFile();
		// The file connection reads this property, so it must be set before the MIDlet runs.
		System.setProperty("drive0", drive.getPath());
		Headless.main(new String[] {"--device", "siemens/device.xml", "--appclassloader", "system",
			"--propertiesjad", "MobileZip.jad", "com.velrerix.MobileZip.MobileZip"});
		waitFor(4);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void waitFor(int status) throws InterruptedException {
		// Polls up to 100 times 50 ms, 5 seconds, then fails showing the status actually reached.
		for (int i = 0; i < 100 && AppController.status != status; i++)
			Thread.sleep(50);
		assertEquals(status, AppController.status);
		// the screen shown before the switch is set by MicroEmulator's event queue: let it drain
		CountDownLatch drained = new CountDownLatch(1);
		display().getDisplay().callSerially(drained::countDown);
		// A timeout here is ignored; only the status assert above fails a test.
		drained.await(5, TimeUnit.SECONDS);
	}

	/** Presses the command with this label on the current screen, as its soft key or menu would. */
	static void press(String label) {
		// Taken before the search so the command goes with the screen that holds it.
		Displayable screen = current();
		// The first command with a matching label wins; back has the empty label.
		for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
			Command command = ((CommandUI) e.nextElement()).getCommand();
			if (command.getLabel().equals(label)) {
				display().commandAction(command, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/** Moves the list's highlight to the row with this text. */
	static void highlight(String row) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(row)) {
				// Only moves the highlight; no command runs.
				list.setSelectedIndex(i, true);
				return;
			}
		fail("no row " + row);
	}

	/** Highlights the row with this text and presses select. */
	static void select(String row) {
		highlight(row);
		// The List's implicit select command, as the centre key sends it.
		display().commandAction(List.SELECT_COMMAND, current());
	}

	static String[] rows() {
		List list = (List) current();
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getString(i);
		return rows;
	}

	/** Holds a key down until the status changes, then lets it go. */
	static void key(int code, int status) throws InterruptedException {
		display().keyPressed(code);
		waitFor(status);
		// Released only after the switch, so the release reaches the new screen.
		display().keyReleased(code);
	}

	static void write(String path, byte[] content) throws Exception {
		File file = new File(drive, path);
		// Creates missing folders; an existing file is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
	}

	/** Presses a command, reads the info it shows and answers OK; returns the info's text. */
	static String info(String command, int back) throws Exception {
		press(command);
		// Status 35 is the info alert read next.
		waitFor(35);
		String text = ((Alert) current()).getString();
		press("OK");
		waitFor(back);
		return text;
	}

	/** Presses back on an item or entry list and confirms leaving for the main menu. */
	static void leaveForMenu() throws Exception {
		press("");
		waitFor(40);
		press("Yes");
		waitFor(8);
	}
}
