// Stand-in for the CAD platform's librarian setup: builds the component library's search path.
package com.torrazo.sopcplatform.librarian;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.altNode.AltNodeException;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibrarianUtils {
    private static volatile File installRoot;

    /**
     * A library searching, in this order: the install root's component folders
     * (<root>/sopc_builder/components and below; root from -quartusrootdir= in argv, else QUARTUS_ROOTDIR,
     * else the root of the library built before),
     * the project folder (and its sub-folders), the entries of the user's
     * $HOME (AltSystem, else user.home)/.altera.quartus/ip/<version>/ip_search_path/user_components.ipx, and the entries of
     * the SOPC_BUILDER_PATH the program started with (separated by '+', ';' or ','; relative ones are taken from the project folder).
     */
    public static Conan createLibrarian90(IMessageLogger logger, String version, String projectDir, String[] argv) {
        List<Conan.PathInfo> paths = new ArrayList<>();
        File root = findInstallRoot(argv);
        installRoot = root;
        if (root == null) {
            log(logger, EMessageLevel.Warning, "No install root (-quartusrootdir or QUARTUS_ROOTDIR): its components are not searched");
        } else {
            paths.add(new Conan.PathInfo(new File(root, "sopc_builder/components"), Integer.MAX_VALUE, "install root"));
        }
        File project = projectDir == null ? null : new File(projectDir);
        if (project != null) {
            paths.add(new Conan.PathInfo(project, 1, "project"));
        }
        String home = AltSystem.getenv("HOME");
        if (home == null || home.isEmpty()) {
            home = System.getProperty("user.home");
        }
        File ipx = new File(home, ".altera.quartus/ip/" + version + "/ip_search_path/user_components.ipx");
        if (ipx.isFile()) {
            try {
                for (AltNode entry : AltNodeXML.xmlFromFileOrURL(ipx.getPath()).getChildren()) {
                    String path = "path".equals(entry.getKey()) ? entry.getValue("path")
                            : "component".equals(entry.getKey()) ? entry.getValue("file") : null;
                    if (path != null && entry.getKind() != AltNode.KIND_COMMENT) {
                        paths.add(ipxEntry(path));
                    }
                }
            } catch (AltNodeException e) {
                log(logger, EMessageLevel.Warning, "User component search path not read: " + e.getMessage());
            }
        }
        String env = System.getenv("SOPC_BUILDER_PATH");
        if (env != null) {
            for (String entry : env.split(" *[;+,] *")) {
                if (!entry.isEmpty()) {
                    File f = new File(entry);
                    paths.add(new Conan.PathInfo(f.isAbsolute() || project == null ? f : new File(project, entry), 1,
                            "SOPC_BUILDER_PATH"));
                }
            }
        }
        return new Conan(paths);
    }

    /** The install root the last library was built for, or null. */
    public static File getInstallRoot() {
        return installRoot;
    }

    private static File findInstallRoot(String[] argv) {
        if (argv != null) {
            for (String arg : argv) {
                if (arg.matches("--?quartusrootdir=.*")) {
                    return new File(arg.substring(arg.indexOf('=') + 1));
                }
            }
        }
        String env = AltSystem.getenv("QUARTUS_ROOTDIR");
        // a rebuild without arguments (File > Refresh) keeps the root the program started with
        return env == null || env.isEmpty() ? installRoot : new File(env);
    }

    /** "dir/**&#47;*" or "dir/**": everything below dir; "dir/*": dir's files; otherwise the file, or the folder and its sub-folders. */
    private static Conan.PathInfo ipxEntry(String path) {
        String p = path.replace('\\', '/');
        if (p.endsWith("/**/*") || p.endsWith("/**")) {
            return new Conan.PathInfo(new File(p.substring(0, p.lastIndexOf("/**"))), Integer.MAX_VALUE, "user search path");
        }
        if (p.endsWith("/*")) {
            return new Conan.PathInfo(new File(p.substring(0, p.length() - 2)), 0, "user search path");
        }
        return new Conan.PathInfo(new File(p), 1, "user search path");
    }

    private static void log(IMessageLogger logger, EMessageLevel level, String text) {
        MessageUtils.log(logger, level, null, EMessageID.Other, text);
    }
}
