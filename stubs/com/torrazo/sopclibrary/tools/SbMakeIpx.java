// Stand-in for the component library's index tool: writes a user search-path (.ipx) file for folders.
package com.torrazo.sopclibrary.tools;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.utilities.AltConsole;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The .ipx file is XML (AltNodeXML) with one "path" entry per folder, its value "folder/**&#47;*"
 * (the folder and everything below it), each followed by comments naming the component files found
 * there when the index was made.
 */
public class SbMakeIpx {
    /** Indexes the comma-separated folders into outputFile; 0 on success, 1 when it cannot be written. */
    public static int makeIpx(String commaSeparatedDirs, String outputFile, Map<?, ?> options, IMessageLogger logger) {
        AltNode root = new AltNode("library");
        root.addChild(new AltNode(null, " User component search path, made " + AltConsole.dateTime(), AltNode.KIND_COMMENT));
        int components = 0;
        for (String dir : commaSeparatedDirs.split(",")) {
            dir = AltFile.quellTrailingSlash(AltFile.goodSlash(dir.trim()));
            if (dir.isEmpty()) {
                continue;
            }
            AltNode path = new AltNode();
            path.setKey("path");
            path.setValue("path", dir + "/**/*");
            root.addChild(path);
            File folder = new File(dir);
            if (!folder.isDirectory()) {
                log(logger, EMessageLevel.Warning, "Component search path folder " + dir + " does not exist");
                continue;
            }
            List<File> files = Conan.findComponentFiles(folder, Integer.MAX_VALUE);
            for (File f : files) {
                root.addChild(new AltNode(null, " component file " + AltFile.goodSlash(f.getPath()), AltNode.KIND_COMMENT));
            }
            components += files.size();
        }
        File out = new File(outputFile);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        if (!AltFile.writeFile(outputFile, AltNodeXML.toXmlString(root))) {
            log(logger, EMessageLevel.Error, "Cannot write " + outputFile);
            return 1;
        }
        log(logger, EMessageLevel.Info, "Wrote " + outputFile + " (" + components + " component files)");
        return 0;
    }

    private static void log(IMessageLogger logger, EMessageLevel level, String text) {
        MessageUtils.log(logger, level, null, EMessageID.Other, text);
    }
}
