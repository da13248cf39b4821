// Stand-in for the classic generator's emulation layer: search-path environment, PTF upgrade, classic index.
package com.torrazo.legacy.emulation;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the classic (PTF based) tools. The PTF system form read by ReadPTF is version 6:
 * SYSTEM/System_Wizard_Version >= 6 and the device family in WIZARD_SCRIPT_ARGUMENTS/device_family_id.
 * Older files name the family by display name in WIZARD_SCRIPT_ARGUMENTS/device_family.
 */
public class LegacyUtils {
    public static final String SOPC_BUILDER_PATH = "SOPC_BUILDER_PATH";
    static final String CURRENT_PTF_VERSION = "6.0";

    /** Publishes the component folders to child processes as SOPC_BUILDER_PATH ('+'-separated). */
    public static void updateEnvironmentForLegacySopcBuilderProcesses(List<File> dirs) {
        List<String> paths = new ArrayList<>();
        for (File dir : dirs) {
            if (dir != null && !paths.contains(AltFile.goodSlash(dir.getAbsolutePath()))) {
                paths.add(AltFile.goodSlash(dir.getAbsolutePath()));
            }
        }
        AltSystem.getAltSystem().setEnv(SOPC_BUILDER_PATH, String.join("+", paths));
    }

    /** Upgrades a system PTF file in place to version 6; true when the file is then readable by ReadPTF. */
    public static boolean updateSystemPtfToVersion6(String ptfPath, IMessageLogger logger) {
        String text = AltFile.readFile(ptfPath);
        if (text == null) {
            log(logger, EMessageLevel.Error, "Cannot read " + ptfPath);
            return false;
        }
        AltNode root;
        try {
            root = AltNodePTF.ptfFromString(text);
        } catch (AltNodeException e) {
            log(logger, EMessageLevel.Error, ptfPath + ": " + e.getMessage());
            return false;
        }
        AltNode system = root.getChild("SYSTEM");
        if (system == null) {
            log(logger, EMessageLevel.Error, ptfPath + " is not a system PTF file (no SYSTEM section)");
            return false;
        }
        String version = system.getValue("System_Wizard_Version");
        if (version != null && Version.compare(Version.create(version), Version.create(CURRENT_PTF_VERSION)) >= 0) {
            return true;
        }
        system.setValue("System_Wizard_Version", CURRENT_PTF_VERSION);
        AltNode args = system.getSection("WIZARD_SCRIPT_ARGUMENTS");
        AltNode family = args.getChild("device_family");
        if (family != null) {
            if (args.getValue("device_family_id") == null) {
                args.setValue("device_family_id", family.getValue().replaceAll("[\\s_-]", "").toUpperCase());
            }
            args.removeChild(family);
        }
        if (!AltFile.writeFile(ptfPath, AltNodePTF.toPTFString(root))) {
            log(logger, EMessageLevel.Error, "Cannot write " + ptfPath);
            return false;
        }
        log(logger, EMessageLevel.Info, "Upgraded " + ptfPath + " from PTF version "
                + (version == null ? "(none)" : version) + " to " + CURRENT_PTF_VERSION);
        return true;
    }

    /**
     * Refreshes the classic tools' component index, <project>/.sopc_builder/install2.ptf: entries whose
     * folder no longer exists are removed. True when the index is present and up to date.
     */
    public static boolean updateComponentInstallPtf(File projectDir, IMessageLogger logger) {
        File index = new File(projectDir, ".sopc_builder/install2.ptf");
        AltNode root;
        try {
            root = AltNodePTF.ptfFromFileOrURL(index.getPath());
        } catch (AltNodeException e) {
            log(logger, EMessageLevel.Error, "No classic component index: " + e.getMessage());
            return false;
        }
        AltNode pack = root.getChild("PACKAGE");
        if (pack == null) {
            log(logger, EMessageLevel.Error, index + " has no PACKAGE section");
            return false;
        }
        int kept = 0;
        boolean changed = false;
        for (AltNode component : new ArrayList<>(pack.getChildren("COMPONENT"))) {
            for (AltNode version : new ArrayList<>(component.getChildren("VERSION"))) {
                String local = version.getValue("local");
                if (local == null || !new File(local).isDirectory()) {
                    log(logger, EMessageLevel.Warning, "Component " + component.getValue() + " " + version.getValue()
                            + ": folder " + local + " not found, removed from the classic index");
                    component.removeChild(version);
                    changed = true;
                } else {
                    kept++;
                }
            }
            if (component.getChildren("VERSION").isEmpty()) {
                pack.removeChild(component);
            }
        }
        if (changed && !AltNodePTF.toPTFFile(root)) {
            log(logger, EMessageLevel.Error, "Cannot write " + index);
            return false;
        }
        log(logger, EMessageLevel.Info, "Classic component index " + index + ": " + kept + " component versions");
        return true;
    }

    /**
     * The command line starting the classic tool: the stand-in script <home>/bin/sopc_builder, where
     * home comes from "-d<home>" in args, else QUARTUS_ROOTDIR/sopc_builder; then args unchanged.
     */
    public static String[] buildSopcBuilderCommandArray(String[] args) {
        String home = null;
        for (String arg : args) {
            if (arg.startsWith("-d") && !arg.startsWith("-devicefamily") && !arg.startsWith("-debug")) {
                home = arg.substring(2).replaceFirst("^=", "");
            }
        }
        if (home == null) {
            String root = AltSystem.getenv("QUARTUS_ROOTDIR");
            home = (root == null ? "" : AltFile.goodSlash(root) + "/") + "sopc_builder";
        }
        List<String> command = new ArrayList<>();
        command.add(AltFile.goodSlash(home) + "/bin/sopc_builder");
        command.addAll(Arrays.asList(args));
        return command.toArray(new String[0]);
    }

    private static void log(IMessageLogger logger, EMessageLevel level, String text) {
        MessageUtils.log(logger, level, null, EMessageID.Other, text);
    }
}
