// Stand-in for the CAD tool's UI string tables: same lookup as com.torrazo.utilities.StringResource.
package com.torrazo.ui.util;

public class StringResource
{
    /** The text of the constant from "&lt;Outer&gt;.properties"; a missing key throws MissingResourceException. */
    public static String getResourceString(Enum<?> key)
    {
        return com.torrazo.utilities.StringResource.getResourceString(key);
    }
}
