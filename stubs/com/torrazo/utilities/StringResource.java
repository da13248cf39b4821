// Stand-in for the CAD tool's string tables: the text of an enum constant from a UTF-8 properties file.
package com.torrazo.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks the constant up in "&lt;Outer&gt;.properties" in the package of the enum's outermost class.
 * The key is the constant's name, prefixed by the nested class names below the outermost one
 * (FilterRule.What.TAG has the key "What.TAG").
 */
public class StringResource
{
    private static final Map<Class<?>, Properties> TABLES = new ConcurrentHashMap<>();

    public static String getResourceString(Enum<?> key)
    {
        Class<?> outer = key.getDeclaringClass();
        String name = key.name();
        while (outer.getEnclosingClass() != null) {
            name = outer.getSimpleName() + "." + name;
            outer = outer.getEnclosingClass();
        }
        String text = TABLES.computeIfAbsent(outer, StringResource::load).getProperty(name);
        if (text == null) {
            throw new MissingResourceException("No text for " + name + " in " + outer.getSimpleName()
                    + ".properties", outer.getName(), name);
        }
        return text;
    }

    private static Properties load(Class<?> outer)
    {
        String file = outer.getSimpleName() + ".properties";
        try (InputStream in = outer.getResourceAsStream(file)) {
            if (in == null) {
                throw new MissingResourceException("No resource file " + file + " beside " + outer.getName(),
                        outer.getName(), "");
            }
            Properties table = new Properties();
            table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return table;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
