package com.torrazo.sopceditor.util;

import com.torrazo.sopcmodel.util.Version;

import java.util.Comparator;

/**
 * Orders version strings newest first, because compare negates the Version order.
 */
class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        Version v1 = Version.create(normalize(s1));
        Version v2 = Version.create(normalize(s2));
        return -v1.compareTo(v2);
    }

    private String normalize(String s) {
        // "SP" in any letter case becomes a dot, so "10.1SP1" compares as "10.1.1".
        s = s.replaceAll("[Ss][Pp]", ".");//SP is same as ., and so is sp. and, just in case, sP 
        return s;
    }

}
