/*
 * Drives the editor window's file and component-library work without a user. Setup points HOME at
 * a scratch folder, clears SOPC_BUILDER_PATH and sends browser launches into urls; restore undoes
 * all three after each test. Editor runs tasks on the calling thread but keeps the three task
 * kinds that open dialogs, and Start replaces the window with a proxy that records what runTask
 * receives. Tests build a model with editor(), change it through AddModuleEdit and the tools'
 * actions, and flush the event queue or poll with await before checking disk files, library cards
 * and undo state.
 */
package com.torrazo.sopceditor.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.actions.SetIpSearchPathEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.SopcEditor;
import com.torrazo.sopceditor.app.sopcbuilder.SopcEnsembleEditor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.library.AddModuleUtil;
import com.torrazo.sopceditor.tools.library.CreateNewComponentAction;
import com.torrazo.sopceditor.tools.library.EditComponentAction;
import com.torrazo.sopceditor.tools.library.IpSearchPathUtils;
import com.torrazo.sopceditor.tools.library.ModuleLibraryTool;
import com.torrazo.sopceditor.tools.library.preferences.LibraryPreferencesUi;
import com.torrazo.sopceditor.tools.library.preferences.RemoveSearchPathDirectoryAction;
import com.torrazo.sopceditor.tools.library.preferences.SearchPathListModel;
import com.torrazo.sopceditor.tools.saveandload.LoadEnsembleTask;
import com.torrazo.sopceditor.tools.saveandload.NewEnsembleTask;
import com.torrazo.sopceditor.tools.saveandload.OpenSystemTask;
import com.torrazo.sopceditor.tools.saveandload.RefreshSystemAction;
import com.torrazo.sopceditor.tools.saveandload.SaveAndLoadTool;
import com.torrazo.sopceditor.tools.saveandload.SaveEnsembleAction;
import com.torrazo.sopceditor.tools.systemtable.EditModuleTask;
import com.torrazo.sopceditor.util.ClassicSopcBuilderUtils;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.version.AlteraVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor window's work on system files and the component library, through the tools, actions and tasks
 * the editor window joins, in a scratch project folder and HOME. Tasks that open a dialog are only kept.
 */
public class FilesAndLibraryTest {

    /**
     * Absolute, so paths built from it in the tests and in the program agree whatever the working
     * directory.
     */
    private static final File ROOT = new File("stubs/cadroot").getAbsoluteFile();
    /**
     * Passed to every task the tests run directly.
     */
    private static final Logger LOG = Logger.getAnonymousLogger();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private File home;
    /**
     * Collects each URL the browser launcher receives in place of opening a browser; tests compare
     * the whole list, so a second launch fails them.
     */
    private final List<String> urls = new ArrayList<String>();

    @Before
    public void scratchFolders() throws Exception {
        dir = folder.newFolder("proj");
        home = folder.newFolder("home");
        // Set through AltSystem, which is where the program reads its environment, so the user ip
        // search path file lands under home.
        AltSystem.getAltSystem().setEnv("HOME", home.getPath());
        AltSystem.getAltSystem().setEnv("SOPC_BUILDER_PATH", null);
        WebBrowserLauncher.setLauncher(urls::add);
    }

    @After
    public void restore() {
        // Restored from the real process environment, which these tests never change.
        AltSystem.getAltSystem().setEnv("HOME", System.getenv("HOME"));
        AltSystem.getAltSystem().setEnv("SOPC_BUILDER_PATH", System.getenv("SOPC_BUILDER_PATH"));
        WebBrowserLauncher.setLauncher(null);
    }

    /** The editor window (not shown) running its tasks at once; tasks that open a dialog are kept. */
    private static class Editor extends SopcEnsembleEditor {
        final List<IEditorTask> kept = new ArrayList<IEditorTask>();

        Editor(EnsembleModel model) {
            super(model);
        }

        @Override
        public void runTask(IEditorTask task) {
            // EditModuleTask, NewEnsembleTask and OpenSystemTask are only kept; every other task
            // runs at once on the calling thread, so its effect is in place when the action or
            // edit that queued it returns.
            if (task instanceof EditModuleTask || task instanceof NewEnsembleTask || task instanceof OpenSystemTask) {
                kept.add(task);
            } else {
                task.run(LOG);
            }
        }

