/*
 * Starts the editor from its command-line arguments and runs it either as a Swing GUI or as a
 * headless batch run. start first fills the project properties: it picks the system file and
 * project directory, fills in a missing project name, and checks the required settings. It then
 * sends stdout and stderr to a log file. The headless path builds the component library, loads or
 * creates the ensemble, runs any Tcl text, and can then validate and generate the system; each
 * outcome maps to a process exit code. In GUI mode the editor does not exist yet while the
 * ensemble is being created, so createEnsemble queues tasks on editorProxy, and runGui runs them
 * once super.runGui has returned the editor. Which mode runs is decided by isCommandLineOnly,
 * which checks the generate, update_classes_and_exit, script and cmd switches.
 */
package com.torrazo.sopceditor.app;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.legacy.emulation.LegacyUtils;
import com.torrazo.sopceditor.actions.GenerateSystemEdit;
import com.torrazo.sopceditor.app.sopcbuilder.SopcEnsembleEditor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tcl.SopcEditorTclInterpreter;
import com.torrazo.sopceditor.tools.library.IpSearchPathUtils;
import com.torrazo.sopceditor.tools.saveandload.LoadEnsembleTask;
import com.torrazo.sopceditor.tools.saveandload.NewEnsembleTask;
import com.torrazo.sopceditor.tools.saveandload.OpenSystemTask;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.CountingMessageLogger;
import com.torrazo.sopceditor.util.DeviceFamilyUtil;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUiUtils;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.Messages;
import com.torrazo.sopceditor.util.SystemTableFilterUtils;
import com.torrazo.sopceditor.util.TeePrintStream;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.EditorProxy;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.quartus.QuartusIniUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.version.AlteraVersion;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Overrides EnsembleApp hooks such as createEnsemble, runScript, getEditor and initializeUi, while
 * its own start method sets the order of the startup steps.
 */
public class SopcEditor extends EnsembleApp {

    /**
     * Main function executed when sopce (or sopc_builder) is run.
     *
     * @param argv The command-line arguments that were used when the executable was run.
     */
    public static void main(String[] argv) {
        SopcEditor app = new SopcEditor();
        app.start(argv);
    }

    /**
     * Given to LoadEnsembleTask, OpenSystemTask and NewEnsembleTask before any editor exists;
     * runGui sets its editor just before those tasks run, so the tasks reach the real editor
     * through it.
     */
    private EditorProxy<EnsembleModel> editorProxy = new EditorProxy<EnsembleModel>();

    /**
     * Filled only by createEnsemble when not in command-line mode, and run in insertion order by
     * runGui; nothing here clears it.
     */
    List<IEditorTask> tasks = new ArrayList<IEditorTask>();
    /**
     * Default log file name, resolved against the project directory unless -debug_log gives
     * another path.
     */
    private static final String LOG_FILENAME = "sopc_builder_log.txt";

    // Exit with the following codes:
    //    -1 : bad command-line arguments
    //    4 : success!
    //    -6: system validation failed
    //    -3 : generation failed
    private static final int EXIT_LIBRARY_INIT_FAILED = -1;
    /**
     * Library init, load, missing directory, Tcl error and missing system all share -1, so a -1
     * exit alone does not tell which stage failed.
     */
    private static final int EXIT_ENSEMBLE_LOAD_FAILED = -1;
    private static final int EXIT_NO_PROJECT_DIRECTORY = -1;
    private static final int EXIT_TCL_SCRIPT_ERROR = -1;
    private static final int EXIT_VALIDATION_FAILED = -6;
    private static final int EXIT_NO_SYSTEM_SPECIFIED = -1;
    /**
     * The missing root directory is the only case that uses -2.
     */
    private static final int EXIT_NO_QUARTUS_ROOTDIR = -2;
    /**
     * Used when a command-line run names none of generate, script or cmd.
     */
    private static final int EXIT_INTERNAL_ERROR = -9;

