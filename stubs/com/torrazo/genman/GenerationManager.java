// Stand-in for the CAD tool's alternate generation flow: writes the top-level HDL of a system given as a module.
package com.torrazo.genman;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;

public class GenerationManager {

    public static class Options {
        private final File rootDir;
        private File projectFile;
        private EFilesetPurpose purpose = EFilesetPurpose.SYNTH_VERILOG;

        public Options(File rootDir) {
            this.rootDir = rootDir;
        }

        public void setProjectFile(File projectFile) {
            this.projectFile = projectFile;
        }

        public void setPurpose(EFilesetPurpose purpose) {
            this.purpose = purpose;
        }
    }

    /**
     * Writes the top-level HDL of the module through its IModuleGenerateHDL extension (a system, or a module
     * standing for one, has it) beside the project file, in the language of the purpose.
     */
    public static void generateLive(ILibrarian librarian, IModule module, Options options, IMessageLogger logger) {
        IModuleGenerateHDL writer = module.getExtension(IModuleGenerateHDL.class);
        if (writer == null) {
            throw new IllegalArgumentException("Module " + module.getName() + " has no HDL generator");
        }
        File outputDir = options.projectFile.getAbsoluteFile().getParentFile();
        MessageUtils.infoF(logger, module, EMessageID.GenerationRelated, "Generating {0} in {1} (tool root {2})",
                module.getName(), outputDir, options.rootDir);
        writer.setDestinationPaths(outputDir, outputDir);
        writer.setGenerationLanguage(options.purpose == EFilesetPurpose.SYNTH_VHDL ? HDLLanguage.VHDL : HDLLanguage.VERILOG);
        writer.generateHDL(module.getName(), logger, null);
    }
}
