package org.microemu.cldc.file;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.siemens.mp.io.file.FileConnection;

/**
 * Stand-in: MicroEmulator's Connector loads this class for "file:" URLs and hands the URL on to
 * the phone's file system stand-in.
 */
public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return new FileConnection(name);
    }
}