        <T> T tool(Class<T> type) {
            // Returns the first tool of the given type and fails the test with an AssertionError
            // when the window has none.
            for (IEditorTool<EnsembleModel> tool : getTools()) {
                if (type.isInstance(tool)) {
                    return type.cast(tool);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    /** The program's start with its editor window replaced by a recorder of the queued tasks. */
    private static class Start extends SopcEditor {
        /**
         * queued holds each runTask argument in order; model is the first model start passes in.
         */
        final List<Object> queued = new ArrayList<Object>();
        EnsembleModel model;

        @SuppressWarnings("unchecked")
        @Override
        protected IEditor<EnsembleModel> getEditor(EnsembleModel first) {
            model = first;
            // The proxy returns null for every IEditor call, so nothing is shown; only runTask
            // calls are recorded.
            return (IEditor<EnsembleModel>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditor.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("runTask")) {
                            queued.add(args[0]);
                        }
                        return null;
                    });
        }
    }

    /** The New dialog's task with VHDL chosen; OK runs createNewSystem. */
    private static class NewSystem extends NewEnsembleTask {
        NewSystem(IEditor<EnsembleModel> editor, File projectDir) {
            super(editor, projectDir);
            // Set at construction, so createNewSystem makes a VHDL system, which the test checks.
            setHdlLanguage(HDLLanguage.VHDL);
        }

        @Override
        public void createNewSystem() {
            super.createNewSystem();
        }
    }

    private Conan library() {
        return LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + ROOT}, ROOT, dir.getPath(), new NullMessageLogger());
    }

    /** A model as the program makes one for a system of the project folder. */
    private EnsembleModel model(Ensemble system) {
        // Project name "demo" and the system's default file in dir; setQuartusProjectInfo copies
        // these properties onto the system before the model is built.
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(dir);
        properties.setQuartusRootdir(ROOT);
        properties.setQuartusProject("demo");
        properties.setEnsembleFile(EditorFileUtils.getDefaultEnsembleFile(dir, system));
        EditorUtils.setQuartusProjectInfo(system, properties);
        return new EnsembleModel(system, library(), properties);
    }