    /**
     * Success and both successful generation outcomes share 4; cancelled and failed generation
     * share -3. update_classes_and_exit does not use these constants; it exits with literal 2 or
     * 0.
     */
    private static final int EXIT_SUCCESS = 4;
    private static final int EXIT_GENERATION_SUCCEEDED = 4;
    private static final int EXIT_GENERATION_SUCCEEDED_WITH_ERRORS = 4;
    private static final int EXIT_GENERATION_FAILED = -3;
    private static final int EXIT_GENERATION_CANCELLED = -3;

    @Override
    public void start(String[] argv) {
        // The arguments must be stored first, because chooseSopcSystemFile, isCommandLineOnly and
        // redirectOutputToDebugLog read switches through getArgs.
        setArgs(argv);
        ConsoleMessageLogger logger = ConsoleMessageLogger.getInstance();
        // Legacy UI properties are loaded here inside createProjectProperties and loaded again
        // below, after chooseSopcSystemFile may have changed the project directory and ensemble
        // file.
        ProjectProperties properties = createProjectProperties();

        logger.setDebug(EditorUtils.isDebugLoggingEnabled(properties));

        // Order matters: chooseSopcSystemFile sets the ensemble file and project directory, and
        // the project-name guess reads both of them.
        chooseSopcSystemFile(properties);
        guessQuartusProjectIfNotSpecified(properties);
        properties.loadLegacyUiProperties();

        // Only GUI mode insists on a project name; both modes need the root directory.
        boolean runGui = !isCommandLineOnly();
        if (runGui) {
            requireQuartusProject(properties, logger);
        }
        requireQuartusRootdir(properties, logger);

        // In command-line mode the log is also copied to the console; in GUI mode this happens
        // only with -tee. The checks above run before the streams are redirected.
        redirectOutputToDebugLog(properties, !runGui);

        if (runGui) {
            runGui(logger, properties);
        } else {
            // No window exists in command-line mode, so a null parent is passed on.
            ensureIpSearchPathIpxFile(properties, logger, null);

            // run the update_classes process and exit
            boolean updateClassesAndExit = getArgs().getSwitchBoolean("update_classes_and_exit", false);
            // Exits with 2 when the update succeeds and 0 when it fails; if EditorUiUtils.exit
            // returns, control falls through into runCommandLine.
            if (updateClassesAndExit) {
                boolean success = updateClassicInstallPtf(logger, properties);
                EditorUiUtils.exit(success
                                   ? 2
                                   : 0);
            }

            // command-line only interface (no GUI, just run the TCL script)
            runCommandLine(logger, properties);
        }

        // copy the Modelsim path to the new legacy UI properties from Quartus.ini
        useQuartusModelsimPath(properties);
    }

