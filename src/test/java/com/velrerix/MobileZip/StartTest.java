/*
 * Checks how the app starts on a fresh drive. The splash canvas shows first, and a held key -4
 * leads to the main menu. From there the test covers the menu rows, the record store, the locale
 * fallback, Help, About, and pausing the app. All tests share one running app and return to the
 * menu.
 */
package com.velrerix.MobileZip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.velrerix.framework.utils.LanguageStrings;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		assertTrue(Phone.current() instanceof FileViewCanvas);
		Phone.key(-4, 8);
	}

	@Test
	public void startShowsMainMenu() throws Exception {
		assertArrayEquals(new String[] {"New archive", "Open archive", "Help", "About", "Exit"}, Phone.rows());
		// Starting creates exactly one record store, SettingsRS.
		assertArrayEquals(new String[] {"SettingsRS"}, RecordStore.listRecordStores());
	}

	@Test
	public void unknownLocaleFallsBackToEnglish() {
		System.setProperty("microedition.locale", "xx-YY");
		// An unknown locale still loads 73 strings, and string 30 is the English exit question.
		assertEquals(73, LanguageStrings.getInstance().loadStrings());
		assertEquals("Exit MobileZip?", LanguageStrings.getString(30));
		// The property is cleared so that it does not change the locale seen by later code.
		System.clearProperty("microedition.locale");
	}

	@Test
	public void helpAndBack() throws Exception {
		Phone.select("Help");
		Phone.waitFor(12);
		String text = ((StringItem) ((Form) Phone.current()).get(0)).getText();
		assertTrue(text, text.startsWith("MobileZip help\n\n"));
		Phone.press("");
		Phone.waitFor(8);
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		Phone.select("About");
		Phone.waitFor(14);
		assertEquals("1.0", MobileZip.version);
		// The About form opens with a picture item.
		assertTrue(((Form) Phone.current()).get(0) instanceof ImageItem);
		Phone.press("OK");
		Phone.waitFor(8);
	}

	@Test
	public void pauseHoldsTheRunLoop() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.select("Help");
		// While the app is paused, selecting Help stops at status 13; once it is started again it
		// goes on to 12.
		Thread.sleep(300);
		assertEquals(13, AppController.status);
		MIDletBridge.getMIDletAccess().startApp();
		Phone.waitFor(12);
		Phone.press("");
		Phone.waitFor(8);
	}
}
