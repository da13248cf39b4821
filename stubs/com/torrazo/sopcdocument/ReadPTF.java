// Stand-in for the system-file library: imports a legacy PTF system (the form PtfWriter writes) against the library.
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the PTF system form described at PtfWriter (version 6 or later: older files are upgraded by
 * LegacyUtils.updateSystemPtfToVersion6 first). Module values come from WIZARD_SCRIPT_ARGUMENTS,
 * connections from the MASTERED_BY entries of each SLAVE, slave base addresses from Base_Address.
 */
public class ReadPTF {
    static final String PTF_VERSION = "6.0";

    /** The system; text without a SYSTEM section, or of an older version, throws IllegalArgumentException. */
    public static Ensemble read(String ptfText, ILibrarian library, IMessageLogger logger) {
        AltNode sys = AltNodePTF.ptfFromString(ptfText).getChild("SYSTEM");
        if (sys == null) {
            throw new IllegalArgumentException("Not a system PTF file: no SYSTEM section");
        }
        String version = sys.getValue("System_Wizard_Version", "0");
        if (Version.compare(Version.create(version), Version.create(PTF_VERSION)) < 0) {
            throw new IllegalArgumentException("PTF version " + version + " is older than " + PTF_VERSION + "; upgrade it first");
        }
        Ensemble ensemble = Ensemble.create();
        if (!sys.getValue().isEmpty()) {
            ensemble.setName(sys.getValue());
        }
        AltNode args = sys.getSection("WIZARD_SCRIPT_ARGUMENTS");
        ensemble.setHdlLanguage(IModuleGenerateHDL.HDLLanguage.valueOf(args.getValue("hdl_language", "verilog").toUpperCase()));
        String family = args.getValue("device_family_id");
        if (family != null) {
            ensemble.setDeviceFamily(IDeviceFamily.EDeviceFamily.valueOf(family.toUpperCase()));
        }
        ensemble.setGenerateLegacySim(AltString.stringToBoolean(args.getValue("generate_legacy_sim", "0")));
        List<AltNode> modules = sys.getChildren("MODULE");
        for (AltNode mod : modules) {
            List<BeanInterfaceSpec> specs = new ArrayList<>();
            for (AltNode p : points(mod)) {
                specs.add(new BeanInterfaceSpec(p.getValue(), busType(p), p.getKey().equals("MASTER")));
            }
            String className = mod.getValue("class");
            if (className == null) {
                throw new IllegalArgumentException("MODULE " + mod.getValue() + " has no class");
            }
            IModule m = SystemParts.newModule(library, mod.getValue(), className, mod.getValue("class_version"),
                    entries(mod.getChild("WIZARD_SCRIPT_ARGUMENTS")), specs, logger);
            ensemble.addElement(m);
            ensemble.setSortIndex(m, ensemble.getModules().size() - 1);
            ensemble.setEnabled(m, AltString.stringToBoolean(mod.getValue("SYSTEM_BUILDER_INFO/Is_Enabled", "1")));
        }
        for (AltNode mod : modules) {
            for (AltNode p : points(mod)) {
                IConnectionPoint end = SystemParts.point(ensemble, mod.getValue() + "." + p.getValue(), busType(p),
                        p.getKey().equals("MASTER"), logger);
                AltNode info = p.getChild("SYSTEM_BUILDER_INFO");
                String base = info.getValue("Base_Address");
                if (base != null) {
                    ensemble.getElementBonusData(end).put("baseAddress", AltString.stringToLong(base));
                }
                for (AltNode by : info.getChildren("MASTERED_BY")) {
                    IConnection c = SystemParts.newConnection(library, end.getType());
                    c.setStart(SystemParts.point(ensemble, by.getValue().replaceFirst("/", "."), end.getType(), true, logger));
                    c.setEnd(end);
                    SystemParts.setValues(c, entries(by), logger, EMessageLevel.Debug);
                    if (base != null && ElementUtils.getParameterDescriptor(c, "baseAddress") != null
                            && Long.valueOf(-1).equals(c.getValue("baseAddress", Long.class))) {
                        c.setValue("baseAddress", AltString.stringToLong(base));
                    }
                    ensemble.addElement(c);
                }
            }
        }
        return ensemble;
    }

    /** The MASTER and SLAVE sections of a module, each given a SYSTEM_BUILDER_INFO. */
    private static List<AltNode> points(AltNode mod) {
        List<AltNode> result = new ArrayList<>();
        for (AltNode child : mod.getChildren()) {
            if ("MASTER".equals(child.getKey()) || "SLAVE".equals(child.getKey())) {
                child.getSection("SYSTEM_BUILDER_INFO");
                result.add(child);
            }
        }
        return result;
    }

    private static String busType(AltNode point) {
        return point.getValue("SYSTEM_BUILDER_INFO/Bus_Type", "avalon");
    }

    /** The name = value entries of a section, in order. */
    private static Map<String, String> entries(AltNode section) {
        Map<String, String> result = new LinkedHashMap<>();
        if (section != null) {
            for (AltNode e : section.getChildren()) {
                if (e.getKind() == AltNode.KIND_VALUE && e.getChildCount() == 0) {
                    result.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }
}
