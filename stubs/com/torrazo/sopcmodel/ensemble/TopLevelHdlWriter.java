// Stand-in for the system model's HDL generation: writes a system's top-level Verilog or VHDL file.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks.FileCategory;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcmodel.clock.ClockConnectionPoint;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code <dir>/<system>.v} or {@code .vhd}: one instance per enabled module (entity = component class name,
 * ports = interface names), one wire/signal per connection between enabled modules, named
 * {@code <start module>_<start point>_to_<end module>_<end point>}, with addresses, IRQs and clock rates in comments,
 * and one port of the system per border point. The same text, as one file set per language, goes to
 * {@link IGenerateCallbacks#getOutputStream} as {@code <output name>.v} or {@code .vhd}.
 */
public class TopLevelHdlWriter implements IModuleGenerateHDL, IModuleGenerateFileSets {

    private final Ensemble ensemble;
    private File hdlDir = new File(".");
    private HDLLanguage language = HDLLanguage.VERILOG;

    public TopLevelHdlWriter(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    public void setDestinationPaths(File hdlDir, File otherDir) {
        this.hdlDir = hdlDir;
    }

    public void setGenerationLanguage(HDLLanguage language) {
        this.language = language;
    }

    public void generateHDL(String systemName, IMessageLogger logger, IGenerateCallbacks callbacks) {
        boolean vhdl = language == HDLLanguage.VHDL;
        File file = new File(hdlDir, systemName + (vhdl ? ".vhd" : ".v"));
        try {
            Files.write(file.toPath(), toHdl(systemName, vhdl).getBytes(StandardCharsets.UTF_8));
            MessageUtils.infoF(logger, ensemble, EMessageID.GenerationRelated, "Wrote the top-level HDL {0}",
                    file.getPath());
        } catch (IOException e) {
            MessageUtils.errorF(logger, ensemble, EMessageID.GenerationRelated, "Could not write {0}: {1}",
                    file.getPath(), e.getMessage());
        }
    }

    public List<IFileSet> getAvailableFilesets() {
        List<IFileSet> sets = new ArrayList<IFileSet>();
        for (EFilesetPurpose purpose : EFilesetPurpose.values()) {
            final boolean vhdl = purpose == EFilesetPurpose.SYNTH_VHDL;
            sets.add(new IFileSet() {
                public Collection<EFilesetPurpose> getPurpose() {
                    return Collections.singletonList(purpose);
                }

                public void generate(String outputName, IMessageLogger logger, IGenerateCallbacks callbacks) {
                    try (OutputStream out = callbacks.getOutputStream(outputName + (vhdl ? ".vhd" : ".v"), null,
                            FileCategory.FILESET)) {
                        out.write(toHdl(outputName, vhdl).getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        MessageUtils.errorF(logger, ensemble, EMessageID.GenerationRelated, "Could not write {0}: {1}",
                                outputName, e.getMessage());
                    }
                }
            });
        }
        return sets;
    }

    /** The whole top-level file text. */
    public String toHdl(String systemName, boolean vhdl) {
        String c = vhdl ? "-- " : "// ";
        String top = ident(systemName);
        List<IConnection> connections = new ArrayList<IConnection>();
        for (IConnection connection : ensemble.getConnections()) {
            if (isEnabled(connection.getStart()) && isEnabled(connection.getEnd())) {
                connections.add(connection);
            }
        }
        Map<String, String> borders = new LinkedHashMap<String, String>();
        for (Ensemble.BorderPointDescription b : ensemble.getBorderPointDescriptions()) {
            borders.put(b.getInternalModuleName() + "." + b.getInternalPointName(), ident(b.getName()));
        }
        String exports = String.join(", ", borders.values());
        StringBuilder out = new StringBuilder();
        out.append(c).append("Top level of system ").append(systemName).append(", written by the system editor.\n");
        if (vhdl) {
            out.append("library ieee;\nuse ieee.std_logic_1164.all;\n\nentity ").append(top).append(" is\n")
                    .append(exports.isEmpty() ? "" : "    port (" + exports + " : inout std_logic);\n").append("end entity ")
                    .append(top).append(";\n\narchitecture generated of ").append(top).append(" is\n");
        } else {
            out.append("module ").append(top).append(exports.isEmpty() ? "" : " (inout " + exports + ")").append(";\n");
        }
        for (IConnection connection : connections) {
            out.append("    ").append(c).append(describe(connection)).append('\n');
            out.append(vhdl ? "    signal " + wire(connection) + " : std_logic;\n" : "    wire " + wire(connection) + ";\n");
        }
        if (vhdl) {
            out.append("begin\n");
        }
        for (IModule module : ensemble.getModules()) {
            IElementClass<?> elementClass = module.getElementClass();
            String className = elementClass == null ? "unknown" : elementClass.getName();
            if (!ensemble.isEnabled(module)) {
                out.append("\n    ").append(c).append(module.getName()).append(" (").append(className)
                        .append(") is disabled: not instantiated\n");
                continue;
            }
            out.append("\n    ").append(c).append(module.getName()).append(": ").append(className)
                    .append(elementClass == null || elementClass.getVersion() == null ? ""
                            : " " + elementClass.getVersion().getShortString()).append('\n');
            List<String> ports = new ArrayList<String>();
            for (IConnectionPoint point : module.getConnectionPoints()) {
                List<String> wires = new ArrayList<String>();
                for (IConnection connection : connections) {
                    if (connection.getStart() == point || connection.getEnd() == point) {
                        wires.add(wire(connection));
                    }
                }
                String border = borders.get(module.getName() + "." + point.getName());
                if (border != null) {
                    wires.add(border);
                }
                String port = ident(point.getName());
                if (wires.size() == 1) {
                    ports.add(vhdl ? port + " => " + wires.get(0) : "." + port + "(" + wires.get(0) + ")");
                } else if (vhdl) {
                    for (int i = 0; i < wires.size(); i++) {
                        ports.add(port + "(" + i + ") => " + wires.get(i));
                    }
                } else if (wires.size() > 1) {
                    ports.add("." + port + "({" + String.join(", ", wires) + "})");
                }
            }
            String name = ident(module.getName());
            String entity = ident(className);
            out.append(vhdl ? "    " + name + " : entity work." + entity : "    " + entity + " " + name);
            if (ports.isEmpty()) {
                out.append(vhdl ? ";\n" : " ();\n");
            } else {
                out.append(vhdl ? "\n        port map (\n            " : " (\n        ")
                        .append(String.join(vhdl ? ",\n            " : ",\n        ", ports))
                        .append(vhdl ? "\n        );\n" : "\n    );\n");
            }
        }
        out.append(vhdl ? "end architecture generated;\n" : "endmodule\n");
        return out.toString();
    }

    private boolean isEnabled(IConnectionPoint point) {
        return point != null && point.getModule() != null && ensemble.getModules().contains(point.getModule())
                && ensemble.isEnabled(point.getModule());
    }

    private String describe(IConnection connection) {
        String text = connection.getType() + " " + ElementUtils.getConnectionPointFullName(connection.getStart())
                + " -> " + ElementUtils.getConnectionPointFullName(connection.getEnd());
        Object base = ElementUtils.getValueOrNull(connection, "baseAddress", Long.class);
        if (base instanceof Long) {
            long span = EnsembleUtils.getConnectionPointAddressSpan(ensemble, connection.getEnd());
            text += String.format(", base address 0x%08x, span %d (end 0x%08x)", base, span, (Long) base + span - 1);
        }
        Object irq = ElementUtils.getValueOrNull(connection, "irqNumber", Integer.class);
        if (irq != null) {
            text += ", IRQ " + irq;
        }
        if (ElementUtils.isClockConnectionPoint(connection.getStart())) {
            text += ", " + ClockConnectionPoint.getClockRate(connection.getStart()) + " Hz";
        }
        return text;
    }

    private static String wire(IConnection connection) {
        return ident(connection.getStart().getModule().getName() + "_" + connection.getStart().getName() + "_to_"
                + connection.getEnd().getModule().getName() + "_" + connection.getEnd().getName());
    }

    /** A name legal in both HDLs: letters, digits and single inner underscores. */
    static String ident(String name) {
        String id = name.replaceAll("[^A-Za-z0-9_]", "_").replaceAll("_+", "_").replaceAll("^_|_$", "");
        return id.isEmpty() || Character.isDigit(id.charAt(0)) ? "m" + id : id;
    }
}