    private Editor editor() {
        // A new Verilog, Cyclone II system with one clock; named "demo", so Save writes demo.sopc.
        Ensemble system = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.CYCLONEII, library());
        system.setName("demo");
        return new Editor(model(system));
    }

    /**
     * The module gets the next free name, e.g. cpu becomes cpu_0, and is wrapped in an edit the
     * caller executes through the editor so undo sees it.
     */
    private static AddModuleEdit add(EnsembleModel model, String className) {
        IModule module = (IModule) EditorLibrary.createModule(model.getLibrary(), className);
        module.setName(EditorUtils.getNewModuleName(model.getEnsemble(), module));
        return new AddModuleEdit(model.getEnsemble(), module, model.getLibrary());
    }

    private static ICatalogCard2 card(EnsembleModel model, String name) {
        // Returns null when the library has no such component, which tests use to mean "not
        // found".
        return (ICatalogCard2) model.getLibrary().findCatalogCard(IElementClass.class, IModule.class, name, null, null);
    }

    /**
     * Path is relative to dir, and missing parent folders are created, e.g. "late/late_hw.tcl".
     */
    private File write(String path, String text) {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        AltFile.writeFile(file.getPath(), text);
        return file;
    }

    /**
     * A minimal component script: name, version, group "User Logic", editable, a clock input and
     * an avalon slave s1 clocked by it.
     */
    private static String component(String name, String version) {
        return "set_module " + name + "\nset_module_property VERSION " + version
                + "\nset_module_property GROUP \"User Logic\"\nset_module_property EDITABLE true\n"
                + "add_interface clk clock end\nadd_interface s1 avalon end clk\n";
    }

    private static List<String> modules(Ensemble system) {
        List<String> names = new ArrayList<String>();
        for (IModule m : system.getModules(true)) {
            names.add(m.getName());
        }
        return names;
    }

    /**
     * Connections as sorted "module.point>module.point" strings, so sets compare regardless of
     * connection order.
     */
    private static TreeSet<String> connections(Ensemble system) {
        TreeSet<String> result = new TreeSet<String>();
        for (IConnection c : system.getConnections()) {
            result.add(c.getStart().getModule().getName() + "." + c.getStart().getName() + ">"
                    + c.getEnd().getModule().getName() + "." + c.getEnd().getName());
        }
        return result;
    }

    /** Runs what the tools posted to the event thread, and what that posted in turn. */
    private static void flush() throws Exception {
        // The first empty runnable returns after everything already queued has run; the second
        // after what those runnables posted.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /** Waits up to 20 s for a result that other threads bring about. */
    private static <T> T await(Callable<T> check) throws Exception {
        // Polls every 50 ms; a Boolean check waits for true and any other check for a non-null
        // value. After 20 s it fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T result = check.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
        }
        throw new AssertionError("timed out");
    }

    private static Component find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            // Depth-first search by component name; the first match in child order wins.
            Component found = name.equals(c.getName()) ? c : c instanceof Container ? find((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Replaces the text in the component editor window, saves it and closes the window. */
    private static void finishComponentEditor(String text) throws Exception {
        // Waits for the showing window named component_editor, then on the event thread sets the
        // text, saves and closes, in that order so the save writes the new text.
        Window window = await(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && "component_editor".equals(w.getName())).findFirst().orElse(null));
        EventQueue.invokeAndWait(() -> {
            ((JTextArea) find(window, "component_text")).setText(text);
            ((JButton) find(window, "save")).doClick();
            ((JButton) find(window, "close")).doClick();
        });
    }

    @Test
    public void startQueuesNewOpenOrLoadAndMakesTheUserFiles() throws Exception {
        // The streams are saved here and put back in finally, whatever start does with them.
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            String[] args = {"-quartusrootdir=" + ROOT, "-projectpath=" + dir, "-projectname=demo", "-devicefamily=Cyclone II"};
            Start empty = new Start();
            // Each start gets its own copy of args, so later starts receive the same switches.
            empty.start(args.clone());
            // With no system in dir, the first queued task is a NewEnsembleTask, the model takes
            // the family switch, and the user ipx file and the log file are created.
            assertTrue(empty.queued.get(0) instanceof NewEnsembleTask);
            assertEquals(EDeviceFamily.CYCLONEII, empty.model.getEnsemble().getDeviceFamily());
            assertTrue(new File(home, ".altera.quartus/ip/" + AlteraVersion.VERSION + "/ip_search_path/user_components.ipx").isFile());
            assertTrue(new File(dir, "sopc_builder_log.txt").isFile());

            Ensemble a = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.CYCLONEII, library());
            a.setName("a");
            EnsembleIO.saveEnsemble(a, new File(dir, "a.sopc"), new NullMessageLogger());
            EnsembleIO.saveEnsemble(a, new File(dir, "b.sopc"), new NullMessageLogger());
            Start several = new Start();
            several.start(args.clone());
            // Two .sopc files in dir and none named: the first queued task is an OpenSystemTask.
            assertTrue(several.queued.get(0) instanceof OpenSystemTask);

            Start named = new Start();
            named.start(new String[] {args[0], args[1], args[2], "a.sopc"});
            // A named file makes the first queued task a LoadEnsembleTask.
            assertTrue(named.queued.get(0) instanceof LoadEnsembleTask);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    public void newSystemRefusesBadNamesAndHasOneClock() throws Exception {
        // An existing taken.sopc, so the name "Taken" is refused below.
        write("taken.sopc", "");
        Editor ed = editor();
        NewSystem task = new NewSystem(ed, dir);
        // The task's private messageListModel is given an empty list model by reflection, since no
        // dialog is built here.
        Field messages = NewEnsembleTask.class.getDeclaredField("messageListModel");
        messages.setAccessible(true);
        messages.set(task, new DefaultListModel<Object>());
        // The listener class is reached by reflection by its name in the task's package; its first
        // declared constructor takes the OK button, the task and the project folder, as passed
        // below.
        Constructor<?> listener = Class.forName(NewEnsembleTask.class.getPackage().getName() + ".HdlNameDocumentListener")
                .getDeclaredConstructors()[0];
        listener.setAccessible(true);
        JButton ok = new JButton();
        JTextField name = new JTextField();
        name.getDocument().addDocumentListener((DocumentListener) listener.newInstance(ok, task, dir));
        // Keywords module and entity, a leading digit with a hyphen, a space, a name whose file
        // exists and an empty name each leave OK disabled.
        for (String bad : new String[] {"module", "entity", "2bad-x", "my sys", "Taken", ""}) {
            name.setText(bad);
            assertFalse(bad, ok.isEnabled());
        }
        name.setText("demo_sys");
        assertTrue(ok.isEnabled());
        // An edit made before the new system, so the test can check that it is gone and that undo
        // is off afterwards.
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        flush();
        task.createNewSystem();
        flush();
        Ensemble system = ed.getModel().getEnsemble();
        assertEquals("demo_sys", system.getName());
        // The new system holds only its clock; cpu_0 from the old system is gone.
        assertEquals(Arrays.asList("clock_source_0"), modules(system));
        assertEquals(HDLLanguage.VHDL, system.getHdlLanguage());
        assertEquals(new File(dir, "demo_sys.sopc"), ed.getModel().getProjectProperties().getEnsembleFile());
        assertTrue(((JFrame) UiUtils.getWindow(ed.getComponent())).getTitle().startsWith("demo_sys.sopc"));
        assertFalse(ed.getUndoAction().isEnabled());
    }

    @Test
    public void openLoadsASystemAndUpgradesALegacyPtf() throws Exception {
        Ensemble a = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.CYCLONEII, library());
        a.setName("a");
        EnsembleIO.saveEnsemble(a, new File(dir, "a.sopc"), new NullMessageLogger());
        Editor ed = editor();
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        // Run directly instead of through runTask, as the editor would run it.
        new LoadEnsembleTask(new File(dir, "a.sopc"), ed).run(LOG);
        flush();
        assertEquals("a", ed.getModel().getEnsemble().getName());
        assertEquals(new File(dir, "a.sopc"), ed.getModel().getProjectProperties().getEnsembleFile());
        assertFalse(ed.getUndoAction().isEnabled());
        // The clock's class renamed to one no library has: it loads as a missing_module
        // placeholder and fails validation.
        File gone = write("gone.sopc", AltFile.readFile(new File(dir, "a.sopc").getPath()).replace("\"clock_source\"", "\"gone_ip\""));
        Ensemble missing = EnsembleIO.loadEnsemble(gone, ed.getModel().getLibrary(), new NullMessageLogger());
        assertEquals("missing_module", missing.getModules().get(0).getElementClass().getName());
        assertFalse(missing.validate(MessageLogger.create()));
        // A file that is not XML loads as null instead of throwing.
        assertNull("not a system file", EnsembleIO.loadEnsemble(write("bad.sopc", "not xml"), ed.getModel().getLibrary(), null));
        // Removes every tag that carries a "baseAddress" attribute from a sample system, so ram.s1
        // has no stored address.
        File bare = write("bare.sopc", AltFile.readFile(new File(ROOT, "sopc_builder/components/sample_subsystem/sample_subsystem.sopc")
                .getPath()).replaceAll("<[^<]*\"baseAddress\"[^>]*>", ""));
        Ensemble unaddressed = EnsembleIO.loadEnsemble(bare, ed.getModel().getLibrary(), new NullMessageLogger());
        assertEquals("a slave without an address gets the 0 it is shown with", Long.valueOf(0),
                EnsembleUtils.getBaseAddress(unaddressed, null, EnsembleUtils.findConnectionPoint(unaddressed, "ram.s1")));

        // Legacy version "3.0" file with hdl, family and explicit Bus_Type entries; ram.s1 at
        // 0x00002000.
        File ptf = write("legacy.ptf", "# written by the classic tool\nSYSTEM legacy\n{\n System_Wizard_Version = \"3.0\";\n"
                + " WIZARD_SCRIPT_ARGUMENTS { hdl_language = \"vhdl\"; device_family = \"Cyclone II\"; }\n"
                + " MODULE clk { class = \"clock_source\"; class_version = \"1.0\"; MASTER clk { SYSTEM_BUILDER_INFO { Bus_Type = \"clock\"; } } }\n"
                + " MODULE cpu { class = \"cpu\"; class_version = \"1.0\"; MASTER data_master { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; } } }\n"
                + " MODULE ram\n {\n  class = \"onchip_memory\"; class_version = \"1.0\";\n"
                + "  SLAVE clk { SYSTEM_BUILDER_INFO { Bus_Type = \"clock\"; MASTERED_BY clk/clk { } } }\n"
                + "  SLAVE s1 { SYSTEM_BUILDER_INFO { Bus_Type = \"avalon\"; Base_Address = \"0x00002000\"; MASTERED_BY cpu/data_master { } } }\n"
                + " }\n}\n");
        Ensemble legacy = EnsembleIO.loadEnsemble(ptf, ed.getModel().getLibrary(), new NullMessageLogger());
        assertEquals(Arrays.asList("clk", "cpu", "ram"), modules(legacy));
        assertEquals(new TreeSet<String>(Arrays.asList("clk.clk>ram.clk", "cpu.data_master>ram.s1")), connections(legacy));
        assertEquals(0x2000, EditorUtils.getBaseAddress(legacy, EnsembleUtils.findConnectionPoint(legacy, "ram.s1")));
        assertEquals(EDeviceFamily.CYCLONEII, legacy.getDeviceFamily());
        // Loading rewrites the legacy file on disk with version "6.0".
        assertTrue(AltFile.readFile(ptf.getPath()).contains("System_Wizard_Version = \"6.0\""));
        assertTrue("the classic tool starts", ClassicSopcBuilderUtils.runClassicSopcBuilder(ptf, ed.getModel().getProjectProperties()));
    }

    @Test
    public void saveWritesTheSystemAndClearsTheUnsavedMark() throws Exception {
        Editor ed = editor();
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        flush();
        assertTrue(ed.getModel().hasUnsavedChanges());
        // Save is looked up among the save-and-load tool's actions by type.
        Action save = ed.tool(SaveAndLoadTool.class).getActions().stream().filter(a -> a instanceof SaveEnsembleAction).findFirst().get();
        assertTrue("the first edit enables Save", save.isEnabled());
        save.actionPerformed(null);
        flush();
        assertFalse(ed.getModel().hasUnsavedChanges());
        Ensemble saved = EnsembleIO.loadEnsemble(new File(dir, "demo.sopc"), ed.getModel().getLibrary(), new NullMessageLogger());
        assertEquals(Arrays.asList("clock_source_0", "cpu_0"), modules(saved));
        // Saving also writes the project's .sopc_builder/preferences.xml.
        assertTrue(new File(dir, ".sopc_builder/preferences.xml").isFile());
    }

    @Test
    public void refreshScansTheLibraryAgainAndKeepsTheSystem() throws Exception {
        Editor ed = editor();
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        // "late" is absent until its _hw.tcl exists and Refresh rescans; install components stay,
        // the system keeps both modules and undo is off after the refresh.
        assertNull(card(ed.getModel(), "late"));
        write("late/late_hw.tcl", component("late", "1.0"));
        ed.tool(SaveAndLoadTool.class).getActions().stream().filter(a -> a instanceof RefreshSystemAction).findFirst().get()
                .actionPerformed(null);
        assertNotNull(card(ed.getModel(), "late"));
        assertNotNull("install components are still found", card(ed.getModel(), "parallel_io"));
        assertEquals(Arrays.asList("clock_source_0", "cpu_0"), modules(ed.getModel().getEnsemble()));
        flush();
        assertFalse(ed.getUndoAction().isEnabled());
    }

    @Test
    public void exitPromptFollowsEditsAndPreferencesPersist() throws Exception {
        Editor ed = editor();
        EnsembleModel model = ed.getModel();
        ed.executeUndoableEdit(add(model, "cpu"));
        flush();
        assertTrue("Exit asks to save the first system too", model.hasUnsavedChanges());
        // A column visibility flag is saved and then read by fresh properties with default true;
        // getting false back shows it was written to the file.
        model.getProjectProperties().setUiProperty("systemtable/columns/description/visible", false);
        SaveAndLoadTool.saveUiProperties(model);
        ProjectProperties next = new ProjectProperties();
        next.setProjectDirectory(dir);
        next.loadUiProperties(".sopc_builder/preferences.xml");
        assertFalse(next.getUiPropertyBoolean("systemtable/columns/description/visible", true));
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() throws Exception {
        Editor ed = editor();
        Ensemble system = ed.getModel().getEnsemble();
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        ed.executeUndoableEdit(add(ed.getModel(), "parallel_io"));
        // Captured after both adds, so it includes the connections the adds made; two undos must
        // remove them and two redos bring back the same set.
        TreeSet<String> wired = connections(system);
        ed.getUndoAction().actionPerformed(null);
        ed.getUndoAction().actionPerformed(null);
        assertEquals(Arrays.asList("clock_source_0"), modules(system));
        assertTrue(connections(system).isEmpty());
        ed.getRedoAction().actionPerformed(null);
        ed.getRedoAction().actionPerformed(null);
        assertEquals(Arrays.asList("clock_source_0", "cpu_0", "parallel_io_0"), modules(system));
        assertEquals(wired, connections(system));
    }

    @Test
    public void libraryTreeSearchesSortsAndHidesInternalComponents() throws Exception {
        Editor ed = editor();
        ModuleLibraryTool tool = ed.tool(ModuleLibraryTool.class);
        JTree tree = (JTree) find(tool.getComponent(), "module_library");
        List<String> shown = new ArrayList<String>();
        // The catalog lists only the newest version of each component (parallel_io 1.1, not 1.0)
        // and leaves out internal classes such as clock_source.
        for (ICatalogCard c : tool.getCatalogCards(ed.getModel().getLibrary())) {
            shown.add(c.getName() + " " + c.getVersion().getShortString());
        }
        assertTrue(shown.contains("parallel_io 1.1"));
        assertFalse("older version", shown.contains("parallel_io 1.0"));
        assertFalse("internal", shown.contains("clock_source 1.0"));
        JTextField search = (JTextField) find(tool.getComponent(), "search_field");
        // Search text is set on the event thread, and flush lets the tree rebuild; "MEM" leaves a
        // single Memories group with a single component.
        EventQueue.invokeAndWait(() -> search.setText("MEM"));
        flush();
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals("Memories", root.getChildAt(0).toString());
        assertEquals(1, root.getChildCount());
        assertEquals(1, root.getChildAt(0).getChildCount());
        EventQueue.invokeAndWait(() -> search.setText(""));
        // NAME sorting, applied by setting the model again, puts components directly under the
        // root instead of in groups.
        ed.getModel().getProjectProperties().setUiProperty(ModuleLibraryTool.PROPERTY_SORT_METHOD, "NAME");
        ed.setModel(ed.getModel());
        flush();
        root = (TreeNode) tree.getModel().getRoot();
        assertTrue("by name: components straight under the root", root.getChildAt(0).isLeaf());
    }

    @Test
    public void addConnectsAddressesAndNumbersIrqs() throws Exception {
        // solo has one tristate master that may not fan out; pair has two tristate slaves, and
        // only one of them may connect to solo_0.m.
        write("solo/solo_hw.tcl", "add_interface m avalon_tristate start\nset_interface_property m fannable false\n");
        write("pair/pair_hw.tcl", "add_interface a avalon_tristate end\nadd_interface b avalon_tristate end\n");
        Editor ed = editor();
        ModuleLibraryTool tool = ed.tool(ModuleLibraryTool.class);
        ed.executeUndoableEdit(add(ed.getModel(), "cpu"));
        // AddModuleUtil connects, addresses and numbers IRQs; each such add also posts the
        // module's editor task, which Editor keeps, giving the two counted below.
        AddModuleUtil.addModule(card(ed.getModel(), "onchip_memory"), tool);
        AddModuleUtil.addModule(card(ed.getModel(), "parallel_io"), tool);
        Ensemble system = ed.getModel().getEnsemble();
        assertEquals(Arrays.asList("clock_source_0", "cpu_0", "onchip_memory_0", "parallel_io_0"), modules(system));
        assertTrue(connections(system).containsAll(Arrays.asList("clock_source_0.clk>parallel_io_0.clk",
                "cpu_0.data_master>onchip_memory_0.s1", "cpu_0.data_master>parallel_io_0.s1", "cpu_0.irq>parallel_io_0.irq")));
        long ram = EditorUtils.getBaseAddress(system, EnsembleUtils.findConnectionPoint(system, "onchip_memory_0.s1"));
        long pio = EditorUtils.getBaseAddress(system, EnsembleUtils.findConnectionPoint(system, "parallel_io_0.s1"));
        // The spans don't overlap: with 4096 for the memory and 16 for pio, ram at 0 and pio at
        // 0x1000 passes because 0 + 4096 <= 4096.
        assertTrue(ram + 4096 <= pio || pio + 16 <= ram);
        for (IConnection c : system.getConnections()) {
            if (c.getType().equals("interrupt")) {
                assertNotNull(c.getValue("irqNumber", Integer.class));
            }
        }
        assertEquals("each added module's editor opens", 2, ed.kept.size());
        ed.executeUndoableEdit(add(ed.getModel(), "solo"));
        ed.executeUndoableEdit(add(ed.getModel(), "pair"));
        assertEquals("a master that can't fan out gets one slave", 1,
                connections(system).stream().filter(c -> c.startsWith("solo_0.m>")).count());
    }

    @Test
    public void detailsNameTheAuthorAndDataSheetOpensTheDocumentation() throws Exception {
        Editor ed = editor();
        assertTrue(EditorUtils.getElementClassInfo(card(ed.getModel(), "custom_register_bank")).contains("Project user"));
        JTree tree = (JTree) find(ed.tool(ModuleLibraryTool.class).getComponent(), "module_library");
        // The window is shown so row bounds exist; all rows are expanded, the onchip_memory row is
        // found, and a right-button press 5 pixels inside its cell, marked as a popup trigger,
        // opens the context menu.
        EventQueue.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(ed.getComponent()).setVisible(true);
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
            }
            int row = IntStream.range(0, tree.getRowCount()).filter(r -> ((DefaultMutableTreeNode) tree.getPathForRow(r)
                    .getLastPathComponent()).getUserObject() instanceof ICatalogCard card && card.getName().equals("onchip_memory"))
                    .findFirst().getAsInt();
            Rectangle cell = tree.getRowBounds(row);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        flush();
        // The open popup is the first element of the menu manager's selected path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        EventQueue.invokeAndWait(() -> ((JMenuItem) Arrays.stream(popup.getComponents())
                .filter(c -> c instanceof JMenuItem i && "Data Sheet".equals(i.getText())).findFirst().get()).doClick());
        // "Data Sheet" hands exactly one documentation URL to the launcher.
        assertEquals(Arrays.asList("http://www.example.com/docs/onchip_memory.pdf"), urls);
    }

    @Test
    public void newComponentReachesTheLibraryAfterTheEditorCloses() throws Exception {
        Editor ed = editor();
        // The component editor opens asynchronously; finishComponentEditor waits for it, and await
        // waits until the library holds "fresh".
        new CreateNewComponentAction(ed.tool(ModuleLibraryTool.class), false).actionPerformed(null);
        finishComponentEditor(component("fresh", "1.0"));
        await(() -> card(ed.getModel(), "fresh"));
        assertTrue(new File(dir, "fresh/fresh_hw.tcl").isFile());
    }

    @Test
    public void editedComponentReachesTheLibraryAfterTheEditorCloses() throws Exception {
        write("regs/regs_hw.tcl", component("regs", "1.0"));
        Editor ed = editor();
        // After saving version 2.0, the card changes only once the library has rescanned, hence
        // the await on the version string.
        new EditComponentAction(ed.tool(ModuleLibraryTool.class), "Edit", card(ed.getModel(), "regs")).actionPerformed(null);
        finishComponentEditor(component("regs", "2.0"));
        await(() -> "2.0".equals(card(ed.getModel(), "regs").getVersion().getShortString()));
        new EditComponentAction(ed.tool(ModuleLibraryTool.class), "Edit", card(ed.getModel(), "cpu")).actionPerformed(null);
        Window blank = await(() -> Arrays.stream(Window.getWindows())   // a class that is not editable: a new component
                .filter(w -> w.isShowing() && "component_editor".equals(w.getName())).findFirst().orElse(null));
        EventQueue.invokeAndWait(blank::dispose);
    }

    @Test
    public void downloadComponentsOpensTheBrowser() throws Exception {
        Editor ed = editor();
        // Clicks every item in any menu whose text is the download label; urls must end up holding
        // only the download address.
        JMenuBar bar = ((JFrame) UiUtils.getWindow(ed.getComponent())).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component item : bar.getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem && EditorResource.DOWNLOAD_COMPONENTS.toString().equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
        }
        assertEquals(Arrays.asList(EditorResource.DOWNLOAD_COMPONENTS_URL.toString()), urls);
    }

    @Test
    public void searchPathAddRemoveAndFinishSavesTheIpxAndRescans() throws Exception {
        // A component folder outside the project, reachable only through the search path.
        File comps = folder.newFolder("comps");
        new File(comps, "blink").mkdir();
        AltFile.writeFile(new File(comps, "blink/blink_hw.tcl").getPath(), component("blink", "1.0"));
        Editor ed = editor();
        ModuleLibraryTool tool = ed.tool(ModuleLibraryTool.class);
        LibraryPreferencesUi page = (LibraryPreferencesUi) tool.getPreferencesUi();
        Container panel = page.getComponent();
        JList<?> list = (JList<?>) find(panel, "ip_search_path_list");
        List<AltNode> added = new ArrayList<AltNode>();
        for (File f : new File[] {comps, folder.newFolder("other")}) {
            AltNode node = new AltNode();
            node.setKey("path");
            node.setValue("path", AltFile.goodSlash(f.getPath()) + "/**/*");
            added.add(node);
        }
        // Added through the tool as an undoable edit; then the second entry is selected and
        // removed with the panel's remove button, leaving one.
        tool.executeUndoableEdit(new SetIpSearchPathEdit((SearchPathListModel) list.getModel(), added, null));
        list.setSelectedIndex(1);
        for (Component c : panel.getComponents()) {
            if (c instanceof JButton && ((JButton) c).getAction() instanceof RemoveSearchPathDirectoryAction) {
                ((JButton) c).doClick();
            }
        }
        assertEquals(1, list.getModel().getSize());
        // editingFinished writes the ipx under home and rescans, so blink becomes a library card
        // and "other" is not in the file.
        page.editingFinished();
        flush();
        String ipx = AltFile.readFile(new File(home, ".altera.quartus/ip/" + AlteraVersion.VERSION
                + "/ip_search_path/user_components.ipx").getPath());
        assertTrue(ipx.contains(AltFile.goodSlash(comps.getPath()) + "/**/*"));
        assertFalse(ipx.contains("other"));
        assertNotNull(card(ed.getModel(), "blink"));
    }

    @Test
    public void firstStartWithoutAnOlderIniLeavesTheSearchPathEmpty() {
        // Version "9.0" with no older settings file to copy from: the ipx gets no "path" entries.
        IpSearchPathUtils.ensureUserSearchPathIpxFile(home, dir, "9.0", new NullMessageLogger(), null);
        AltNode ipx = IpSearchPathUtils.loadUserSearchPathIpxFile(home, "9.0");
        for (AltNode entry : ipx.getChildren()) {
            assertFalse("no entry such as <project>/9.0: " + entry, "path".equals(entry.getKey()));
        }
    }

    @Test
    public void ipCatalogBrowserAsksFirstAndOnlyYesRunsTheWizardLauncher() throws Exception {
        // TMPDIR points at a scratch folder, where the launched program writes its record file.
        File tmp = folder.newFolder("tmp");
        AltSystem.getAltSystem().setEnv("TMPDIR", tmp.getPath());
        try {
            Editor ed = editor();
            JMenuBar bar = ((JFrame) UiUtils.getWindow(ed.getComponent())).getJMenuBar();
            JMenuItem item = (JMenuItem) Arrays.stream(bar.getComponents())
                    .flatMap(m -> Arrays.stream(((JMenu) m).getMenuComponents()))
                    .filter(c -> c instanceof JMenuItem && EditorResource.LAUNCH_IP_MEGASTORE.toString().equals(((JMenuItem) c).getText()))
                    .findFirst().get();
            // The first pass answers No, the second Yes. Clicks are posted with invokeLater
            // because the confirmation dialog blocks the event thread until answered.
            for (int answer : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
                EventQueue.invokeLater(item::doClick);
                JDialog ask = await(() -> (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
                        && EditorResource.IP_MEGASTORE_CONFIRMATION_TITLE.toString().equals(((JDialog) w).getTitle())).findFirst().orElse(null));
                EventQueue.invokeAndWait(() -> ((JOptionPane) ask.getContentPane().getComponent(0)).setValue(answer));
            }
            File record = new File(tmp, "qmegawiz_launch.txt");
            // Waits for the record file, then 300 ms more before reading it; the record must show
            // the install root and command and a single start.
            await(record::isFile);
            Thread.sleep(300);
            String text = AltFile.readFile(record.getPath());
            assertTrue(text, text.contains("install root: " + ROOT + "\ncommand: " + ROOT + "/bin/qmegawiz\n"));
            assertEquals("one start", text.indexOf("qmegawiz stand-in"), text.lastIndexOf("qmegawiz stand-in"));
        } finally {
            AltSystem.getAltSystem().setEnv("TMPDIR", System.getenv("TMPDIR"));
        }
    }

    @Test
    public void searchPathFolderRemovedInSetupTakesItsComponentOut() throws Exception {
        // The search path file is written before the editor is made, so blink is in the library
        // from the start; removing its only entry and finishing must drop the card.
        File blink = new File(folder.getRoot(), "comps/blink/blink_hw.tcl");
        blink.getParentFile().mkdirs();
        AltFile.writeFile(blink.getPath(), component("blink", "1.0"));
        File ipx = new File(home, ".altera.quartus/ip/" + AlteraVersion.VERSION + "/ip_search_path/user_components.ipx");
        ipx.getParentFile().mkdirs();
        AltFile.writeFile(ipx.getPath(), "<library><path><path value=\""
                + AltFile.goodSlash(folder.getRoot().getPath()) + "/comps/**/*\"/></path></library>");
        Editor ed = editor();
        assertNotNull(card(ed.getModel(), "blink"));
        LibraryPreferencesUi page = (LibraryPreferencesUi) ed.tool(ModuleLibraryTool.class).getPreferencesUi();
        Container panel = page.getComponent();
        ((JList<?>) find(panel, "ip_search_path_list")).setSelectedIndex(0);
        for (Component c : panel.getComponents()) {
            if (c instanceof JButton && ((JButton) c).getAction() instanceof RemoveSearchPathDirectoryAction) {
                ((JButton) c).doClick();
            }
        }
        page.editingFinished();
        flush();
        assertNull(card(ed.getModel(), "blink"));
    }

    @Test
    public void editComponentOfASystemComponentOpensTheSystemInASecondWindow() throws Exception {
        Editor ed = editor();
        // Editing a component that is a system opens a second window whose system table lists that
        // system's ram module.
        new EditComponentAction(ed.tool(ModuleLibraryTool.class), "Edit", card(ed.getModel(), "sample_subsystem")).actionPerformed(null);
        Window second = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && systemTable(w) != null
                && systemTable(w).getSystemTableModel().getTableEntries().stream().anyMatch(e -> "ram".equals(e.getModule().getName())))
                .findFirst().orElse(null));
        second.dispose();
    }

    @Test
    public void systemOpenedInAnotherFolderTakesThatFolderAsItsProjectAndLibrary() throws Exception {
        // A component in dir is found, but after loading b.sopc from another folder the project
        // directory is that folder and the component is no longer in the library.
        write("mine/mine_hw.tcl", component("mine", "1.0"));
        Editor ed = editor();
        assertNotNull(card(ed.getModel(), "mine"));
        File other = folder.newFolder("other");
        Ensemble b = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.CYCLONEII, library());
        b.setName("b");
        EnsembleIO.saveEnsemble(b, new File(other, "b.sopc"), new NullMessageLogger());
        new LoadEnsembleTask(new File(other, "b.sopc"), ed).run(LOG);
        flush();
        assertNull(card(ed.getModel(), "mine"));
        assertEquals(other, ed.getModel().getEnsemble().getProjectDirectory());
    }

    /**
     * Depth-first search for the first SystemTable under a container, or null.
     */
    private static SystemTable systemTable(Container parent) {
        for (Component c : parent.getComponents()) {
            SystemTable found = c instanceof SystemTable ? (SystemTable) c : c instanceof Container ? systemTable((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
