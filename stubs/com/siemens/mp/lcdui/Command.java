package com.siemens.mp.lcdui;

/**
 * Stand-in for the Siemens phone's Command: a MIDP Command that also carries a key icon, which
 * the emulator does not draw.
 */
public class Command extends javax.microedition.lcdui.Command {
    public Command(String label, int commandType, int priority, char icon) {
        super(label, commandType, priority);
    }
}
