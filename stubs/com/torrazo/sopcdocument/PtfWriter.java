// Stand-in for the system-file library: writes a system in the legacy PTF form that ReadPTF reads.
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ptf.IElementGeneratePTF;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;

import java.util.Map;

/**
 * The PTF system form (version 6):
 * <pre>
 * SYSTEM name
 * {
 *    System_Wizard_Version = "6.0";
 *    Builder_Application = "sopc_builder_ca";            (marks a file written by this tool)
 *    WIZARD_SCRIPT_ARGUMENTS { hdl_language = "verilog"; device_family_id = "STRATIXII"; generate_legacy_sim = "0"; }
 *    MODULE cpu
 *    {
 *       class = "cpu"; class_version = "1.0";
 *       SYSTEM_BUILDER_INFO { Is_Enabled = "1"; }
 *       WIZARD_SCRIPT_ARGUMENTS { parameter = "value"; ... }
 *       MASTER data_master { SYSTEM_BUILDER_INFO { Bus_Type = "avalon"; } }     (start side: MASTER)
 *    }
 *    MODULE ram
 *    {
 *       ...
 *       SLAVE s1                                                             (end side: SLAVE)
 *       {
 *          SYSTEM_BUILDER_INFO
 *          {
 *             Bus_Type = "avalon";
 *             Base_Address = "0x00001000";                                 (the slave's base address, if set)
 *             MASTERED_BY cpu/data_master { baseAddress = "4096"; ... }    (one per connection, its values)
 *          }
 *       }
 *    }
 * }
 * </pre>
 */
public class PtfWriter implements IElementGeneratePTF {
    private final Ensemble ensemble;

    public PtfWriter(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    public AltNode generatePTF(IMessageLogger logger) {
        AltNode root = new AltNode();
        AltNode sys = new AltNode("SYSTEM " + (ensemble.getName() == null ? "" : ensemble.getName()));
        root.addChild(sys);
        sys.setValue("System_Wizard_Version", ReadPTF.PTF_VERSION);
        sys.setValue("Builder_Application", "sopc_builder_ca");
        AltNode args = sys.getSection("WIZARD_SCRIPT_ARGUMENTS");
        args.setValue("hdl_language", ensemble.getHdlLanguage().name().toLowerCase());
        args.setValue("device_family_id", ensemble.getDeviceFamily().name());
        args.setValue("generate_legacy_sim", ensemble.isGenerateLegacySim() ? "1" : "0");
        for (IModule m : ensemble.getModules()) {
            AltNode mod = new AltNode("MODULE " + m.getName());
            sys.addChild(mod);
            mod.setValue("class", SystemParts.className(m));
            mod.setValue("class_version", SystemParts.classVersion(m));
            mod.setValue("SYSTEM_BUILDER_INFO/Is_Enabled", ensemble.isEnabled(m) ? "1" : "0");
            AltNode margs = mod.getSection("WIZARD_SCRIPT_ARGUMENTS");
            for (Map.Entry<String, String> v : SystemParts.values(m).entrySet()) {
                if (v.getValue() != null) {
                    margs.setValue(v.getKey(), v.getValue());
                }
            }
            for (IConnectionPoint p : m.getConnectionPoints()) {
                AltNode info = mod.getSection((p.isStart() ? "MASTER " : "SLAVE ") + p.getName()).getSection("SYSTEM_BUILDER_INFO");
                info.setValue("Bus_Type", p.getType());
                Object base = ensemble.getElementBonusData(p).get("baseAddress");
                if (base instanceof Long) {
                    info.setValue("Base_Address", AltString.longTo0xHexString((Long) base, 8));
                }
                for (IConnection c : ensemble.getConnections()) {
                    if (c.getEnd() == p && c.getStart() != null) {
                        AltNode by = new AltNode("MASTERED_BY " + SystemParts.fullName(c.getStart()).replaceFirst("\\.", "/"));
                        info.addChild(by);
                        for (Map.Entry<String, String> v : SystemParts.values(c).entrySet()) {
                            if (v.getValue() != null) {
                                by.setValue(v.getKey(), v.getValue());
                            }
                        }
                    }
                }
            }
        }
        return root;
    }
}
