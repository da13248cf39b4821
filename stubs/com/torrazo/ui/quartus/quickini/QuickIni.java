// Stand-in for the CAD tool's ini reader: "[section]" headers and "key=value" lines, kept in file order.
package com.torrazo.ui.quartus.quickini;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ini file held in memory. Lines starting with ';' or '#' are comments; entries before the first
 * section are ignored; a missing or unreadable file reads as empty.
 */
public class QuickIni
{
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public QuickIni(String path)
    {
        Map<String, String> current = null;
        try {
            for (String raw : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(),
                            k -> new LinkedHashMap<>());
                } else if (current != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // no file: no sections
        }
    }

    public String getStringProperty(String section, String key, String dflt)
    {
        Map<String, String> entries = sections.get(section);
        String value = entries == null ? null : entries.get(key);
        return value == null ? dflt : value;
    }

    /** Sets the entry in memory, adding the section at the end when new. */
    public void setStringProperty(String section, String key, String value)
    {
        sections.computeIfAbsent(section, k -> new LinkedHashMap<>()).put(key, value);
    }

    /** Section names in file order (then those added). */
    public Iterator<String> getAllSectionNames()
    {
        return new ArrayList<>(sections.keySet()).iterator();
    }
}
