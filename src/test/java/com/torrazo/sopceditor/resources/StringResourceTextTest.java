/*
 * Checks the editor's property files against the enum constants that look up their text. Each test
 * loads a file from the class path, collects every failing key in a list, and compares the list's
 * text with "[]" so one failure names all bad keys. The checks are: each constant has an entry,
 * *_FORMAT texts are usable MessageFormat patterns, and accelerator and mnemonic texts parse.
 */
package com.torrazo.sopceditor.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torrazo.sopceditor.tools.hdlviewer.HdlViewerStrings;
import com.torrazo.sopceditor.util.FilterRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * Reads the four resource files straight from the class path and checks them against the enum
 * constants whose toString asks StringResource for their text.
 */
public class StringResourceTextTest {

    /**
     * Fails with the path when the resource is absent. Decoding as UTF-8 lets the files hold
     * non-Latin-1 text without escapes.
     */
    private static Properties load(String path) throws IOException {
        try (InputStream in = StringResourceTextTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull("no resource " + path, in);
            Properties table = new Properties();
            table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return table;
        }
    }

    /**
     * The prefix lets one file serve two enums, as FilterRule.properties does with keys like
     * "What.X" and "How.X".
     */
    private static void addMissing(List<String> missing, Properties table, String prefix, Enum<?>[] keys) {
        for (Enum<?> key : keys) {
            if (table.getProperty(prefix + key.name()) == null) {
                missing.add(prefix + key.name());
            }
        }
    }

    @Test
    public void everyConstantHasText() throws IOException {
        List<String> missing = new ArrayList<>();
        String dir = "com/torrazo/sopceditor/";
        addMissing(missing, load(dir + "resources/EditorResource.properties"), "", EditorResource.values());
        addMissing(missing, load(dir + "resources/LibraryFilters.properties"), "", LibraryFilters.values());
        addMissing(missing, load(dir + "tools/hdlviewer/HdlViewerStrings.properties"), "", HdlViewerStrings.values());
        Properties filterRule = load(dir + "util/FilterRule.properties");
        addMissing(missing, filterRule, "What.", FilterRule.What.values());
        addMissing(missing, filterRule, "How.", FilterRule.How.values());
        assertEquals("constants without text", "[]", missing.toString());
    }

    /** A *_FORMAT text must parse, take at least one argument and write every apostrophe as ''. */
    @Test
    public void formatKeysAreMessageFormatPatterns() throws IOException {
        Properties table = load("com/torrazo/sopceditor/resources/EditorResource.properties");
        List<String> bad = new ArrayList<>();
        for (EditorResource key : EditorResource.values()) {
            String text = table.getProperty(key.name());
            // Constants without text are skipped here because everyConstantHasText already reports
            // them.
            if (!key.name().endsWith("_FORMAT") || text == null) {
                continue;
            }
            try {
                // The second test removes each escaped '' pair, so any apostrophe left over opens
                // quoted text. For example, "Can't open {0}" quotes everything from the apostrophe
                // on, so {0} is literal and no argument index remains.
                if (new MessageFormat(text).getFormatsByArgumentIndex().length == 0
                        || text.replace("''", "").indexOf('\'') >= 0) {
                    bad.add(key.name());
                }
            } catch (IllegalArgumentException e) {
                bad.add(key.name() + " (" + e.getMessage() + ")");
            }
        }
        assertEquals("bad MessageFormat patterns", "[]", bad.toString());
    }

    /** Accelerators are KeyStroke text or empty; mnemonics are one letter or digit. */
    @Test
    public void acceleratorsAndMnemonicsParse() throws IOException {
        Properties table = load("com/torrazo/sopceditor/resources/EditorResource.properties");
        List<String> bad = new ArrayList<>();
        for (EditorResource key : EditorResource.values()) {
            // An absent key becomes "", which is allowed for accelerators but fails the mnemonic
            // pattern.
            String text = table.getProperty(key.name(), "");
            // && binds tighter than ||, so these are two separate rules; KeyStroke.getKeyStroke
            // returns null for text it cannot parse.
            if (key.name().endsWith("_ACCELERATOR") && !text.isEmpty() && KeyStroke.getKeyStroke(text) == null
                    || key.name().endsWith("_MNEMONIC") && !text.matches("[A-Z0-9]")) {
                bad.add(key.name() + "=" + text);
            }
        }
        assertEquals("unparsable key data", "[]", bad.toString());
    }
}
