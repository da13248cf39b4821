// Stand-in for the component library's interfaces: a dotted version number.
package com.torrazo.librarianinterfaces;

public interface IVersion {
    /** The dotted text, e.g. "1.2". */
    String getShortString();

    /** The numeric parts, compared lexicographically. */
    int[] getNumbers();
}
