package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Siemens phone's Displayable extras. The emulator has no headline icon, so
 * setting one changes nothing on screen.
 */
public class Displayable {
    public static void setHeadlineIcon(javax.microedition.lcdui.Displayable displayable, Image icon) {
    }
}
