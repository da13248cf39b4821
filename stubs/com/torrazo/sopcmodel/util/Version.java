// Stand-in for the system model's utilities: a dotted version number with numeric ordering.
package com.torrazo.sopcmodel.util;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Arrays;

public class Version implements IVersion, Comparable<Version> {
    private final int[] numbers;

    private Version(int[] numbers) {
        this.numbers = numbers;
    }

    /** Parses dotted numbers such as "10.1.1"; a non-numeric part counts by its leading digits (0 if none). */
    public static Version create(String text) {
        String[] parts = text.trim().split("\\.");
        int[] n = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].trim().replaceAll("^(\\d*).*$", "$1");
            n[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return new Version(n);
    }

    public int[] getNumbers() {
        return numbers.clone();
    }

    public String getShortString() {
        return toString(this);
    }

    public int compareTo(Version other) {
        return compare(this, other);
    }

    /** Numeric order, part by part; missing trailing parts count as 0. */
    public static int compare(IVersion v1, IVersion v2) {
        int[] a = v1.getNumbers();
        int[] b = v2.getNumbers();
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    public static String toString(IVersion v) {
        StringBuilder sb = new StringBuilder();
        for (int n : v.getNumbers()) {
            sb.append(sb.length() == 0 ? "" : ".").append(n);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compare(this, (Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int[] n = numbers;
        int len = n.length;
        while (len > 0 && n[len - 1] == 0) {
            len--;
        }
        return Arrays.hashCode(Arrays.copyOf(n, len));
    }
}
