// Stand-in for the CAD tool's classic generator (a host program): reports each module and writes the simulation project.
package com.torrazo.legacy.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * generate() returns 4 on success, -1 once stopGeneration() was called, 0 when the simulation project cannot be
 * written. It writes no HDL. Like the host program it stands for, it takes a while per module (MODULE_MILLIS),
 * so a running generation can be stopped.
 */
public class Generator {

    private IMessageLogger logger;
    private Ensemble ensemble;
    private String outputDirectory;
    private String quartusRootDir;
    private volatile boolean stopped;
    static final long MODULE_MILLIS = 250;

    public void setLogger(IMessageLogger logger) {
        this.logger = logger;
    }

    public void setEnsemble(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setQuartusRootDir(String quartusRootDir) {
        this.quartusRootDir = quartusRootDir;
    }

    public void stopGeneration() {
        stopped = true;
    }

    public int generate() {
        String name = ensemble.getName();
        info("Classic generator: system {0} into {1} (tool root {2})", name, outputDirectory, quartusRootDir);
        for (IModule module : ensemble.getModules()) {
            if (stopped) {
                return -1;
            }
            if (ensemble.isEnabled(module)) {
                info("Classic generator: module {0} ({1})", module.getName(),
                        module.getElementClass() == null ? "" : module.getElementClass().getName());
                try {
                    Thread.sleep(MODULE_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
        }
        if (stopped) {
            return -1;
        }
        if (ensemble.isGenerateLegacySim()) {
            File simDir = new File(outputDirectory, name + "_sim");
            File project = new File(simDir, name + "_sim.mpf");
            String hdl = name + (ensemble.getHdlLanguage() == HDLLanguage.VHDL ? ".vhd" : ".v");
            String text = "; Simulation project of system " + name + "\n[Project]\nProject_Name = " + name
                    + "_sim\nProject_Files_Count = 1\nProject_File_0 = ../" + hdl + "\n";
            try {
                Files.createDirectories(simDir.toPath());
                Files.write(project.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                MessageUtils.errorF(logger, ensemble, EMessageID.GenerationRelated, "Could not write {0}: {1}",
                        project.getPath(), e.getMessage());
                return 0;
            }
            info("Classic generator: simulation project {0}", project.getPath());
        }
        info("Classic generator: system {0} done", name);
        return 4;
    }

    private void info(String format, Object... args) {
        MessageUtils.infoF(logger, ensemble, EMessageID.GenerationRelated, format, args);
    }
}
