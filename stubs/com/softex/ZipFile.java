/*
 * Reads the whole archive into memory in the constructor, rejects data not starting with PK, and
 * keeps each entry's unpacked bytes, so streams come from memory and close in this stub does
 * nothing.
 */
package com.softex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.microedition.io.Connector;

import com.siemens.mp.io.file.FileConnection;

/**
 * Stand-in for the zip library's archive reader: reads the archive named by a "file:" URL
 * through the phone's file connection and unpacks its entries with java.util.zip.
 */
public class ZipFile {
    private final Vector entries = new Vector();
    private final Hashtable byName = new Hashtable();
    private final Hashtable contents = new Hashtable();

    public ZipFile(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        byte[] archive = new byte[(int) fc.fileSize()];
        DataInputStream in = new DataInputStream(fc.openInputStream());
        in.readFully(archive);
        in.close();
        fc.close();
        if (archive.length < 2 || archive[0] != 'P' || archive[1] != 'K') {
            throw new ZipException("not a zip archive: " + url);
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
        byte[] buffer = new byte[4096];
        for (java.util.zip.ZipEntry next; (next = zip.getNextEntry()) != null;) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = zip.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            ZipEntry entry = new ZipEntry(next.getName());
            entry.setSize(out.size());
            entries.addElement(entry);
            byName.put(entry.getName(), entry);
            contents.put(entry, out.toByteArray());
        }
        zip.close();
    }

    /** The entries in archive order; each one's toString is its name. */
    public Enumeration entries() {
        return entries.elements();
    }

    public ZipEntry getEntry(String name) {
        return (ZipEntry) byName.get(name);
    }

    public InputStream getInputStream(ZipEntry entry) {
        return new ByteArrayInputStream((byte[]) contents.get(entry));
    }

    public void close() {
    }
}
