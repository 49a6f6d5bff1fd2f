/*
 * Drives the new-archive flow on a temp drive holding a.txt, b.txt and docs with a nested sub
 * folder. Items are picked in the file browser with Select, listed on the item list after Done,
 * removed with Delete, and written as a zip into out/ once a name is entered. Each helper follows
 * a Phone action with waitFor on the status of the next screen, so a step starts only once the
 * previous screen is up. All tests share one running app and drive, and @After goes back to the
 * main menu, so each test begins there.
 */
package com.velrerix.MobileZip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

public class NewArchiveTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.write("a.txt", "alpha".getBytes());
		Phone.write("b.txt", "beta".getBytes());
		Phone.write("docs/c.txt", "gamma".getBytes());
		Phone.write("docs/sub/d.txt", "delta".getBytes());
		// doneInOut writes every zip into out, and out also appears as a row of the root listing.
		new File(Phone.drive, "out").mkdir();
		Phone.waitFor(8); // after the splash delay
	}

	@After
	public void backToMenu() throws Exception {
		Phone.leaveForMenu();
	}

	static void newArchive() throws Exception {
		Phone.select("New archive");
		Phone.waitFor(20);
		browse();
	}

	/** Presses Add on the item list and goes up to the drive's root. */
	static void browse() throws Exception {
		Phone.press("Add");
		Phone.waitFor(25);
		while (!AppController.rootPath.equals("file:///0:/")) { // the browser opens where it was left
			// The command with an empty label is back; in the browser each press climbs one folder
			// until rootPath is the drive root.
			Phone.press("");
			Phone.waitFor(25);
		}
	}

	/** Enters out/ and presses Done, so the zip is written there. */
	static void doneInOut() throws Exception {
		Phone.select("out");
		Phone.waitFor(25);
		Phone.press("Done");
		Phone.waitFor(20);
	}

	/**
	 * Select answers with an info whose text tells whether the row was added; OK then waits for
	 * status 25, the browser status that browse also waits for.
	 */
	static void add(String row, String expected) throws Exception {
		Phone.highlight(row);
		assertEquals(expected, Phone.info("Select", 25));
	}

	@Test
	public void collectFilesAndFolders() throws Exception {
		newArchive();
		// Folder rows show no trailing slash, although the file connection lists folder names
		// ending in "/".
		assertArrayEquals(new String[] {"a.txt", "b.txt", "docs", "out"}, Phone.rows());
		Phone.select("docs");
		Phone.waitFor(25);
		assertArrayEquals(new String[] {"c.txt", "sub"}, Phone.rows());
		Phone.highlight("c.txt");
		assertEquals("Use Select to add a file", Phone.info("Open", 25));
		add("sub", "Folder added");
		Phone.press("");
		Phone.waitFor(25);
		add("a.txt", "File added");
		Phone.press("Done");
		Phone.waitFor(20);
		// The folder added from inside docs yields sub/ and sub/d.txt, with paths relative to
		// docs, listed ahead of a.txt in the order they were added.
		assertArrayEquals(new String[] {"sub/", "sub/d.txt", "a.txt"}, Phone.rows());
	}

	@Test
	public void removeAnItem() throws Exception {
		Phone.select("New archive");
		Phone.waitFor(20);
		// Before any Done the list holds only the placeholder row, and Delete and Create just
		// report it.
		assertArrayEquals(new String[] {"No items"}, Phone.rows());
		assertEquals("No items", Phone.info("Delete", 20));
		assertEquals("No items", Phone.info("Create", 20));
		browse();
		add("a.txt", "File added");
		add("b.txt", "File added");
		// Back from the browser returns to the item list with a.txt and b.txt kept, and the second
		// browse climbs to the root again before Done in out.
		Phone.press("");
		Phone.waitFor(20);
		browse();
		doneInOut();
		Phone.highlight("a.txt");
		Phone.press("Delete");
		// Delete asks first: No keeps both rows, and Yes removes only the highlighted one.
		Phone.waitFor(40);
		Phone.press("No");
		Phone.waitFor(20);
		assertArrayEquals(new String[] {"a.txt", "b.txt"}, Phone.rows());
		Phone.highlight("a.txt");
		Phone.press("Delete");
		Phone.waitFor(40);
		Phone.press("Yes");
		Phone.waitFor(20);
		assertArrayEquals(new String[] {"b.txt"}, Phone.rows());
		create("removed");
		// The written archive holds only b.txt, with its content.
		assertEquals("[b.txt=beta]", unzip("removed.zip"));
	}

	/** Opens the name form from the item list and enters the name, to be answered with OK. */
	static void name(String name) throws Exception {
		Phone.press("Create");
		Phone.waitFor(30);
		((TextField) ((Form) Phone.current()).get(0)).setString(name);
	}

	/** Types the text on the device's keys, as a user does on the PC keyboard. */
	static void type(String text) {
		// Each character goes to the first device button that can make it in the current input
		// mode, and that button is pressed and released like a key; a character that no button
		// makes is skipped.
		J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (char c : text.toCharArray())
			for (Object button : DeviceFactory.getDevice().getButtons())
				if (((J2SEButton) button).isChar(c, keys.getInputMode())) {
					keys.buttonPressed((J2SEButton) button, c);
					keys.buttonReleased((J2SEButton) button, c);
					break;
				}
	}

	static void create(String name) throws Exception {
		name(name);
		assertEquals("Archive created", Phone.info("OK", 20));
	}

	static String unzip(String name) throws Exception {
		ArrayList<String> entries = new ArrayList<>();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(Phone.drive, "out/" + name)));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			// One read of up to 100 bytes gives the entry's text. For a folder entry the read
			// gives -1, max turns it into 0, and the entry is listed by name alone.
			byte[] content = new byte[100];
			int n = Math.max(zip.read(content), 0);
			entries.add(entry.getName() + (entry.isDirectory() ? "" : "=" + new String(content, 0, n)));
		}
		zip.close();
		// The list prints as [a.txt=alpha, docs/, ...], which is the form the tests compare.
		return entries.toString();
	}

	@Test
	public void createTheZip() throws Exception {
		Phone.select("Help"); // the name form reuses Help's form, which holds no field
		Phone.waitFor(12);
		Phone.press("");
		Phone.waitFor(8);
		newArchive();
		add("a.txt", "File added");
		add("docs", "Folder added");
		doneInOut();
		// The field is cleared and then typed on the keys, so the name reaches it only if the
		// reused form hands it the focus.
		name("");
		type("made");
		assertEquals("Archive created", Phone.info("OK", 20));
		// Adding docs whole writes docs/ and each subfolder as an entry of its own, ahead of that
		// folder's files.
		assertEquals("[a.txt=alpha, docs/, docs/c.txt=gamma, docs/sub/, docs/sub/d.txt=delta]", unzip("made.zip"));
	}

	@Test
	public void nameRulesAndOverwrite() throws Exception {
		newArchive();
		add("b.txt", "File added");
		doneInOut();
		// An empty name and a name with a slash are both refused, and back then returns to the
		// item list.
		for (String bad : new String[] {"", "x/y"}) {
			name(bad);
			assertEquals("Invalid name", Phone.info("OK", 30));
			Phone.press("");
			Phone.waitFor(20);
		}
		// A name that already ends in .ZIP in any case gets no second extension, so the file is
		// keep.ZIP, while "removed" became removed.zip.
		create("keep.ZIP");
		assertEquals("[b.txt=beta]", unzip("keep.ZIP"));
		// The file is emptied so that a length of zero later shows that the No answer wrote
		// nothing.
		Phone.write("out/keep.ZIP", new byte[0]);
		name("keep.ZIP");
		Phone.press("OK");
		Phone.waitFor(40);
		assertEquals("The archive exists. Overwrite it?", ((Alert) Phone.current()).getString());
		Phone.press("No");
		Phone.waitFor(30);
		Phone.press("");
		Phone.waitFor(20);
		assertEquals(0, new File(Phone.drive, "out/keep.ZIP").length());
		name("keep.ZIP");
		Phone.press("OK");
		Phone.waitFor(40);
		// Yes overwrites, and the zip holds b.txt again.
		assertEquals("Archive created", Phone.info("Yes", 20));
		assertEquals("[b.txt=beta]", unzip("keep.ZIP"));
	}

	@Test
	public void addedTwice() throws Exception {
		newArchive();
		add("a.txt", "File added");
		// A file added twice is refused outright, while a folder added twice asks first.
		add("a.txt", "File already added");
		add("docs", "Folder added");
		Phone.highlight("docs");
		Phone.press("Select");
		Phone.waitFor(40);
		assertEquals("Folder already added. Add it again?", ((Alert) Phone.current()).getString());
		Phone.press("No");
		Phone.waitFor(25);
		Phone.write("docs/e.txt", "epsilon".getBytes());
		Phone.highlight("docs");
		Phone.press("Select");
		Phone.waitFor(40);
		assertEquals("Folder added", Phone.info("Yes", 25));
		Phone.press("Done");
		Phone.waitFor(20);
		// Adding docs again with Yes adds only the new docs/e.txt, so entries already on the list
		// are not repeated.
		assertArrayEquals(new String[] {"a.txt", "docs/", "docs/c.txt", "docs/sub/", "docs/sub/d.txt", "docs/e.txt"}, Phone.rows());
		// Other tests in the class list docs from the same drive, so e.txt is removed.
		new File(Phone.drive, "docs/e.txt").delete();
	}
}
