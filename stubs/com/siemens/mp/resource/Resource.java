package com.siemens.mp.resource;

/**
 * Stand-in for the Siemens phone's resource access. The emulator has no key icon glyphs, so the
 * centre key icon is the empty character.
 */
public class Resource {
    public static char getCenterKeyIcon(int type) {
        return 0;
    }
}
