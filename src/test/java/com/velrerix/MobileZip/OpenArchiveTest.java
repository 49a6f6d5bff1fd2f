/*
 * Exercises opening an archive: the browser lists files and folders, an archive's entries are
 * listed in archive order, View shows text or a scrollable picture, and Extract writes one entry
 * or all of them into a folder named after the zip. Fixture archives are built in memory with
 * java.util.zip and written to the temp drive once. arc.zip and all.zip have the same content, so
 * the files one test extracts do not show up in the other test's folder. Refused cases cover a
 * file that is not a zip, entry paths that climb out or start at /, an archive deleted after
 * opening, and an empty archive.
 */
package com.velrerix.MobileZip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class OpenArchiveTest {
	/**
	 * PNG bytes of a blank 300x400 picture, kept to compare with what extraction writes.
	 */
	static byte[] picture;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", png);
		picture = png.toByteArray();
		for (String name : new String[] {"arc.zip", "all.zip"}) // each extracts to a folder of its own
			zip(name, "note.txt", "hello zip".getBytes(), "pic.png", picture, "sub/", null,
				"sub/deep.txt", "deep".getBytes(), "data.bin", new byte[] {1, 2});
		zip("evil.zip", "../evil.txt", "bad".getBytes(), "/abs.txt", "bad".getBytes());
		zip("gone.zip", "note.txt", "gone".getBytes());
		zip("empty.zip");
		Phone.write("plain.txt", "not a zip".getBytes());
		Phone.write("inner/x.txt", "x".getBytes());
		// Holds key -4 until status 8 to reach the main menu, as StartTest does.
		Phone.key(-4, 8);
	}

	/**
	 * Takes the entries as name and content pairs, and a null content writes an entry with no
	 * data, as for "sub/". With no pairs it writes an archive with no entries.
	 */
	static void zip(String name, Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			if (entries[i + 1] != null)
				zip.write((byte[]) entries[i + 1]);
		}
		zip.close();
		Phone.write(name, bytes.toByteArray());
	}

	@After
	public void backToMenu() throws Exception {
		Phone.leaveForMenu();
	}

	static void open(String zip) throws Exception {
		Phone.select("Open archive");
		Phone.waitFor(43);
		Phone.select(zip);
		Phone.waitFor(48);
	}

	/** Views an entry from the entry list; returns the text shown, or null for a picture. */
	static String view(String entry) throws Exception {
		Phone.select(entry);
		// Viewing ends at status 53 for text or 55 for a picture. The loop waits up to 100 times
		// 50 ms for either one, and waitFor then lets the screen settle on whichever came.
		for (int i = 0; i < 100 && AppController.status != 53 && AppController.status != 55; i++)
			Thread.sleep(50);
		Phone.waitFor(AppController.status);
		return AppController.status == 55 ? null : ((StringItem) ((Form) Phone.current()).get(0)).getText();
	}

	static byte[] extracted(String path) throws Exception {
		return Files.readAllBytes(new File(Phone.drive, path).toPath());
	}

	@Test
	public void openListsEntries() throws Exception {
		Phone.select("Open archive");
		Phone.waitFor(43);
		Phone.select("inner");
		Phone.waitFor(43);
		assertArrayEquals(new String[] {"x.txt"}, Phone.rows());
		// Two backs go from inner to the browser root, status 43, and then to the main menu,
		// status 8.
		Phone.press("");
		Phone.waitFor(43);
		Phone.press("");
		Phone.waitFor(8);
		open("arc.zip");
		// Entries keep archive order, and folder entries are listed with their slash.
		assertArrayEquals(new String[] {"note.txt", "pic.png", "sub/", "sub/deep.txt", "data.bin"}, Phone.rows());
	}

	@Test
	public void viewText() throws Exception {
		open("arc.zip");
		assertEquals("hello zip", view("note.txt"));
		Phone.press("");
		Phone.waitFor(48);
		// The two-byte binary entry still opens the text view, with a notice in place of its
		// content, and OK leaves it.
		assertEquals("Empty or unsupported file", view("data.bin"));
		Phone.press("OK");
		Phone.waitFor(48);
		Phone.highlight("sub/");
		// View on a folder entry gives only an info.
		assertEquals("A folder cannot be viewed", Phone.info("View", 48));
	}

	/** Presses an arrow key n times on the picture. */
	static void scroll(int code, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Key events go straight to the display, so they reach the canvas's own key handling
			// and not a command.
			Phone.display().keyPressed(code);
			Phone.display().keyReleased(code);
		}
		Phone.waitFor(55);
	}

	@Test
	public void viewAndScrollPicture() throws Exception {
		open("arc.zip");
		assertEquals(null, view("pic.png"));
		FileViewCanvas canvas = (FileViewCanvas) Phone.current();
		assertEquals(300, canvas.image.getWidth());
		scroll(-60, 100);
		scroll(-62, 100);
		// Scrolling stops at 176-400 = -224 vertically and 132-300 = -168 horizontally, however
		// many presses are given.
		assertEquals(176 - 400, canvas.scrollY);
		assertEquals(132 - 300, canvas.scrollX);
		scroll(-59, 3);
		scroll(-61, 100);
		// Three presses of -59 move back by 15 in all, to -209, and 100 presses of -61 stop at 0,
		// the other limit.
		assertEquals(176 - 400 + 15, canvas.scrollY);
		assertEquals(0, canvas.scrollX);
		Phone.press("");
		Phone.waitFor(48);
	}

	@Test
	public void extractOneEntry() throws Exception {
		open("arc.zip");
		view("sub/deep.txt");
		// Extract from a text view writes only that entry, under arc/ with its folder path.
		assertEquals("Extraction done", Phone.info("Extract", 48));
		assertEquals("deep", new String(extracted("arc/sub/deep.txt")));
		view("pic.png");
		Phone.press("Extract");
		Phone.waitFor(40);
		// The second extraction finds arc/ already there and asks; No stays on the picture, and
		// Extract again with Yes goes on.
		assertEquals("The extraction folder exists. Extract anyway?", ((Alert) Phone.current()).getString());
		Phone.press("No");
		Phone.waitFor(55);
		Phone.press("Extract");
		Phone.waitFor(40);
		assertEquals("Extraction done", Phone.info("Yes", 48));
		assertArrayEquals(picture, extracted("arc/pic.png"));
		// Only the extracted entries were written, so note.txt is absent.
		assertFalse(new File(Phone.drive, "arc/note.txt").exists());
	}

	@Test
	public void extractAllEntries() throws Exception {
		open("all.zip");
		// Extract on the entry list writes every entry into all/.
		assertEquals("Extraction done", Phone.info("Extract", 48));
		assertEquals("hello zip", new String(extracted("all/note.txt")));
		assertArrayEquals(picture, extracted("all/pic.png"));
		assertEquals("deep", new String(extracted("all/sub/deep.txt")));
		assertArrayEquals(new byte[] {1, 2}, extracted("all/data.bin"));
	}

	@Test
	public void refusedArchivesAndEntries() throws Exception {
		Phone.select("Open archive");
		Phone.waitFor(43);
		Phone.select("plain.txt");
		Phone.waitFor(35);
		// A file without the zip signature is refused before any entry list is shown.
		assertEquals("Not a zip archive", ((Alert) Phone.current()).getString());
		Phone.press("OK");
		Phone.waitFor(43);
		Phone.select("evil.zip");
		Phone.waitFor(48);
		// Back from the entry list asks before leaving, and No stays on the list.
		Phone.press("");
		Phone.waitFor(40);
		Phone.press("No");
		Phone.waitFor(48);
		view("../evil.txt");
		assertTrue(Phone.info("Extract", 48).startsWith("../evil.txt")); // that entry alone
		assertTrue(Phone.info("Extract", 48).startsWith("/abs.txt")); // all: the last refusal shows
		// Neither refused entry is written, outside evil/ or inside it.
		assertFalse(new File(Phone.drive, "evil.txt").exists());
		assertFalse(new File(Phone.drive, "evil/abs.txt").exists());
	}

	@Test
	public void extractFromGoneOrEmptyArchive() throws Exception {
		open("gone.zip");
		assertEquals("gone", view("note.txt"));
		new File(Phone.drive, "gone.zip").delete();
		// The entry's text was shown before the archive was deleted, but once it is gone,
		// extracting that entry and extracting all both fail.
		assertEquals("Extraction failed", Phone.info("Extract", 48)); // that entry
		assertEquals("Extraction failed", Phone.info("Extract", 48)); // all
		Phone.leaveForMenu();
		open("empty.zip");
		assertEquals(0, Phone.rows().length);
		// An archive with no entries lists no rows, and extracting it writes nothing and still
		// reports done.
		assertEquals("Extraction done", Phone.info("Extract", 48));
	}
}
