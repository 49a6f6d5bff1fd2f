/*
 * Provides one reusable Form that redraws itself as four screens: the archive-name entry form, a
 * message view, a help text and an about image. Each show method clears the form's items and its
 * OK and Extract commands, adds its own content and commands, makes the form current and calls
 * controller.switchStatus. The first code passed to switchStatus (30, 53, 12 or 14) is the value
 * that commandAction later matches in AppController.status. commandAction then routes OK, Back and
 * Extract to further switchStatus calls and shares results through static AppController fields.
 */
package com.velrerix.MobileZip;

import com.siemens.mp.resource.Resource;
import com.velrerix.framework.utils.LanguageStrings;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 *
 * Used for special screens: the file name field in which the user enters
 * the zip archive name, the message view, the help screen and the about screen
 *
 */
public class ZipScreens extends Form implements CommandListener {

// references to master controller

	private AppController controller;
// commands shown on the screens

	private Command backCommand, extractCommand;
	/**
	 * Device-specific Command that also carries an icon; commandAction identifies it by reference,
	 * so this one instance must be reused on every screen.
	 */
	com.siemens.mp.lcdui.Command okCommand;
// spacer used for rendering spaces on forms

	private Spacer spacer;
// field used to enter the archive name

	private TextField nameField;
	public int mode = 0;

	short limit = 200;
	int offsetX, offsetY;
	private Display display;
	private ZipExtractThread worker;
	private Font font;
	/**
	 * Fetched once when the class loads and shared by every instance.
	 */
	private static final char centerKeyIcon =
		Resource.getCenterKeyIcon(1);

