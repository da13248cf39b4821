// Stand-in for the CAD tool's console helpers: timestamps and leveled debug printing.
package com.torrazo.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AltConsole
{
    /** Debug printing level, from the system property altconsole.debug (0 = silent). */
    private static final int DEBUG_LEVEL = Integer.getInteger("altconsole.debug", 0);

    public static String dateTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Prints to stderr when the debug level is at least level. */
    public static void dprintf(int level, String fmt, Object... args)
    {
        if (level <= DEBUG_LEVEL) {
            System.err.println(String.format(fmt, args));
        }
    }
}
