// Stand-in for the component editor's model: the component file text and its saved state.
package com.torrazo.componenteditor.app;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The text being edited, the file it goes to and the text last loaded or saved. */
public class ComponentModel {
    private File file;
    private String text;
    private String savedText;

    ComponentModel(File file, String text, boolean existing) {
        this.file = file;
        this.text = text;
        this.savedText = existing ? text : null;
    }

    /** True while the text differs from the file (a new component counts as unsaved until saved). */
    public boolean hasUnsavedChanges() {
        return !text.equals(savedText);
    }

    File getFile() {
        return file;
    }

    String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    /** Writes the text to the file, creating its folder. */
    void save(File target) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            Files.createDirectories(dir.toPath());
        }
        Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file = target;
        savedText = text;
    }
}