	/**
	 * Commands are built once here and never replaced, because commandAction compares them with ==
	 * to find out which one was pressed.
	 */
	public ZipScreens(AppController controller) {
		super(null);
		this.controller = controller;
		display = controller.getDisplay();
		worker = controller.getWorker();
		spacer = new Spacer(10, 5);
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Input is capped at 50 characters; the field is never cleared, so its text is still there
		// when the form is shown again.
		this.nameField = new TextField(LanguageStrings.getString(49), "", 50, TextField.ANY);
		// Under MIDP a lower priority number ranks higher, so Back (5) comes after OK (2) and
		// Extract (3).
		this.backCommand = new Command("", Command.BACK, 5);
		// The OK command goes on the centre key, using the device's centre key icon.
		this.okCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(2), Command.OK, 2, centerKeyIcon);
		this.extractCommand = new Command(LanguageStrings.getString(12), Command.OK, 3);
		setCommandListener(this);
	}

	/**
	 * Status code 30, passed first here, is the case that later reads nameField in commandAction.
	 */
	public void showFileNameForm() {
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.newArchiveIcon);
		this.deleteAll();
		clearCommands();
		this.setTitle(LanguageStrings.getString(21));
		this.append(this.nameField);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		controller.getDisplay().setCurrent(this);
		controller.switchStatus((byte) 30, (byte) 29);
	}

	public void showMessage(String msg) {
		try {
			this.offsetX = 0;
			this.offsetY = 0;
			com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.settingsIcon);
			this.deleteAll();
			clearCommands();
			this.addCommand(backCommand);
			this.addCommand(okCommand);
			this.addCommand(extractCommand);
			this.setTitle(LanguageStrings.getString(50));
			// An empty msg shows the default text string 54. A null msg throws
			// NullPointerException, which the catch below prints, and the previous screen stays
			// shown.
			if (msg.equals(""))
				this.append(LanguageStrings.getString(54));
			else
				this.append(msg);
			controller.getDisplay().setCurrent(this);
			controller.switchStatus((byte) 53, (byte) 52);
		} catch (Exception error) {
			System.out.println("view file" + error);
		}
	}

	/**
	 * Builds one StringItem from strings 56 and 71 to 69, with blank lines between groups. Code 12
	 * routes OK and Back back to status 7.
	 */
	public void showHelp() {
		try {
			this.deleteAll();
			com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.aboutIcon);
			StringItem item = new StringItem(null, "");

			item.setText(
				LanguageStrings.getString(56)
					+ "\n\n"
					+ LanguageStrings.getString(71)
					+ "\n"
					+ LanguageStrings.getString(72)
					+ "\n\n"
					+ LanguageStrings.getString(57)
					+ "\n"
					+ LanguageStrings.getString(58)
					+ "\n"
					+ LanguageStrings.getString(59)
					+ "\n"
					+ LanguageStrings.getString(60)
					+ "\n"
					+ LanguageStrings.getString(61)
					+ "\n"
					+ LanguageStrings.getString(62)
					+ "\n"
					+ LanguageStrings.getString(63)
					+ "\n"
					+ "\n"
					+ LanguageStrings.getString(64)
					+ "\n"
					+ LanguageStrings.getString(65)
					+ "\n"
					+ LanguageStrings.getString(66)
					+ "\n"
					+ LanguageStrings.getString(67)
					+ "\n"
					+ LanguageStrings.getString(68)
					+ "\n"
					+ LanguageStrings.getString(69));
			this.setTitle(LanguageStrings.getString(6));
			this.append(item);
			clearCommands();
			addCommand(okCommand);
			addCommand(backCommand);
			controller.getDisplay().setCurrent(this);
			controller.switchStatus((byte) 12, (byte) 13);
		} catch (RuntimeException error) {
			System.out.println("help " + error);
		}
	}

	public void showAbout() {
		Image image = null;
		this.deleteAll();
		clearCommands();
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this, controller.quitIcon);
		this.setTitle(LanguageStrings.getString(0));
		// This compares references, not string contents, so it only matches when aboutImage holds
		// that same literal instance; otherwise the image is 7 pixels taller.
		if (AppController.aboutImage == "about1.png")
			image = Image.createImage(controller.folderIcon.getWidth(), controller.folderIcon.getHeight());
		else
			image = Image.createImage(controller.folderIcon.getWidth(), controller.folderIcon.getHeight() + 7);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		Graphics g = image.getGraphics();
		g.drawImage(controller.folderIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 255);
		g.setFont(font);
		// Centres the text only roughly: with a 100x80 icon it starts at x=26, y=68. Under MIDP an
		// anchor of 0 is treated as TOP|LEFT.
		g.drawString("Ver. " + MobileZip.version, (controller.folderIcon.getWidth() / 2) - 24, controller.folderIcon.getHeight() - 12, 0);
		this.append(new ImageItem(null, image, ImageItem.LAYOUT_DEFAULT, LanguageStrings.getString(0)));
		display.setCurrent(this);
		controller.switchStatus((byte) 14, (byte) 15);

	}

	/**
	 * Only OK and Extract are removed; backCommand stays attached, so each show method can add
	 * it again without a duplicate, and showMessage relies on this to keep Extract off the other
	 * screens.
	 */
	private void clearCommands() {
		this.removeCommand(okCommand);
		this.removeCommand(extractCommand);
	}

	/**
	 * Commands are ignored while status is negative, and any exception thrown during dispatch is
	 * swallowed without output.
	 */
	public void commandAction(Command command, Displayable screen) {
		try {
			if (AppController.status <= -1)
				return;
			// dispatch on the screen currently shown
			switch (AppController.status) {
				case 12 : {
					if ((command == okCommand || command == backCommand)) {
						controller.switchStatus((byte) 7, (byte) 12);
					}
					break;
				}
				case 14 : {
					if ((command == okCommand || command == backCommand)) {
						controller.switchStatus((byte) 7, (byte) 14);
					}
					break;
				}

				case 30 :
					if (command == backCommand) {
						controller.switchStatus((byte) 19, (byte) 30);
					} else if (command == okCommand) {
						// currentName is assigned before validation, so rejected input also
						// overwrites it.
						AppController.currentName = nameField.getString();
						// A name is accepted only if it is non-empty and has no "/". For example,
						// "backup" becomes "backup.zip", and "Data.ZIP" stays as it is because the
						// check is case-insensitive.
						if (nameField.getString().indexOf("/") == -1 && nameField.getString().length() != 0) {
							if (!AppController.currentName.toLowerCase().endsWith(".zip"))
								AppController.currentName = AppController.currentName + ".zip";
							controller.switchStatus((byte) 36, (byte) 30);
						} else {
							// An empty or slash-containing name sets infoText to string 22 and
							// lastStatus to 29, then switches to 34.
							AppController.infoText = LanguageStrings.getString(22);
							AppController.lastStatus = 29;
							controller.switchStatus((byte) 34, (byte) 30);
						}
					}
					break;

				case 53 :
					//view file
					if ((command == okCommand || command == backCommand)) {
						controller.switchStatus((byte) 47, (byte) 53);
					} else if (command == extractCommand) {
						// lastStatus and lastStatus2 are set only after switchStatus returns, so
						// that call still sees their earlier values.
						controller.switchStatus((byte) 63, (byte) 53);
						AppController.lastStatus = 52;
						AppController.lastStatus2 = 56;
					}
					break;
			}
		} catch (Exception e) {
		}
	}
}