    /**
     * Reads EDA_TOOL_PATH_MODELSIM from the EDA_Tool_Paths section for this version, using an
     * empty default. It changes anything only when the legacy Modelsim path is empty and the ini
     * value is not. In that case the simulator path is always set, and LEGACY_MODELSIM_PATH is set
     * only when the simulator type equals MODELSIM_SIMULATOR_ID. Example: legacy path "", ini
     * value "D:/sim", type something else, so only LEGACY_SIMULATOR_PATH becomes "D:/sim". The
     * legacy Modelsim path stays empty, so the next start does the same copy again.
     */
    private void useQuartusModelsimPath(ProjectProperties properties) {
        String modelsimPathFromQuartus = QuartusIniUtils.getProperty("EDA_Tool_Paths",
                                                                     AlteraVersion.VERSION.toString(),
                                                                     "EDA_TOOL_PATH_MODELSIM",
                                                                     "");
        String legacyModelsimPath = properties.getLegacyUiProperty(LegacyUiProperties.LEGACY_MODELSIM_PATH, "");
        if (legacyModelsimPath.equals("") && !modelsimPathFromQuartus.equals("")) {
            // there is no Modelsim path currently defined, and Quartus has a Modelsim path, so use it!
            properties.setLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_PATH, modelsimPathFromQuartus);

            // only set the legacy "Modelsim executables path" if legacy "Simulator type" Modelsim
            if (properties.getLegacyUiProperty(LegacyUiProperties.LEGACY_SIMULATOR_TYPE, "")
                    .equals(EditorResource.MODELSIM_SIMULATOR_ID.toString())) {
                properties.setLegacyUiProperty(LegacyUiProperties.LEGACY_MODELSIM_PATH, modelsimPathFromQuartus);
            }
        }
    }

    /**
     * Makes sure the user's IP search path .ipx file exists under the home directory, for the
     * current version and project directory. parent is null in command-line mode and the splash
     * dialog in GUI mode.
     */
    private void ensureIpSearchPathIpxFile(ProjectProperties props, IMessageLogger logger, Component parent) {
        IpSearchPathUtils.ensureUserSearchPathIpxFile(new File(props.getHomeDir()),
                                                      props.getProjectDirectory(),
                                                      AlteraVersion.VERSION.toString(),
                                                      logger,
                                                      parent);
    }

    @Override
    protected JComponent getSplashScreenExtras() {
        // Supplies no extra splash-screen component.
        return null;
    }

    /**
     * Needs a root directory that is non-null and exists on disk. Otherwise it logs the error,
     * closes the splash and shows a modal error box in GUI mode, and then exits with -2 in both
     * modes.
     */
    private void requireQuartusRootdir(ProjectProperties properties, IMessageLogger logger) {
        File quartusRootdir = properties.getQuartusRootdir();
        if (quartusRootdir == null || !quartusRootdir.exists()) {
            String description = EditorResource.NO_QUARTUS_ROOTDIR_ERROR_MESSAGE.toString();
            IMessage message = Messages.createError(description);
            logger.receiveMessage(message);
            if (!isCommandLineOnly()) {
                closeSplashDialog();
                JOptionPane.showMessageDialog(null, description, EditorResource.NO_QUARTUS_ROOTDIR_WINDOW_TITLE.toString(), JOptionPane.ERROR_MESSAGE);
            }
            EditorUiUtils.exit(EXIT_NO_QUARTUS_ROOTDIR);
        }
    }

    @Override
    public ProjectProperties createProjectProperties() {
        // Debug mode also turns on the UI property that shows the debug menu.
        ProjectProperties props = super.createProjectProperties();
        props.loadLegacyUiProperties();
        if (props.getDebug()) {
            props.setUiProperty("debug/showDebugMenu", true);
        }
        return props;
    }

    /**
     * The log path defaults to <projectDirectory>/sopc_builder_log.txt, and -debug_log can replace
     * it. The special value "stdout" leaves both streams as they are. Example: a GUI run with -tee
     * writes to both the file and the console; a command-line run with -s writes to the file only,
     * because silent wins over both command-line mode and -tee.
     */
    private void redirectOutputToDebugLog(ProjectProperties properties, boolean commandLineOnly) {
        String defaultFilename = new File(properties.getProjectDirectory(), LOG_FILENAME).getAbsolutePath();
        String filename = getArgs().getSwitch("debug_log", defaultFilename);
        if (filename.equals("stdout")) {
            // hack to allow stdout to be redirected to stdout to implement a "tee" shell command pipeline
            return;
        }

        // Command-line runs echo to the console by default; GUI runs echo only when -tee is given.
        boolean writeStdout = commandLineOnly || getArgs().getSwitchBoolean("tee", false);

        // "-s" implies "silent", and silent means no output to stdout or stderr
        boolean silent = getArgs().getSwitchBoolean("s", false);
        if (silent) {
            writeStdout = false;
        }

        try {
            // redirect stdout and stderr to the file
            File debugFile = new File(filename);
            // FileOutputStream truncates any existing log. A missing or unwritable path throws
            // FileNotFoundException, which the IOException catch handles.
            FileOutputStream debugStream = new FileOutputStream(debugFile);
            if (debugStream != null) {
                // stdout and stderr get separate PrintStreams over the same file stream, so both
                // end up in one log file.
                PrintStream outStream = new PrintStream(debugStream);
                PrintStream errStream = new PrintStream(debugStream);

                if (writeStdout) {
                    // TeePrintStream wraps the file stream together with the original console
                    // stream, which is captured here before System.setOut replaces it.
                    outStream = new TeePrintStream(outStream, System.out);
                    errStream = new TeePrintStream(errStream, System.err);
                }
                System.setOut(outStream);
                System.setErr(errStream);
            }
        } catch (IOException ignored) {
            // keep the original output streams if the log file can't be opened
        }
    }

    @Override
    protected Ensemble createEnsemble(Conan library, ProjectProperties properties, IMessageLogger logger) {
        // With a file: -n builds a fresh ensemble with a clock, named after the file without its
        // suffix. Command-line mode loads the file right away. GUI mode only queues a
        // LoadEnsembleTask and leaves ensemble null. Without a file: command-line mode logs an
        // error unless -script is set, and GUI mode queues an open or new-system task. Every path
        // that still has a null ensemble gets the default new ensemble at the end.
        File file = properties.getEnsembleFile();
        Ensemble ensemble = null;

        if (file != null) {
            // file was specified
            boolean createNewSystem = getArgs().getSwitchBoolean("n", false);
            if (createNewSystem) {
                // command line option asking to create a new system file, so do that.
                IDeviceFamily.EDeviceFamily family = DeviceFamilyUtil.getQuartusDeviceFamily(properties.getQuartusDeviceFamily());
                IModuleGenerateHDL.HDLLanguage hdlLanguage = EditorUtils.getDefaultHdlLanguage();
                // Unlike the fallback below, this path uses createNewEnsembleWithClock.
                ensemble = EditorUtils.createNewEnsembleWithClock(hdlLanguage, family, library);
                String systemName = EditorFileUtils.removeSuffix(file.getName());
                ensemble.setName(systemName);
            } else {
                if (isCommandLineOnly()) {
                    setSplashMessage(EditorResource.SPLASH_LOADING_SYSTEM.toString());
                    // command line, so assume this is the only file they want.
                    CountingMessageLogger countingLogger = new CountingMessageLogger(logger);
                    ensemble = EnsembleIO.loadEnsemble(file, library, countingLogger);

                    // A .ptf input is saved as a .sopc file, and the ensemble file property is
                    // changed to point at it, so a later generation uses the .sopc path.
                    if (ensemble != null && EditorFileUtils.isPtfFile(file)) {
                        // save as a .sopc file instead
                        properties.setEnsembleFile(EditorFileUtils.ensureSopcFileSuffix(file));
                        EnsembleIO.saveEnsemble(ensemble, properties.getEnsembleFile(), countingLogger);
                    }

                    if (ensemble != null) {
                        boolean simulate = getArgs().getSwitchBoolean("simulation", false);
                        // Only turns legacy simulation on; without -simulation the ensemble keeps
                        // whatever setting it loaded with.
                        if (simulate) {
                            ensemble.setGenerateLegacySim(simulate);
                        }
                    }

                    // Logs one summary error naming the file. The ensemble, which may be null, is
                    // still used below, and a null one is replaced by a new system.
                    if (countingLogger.getErrorCount() > 0) {
                        String format = EditorResource.SYSTEM_COULD_NOT_BE_LOADED_FORMAT.toString();
                        String text = MessageFormat.format(format, file.getAbsolutePath());
                        logger.receiveMessage(Messages.createError(text));
                    }
                } else {
                    // create an ensemble loading background task that will get run when the GUI instance is up and running
                    LoadEnsembleTask task = new LoadEnsembleTask(file, editorProxy);
                    tasks.add(task);
                }
            }
        } else {
            Map<String, File> map = EditorFileUtils.getSopcSystemFiles(properties.getProjectDirectory());
            // chooseSopcSystemFile already picks the file when exactly one system exists, so this
            // branch usually sees zero or several. A single system can still reach here, and then
            // GUI mode queues a NewEnsembleTask.
            boolean noSystems = (map.keySet().size() == 0);
            boolean multipleSystems = (map.keySet().size() > 1);

            if (isCommandLineOnly()) {
                // command-line may have specified a Tcl script to run
                String script = getArgs().getSwitch("script");
                // Only -script suppresses this error; a -cmd given without -script still logs it.
                if (script == null) {
                    // no file was specified, and there are none (or multiple) in the current directory, so error
                    IMessage message;
                    if (noSystems) {
                        message = Messages.createError(EditorResource.NO_SYSTEM_IN_PROJECT_DIRECTORY.toString());
                    } else {
                        // there were multiple files
                        message = Messages.createError(EditorResource.MULTIPLE_SYSTEMS_IN_PROJECT_DIRECTORY.toString());
                    }
                    logger.receiveMessage(message);
                }
            } else {
                if (multipleSystems) {
                    // multiple system files, so add a background task to the GUI instance in order to display the "Open System" modal dialog.
                    OpenSystemTask task = new OpenSystemTask(editorProxy);
                    tasks.add(task);
                } else {
                    NewEnsembleTask task = new NewEnsembleTask(editorProxy, properties.getProjectDirectory());
                    tasks.add(task);
                }
            }
        }

        // Reached when a command-line load returned null, when GUI mode only queued a task, or
        // when no file was chosen. The new ensemble gets a default file in the project directory,
        // which also becomes the ensemble file property.
        if (ensemble == null) {
            // no system file found, so create a new system
            IDeviceFamily.EDeviceFamily family = DeviceFamilyUtil.getQuartusDeviceFamily(properties.getQuartusDeviceFamily());
            IModuleGenerateHDL.HDLLanguage hdlLanguage = EditorUtils.getDefaultHdlLanguage();
            ensemble = EditorUtils.createNewEnsemble(hdlLanguage, family);
            file = EditorFileUtils.getDefaultEnsembleFile(properties.getProjectDirectory(), ensemble);
            properties.setEnsembleFile(file);
        }

        // Project information is applied to every ensemble this method returns, whether it was
        // loaded or created.
        EditorUtils.setQuartusProjectInfo(ensemble, properties);

        return ensemble;
    }

    /**
     * Logs a missing or empty project name. It closes the splash, shows the dialog and exits only
     * in GUI mode; in command-line mode it just logs and returns.
     */
    private void requireQuartusProject(ProjectProperties properties, IMessageLogger logger) {
        String quartusProject = properties.getQuartusProject();
        if (quartusProject == null || quartusProject.length() == 0) {
            String description = EditorResource.NO_QUARTUS_PROJECT_ERROR_MESSAGE.toString();
            IMessage message = Messages.createError(description);
            logger.receiveMessage(message);
            if (!isCommandLineOnly()) {
                closeSplashDialog();
                JOptionPane.showMessageDialog(null, description, EditorResource.NO_QUARTUS_PROJECT_WINDOW_TITLE.toString(), JOptionPane.ERROR_MESSAGE);
                EditorUiUtils.exit(EXIT_NO_PROJECT_DIRECTORY);
            }
        }
    }

    /**
     * An explicit project name is kept. Otherwise a name is guessed from the project directory and
     * ensemble file, and a null guess leaves the property unset.
     */
    private void guessQuartusProjectIfNotSpecified(ProjectProperties properties) {
        String projectName = properties.getQuartusProject();
        if (projectName != null && projectName.length() > 0) {
            return; // quartus project name was already specified
        }

        // guess the QSF file name
        projectName = EditorFileUtils.guessQuartusProjectName(properties.getProjectDirectory(), properties.getEnsembleFile());
        if (projectName != null) {
            properties.setQuartusProject(projectName);
        }
    }

    /**
     * The first unused argument that does not start with "-" is taken as the system file name. An
     * absolute path is split first. Example: /work/top.sopc sets the project directory to /work
     * and the name to top.sopc. With no argument, a directory holding exactly one system supplies
     * the name. The resolved file's parent then becomes the project directory again. The return
     * value is not used by start.
     */
    private File chooseSopcSystemFile(ProjectProperties properties) {
        String filename = null;
        String[] arguments = getArgs().getUnusedArgumentsAsArray();
        for (String argument : arguments) {
            if (!argument.startsWith("-")) {
                filename = argument;
                break;
            }
        }
        if (filename != null && AltFile.isAbsolute(filename)) {
            // full path given as just a filename given on the command line
            File file = new File(filename);
            File projectDir = file.getParentFile();
            properties.setProjectDirectory(projectDir);
            filename = file.getName();
        }

        File file = null;
        if (filename == null) {
            // command line didn't say which file, so look in the current directory and guess
            File systemFile = chooseOnlySystemInDirectory(properties.getProjectDirectory());
            if (systemFile != null) {
                filename = systemFile.getName();
            }
        }
        if (filename != null) {
            file = EditorFileUtils.resolveFilename(properties.getProjectDirectory(), filename);
            properties.setEnsembleFile(file);
            properties.setProjectDirectory(file.getAbsoluteFile().getParentFile());
        }
        return file;
    }

    /**
     * Returns a file only when the directory holds exactly one system; zero or several give null.
     */
    private File chooseOnlySystemInDirectory(File dir) {
        Map<String, File> map = EditorFileUtils.getSopcSystemFiles(dir);
        if (map.keySet().size() == 1) {
            String firstSystemName = map.keySet().iterator().next();
            return map.get(firstSystemName);
        }
        return null;
    }


    @Override
    protected void runScript(EnsembleModel model, IMessageLogger logger) {
        // Either switch alone is enough. Semicolons in -cmd become newlines, so -cmd "a;b" runs as
        // "a\nb", and that text comes before the script file's contents. A script path that is not
        // an existing file adds nothing, without an error.
        String scriptFilename = getArgs().getSwitch("script", "");
        String command = getArgs().getSwitch("cmd", "");
        if (scriptFilename.length() > 0 || command.length() > 0) {
            setSplashMessage(EditorResource.SPLASH_RUNNING_SCRIPT.toString());

            command = command.replaceAll(";", "\n");
            String script = "";
            if (AltFile.isExistingFile(scriptFilename)) {
                script = AltFile.readFile(scriptFilename);
            }
            script = command + "\n" + script;

            // The interpreter works on the given model and sends its messages to logger through
            // the handler. A failed evaluation logs the interpreter's error string and exits with
            // -1.
            SopcEditorTclInterpreter tcl = new SopcEditorTclInterpreter(model);
            tcl.addHandler(MessageLogger.getHandler(logger));
            tcl.evalScript(script);
            if (!tcl.isSuccess()) {
                IMessage m = Messages.createError(tcl.getErrorString());
                logger.receiveMessage(m);
                EditorUiUtils.exit(EXIT_TCL_SCRIPT_ERROR);
            }
        }
    }


    @Override
    protected boolean isCommandLineOnly() {
        // Any one of the four switches selects command-line mode. getSwitch without a default is
        // compared to null, so giving the switch at all counts, even with an empty value.
        boolean generate = getArgs().getSwitchBoolean("generate", false);
        boolean updateAndExit = getArgs().getSwitchBoolean("update_classes_and_exit", false);
        String script = getArgs().getSwitch("script");
        String command = getArgs().getSwitch("cmd");
        return generate || updateAndExit || (script != null) || (command != null);
    }

    /**
     * Runs as stages: directory check, library, ensemble, script, then optional generation. The
     * counter is reset after the library and ensemble stages, so each error check sees only that
     * stage's messages. Each failed stage reports through exitWithErrorMessage with its own exit
     * code.
     */
    protected void runCommandLine(IMessageLogger logger, ProjectProperties properties) {
        CountingMessageLogger counter = new CountingMessageLogger(logger);

        File dir = properties.getProjectDirectory();
        // A null directory is formatted into the message as "null".
        if (dir == null || !dir.isDirectory()) {
            String format = EditorResource.PROJECT_DIRECTORY_DOES_NOT_EXIST.toString();
            String reason = MessageFormat.format(format, dir);
            exitWithErrorMessage(counter, reason, EXIT_NO_PROJECT_DIRECTORY);
        }

        Conan library = createLibrary(counter, properties);
        if (library == null) {
            String reason = EditorResource.LIBRARY_INITIALIZATION_FAILED.toString();
            exitWithErrorMessage(counter, reason, EXIT_LIBRARY_INIT_FAILED);
        }
        counter.reset(); // reset counter for next stage

        Ensemble ensemble = createEnsemble(library, properties, counter);
        if (counter.getErrorCount() > 0) {
            String reason = EditorResource.ERROR_LOADING_SYSTEM.toString();
            exitWithErrorMessage(counter, reason, EXIT_ENSEMBLE_LOAD_FAILED);
        }
        counter.reset(); // reset counter for next stage

        EnsembleModel model = new EnsembleModel(ensemble, library, properties);
        runScript(model, counter);
        if (counter.getErrorCount() > 0) {
            String reason = EditorResource.ERROR_RUNNING_TCL_SCRIPT.toString();
            exitWithErrorMessage(counter, reason, EXIT_TCL_SCRIPT_ERROR);
        }

        boolean generate = getArgs().getSwitchBoolean("generate", false);
        String scriptFilename = getArgs().getSwitch("script");
        String command = getArgs().getSwitch("cmd");
        // Needs generate, script or cmd; update_classes_and_exit alone does not count here.
        if (!generate && scriptFilename == null && command == null) {
            // no tasks were specified, so this command-line was useless
            String reason = EditorResource.NO_COMMAND_LINE_ACTION_SPECIFIED.toString();
            exitWithErrorMessage(counter, reason, EXIT_INTERNAL_ERROR);
        }

        // A script-only run ends here with code 4 once the script has finished without errors.
        if (!generate) {
            EditorUiUtils.exit(EXIT_SUCCESS);
        }

        File file = properties.getEnsembleFile();
        if (file == null) {
            String reason = EditorResource.MUST_SPECIFY_A_SYSTEM.toString();
            exitWithErrorMessage(counter, reason, EXIT_NO_SYSTEM_SPECIFIED);
        }

        IMessage msg = Messages.createProgress(EditorResource.VALIDATING_SYSTEM.toString());
        logger.receiveMessage(msg);
        // system must be validated before generation
        EnsembleUtils.validateUntilNoChangeNotifications(ensemble);

        String text = MessageFormat.format(EditorResource.STARTING_GENERATION_FORMAT.toString(), file.getAbsolutePath());
        msg = Messages.createProgress(text);
        logger.receiveMessage(msg);

        // kick off system generation in a background thread
        String quartusRootdir = properties.getQuartusRootdir().getAbsolutePath();
        String projectDir = properties.getProjectDirectory().getAbsolutePath();

        File quartusProjectFile = EditorUtils.getQuartusProjectFile(properties.getProjectDirectory(), properties.getQuartusProject());

        // The install PTF file and the environment for legacy processes are prepared in the
        // project directory before generation starts.
        EditorLibrary.createInstall2Ptf(library, properties.getProjectDirectory());

        EditorUtils.updateEnvironmentForLegacySopcBuilderProcesses(library, properties.getProjectDirectory());
        
        // Generation reports to the original logger, not the counter, so its messages do not feed
        // any error count; the exit code comes only from the generation status.
        GenerateSystemEdit edit = new GenerateSystemEdit(model.getEnsemble(), logger, file, quartusRootdir, projectDir, quartusProjectFile);
        edit.setGenerateTalkback(EditorUtils.isTalkbackEnabled());
        // execute starts generation in the background, and the wait below blocks until it
        // finishes, so the status is read only after completion.
        edit.execute();

        // wait for system Generation task to finish
        edit.waitForGenerationToComplete();

        int exitValue;
        GenerateSystemEdit.GenerationExitStatus generationStatus = edit.getGenerationExitStatus();
        // SUCCESSFUL and SUCCESSFUL_WITH_ERRORS both give 4, CANCELLED and FAILED both give -3,
        // and any other status gives -6.
        switch (generationStatus) {
            case SUCCESSFUL:
                exitValue = EXIT_GENERATION_SUCCEEDED;
                break;
            case SUCCESSFUL_WITH_ERRORS:
                exitValue = EXIT_GENERATION_SUCCEEDED_WITH_ERRORS;
                break;
            case CANCELLED:
                exitValue = EXIT_GENERATION_CANCELLED;
                break;
            case FAILED:
                exitValue = EXIT_GENERATION_FAILED;
                break;
            default:
                exitValue = EXIT_VALIDATION_FAILED;
                break;
        }
        EditorUiUtils.exit(exitValue);
    }

    /**
     * Builds the library, writes the install PTF file to the project directory, then updates the
     * component install PTF there. It returns that update's result, and start turns it into exit
     * code 2 or 0.
     */
    protected boolean updateClassicInstallPtf(IMessageLogger logger, ProjectProperties properties) {
        CountingMessageLogger counter = new CountingMessageLogger(logger);

        Conan library = createLibrary(counter, properties);
        if (library == null) {
            String reason = EditorResource.LIBRARY_INITIALIZATION_FAILED.toString();
            exitWithErrorMessage(counter, reason, EXIT_LIBRARY_INIT_FAILED);
        }

        EditorLibrary.createInstall2Ptf(library, properties.getProjectDirectory());
        boolean status = LegacyUtils.updateComponentInstallPtf(properties.getProjectDirectory(), logger);
        return status;
    }

    /**
     * Inserts the reason into EXITING_COMMAND_LINE_FORMAT, logs the result as an error, then calls
     * EditorUiUtils.exit with the given code.
     */
    private void exitWithErrorMessage(IMessageLogger logger, String reason, int exitValue) {
        String format = EditorResource.EXITING_COMMAND_LINE_FORMAT.toString();
        String text = MessageFormat.format(format, reason);
        logger.receiveMessage(Messages.createError(text));
        EditorUiUtils.exit(exitValue);
    }


    /**
     * Sets up the UI and splash, creates the library and ensemble with a logger that also shows
     * messages on the splash, builds the editor, connects editorProxy to it, and then runs the
     * queued tasks.
     */
    protected IEditor<EnsembleModel> runGui(IMessageLogger logger, ProjectProperties properties) {
        initializeUi();

        createAndShowSplashDialog();
        // F1 help is attached only when the content pane is a JComponent.
        if (splashDialog.getContentPane() instanceof JComponent) {
            JComponent comp = (JComponent)splashDialog.getContentPane();
            QuartusHelpUtils.addF1HelpToComponent(comp, properties.getQuartusRootdir(), "sopc_component_discovery");
        }

        final IMessageLogger originalLogger = logger;

        // Each message is formatted onto the splash screen and also passed to the original logger,
        // so nothing that would have been logged is lost.
        logger = new IMessageLogger() {
            @Override
            public void receiveMessage(IMessage message) {
                String text = MessageLoggerUtils.formatErrorMessage(message, false, true);
                setSplashMessage(text);
                originalLogger.receiveMessage(message);
            }
        };

        // ensure the user's IP search path .ipx file is present
        ensureIpSearchPathIpxFile(properties, logger, splashDialog);

        // ensure the user's system table filters file is present
        SystemTableFilterUtils.ensureUserFiltersFile(new File(properties.getHomeDir()),
                                                     AlteraVersion.VERSION.toString(),
                                                     logger,
                                                     null);

        // Unlike the command-line path, a null library is not checked here before it is passed to
        // createEnsemble.
        Conan library = createLibrary(logger, properties);
        Ensemble ensemble = createEnsemble(library, properties, logger);
        EnsembleModel model = new EnsembleModel(ensemble, library, properties);

        runScript(model, logger);

        IEditor<EnsembleModel> editor = super.runGui(model);
        // The proxy must point at the editor before any task runs, because the tasks were built
        // with the proxy while no editor existed yet.
        editorProxy.setEditor(editor);

        // Run any tasks requested while creating the system, but only run them now
        // that there is a GUI instance of the editor available.
        for (IEditorTask task : tasks) {
            editor.runTask(task);
        }


        return editor;
    }

    @Override
    protected IEditor<EnsembleModel> getEditor(EnsembleModel model) {
        // Supplies SopcEnsembleEditor as the editor class for the model.
        return new SopcEnsembleEditor(model);
    }

    @Override
    protected void initializeUi() {
        super.initializeUi();
        // The icon set defaults to "silk"; an empty value skips setIconSet and leaves the
        // factory's current set.
        String iconset = getArgs().getSwitch("iconset", "silk");
        if (iconset != null && iconset.length() > 0) {
            SystemEditorIconFactory.setIconSet(iconset);
        }
        // The web browser is set up after the base class UI setup and the icon set.
        EditorUiUtils.initializeWebBrowser();
    }
}
