/*
 * Drives the application as a numbered state machine. The constructor starts a thread that reads
 * the shared static status every pollDelay milliseconds and hands each state to the splash canvas,
 * list, dialog or archive screens. State changes go through switchStatus, a synchronized
 * compare-and-set that also restamps startTime and unpauses the canvas. Job states show a message
 * and move on only once the extraction worker is acquired. Their follow-on states just advance a
 * four-frame step counter and repaint. The loop ends when status drops below zero, and the worker
 * is then acquired and joined.
 */
package com.velrerix.MobileZip;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.SettingsStore;
import com.velrerix.framework.utils.LanguageStrings;

public class AppController implements Runnable {

    /**
     * Current state of the run loop, shared by all instances since it is static. Any negative
     * value ends the loop, so the constructor must move it from -1 to 1 before the thread starts.
     */
    public static byte status = -1;
    /**
     * Milliseconds slept after every loop pass, including the passes skipped while paused.
     */
    public static int pollDelay = 100;
    public static MobileZip midlet;
    private static Display display;
    public static String rootPath = "file:///0:/";
    public Vector fileList = new Vector();
    public static String pendingName = "";

    public static int mode = 0, subMode = 0;
    /**
     * Animation frame that cycles from 0 to 3, advanced by nextStep on each pass through the
     * working states.
     */
    public int step = 0;
    Image[] icons = new Image[8];
    /**
     * Kept parallel with archiveEntries: state 41 removes the same index from both, and state 18
     * clears both together.
     */
    Vector archiveNames = new Vector();
    Vector archiveEntries = new Vector();
    public static String currentName = "";
    public static String infoText = "";

    public static byte lastStatus = 0, lastStatus2;
    public static byte menuChoice = 0;
    public static String title = "", label = "", note = "", message = "";
    public Vector history = new Vector();
    public byte[] data;
    public Thread thread = null;
    ZipExtractThread worker = null;
    FileViewCanvas screens;
    SettingsStore framework;
    Image splashIcon, folderIcon, fileIcon, appIcon, settingsIcon, helpIcon, aboutIcon, quitIcon;
    Image canvasIcon, hourglassIcon, newArchiveIcon, openArchiveIcon;
    public static String aboutImage = "", splashImage = "", hourglassImage = "";
    public static int messageY = 0;
    public static int counter = 0;
    /**
     * Set by markTime on each successful status switch, so elapsedMillis measures the time spent
     * in the current state.
     */
    public static long startTime;
    private Alert alert = new Alert(null);
    private GeneralList listScreen;
    private GeneralAlert browser;
    private ZipScreens archiveScreen;
    private LanguageStrings utils;
    /**
     * While true, the run loop only sleeps and dispatches nothing.
     */
    private boolean paused = false;

    public void setPaused(boolean value) {
        this.paused = value;
    }

    /**
     * splashImage and hourglassImage must be set before this is called, and every named resource under
     * /res/ must exist; any missing image throws and stops loading. The list, alert and archive
     * screens are built last, after all icons are in place.
     */
    public void loadImages() throws Exception {
        framework = new SettingsStore();
        utils = LanguageStrings.getInstance();

        splashIcon = Image.createImage("/res/" + splashImage);
        folderIcon = Image.createImage("/res/" + "folder.png");
        fileIcon = Image.createImage("/res/" + "file.png");
        appIcon = Image.createImage("/res/" + "appicon.png");
        settingsIcon = Image.createImage("/res/" + "settings.png");
        helpIcon = Image.createImage("/res/" + "help.png");
        aboutIcon = Image.createImage("/res/" + "about.png");
        quitIcon = Image.createImage("/res/" + "quit.png");
        // A blank mutable 100 by 100 image, not loaded from /res/ like the others.
        canvasIcon = Image.createImage(100, 100);
        hourglassIcon = Image.createImage("/res/" + hourglassImage);
        newArchiveIcon = Image.createImage("/res/" + "newarchive.png");
        openArchiveIcon = Image.createImage("/res/" + "openarchive.png");
        listScreen = new GeneralList(this);
        browser = new GeneralAlert(this);
        archiveScreen = new ZipScreens(this);
    }

    public SettingsStore getFramework() {
        return framework;
    }

    public ZipExtractThread getWorker() {
        return worker;
    }

    public Display getDisplay() {
        return this.display;
    }

