// Stand-in for the CAD tool's device database: answers family questions from <install root>/devices.txt.
package com.torrazo.qdev;

import com.torrazo.sopcplatform.librarian.LibrarianUtils;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Set;

/**
 * The device database of the install root: the file devices.txt lists the families offered to the
 * user, one name per line ('#' starts a comment). Without the file nothing is known.
 */
public class QDevManager {
    private final Set<EQDevFamily> listed;   // null: no device data

    private QDevManager(Set<EQDevFamily> listed) {
        this.listed = listed;
    }

    /** The device data of the install root (QUARTUS_ROOTDIR, else the root the library was built from). */
    public static QDevManager getDevManager(File projectDir) {
        String root = AltSystem.getenv("QUARTUS_ROOTDIR");
        File rootDir = (root != null && root.length() > 0) ? new File(root) : LibrarianUtils.getInstallRoot();
        File data = rootDir == null ? null : new File(rootDir, "devices.txt");
        if (data == null || !data.isFile()) {
            return new QDevManager(null);
        }
        Set<EQDevFamily> listed = EnumSet.noneOf(EQDevFamily.class);
        try {
            for (String line : Files.readAllLines(data.toPath())) {
                line = line.replaceAll("#.*", "").trim();
                EQDevFamily f = EQDevFamily.getEnumFromName(line);
                if (f != null) {
                    listed.add(f);
                }
            }
        } catch (IOException e) {
            return new QDevManager(null);
        }
        return new QDevManager(listed);
    }

    /** The answer for the family, or null when the database has no answer. */
    public Boolean getFamilyData(EQDevFamilyBoolIface key, EQDevFamily family) {
        if (listed == null || family == null) {
            return null;
        }
        switch (key) {
            case BOOL_NOT_LISTED:
                return !listed.contains(family);
            default:
                return null;
        }
    }
}
