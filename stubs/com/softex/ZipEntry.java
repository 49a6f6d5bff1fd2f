package com.softex;

/**
 * Stand-in for the zip library's entry, handing on to java.util.zip.
 */
public class ZipEntry extends java.util.zip.ZipEntry {
    public ZipEntry(String name) {
        super(name);
    }
}
