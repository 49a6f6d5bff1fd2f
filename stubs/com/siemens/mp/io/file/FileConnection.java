/*
 * Maps each URL below the drive prefix to a java.io.File, making the root folder on construction,
 * and turns each failed File call into an IOException; close in this stub releases nothing.
 */
package com.siemens.mp.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Siemens phone's file system: "file:///0:/..." names a file or folder below
 * the local folder that the system property "drive0" gives (default: ./drive0).
 */
public class FileConnection implements Connection {
    private static final String DRIVE = "file:///0:/";
    private final File file;

    public FileConnection(String url) throws IOException {
        if (!url.startsWith(DRIVE)) {
            throw new IOException("no such drive: " + url);
        }
        File root = new File(System.getProperty("drive0", "drive0"));
        root.mkdirs();
        file = new File(root, url.substring(DRIVE.length()));
    }

    /** The names in this folder, sorted; folder names end in "/". */
    public Enumeration list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("not a folder: " + file);
        }
        Arrays.sort(names);
        Vector list = new Vector();
        for (int i = 0; i < names.length; i++) {
            list.addElement(new File(file, names[i]).isDirectory() ? names[i] + "/" : names[i]);
        }
        return list.elements();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public void mkdir() throws IOException {
        if (!file.mkdir()) {
            throw new IOException("cannot make folder " + file);
        }
    }

    public void create() throws IOException {
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public long fileSize() {
        return file.length();
    }

    public void close() {
    }
}
