// Stand-in for the CAD tool's string helpers: joining, quoting and number parsing (decimal and 0x hex).
package com.torrazo.utilities;

import java.util.Arrays;
import java.util.Collection;

public class AltString
{
    public static String join(Collection<String> items, String sep)
    {
        return items == null ? "" : String.join(sep, items);
    }

    public static String join(String[] items, String sep)
    {
        return items == null ? "" : join(Arrays.asList(items), sep);
    }

    /** Wraps in double quotes; the caller has already escaped what the quoted text needs. */
    public static String quote(String s)
    {
        return "\"" + s + "\"";
    }

    public static int stringToInt(String s)
    {
        long v = stringToLong(s);
        if (v < Integer.MIN_VALUE || v > 0xFFFFFFFFL) {
            throw new NumberFormatException("Out of int range: " + s);
        }
        return (int) v;
    }

    /** Trimmed decimal, or hex after "0x"/"0X", either with an optional minus sign. */
    public static long stringToLong(String s)
    {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        String t = s.trim();
        boolean negative = t.startsWith("-");
        String body = negative ? t.substring(1) : t;
        long v;
        if (body.startsWith("0x") || body.startsWith("0X")) {
            v = Long.parseUnsignedLong(body.substring(2), 16);
        } else {
            if (body.startsWith("+") || body.startsWith("-")) {
                throw new NumberFormatException("Bad number: " + s);
            }
            v = Long.parseLong(body);
        }
        return negative ? -v : v;
    }

    public static long stringToLong(String s, int radix)
    {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        return Long.parseLong(s.trim(), radix);
    }

    public static double stringToDouble(String s)
    {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        String t = s.trim();
        if (t.matches("-?0[xX].*")) {
            return stringToLong(t);
        }
        return Double.parseDouble(t);
    }

    /** 1/true/on/yes (any case) are true; anything else, null included, is false. */
    public static boolean stringToBoolean(String s)
    {
        if (s == null) {
            return false;
        }
        String v = s.trim().toLowerCase();
        return v.equals("1") || v.equals("true") || v.equals("on") || v.equals("yes");
    }

    /** "0x" and lower-case hex zero-padded to digits, e.g. (0x1000, 8) gives "0x00001000". */
    public static String longTo0xHexString(long v, int digits)
    {
        String hex = Long.toHexString(v);
        StringBuilder sb = new StringBuilder("0x");
        for (int i = hex.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }
}
