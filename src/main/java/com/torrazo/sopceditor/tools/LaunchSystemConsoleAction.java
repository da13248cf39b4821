/*
 * Menu action that starts the system-console program from the Quartus root directory as a separate
 * process, through a task run by the editor. The task builds the command line (the executable, the
 * project directory and an optional debug flag), launches it with the project directory as its
 * working directory, and starts a background thread that polls every five seconds until the
 * process ends, then shows any output in a text dialog. When no executable file is found, or the
 * launch reports failure, a SEVERE message is logged.
 */
package com.torrazo.sopceditor.tools;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.Launcher;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LaunchSystemConsoleAction extends ActionWithId {

  private IEditorTool<EnsembleModel> tool;

  public LaunchSystemConsoleAction(IEditorTool<EnsembleModel> tool) {
    super(EditorResource.LAUNCH_SYSTEM_CONSOLE.toString());
    this.tool = tool;
    // Keyboard accelerator and mnemonic come from editor resources.
    setAcceleratorKey(EditorResource.LAUNCH_SYSTEM_CONSOLE_ACCELERATOR);
    setMnemonic(EditorResource.LAUNCH_SYSTEM_CONSOLE_MNEMONIC);
  }

  IEditorTool<EnsembleModel> getTool() {
    return tool;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    IEditorTask task = new LaunchSystemConsoleTask();
    getTool().getEditor().runTask(task);
  }

  private class LaunchSystemConsoleTask implements IEditorTask {

    public void run(Logger logger) {
      File rootDir = getTool().getModel().getProjectProperties().getQuartusRootdir();
      ProjectProperties properties = getTool().getModel().getProjectProperties();
      File projectDir = properties.getProjectDirectory();

      boolean inDebug = EditorUtils.isDebugLoggingEnabled(properties);

      String quartusRootdir = rootDir.getAbsolutePath();


      ArrayList<String> args = new ArrayList<String>();

      // The name without a suffix is tried first, then with ".exe"; if neither file exists the
      // error is logged and nothing is launched.
      String executable = quartusRootdir + "/sopc_builder/bin/system-console";
      if (!AltFile.isExistingFile(executable)) {
        executable += ".exe";
      }
      if (!AltFile.isExistingFile(executable)) {
        String message = MessageFormat.format(EditorResource.ERROR_LAUNCHING_PROCESS_FORMAT.toString(), executable);
        logger.log(Level.SEVERE, message);
        return;
      }

      args.add(executable);
      // A project directory /work/proj gives the argument "--project_dir=/work/proj".
      args.add("--project_dir=" + projectDir.getAbsolutePath());
      // "-debug" is passed only when debug logging is enabled in the project properties.
      if (inDebug) {
        args.add("-debug");
      }


      final Launcher launcher = Launcher.getInstance(args.toArray(new String[0]));
      launcher.setStartingDirectory(projectDir);
      // A false result only logs an error here.
      boolean launched = launcher.launch();

      if (!launched) {
        String message = MessageFormat.format(EditorResource.ERROR_LAUNCHING_PROCESS_FORMAT.toString(), executable);
        logger.log(Level.SEVERE, message);
      }


      // wait for the process to exit, then show any output it produced
      Thread t = new Thread(new Runnable() {
        public void run() {
          // Polls every 5000 ms; an interrupt is ignored and polling continues.
          while(launcher.running()) {
            try {
              Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
          }
          String stdout = launcher.read();
          String stderr = launcher.readStdErr();
          // The dialog appears only if either stream produced output; stderr comes first, then a
          // newline, then stdout.
          if (stdout.length() > 0 || stderr.length() > 0) {
            String title = EditorResource.SYSTEM_CONSOLE_OUTPUT_WINDOW_TITLE.toString();
            String text = stderr + "\n" + stdout;
            UiUtils.showTextDialog(getTool().getEditor(), title, text);
          }
        }
      });
      t.start();
    }

    public String getDescription() {
      return EditorResource.LAUNCH_SYSTEM_CONSOLE_TASKNAME.toString();
    }

    public boolean showProgress() {
      // No progress display is requested for this task.
      return false;
    }
  }

}