    /**
     * Order matters here. The screens must exist before switchStatus, which calls
     * screens.setPaused. The thread starts last so that it sees status 1 and a non-null worker. If
     * status is not -1 when this runs, the switch to 1 fails and is only logged.
     */
    public AppController(MobileZip mobilezip) throws Exception {
        this.midlet = mobilezip;
        LanguageStrings.getInstance();
        display = Display.getDisplay(this.midlet);
        screens = new FileViewCanvas(this);
        switchStatus((byte) 1, (byte) -1);
        worker = new ZipExtractThread(this);
        screens.setWorker(worker);
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        try {
            while (status > -1) {
                if (this.paused) {
                    Thread.sleep(pollDelay);
                    continue;
                }
                // A status without a case, such as 5 or 20, falls through to the sleep and waits
                // for a switchStatus call made elsewhere.
                switch (status) {
                    case 1:
                        screens.showSplash();
                        break;
                    case 2:
                        screens.loadAppLogo();
                        break;
                    case 3:
                        screens.awaitLoading();
                        break;
                    case 4:
                        screens.checkTimeout();
                        break;
                    case 7:
                        listScreen.showMainMenu();
                        break;
                    case 13:
                        archiveScreen.showHelp();
                        break;
                    case 15:
                        archiveScreen.showAbout();
                        break;
                    case 16:
                        browser.showDialog(LanguageStrings.getString(9), LanguageStrings.getString(30));
                        break;
                    case 18:
                        this.archiveNames.removeAllElements();
                        this.archiveEntries.removeAllElements();
                        switchStatus((byte) 19, (byte) 18);
                        break;
                    case 19:
                        listScreen.showSelectedItems();
                        break;
                    case 21:
                        // Of the job states, only this one sets mode, and it sets it to -1 on
                        // every pass until the worker is acquired.
                        this.mode = -1;
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(42));
                        // If the worker cannot be acquired, status stays 21, and the step and
                        // message repeat on the next pass until it can. The same retry applies to
                        // states 26, 31, 36, 44, 49, 56, 59 and 63.
                        if (worker.acquire()) {
                            switchStatus((byte) 22, (byte) 21);
                        }
                        break;
                    case 22:
                    case 23:
                    case 27:
                    case 28:
                    case 32:
                    case 33:
                    case 37:
                    case 38:
                    case 45:
                    case 46:
                    case 50:
                    case 51:
                    case 57:
                    case 58:
                    case 60:
                    case 61:
                    case 64:
                    case 65:
                        // Each pass advances step by one frame (3 wraps to 0) and asks the canvas
                        // to repaint. These states end only when switchStatus is called from
                        // outside this loop.
                        nextStep();
                        screens.requestRepaint();
                        break;
                    case 24:
                        listScreen.showFileList();
                        break;
                    case 26:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(43));
                        if (worker.acquire()) {
                            switchStatus((byte) 27, (byte) 26);
                        }
                        break;
                    case 29:
                        archiveScreen.showFileNameForm();
                        break;
                    case 31:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(45));
                        if (worker.acquire()) {
                            switchStatus((byte) 32, (byte) 31);
                        }
                        break;
                    case 34:
                        browser.showInfo(infoText);
                        break;
                    case 36:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(46));
                        if (worker.acquire()) {
                            switchStatus((byte) 37, (byte) 36);
                        }
                        break;
                    case 39:
                        browser.showPrompt(infoText);
                        break;
                    case 41:
                        archiveEntries.removeElementAt(listScreen.getSelectedIndex());
                        archiveNames.removeElementAt(listScreen.getSelectedIndex());
                        // The list row is deleted only after both vectors have been trimmed at the
                        // selected index. An index out of range in either vector throws and ends
                        // the loop through the catch below.
                        listScreen.delete(listScreen.getSelectedIndex());
                        switchStatus((byte) 19, (byte) 41);
                        break;
                    case 42:
                        listScreen.showFolderList();
                        break;
                    case 44:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(47));
                        if (worker.acquire()) {
                            switchStatus((byte) 45, (byte) 44);
                        }
                        break;
                    case 47:
                        listScreen.showSavedList();
                        break;
                    case 49:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(48));
                        if (worker.acquire()) {
                            switchStatus((byte) 50, (byte) 49);
                        }
                        break;
                    case 52:
                        // The bytes are turned into text with the platform default encoding.
                        archiveScreen.showMessage(new String(data));
                        break;
                    case 54:
                        screens.viewFile(data);
                        break;
                    case 56:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(44));
                        if (worker.acquire()) {
                            switchStatus((byte) 57, (byte) 56);
                        }
                        break;
                    case 59:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(44));
                        if (worker.acquire()) {
                            switchStatus((byte) 60, (byte) 59);
                        }
                        break;
                    case 62:
                        // Redirects to the state 26 job, which then shows its own message and
                        // waits for the worker.
                        switchStatus((byte) 26, (byte) 62);
                        break;
                    case 63:
                        nextStep();
                        screens.showMessage(LanguageStrings.getString(46));
                        if (worker.acquire()) {
                            switchStatus((byte) 64, (byte) 63);
                        }
                        break;
                }
                Thread.sleep(pollDelay);
            }
            // Reached only once status is negative. The worker is acquired and then joined, so run
            // returns only after the worker thread has finished.
            worker.acquire();
            worker.join();
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("[Controller.run()]:" + exception);
        }
    }

    public void nextStep() {
        // Steps through 0, 1, 2, 3 and then back to 0. Any value of 3 or more, including one set
        // from outside, resets step to 0.
        if (step < 3) {
            step++;
        } else {
            step = 0;
        }
    }

    public static void markTime() {
        startTime = System.currentTimeMillis();
    }

    public static long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Moves status to target only if it currently equals expected, so a caller holding a stale
     * state cannot overwrite a change that has already been made. For example, with status 18,
     * switchStatus(19, 18) succeeds, and a second identical call returns false and only logs.
     * Synchronizing on this instance serialises switches made through the same controller.
     */
    synchronized boolean switchStatus(byte target, byte expected) {
        boolean result = true;
        if (expected == status) {
            status = target;
            markTime();
            screens.setPaused(false);
        } else {
            result = false;
            System.out.println("status switch failed current=" + expected + ", requested=" + target);
        }
        return result;
    }

    /**
     * Searches archiveNames in order using equals and returns the first matching index, or -1 when
     * the path is absent or null. Every element must be a non-null String.
     */
    public int indexOfItem(String path) {
        for (int index = 0; index < archiveNames.size(); index++) {
            if (((String) archiveNames.elementAt(index)).equals(path)) {
                return index;
            }
        }
        return -1;
    }
}
