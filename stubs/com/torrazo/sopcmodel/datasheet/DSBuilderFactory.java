// Stand-in for the system model's data sheet hook: a test switch choosing a data sheet builder.
package com.torrazo.sopcmodel.datasheet;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DSBuilderFactory {
    /** A test hook: null in normal runs (no data sheet is built). */
    public static String testDSselection = null;

    /** The plain HTML builder, whatever the selection. */
    public static IDataSheetBuilder stdBuilder(String selection) {
        return DSBuilderFactory::render;
    }

    private static void render(Ensemble e, File dir, String name, List<IMessage> messages) {
        File f = new File(dir, name + ".html");
        try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
            w.write("<html><body><h1>" + esc(name) + "</h1>\n");
            for (IModule m : e.getModules()) {
                w.write("<h2>" + esc(m.getName()) + "</h2><table>\n");
                for (IParameterDescriptor pd : m.getParameterDescriptors()) {
                    w.write("<tr><td>" + esc(pd.getName()) + "</td><td>" + esc(m.getValueString(pd.getName())) + "</td></tr>\n");
                }
                w.write("</table><ul>\n");
                for (IConnectionPoint cp : m.getConnectionPoints()) {
                    w.write("<li>" + esc(cp.getName()) + " (" + esc(cp.getType()) + ")</li>\n");
                }
                w.write("</ul>\n");
            }
            for (IMessage msg : messages) {
                w.write("<p>" + msg.getLevel() + ": " + esc(msg.getProblemDescription()) + "</p>\n");
            }
            w.write("</body></html>\n");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
