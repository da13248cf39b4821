/*
 * Launches the HDL simulator for the current system by running a launch script with the Quartus
 * Perl interpreter. run checks its preconditions in order: the simulator path is set, vsim exists
 * when the type is the ModelSim id, the launch script exists under the SOPC Builder home, and the
 * generated simulation project file exists. It stops at the first failed check after logging an
 * error. Problems are reported as messages through a MessageLoggerAdapter around the task's
 * Logger, not as exceptions.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.LegacyUiProperties;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.ientity.messages.MessageLoggerAdapter;
import com.torrazo.ui.quartus.QuartusCommandUtils;
import com.torrazo.utilities.Launcher;
import com.torrazo.utilities.Utilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Application task that launches the selected hardware simulator.
 */
public class RunSimulatorTask implements IEditorTask {

    /**
     * Source of the project properties and of the ensemble whose name sets the output paths.
     */
    private EnsembleModel model;

    public RunSimulatorTask(EnsembleModel model) {
        this.model = model;
    }

    /** {@inheritDoc} */
    public String getDescription() {
        return EditorResource.RUN_HDL_SIMULATOR_TASK_DESCRIPTION.toString();
    }

    /** {@inheritDoc} */
    public void run(Logger logger) {
        MessageLoggerAdapter messageLogger = new MessageLoggerAdapter(logger);
        ProjectProperties props = model.getProjectProperties();
        // Trimmed, with an empty default, so an unset or blank path fails the first check.
        String simulatorDir = props.getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, "").trim();
        if (simulatorDir.length() == 0) {
            String text = EditorResource.HDL_SIMULATOR_PATH_NOT_SET_ERROR.toString();
            messageLogger.receiveMessage(Messages.createError(text));
            return;
        }
        String type =
            props.getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_TYPE, EditorResource.MODELSIM_SIMULATOR_ID
                .toString());
        if (EditorResource.MODELSIM_SIMULATOR_ID.toString().equals(type)) {
            File file = new File(simulatorDir);
            boolean onWindows = Utilities.getShortOS().equals("win32");
            // The executable is "vsim.exe" in the simulator directory on win32 and "vsim"
            // elsewhere.
            String exeSuffix = onWindows ? ".exe" : "";
            File vsimExecutable = new File(file, "vsim" + exeSuffix);
            if (!vsimExecutable.exists()) {
                // If modelsim, check to ensure executable exists
                String format =
                    EditorResource.HDL_SIMULATOR_EXECUTABLE_MISSING_FORMAT.toString();
                String text = MessageFormat.format(format, vsimExecutable.getAbsolutePath());
                IMessage message = Messages.createError(text);
                messageLogger.receiveMessage(message);
                return;
            }
        }
        File sopcBuilderHome = props.getSopcBuilderHome();
        // The launch script is checked for every simulator type, not only ModelSim.
        File simulatorFile = new File(sopcBuilderHome, "bin/run_modelsim.pl");
        if (!simulatorFile.exists()) {
            // Now check to ensure the run_modelsim.pl file exists
            String format =
                EditorResource.HDL_SIMULATOR_LAUNCH_SCRIPT_NOT_FOUND_FORMAT.toString();
            String text = MessageFormat.format(format, simulatorFile.getAbsolutePath());
            messageLogger.receiveMessage(Messages.createError(text));
            return;
        }
        String projectName = model.getEnsemble().getName();
        // For a system named "cpu" this expects cpu_sim/cpu_sim.mpf under the project directory.
        File outputDir = new File(props.getProjectDirectory(), projectName + "_sim");
        String outputFilename = projectName + "_sim.mpf";
        File simulatorOutputFile = new File(outputDir, outputFilename);
        if (!simulatorOutputFile.exists()) {
            // Couldn't find output. Did we run with simulation turned on?
            String format = EditorResource.COULD_NOT_FIND_HDL_SIMULATOR_FILE_FORMAT.toString();
            String text =
                MessageFormat.format(format, outputFilename, outputDir.getAbsolutePath());
            messageLogger.receiveMessage(Messages.createError(text));
            // An info message with a suggestion follows the error.
            text = EditorResource.SET_HDL_SIMULATOR_PATH_SUGGESTION.toString();
            messageLogger.receiveMessage(Messages.createInfo(text));
            return;
        }
        String projectDir = props.getProjectDirectory().getAbsolutePath();
        String systemName = model.getEnsemble().getName();
        String quartusPerlPath =
            QuartusCommandUtils.getPerlExecutablePath(props.getQuartusRootdir()
                .getAbsolutePath());
        List<String> commandLine = new ArrayList<String>();
        commandLine.add(quartusPerlPath);
        commandLine.add(simulatorFile.getAbsolutePath());
        // The simulator directory, project directory and system name are joined into one
        // comma-separated argument.
        commandLine.add(simulatorDir + "," + projectDir + "," + systemName);
        Launcher launcher = Launcher.getInstance(commandLine.toArray(new String[0]));
        // Failure is reported only through launch's false result; the task does not wait for the
        // simulator.
        boolean launched = launcher.launch();
        if (!launched) {
            String text = EditorResource.ERROR_LAUNCHING_HDL_SIMULATOR.toString();
            messageLogger.receiveMessage(Messages.createError(text));
        }
    }

    /** {@inheritDoc} */
    public boolean showProgress() {
        // No progress display for this task.
        return false;
    }
}
