// Stand-in for the CAD tool's small general helpers: enum lookup, sleeping, OS name, null-safe lists.
package com.torrazo.utilities;

import java.util.Collections;
import java.util.List;

public class Utilities
{
    /** The enum constant of that name, or null for null or unknown names. */
    public static <E extends Enum<E>> E valueOf(Class<E> type, String name)
    {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void sleep(int ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "win32" on Windows, "darwin" on macOS, else the lower-case OS name (e.g. "linux"). */
    public static String getShortOS()
    {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            return "win32";
        }
        if (os.startsWith("mac")) {
            return "darwin";
        }
        return os.replaceAll("\\s+", "");
    }

    public static <T> List<T> nonNull(List<T> list)
    {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
