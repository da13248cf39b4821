/*
 * Orders version strings newest first.
 */
package com.torrazo.sopceditor.tools.library;

import com.torrazo.sopcmodel.util.Version;

import java.util.Comparator;

class VersionComparator implements Comparator<String> {
  /** {@inheritDoc} */
  @Override
  public int compare(String s1, String s2) {
    Version v1 = Version.create(normalize(s1));
    Version v2 = Version.create(normalize(s2));
    // Negating the Version comparison reverses it, so index 0 after sorting holds the highest
    // version.
    return -v1.compareTo(v2);
  }

  private String normalize(String s) {
    // Any case of "sp" becomes a dot, so "13.0sp1" parses as "13.0.1".
    s = s.replaceAll("[Ss][Pp]", ".");
    return s;
  }
}
