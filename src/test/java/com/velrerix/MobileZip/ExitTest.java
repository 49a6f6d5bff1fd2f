/*
 * Checks that key -12 held right after start asks "Exit MobileZip?", that No returns to status 8,
 * and that Exit and then Yes set status -1 and leave no ZipExtractThread running.
 */
package com.velrerix.MobileZip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class ExitTest {
	@Test
	public void endKeyAsksThenExitEnds() throws Exception {
		Phone.start();
		Phone.key(-12, 17);
		assertEquals("Exit MobileZip?", ((Alert) Phone.current()).getString());
		Phone.press("No");
		Phone.waitFor(8);
		Phone.select("Exit");
		Phone.waitFor(17);
		Phone.press("Yes");
		assertEquals(-1, AppController.status);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertFalse(thread instanceof ZipExtractThread);
	}
}
