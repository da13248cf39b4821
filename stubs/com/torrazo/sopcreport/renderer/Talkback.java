// Stand-in for the CAD tool's usage report ("talkback"): writes a generation's messages to a text file.
package com.torrazo.sopcreport.renderer;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Talkback {

    /** When true, generation writes the report even if the tool settings do not ask for it. */
    public static boolean enableTalkbackTesting;

    /** Writes {@code <project dir>/<name>_talkback.txt}; returns its path, or null when it cannot be written. */
    public static String generate(MessageLogger saver, Ensemble ensemble, String name) {
        File dir = ensemble.getProjectDirectory() != null ? ensemble.getProjectDirectory() : new File(".");
        File file = new File(dir, name + "_talkback.txt");
        StringBuilder text = new StringBuilder("Generation report of system ").append(name).append('\n');
        for (IModule module : ensemble.getModules()) {
            text.append("module ").append(module.getName()).append(' ')
                    .append(module.getElementClass() == null ? "" : module.getElementClass().getName())
                    .append(ensemble.isEnabled(module) ? "" : " (disabled)").append('\n');
        }
        for (IMessage message : saver.getMessages()) {
            text.append(message.getLevel()).append(": ").append(message.getProblemDescription()).append('\n');
        }
        try {
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
