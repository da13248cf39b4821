// Stand-in for the CAD tool's command-line parser: -name=value, --name=value, bare -name and positional words.
package com.torrazo.utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parsed command line. A bare switch ("-n") has the value "_"; a word not starting with "-" is
 * positional and is named by its position among the positional words ("0", "1", ...).
 */
public class AltArgs
{
    /** Value of a switch given without "=value". */
    public static final String BARE = "_";

    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private final List<String> spellings = new ArrayList<>();
    private final Set<String> queried = new HashSet<>();

    public AltArgs(String[] argv)
    {
        int positional = 0;
        for (String arg : argv) {
            if (arg.startsWith("-") && arg.length() > 1) {
                String body = arg.substring(arg.startsWith("--") ? 2 : 1);
                int eq = body.indexOf('=');
                names.add(eq < 0 ? body : body.substring(0, eq));
                values.add(eq < 0 ? BARE : body.substring(eq + 1));
            } else {
                names.add(String.valueOf(positional++));
                values.add(arg);
            }
            spellings.add(arg);
        }
    }

    /** Value of the last occurrence of the switch, or null when absent. */
    public String getSwitch(String name)
    {
        queried.add(name);
        int i = names.lastIndexOf(name);
        return i < 0 ? null : values.get(i);
    }

    public String getSwitch(String name, String dflt)
    {
        String value = getSwitch(name);
        return value == null ? dflt : value;
    }

    /** A bare switch and 1/true/on/yes are true, 0/false/off/no are false; absent or other: dflt. */
    public boolean getSwitchBoolean(String name, boolean dflt)
    {
        String value = getSwitch(name);
        if (value == null) {
            return dflt;
        }
        String v = value.trim().toLowerCase();
        if (v.equals(BARE) || v.equals("1") || v.equals("true") || v.equals("on") || v.equals("yes")) {
            return true;
        }
        if (v.equals("0") || v.equals("false") || v.equals("off") || v.equals("no")) {
            return false;
        }
        return dflt;
    }

    /** Decimal or 0x hex value; absent or not a number: dflt. */
    public int getSwitchInt(String name, int dflt)
    {
        String value = getSwitch(name);
        if (value == null) {
            return dflt;
        }
        try {
            return AltString.stringToInt(value);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The arguments, as spelled, whose name no getSwitch* call has asked for (positionals included). */
    public String[] getUnusedArgumentsAsArray()
    {
        List<String> unused = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (!queried.contains(names.get(i))) {
                unused.add(spellings.get(i));
            }
        }
        return unused.toArray(new String[0]);
    }

    public int getSwitchCount()
    {
        return names.size();
    }

    public String getSwitchName(int i)
    {
        return names.get(i);
    }

    public String getSwitchValue(int i)
    {
        return values.get(i);
    }
}
