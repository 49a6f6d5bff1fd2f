/*
 * Full-screen canvas that shows a splash image, then the app logo, then either a busy screen with
 * an animated hourglass and status text or a scrollable image decoded from file bytes. paint()
 * picks what to draw from AppController.status. The step methods (showSplash, loadAppLogo,
 * awaitLoading, checkTimeout) move the status through controller.switchStatus and then call
 * requestRepaint. The single image field is reused for the splash, the logo and the viewed file.
 * setWorker must be called before showSplash or awaitLoading, since both call methods on worker.
 */
package com.velrerix.MobileZip;

import com.velrerix.framework.utils.LanguageStrings;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FileViewCanvas extends Canvas implements CommandListener {

    Font font;
    /**
     * Cleared when a repaint is requested and set again in paint's finally block, so calls to
     * requestRepaint are dropped while one repaint is still outstanding.
     */
    boolean repaintPending = true;
    int canvasWidth, canvasHeight, gameAction, lastKeyCode;
    static short logoDelay = 3000, timeoutDelay = 3000;
    private AppController controller;
    /**
     * Background loader, set through setWorker; showSplash and awaitLoading poll it.
     */
    private ZipExtractThread worker;
    Display display;
    String statusText = "";
    Image image;
    /**
     * scrollX and scrollY are zero or negative draw offsets of the viewed image; scrollStep is the
     * pixels moved per key press.
     */
    int scrollX = 0, scrollY = 0, scrollStep = 5, imageWidth = 0, imageHeight = 0;
    Command okCommand, backCommand, extractCommand;
    public static long viewStartTime;
    boolean paused = false;

    public FileViewCanvas(AppController controller) throws Exception {
        setFullScreenMode(true);
        this.controller = controller;
        display = controller.getDisplay();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();

        // unlabeled back key command
        backCommand = new Command("", Command.BACK, 5);
        okCommand = new Command(LanguageStrings.getString(2), Command.OK, 2);
        extractCommand = new Command(LanguageStrings.getString(12), Command.OK, 3);
        lastKeyCode = -1;
        gameAction = -1;
        // pick resources for known small screen sizes
        if (canvasWidth == 130 && canvasHeight == 130) {
            AppController.aboutImage = "about1.png";
            AppController.splashImage = "splash1.png";
            AppController.hourglassImage = "hour1.png";
            AppController.messageY = 60;
        } else if (canvasWidth == 132 && canvasHeight == 176) {
            AppController.aboutImage = "about2.png";
            AppController.splashImage = "splash2.png";
            AppController.hourglassImage = "hour2.png";
            AppController.messageY = 80;
        }
        // For any other screen size, the AppController resource names are left as they were. A
        // missing resource makes createImage throw out of the constructor.
        image = Image.createImage("/res/" + AppController.splashImage);
        setCommandListener(this);
    }

    public void setWorker(ZipExtractThread worker) {
        this.worker = worker;
    }

    /**
     * serviceRepaints makes the pending paint run before this returns, so the screen is drawn once
     * the status change is made.
     */
    void requestRepaint() {   //Request the paint() method to be called when implementation-specific conditions are met 
        if (repaintPending) {
            repaintPending = false;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * On success, scrolling restarts at the top-left corner and status codes 55 and 54 are passed
     * on. If decoding fails, including when content is null, controller.data becomes an empty
     * array and codes 52 and 54 are passed instead.
     */
    void viewFile(byte[] content) {
        try {
            scrollX = scrollY = 0;
            this.addCommand(okCommand);
            this.addCommand(backCommand);
            this.addCommand(extractCommand);
            image = Image.createImage(content, 0, content.length);
            imageHeight = image.getHeight();
            imageWidth = image.getWidth();
            scrollStep = 5;
            display.setCurrent(this);
            requestRepaint();
            controller.switchStatus((byte) 55, (byte) 54);
        } catch (Exception ex) {
            System.out.println("view file" + ex);
            controller.data = "".getBytes();
            controller.switchStatus((byte) 52, (byte) 54);
        }

    }

    void showMessage(String message) {
        // Removing a command that is not attached has no effect, so this works whether or not
        // viewFile ran before.
        this.removeCommand(okCommand);
        this.removeCommand(backCommand);
        this.removeCommand(extractCommand);
        display.setCurrent(this);
        statusText = message;
        requestRepaint();
    }

    void showSplash() {
        display.setCurrent(this);
        // The status is switched only when worker.acquire() returns true; the repaint is requested
        // either way.
        if (worker.acquire()) {
            controller.switchStatus((byte) 3, (byte) 1);
        }
        requestRepaint();
    }

    void loadAppLogo() {
        try {
            // The logo replaces the splash only after more than logoDelay (3000) ms of
            // elapsedMillis.
            if (AppController.elapsedMillis() > logoDelay) {
                if (controller.switchStatus((byte) 3, (byte) 2)) {
                    image = Image.createImage("/res/applogo.png");
                    // The splash image is no longer referenced at this point, so a collection here
                    // can free it before the logo is shown.
                    System.gc();
                    
                }
            }
            requestRepaint();
        } catch (Exception et) {
            System.out.println("AppLogo missing");
        }
    }

    void awaitLoading() {
        // Only results 4 and 5 change the status. Result 4 also records viewStartTime, which
        // checkTimeout reads.
        byte result = worker.consumeState();
        if (result >= -1) {
            if (result == 4) {
                controller.switchStatus((byte) 4, (byte) 3);
                viewStartTime = AppController.elapsedMillis();
            } else if (result == 5) {
                controller.switchStatus((byte) 5, (byte) 3);
            }
        }
        requestRepaint();
    }

    void checkTimeout() {
        // Status 4 is left for 7 when the time test passes or key -4 is held, and for 16 when key
        // -12 is held. lastKeyCode holds a key only until it is released.
        if (AppController.elapsedMillis() + viewStartTime > timeoutDelay) {
            controller.switchStatus((byte) 7, (byte) 4);
        } else if (lastKeyCode == -4) {
            controller.switchStatus((byte) 7, (byte) 4);
        } else if (lastKeyCode == -12) {
            controller.switchStatus((byte) 16, (byte) 4);
        }
        requestRepaint();
    }

    public void paint(Graphics g) {     //Used for painting the canvas
        try {
            // A status of -1 or lower, as set by destroyApp, draws nothing.
            if (AppController.status <= -1) {
                return;
            }
            if (isShown()) {
                g.setClip(0, 0, canvasWidth, canvasHeight);  //Sets the current clip to the specific region
                g.setFont(font);
                // For statuses 1 to 4, image holds the splash or the logo, drawn centred.
                switch (AppController.status) {
                    case 1:
                        if (image != null) {
                            g.drawImage(image, canvasWidth / 2, canvasHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (image != null) {
                            g.drawImage(image, canvasWidth / 2, canvasHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 26:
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
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.drawImage(controller.canvasIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // The clip is a 17x88 window; step picks which 17 px frame of hourglassIcon
                        // shows through it.
                        g.setClip(20, 40, 17, 88);
                        // Example: with step 2 the strip is drawn from x = 20 - 34 = -14, so its
                        // pixels 34 to 50 appear at x 20 to 36.
                        g.drawImage(controller.hourglassIcon, 20 - controller.step * 17, 40, Graphics.TOP | Graphics.LEFT);
                        // The clip is reset so the text below is not cut to the 17-pixel window.
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0, 0, 0);
                        g.drawString(statusText, 2, 3, Graphics.TOP | Graphics.LEFT);
                        // messageY depends on screen size and is set in the constructor for the
                        // 130x130 and 132x176 cases.
                        g.drawString(LanguageStrings.getString(20), 45, AppController.messageY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 54:
                    case 55:
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                        // A negative scrollX or scrollY moves the image left or up, bringing its
                        // right or lower part into view.
                        g.drawImage(image, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("Canvas: paint():" + e);
        } finally {
            // This runs even after an early return or an exception, so later requestRepaint calls
            // are never blocked for good.
            repaintPending = true;
        }
    }

    public void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public void keyRepeated(int keyCode) {
        handleKey(keyCode);
    }

    public void keyReleased(int k) {
        // Resetting here means checkTimeout only sees a key while it is held down.
        lastKeyCode = -1;
        gameAction = -1;
    }

    public void handleKey(int keyCode) {
        gameAction = getGameAction(keyCode);
        lastKeyCode = keyCode;
        switch (AppController.status) {
            case 54:
            case 55:
                // scroll the image by a full step, or by one pixel near the edge
                if (keyCode == -60 && scrollY - scrollStep > (imageHeight - canvasHeight) * -1) {
                    scrollY = scrollY - scrollStep;
                } else if (keyCode == -59 && scrollY + scrollStep < 0) {
                    scrollY = scrollY + scrollStep;
                } else if (keyCode == -62 && scrollX - scrollStep > (imageWidth - canvasWidth) * -1) {
                    scrollX = scrollX - scrollStep;
                } else if (keyCode == -61 && scrollX + scrollStep < 0) {
                    scrollX = scrollX + scrollStep;
                } else if (keyCode == -60 && scrollY > (imageHeight - canvasHeight) * -1) {
                    scrollY--;
                } else if (keyCode == -59 && scrollY < 0) {
                    scrollY++;
                } else if (keyCode == -62 && scrollX > (imageWidth - canvasWidth) * -1) {
                    scrollX--;
                } else if (keyCode == -61 && scrollX < 0) {
                    scrollX++;
                }
                requestRepaint();
                break;
            default:
                break;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void commandAction(Command cmd, Displayable d) {
        // OK and Back both pass codes 47 and 55.
        if (cmd == okCommand || cmd == backCommand) {
            controller.switchStatus((byte) 47, (byte) 55);
        } else if (cmd == extractCommand) {
            controller.switchStatus((byte) 63, (byte) 55);
            // These static fields are set after the switchStatus call returns.
            AppController.lastStatus = 54;
            AppController.lastStatus2 = 56;
        }
    }
}
