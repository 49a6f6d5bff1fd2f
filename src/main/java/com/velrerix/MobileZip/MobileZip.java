/*
 * MIDlet lifecycle entry point. The constructor reads MIDlet-Version, startApp creates one
 * AppController and unpauses it, pauseApp pauses it, and destroyApp switches the status to -1 and
 * waits for the worker thread.
 */
package com.velrerix.MobileZip;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet class
 */
public class MobileZip extends MIDlet {
    private AppController controller;
    public static String version = "";

    public MobileZip() {
        try {
            version = getAppProperty("MIDlet-Version");
            // The version is cut at "LG", so "1.2LG" becomes "1.2".
            int pos = version.indexOf("LG");
            if (pos != -1) {
                version = version.substring(0, pos);
            }
        } catch (Exception e) {
            System.out.println("Cannot retrieve version no");
        }
    }

    public void startApp() {
        try {
            // The controller is created only on the first start, so resuming after pauseApp keeps
            // its state.
            if (controller == null) {
                controller = new AppController(this);
            }
            controller.setPaused(false);
        } catch (Exception e) {
            exitApp();
            System.out.println("startApp " + e);
        }
    }

    public void pauseApp() {
        if (controller != null) {
            controller.setPaused(true);
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            controller.setPaused(false);
            // The current status is passed as the second code; -1 also makes FileViewCanvas.paint
            // draw nothing.
            controller.switchStatus((byte) -1, AppController.status);
            if (controller.worker != null) {
                controller.worker.join();
            }
        } catch (Exception e) {
            System.out.println("destroyApp " + e);
        }
    }

    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }
}
