package com.softex;

import java.io.OutputStream;

/**
 * Stand-in for the zip library's writer, handing on to java.util.zip.
 */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {
    public ZipOutputStream(OutputStream out) {
        super(out);
    }
}
