/*
 * Drives one editor window per test through the Swing event thread and checks both what the window
 * shows and the system model behind it. The device library is built once per class, while each
 * test gets fresh folders, a new system holding one clock source and a processor, and a window
 * opened on it in @Before; @After disposes every window. Helpers find components by type and
 * predicate, descending into menus, and locate menus, items, dialogs and tools by their shown text
 * or component name. Cell values are written through the clock table model, and edits are undone
 * or redone through the editor's actions. flush and await order the checks after work that the
 * event queue, tasks or launched programs finish later.
 */
package com.torrazo.sopceditor.functional;

import static com.torrazo.sopceditor.resources.EditorResource.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.actions.GenerateSystemEdit.GenerationExitStatus;
import com.torrazo.sopceditor.actions.GenerateSystemEdit;
import com.torrazo.sopceditor.actions.RemoveModuleEdit;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.sopcbuilder.SopcEnsembleEditor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tcl.RunTclScriptTask;
import com.torrazo.sopceditor.tcl.SaveTclScriptTask;
import com.torrazo.sopceditor.tools.GenerationMessagesTool;
import com.torrazo.sopceditor.tools.GenerationSettingsTool;
import com.torrazo.sopceditor.tools.RunSimulatorTask;
import com.torrazo.sopceditor.tools.clocktable.AddClockAction;
import com.torrazo.sopceditor.tools.clocktable.ClockTableTool;
import com.torrazo.sopceditor.tools.clocktable.RemoveClockAction;
import com.torrazo.sopceditor.tools.clocktable.widgets.ClockSourceWrapper;
import com.torrazo.sopceditor.tools.debug.DebugTool;
import com.torrazo.sopceditor.tools.debug.SystemInspector;
import com.torrazo.sopceditor.tools.hdlviewer.HdlViewerStrings;
import com.torrazo.sopceditor.tools.help.ConfigVectors;
import com.torrazo.sopceditor.tools.script.ScriptTool;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IToolPreferencesUi;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor.VisibilityMode;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor window's work on clocks, system properties, the generation tab, messages, setup, help,
 * script and debug, through the tools, actions, tasks and edits of an editor window built as the
 * program builds it with -debug, against the stand-in install root.
 */
public class ClocksGenerationToolsTest {
    private static final File ROOT = new File("stubs/cadroot").getAbsoluteFile();
    /**
     * Indexes of model columns, not view columns: setClockCell writes through the table model, and
     * only the rate test converts RATE to a view index to reach the cell editor.
     */
    private static final int NAME = 0, SOURCE = 1, RATE = 2, PIPELINE = 3;   // clock table model columns

    /**
     * Class-wide folder that holds HOME while the static library is created; it is kept for the
     * whole class because every test uses that library.
     */
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();
    /**
     * Per-test folder for the test's home, project, simulator and script folders; JUnit deletes it
     * after each test, so no files carry over to the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created once in library() and used by every add() call and by the new system built in
     * editor().
     */
    private static Conan library;
    private File dir;
    private Ensemble system;
    private EnsembleModel model;
    private SopcEnsembleEditor editor;
    /**
     * clk is the clock source the new system starts with (clock_source_0); cpu is the processor
     * that editor() adds as cpu_0.
     */
    private IModule clk, cpu;

    @BeforeClass
    public static void library() {
        // HOME points at the class folder before the library is created, so nothing in it reaches
        // the real home.
        AltSystem.getAltSystem().setEnv("HOME", shared.getRoot().getPath());
        // The same root goes in twice, once as a command-line style argument and once as a File.
        library = LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + ROOT}, ROOT, shared.getRoot().getPath(),
                new NullMessageLogger());
    }

    @AfterClass
    public static void restoreHome() {
        // Puts HOME back to the value System.getenv reports, undoing both the class folder and the
        // last test's folder.
        AltSystem.getAltSystem().setEnv("HOME", System.getenv("HOME"));
    }

    /** A new system (one clock) in the window as File > New leaves it, then a processor added. */
    @Before
    public void editor() throws Exception {
        // Each test has its own HOME, so settings one test stores, such as the script folder or
        // the debug menu switch, cannot reach another test.
        AltSystem.getAltSystem().setEnv("HOME", folder.newFolder("home").getPath());   // legacy preferences
        dir = folder.newFolder("proj");
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(dir);
        properties.setQuartusRootdir(ROOT);
        properties.setEnsembleFile(new File(dir, "demo.sopc"));
        // Debug mode and the debug menu switch are on, so the window has the Debug and Script
        // menus, the console command carries -debug, and the setup shows the script page.
        properties.setDebug(true);
        properties.setUiProperty(DebugTool.DEBUG_MENU_ENABLED, true);
        // The new system starts with exactly one module, an external clock source, which is why
        // get(0) below is the clock.
        system = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.STRATIXII, library);
        // The name "demo" reappears in expected results: the dialog title "System - demo", the
        // demo_sim folder, demo.v and the message "demo: 3 modules".
        system.setName("demo");
        model = new EnsembleModel(system, library, properties);
        editor = new SopcEnsembleEditor(model);
        onEdt(() -> editor.setModel(model));   // as NewEnsembleTask hands its system to the window
        clk = system.getModules().get(0);
        // After this the tests expect cpu_0.clk to be driven by clock_source_0.clk, as the clock
        // removal test checks when it undoes.
        cpu = add("cpu");
        // Lets the window handle the events the add posted, so every test starts from a settled
        // window.
        flush();
    }

    @After
    public void close() {
        // The handbook test installs a launcher that only collects URLs; this puts it back after
        // each test.
        WebBrowserLauncher.setLauncher(null);
        // Every window is disposed, so dialogs a test leaves open cannot be found by dialog() in a
        // later test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Creates a module of the given library class, gives it a free name and adds it through the
     * editor so it can be undone; the second onchip_memory, for example, becomes onchip_memory_1.
     */
    private IModule add(String className) {
        IModule m = EditorLibrary.createModule(library, className);
        m.setName(EditorUtils.getNewModuleName(system, m));
        editor.executeUndoableEdit(new AddModuleEdit(system, m, library));
        return m;
    }

    /**
     * The first empty task waits for everything queued so far, and the second for events those
     * handlers queued in turn; calling it on the event thread would throw, since invokeAndWait
     * refuses that thread.
     */
    private static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Runs r on the event thread, then flushes its follow-up events; an assertion that fails
     * inside r reaches the test wrapped as an InvocationTargetException, so it still fails the
     * test.
     */
    private static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
        flush();
    }

    /** For what happens on other threads (tasks, launched programs). */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 300 rounds of a flush and a 50 ms sleep, about 15 s of sleeping, ending early
        // once the condition holds; the final assert fails the test if it never did.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            flush();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Calls the editor's undo action directly with a null event, as the menu item would.
     */
    private void undo() throws Exception {
        onEdt(() -> editor.getUndoAction().actionPerformed(null));
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // Depth-first, root first: the first component of the type that passes the test is
        // returned, or null if none does.
        if (type.isInstance(root) && test.test((T) root)) {
            return (T) root;
        }
        // A JMenu keeps its items in its popup, so getMenuComponents is needed; plain components
        // have no children.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component c : children) {
            T found = find(c, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches only the editor window; dialogs are separate windows, so their contents are
     * searched with the overload taking a root.
     */
    private <T> T find(Class<T> type, Predicate<T> test) {
        return find(editor.getComponent(), type, test);
    }

    private JMenu menu(EditorResource title) {
        // Matches the menu bar's menu whose text equals the resource's text.
        return find(editor.getComponent().getRootPane().getJMenuBar(), JMenu.class, m -> title.toString().equals(m.getText()));
    }

    private JMenuItem item(EditorResource menuTitle, Object text) {
        // The text may be a resource or a plain String, such as the script item "Add Pio"; both
        // are compared by toString.
        return find(menu(menuTitle), JMenuItem.class, i -> text.toString().equals(i.getText()));
    }

    private void click(EditorResource menuTitle, EditorResource item) throws Exception {
        // doClick runs on the event thread, and the events it posts are flushed before the check
        // that follows.
        onEdt(() -> item(menuTitle, item).doClick());
    }

    private static JDialog dialog(Object title) {
        // First showing dialog with exactly that title, or null; the credits dialog is found by
        // the empty title "".
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()
                && title.toString().equals(((Dialog) w).getTitle())).findFirst().orElse(null);
    }

    /** The text shown by the dialog with that title, which is then closed. */
    private static String dialogText(EditorResource title) throws Exception {
        // Waits until the dialog shows, closes it, then reads its first text area; the component
        // tree stays readable after dispose.
        await(() -> dialog(title) != null);
        JDialog d = dialog(title);
        d.dispose();
        return find(d, JTextArea.class, a -> true).getText();
    }

    @SuppressWarnings("unchecked")
    private <T> T tool(Class<T> type) {
        // First tool of the class; get() throws if the window has no such tool.
        return (T) editor.getTools().stream().filter(type::isInstance).findFirst().get();
    }

    private SystemTable clocks() {
        // The clock table is found by its component name, not by its position in the window.
        return find(SystemTable.class, t -> "clock_table".equals(t.getName()));
    }

    private int clockRow(IModule module) {
        // The module's row is the index of its entry in the table model, found by identity; get()
        // throws if the module has no row.
        List<SystemTableEntry> rows = clocks().getSystemTableModel().getTableEntries();
        return rows.indexOf(rows.stream().filter(e -> e.getModule() == module).findFirst().get());
    }

    private void setClockCell(IModule module, int column, Object value) throws Exception {
        // Writes the model value as a finished cell edit would, on the event thread, without going
        // through the cell editor.
        onEdt(() -> clocks().getSystemTableModel().setValueAt(value, clockRow(module), column));
    }

    private IConnectionPoint cp(String fullName) {
        // Looks up a "module.point" name in the model's current system, which a script run may
        // have replaced with a new one.
        return EnsembleUtils.findConnectionPoint(model.getEnsemble(), fullName);
    }

    /** The clock output driving a clock input, e.g. "cpu_0.clk". */
    private IConnectionPoint clockOf(String input) {
        // getStart is the output end of the clock connection; this throws if the input has no
        // clock connection at all.
        return EditorUtils.getClockConnection(model.getEnsemble(), cp(input)).getStart();
    }

    /** Runs a task as the editor does; what it logged. */
    private static String run(IEditorTask task) {
        // A fresh logger collects what the task logs; parent handlers are off so nothing goes to
        // the console.
        MessageLogger messages = MessageLogger.create();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(MessageLogger.getHandler(messages));
        // The task runs on the calling thread, so its messages are complete when it returns; with
        // none logged the result is "[]".
        task.run(logger);
        return messages.getMessages().toString();
    }

    private static List<LogRecord> reportsOf(IToolPreferencesUi page) {
        List<LogRecord> reported = new ArrayList<>();
        // Each report replaces the list's contents, so the list always holds the page's latest
        // report and get(0) is its first message.
        page.setMessageReporter(m -> { reported.clear(); reported.addAll(m); });
        return reported;
    }

    @Test
    public void addClockIsUndoableAndOffWhileLocked() throws Exception {
        // The clock table tool lists its add action first and its remove action second.
        AddClockAction add = (AddClockAction) tool(ClockTableTool.class).getActions().get(0);
        onEdt(() -> add.actionPerformed(null));
        assertEquals(2, EditorUtils.getExternalClockCount(system));
        assertEquals(2, clocks().getRowCount());
        undo();
        assertEquals(1, EditorUtils.getExternalClockCount(system));
        // Locking the model must turn the add action off.
        onEdt(() -> model.setEditable(false));
        assertFalse(add.isEnabled());
    }

    @Test
    public void removeClockIsUndoableButNeverTheLastExternalSource() throws Exception {
        RemoveClockAction remove = (RemoveClockAction) tool(ClockTableTool.class).getActions().get(1);
        // A second external clock source, so removing clk is allowed.
        IModule second = add("clock_source");
        onEdt(() -> clocks().setRowSelectionInterval(clockRow(clk), clockRow(clk)));
        onEdt(() -> remove.actionPerformed(null));
        // After clk is removed, cpu_0.clk has no clock connection at all.
        assertNull(EditorUtils.getClockConnection(system, cp("cpu_0.clk")));
        undo();
        // Undo restores both the clock and the connection it drove.
        assertEquals(cp("clock_source_0.clk"), clockOf("cpu_0.clk"));
        // Redo removes clk again, leaving the second source as the last external clock, and
        // removing it must be refused.
        onEdt(() -> editor.getRedoAction().actionPerformed(null));
        onEdt(() -> clocks().setRowSelectionInterval(clockRow(second), clockRow(second)));
        assertFalse(remove.isEnabled());
    }

    @Test
    public void renameMakesTheNameLegalAndATakenNameIsAnError() throws Exception {
        // The leading and trailing spaces are dropped and the inner one becomes an underscore,
        // giving "sys_clk".
        setClockCell(clk, NAME, " sys clk ");
        assertEquals("sys_clk", clocks().getValueAt(clockRow(clk), NAME));
        undo();
        assertEquals("clock_source_0", clk.getName());
        // The taken name is accepted by the table, but the system then fails validation with a
        // duplicate-name message.
        setClockCell(clk, NAME, "cpu_0");
        MessageLogger logger = MessageLogger.create();
        assertFalse(system.validate(logger));
        assertTrue(logger.getMessages().toString().contains("cpu_0 is used by more than one module"));
    }

    @Test
    public void frequencyInMegahertzBlankIsUndefinedAndTextIsRefused() throws Exception {
        // The column is in MHz: "75.5" is stored as 75_500_000 Hz, and undo returns to the
        // starting 50_000_000 Hz.
        setClockCell(clk, RATE, "75.5");
        assertEquals(75_500_000L, EditorUtils.getClockRate(cp("clock_source_0.clk")));
        undo();
        assertEquals(50_000_000L, EditorUtils.getClockRate(cp("clock_source_0.clk")));
        // A blank cell makes the rate undefined; the model then shows the undefined rate text, and
        // the rate reads -1, the value checked at the end of this test.
        setClockCell(clk, RATE, " ");
        assertEquals(UNDEFINED_CLOCK_RATE.toString(), clocks().getSystemTableModel().getValueAt(0, RATE));
        // getCellEditor takes a view column, hence the conversion from the model index.
        int view = clocks().convertColumnIndexToView(RATE);
        TableCellEditor cellEditor = clocks().getCellEditor(0, view);
        onEdt(() -> {
            ((JTextField) cellEditor.getTableCellEditorComponent(clocks(), "", true, 0, view)).setText("fast");
            assertFalse("not a number", cellEditor.stopCellEditing());
        });
        assertEquals(-1L, EditorUtils.getClockRate(cp("clock_source_0.clk")));
    }

    @Test
    public void newOrExistingSourceTakesOverTheDomainOfAClockOutput() throws Exception {
        IModule pll = add("pll");
        // A new pll's input is fed by the existing clock source, not by one of its own outputs.
        assertEquals("not its own output", cp("clock_source_0.clk"), clockOf("pll_0.inclk"));
        // cpu_0 is moved onto the pll's output, making that output a clock domain in use.
        EditorUtils.getClockConnection(system, cp("cpu_0.clk")).setStart(cp("pll_0.c0"));
        flush();
        // A wrapper with no connection point asks for a new external source; it takes over cpu_0's
        // clock, is named after the output (pll_0_c0), and the output's domain becomes pll_0_c0_0.
        setClockCell(pll, SOURCE, new ClockSourceWrapper(null));
        IModule external = clockOf("cpu_0.clk").getModule();
        assertTrue(EditorUtils.isExternalClockSource(external));
        assertEquals("pll_0_c0", external.getName());
        assertEquals("pll_0_c0_0", EditorUtils.getClockDomainName(system, cp("pll_0.c0")));
        IModule pll1 = add("pll");
        // Choosing pll_0.c0 as the second pll's source renames the domains after pll_1: pll_0.c0
        // becomes pll_1_c0 and pll_1.c0 becomes pll_1_c0_0.
        setClockCell(pll1, SOURCE, new ClockSourceWrapper(cp("pll_0.c0")));
        assertEquals("pll_1_c0", EditorUtils.getClockDomainName(system, cp("pll_0.c0")));
        assertEquals("pll_1_c0_0", EditorUtils.getClockDomainName(system, cp("pll_1.c0")));
    }

    @Test
    public void pipeliningColumnSetsTheDomainFlag() throws Exception {
        // The pipeline column takes a Boolean and sets the domain's pipelining flag, which undo
        // clears.
        setClockCell(clk, PIPELINE, Boolean.TRUE);
        assertTrue(EditorUtils.isClockPipelined(system, cp("clock_source_0.clk")));
        undo();
        assertFalse(EditorUtils.isClockPipelined(system, cp("clock_source_0.clk")));
    }

    @Test
    public void familyListComesFromTheDeviceDataAndIsUndoable() throws Exception {
        // The family combo is found by its component name; its items are device family objects and
        // are compared by display name.
        JComboBox<?> box = find(JComboBox.class, b -> "device_family".equals(b.getName()));
        List<String> names = IntStream.range(0, box.getItemCount())
                .mapToObj(i -> ((IDeviceFamily) box.getItemAt(i)).getDisplayName()).collect(Collectors.toList());
        assertTrue(names.contains("Cyclone III"));
        // Families absent from the device data are not offered, even though the family type may
        // name them.
        assertFalse("not in the device data", names.contains("APEX II"));
        onEdt(() -> box.setSelectedIndex(names.indexOf("Cyclone III")));
        assertEquals(EDeviceFamily.CYCLONEIII, system.getDeviceFamily());
        undo();
        // Undo moves the combo back to the family the system was created with in editor().
        assertEquals("Stratix II", ((IDeviceFamily) box.getSelectedItem()).getDisplayName());
    }

    private GenerationExitStatus generate(boolean despiteErrors, boolean stop) throws Exception {
        GenerationMessagesTool messages = tool(GenerationMessagesTool.class);
        // The edit gets the messages tool's logger, so its output appears in that tool's list; the
        // last argument is null.
        GenerateSystemEdit edit = new GenerateSystemEdit(system, messages.getMessageLogger(), new File(dir, "demo.sopc"),
                ROOT.getPath(), dir.getPath(), null);
        edit.setGenerateWithErrors(despiteErrors);
        messages.executeUndoableEdit(edit);
        // stopGeneration is called straight after the edit starts, so the run ends as cancelled.
        if (stop) {
            edit.stopGeneration();
        }
        // Waits for the generation to finish, then flushes so the message list has caught up
        // before it is read.
        edit.waitForGenerationToComplete();
        flush();
        return edit.getGenerationExitStatus();
    }

    private String generationMessages() {
        ListModel<?> list = find(tool(GenerationMessagesTool.class).getComponent(), JList.class, l -> true).getModel();
        // Each message is followed by a newline, so endsWith can check the last message.
        return IntStream.range(0, list.getSize()).mapToObj(i -> ((LogRecord) list.getElementAt(i)).getMessage() + "\n")
                .collect(Collectors.joining());
    }

    @Test
    public void generateStreamsMessagesStopCancelsAndCtrlGeneratesDespiteErrors() throws Exception {
        assertEquals(GenerationExitStatus.SUCCESSFUL, generate(false, false));
        String text = generationMessages();
        assertTrue(text, text.contains("module cpu_0") && text.endsWith(GENERATION_SUCCEEDED + "\n"));
        assertEquals(GenerationExitStatus.CANCELLED, generate(false, true));
        assertTrue(generationMessages().endsWith(GENERATION_CANCELLED + "\n"));
        // Two modules sharing a name fail validation, which stops generation unless generating
        // despite errors was asked for.
        cpu.setName(clk.getName());
        assertEquals(GenerationExitStatus.VALIDATION_FAILED, generate(false, false));
        assertEquals(GenerationExitStatus.SUCCESSFUL_WITH_ERRORS, generate(true, false));
    }

    @Test
    public void simulationCheckBoxSetsTheSystemAndEnablesSimulate() throws Exception {
        JComponent settings = tool(GenerationSettingsTool.class).getComponent();
        // The settings page's first button is Simulate and its first check box the simulation
        // switch.
        JButton simulate = find(settings, JButton.class, b -> true);
        assertFalse(simulate.isEnabled());
        onEdt(() -> find(settings, JCheckBox.class, b -> true).doClick());
        assertTrue(system.isGenerateLegacySim() && simulate.isEnabled());
        undo();
        // Undo must clear the system flag and turn Simulate off again.
        assertFalse(system.isGenerateLegacySim() || simulate.isEnabled());
    }

    @Test
    public void simulateChecksTheSetupThenRunsTheLaunchScript() throws Exception {
        RunSimulatorTask task = new RunSimulatorTask(model);
        // With no simulator folder set, the task only logs that error.
        assertTrue(run(task).contains("Error: " + HDL_SIMULATOR_PATH_NOT_SET_ERROR));
        File sim = folder.newFolder("sim");
        // An empty file in the simulator folder is enough for the setup check to pass.
        AltFile.writeFile(new File(sim, "vsim").getPath(), "");
        model.getProjectProperties().setLegacyUiProperty("sopc_simulator_dir", sim.getPath());
        // With the setup in place, the task next fails because the system was not generated for
        // simulation.
        assertTrue("not generated for simulation", run(task).matches(".*Error: .*demo_sim.mpf.*"));
        system.setGenerateLegacySim(true);
        generate(false, false);
        // After a simulation generation the task logs nothing; the launch report is written by
        // another program, hence the await.
        assertEquals("[]", run(task));
        File report = new File(dir, "demo_sim/simulator_launch.txt");
        await(() -> report.isFile() && AltFile.readFile(report.getPath()).contains("system: demo"));
    }

    @Test
    public void simulatorPageStoresTheFolderAndReportsANonFolder() throws Exception {
        IToolPreferencesUi page = tool(GenerationSettingsTool.class).getPreferencesUi();
        List<LogRecord> reported = reportsOf(page);
        JTextField field = find(page.getComponent(), JTextField.class, f -> true);
        // Setting the text alone triggers a report; a folder that does not exist is reported as an
        // error.
        onEdt(() -> field.setText(new File(dir, "missing").getPath()));
        assertEquals(Level.SEVERE, reported.get(0).getLevel());
        // An existing folder is stored, but it lacks the simulator file, so the report drops to a
        // warning.
        onEdt(() -> field.setText(dir.getPath()));
        assertEquals(dir.getPath(), model.getProjectProperties().getLegacyUiProperty("sopc_simulator_dir", ""));
        assertEquals("no vsim there", Level.WARNING, reported.get(0).getLevel());
    }

    @Test
    public void componentExtensionPanelShowsTheProjectOnTheGenerationTab() throws Exception {
        // Adding this module brings an extension panel onto the generation tab, named
        // system_info_extension.
        IModule sink = add("stream_sink");
        flush();
        Container panel = find(Container.class, c -> "system_info_extension".equals(c.getName()));
        assertTrue(panel.getParent().isVisible());
        // The panel shows the project folder path and the system name as labels.
        assertNotNull(find(panel, JLabel.class, l -> dir.getPath().equals(l.getText())));
        assertNotNull(find(panel, JLabel.class, l -> "demo".equals(l.getText())));
        editor.executeUndoableEdit(new RemoveModuleEdit(system, sink));
        flush();
        // Removing the module removes the panel from the window.
        assertNull(find(Container.class, c -> "system_info_extension".equals(c.getName())));
    }

    @Test
    public void validationMessagesAreSortedBySeverityAndCopied() throws Exception {
        // The project family now differs from the system's, and the duplicate name adds an error.
        model.getProjectProperties().setQuartusDeviceFamily("Cyclone III");
        onEdt(() -> cpu.setName(clk.getName()));
        // Validation runs after the change is handled, so the test waits for a list holding two
        // messages.
        await(() -> find(JList.class, l -> l.getModel().getSize() == 2) != null);
        JList<?> messages = find(JList.class, l -> l.getModel().getSize() == 2);
        // The error is listed before the warning.
        assertEquals(Level.SEVERE, ((LogRecord) messages.getModel().getElementAt(0)).getLevel());
        assertEquals(Level.WARNING, ((LogRecord) messages.getModel().getElementAt(1)).getLevel());
        // A private clipboard keeps the copy from touching the system clipboard.
        Clipboard clipboard = new Clipboard("test");
        onEdt(() -> {
            messages.setSelectedIndex(0);
            messages.getTransferHandler().exportToClipboard(messages, clipboard, TransferHandler.COPY);
        });
        assertTrue(clipboard.getData(DataFlavor.stringFlavor).toString().contains("more than one module"));
    }

    @Test
    public void setupHasAPagePerToolAndScriptsOnlyWithTheDebugMenu() {
        List<String> pages = editor.getTools().stream().filter(t -> t.getPreferencesUi() != null)
                .map(t -> t.getPreferencesUi().getName()).collect(Collectors.toList());
        // Four tools have setup pages, three of them checked by name here.
        assertEquals(4, pages.size());
        assertTrue(pages.containsAll(List.of(HDL_SIMULATOR_PREFERENCES_LABEL.toString(),
                SCRIPT_TOOL_PREFERENCES_LABEL.toString(), DEBUG_TOOL_PREFERENCES_LABEL.toString())));
        // With the debug menu switch off, the script tool offers no setup page.
        model.getProjectProperties().setUiProperty(DebugTool.DEBUG_MENU_ENABLED, false);
        assertNull(tool(ScriptTool.class).getPreferencesUi());
    }

    @Test
    public void systemConsoleOutputIsShownWhenItEnds() throws Exception {
        click(TOOLS_MENU_NAME, LAUNCH_SYSTEM_CONSOLE);
        String text = dialogText(SYSTEM_CONSOLE_OUTPUT_WINDOW_TITLE);
        // The console's output is shown once it ends, and it shows the project folder and the
        // debug flag it was started with.
        assertTrue(text, text.contains("--project_dir=" + dir.getPath()) && text.contains("-debug"));
    }

    @Test
    public void handbookAndProjectFolderOpenInTheBrowserAndTabButtonsChangeTheTab() throws Exception {
        List<String> urls = new ArrayList<>();
        // URLs are collected instead of opening a browser; close() removes this launcher again.
        WebBrowserLauncher.setLauncher(urls::add);
        click(HELP_MENU_NAME, SOPC_BUILDER_HANDBOOK);
        click(FILE_MENU_NAME, BROWSE_PROJECT_DIRECTORY);
        // The handbook opens from under the install root, and the project folder as a file URL.
        assertEquals(List.of("file://" + ROOT.getPath() + "/sopc_builder/docs/handbook.html", "file://" + dir.getPath()), urls);
        JTabbedPane tabs = find(JTabbedPane.class, t -> "main_tab_control".equals(t.getName()));
        // The next and previous tab buttons move the main tab control by one tab each.
        onEdt(() -> find(JButton.class, b -> "next_tab_button".equals(b.getName())).doClick());
        assertEquals(1, tabs.getSelectedIndex());
        onEdt(() -> find(JButton.class, b -> "previous_tab_button".equals(b.getName())).doClick());
        assertEquals(0, tabs.getSelectedIndex());
    }

    @Test
    public void runTclScriptEditsTheSystemAndReportsItsErrors() throws Exception {
        File script = new File(dir, "add_pio.tcl");
        // The script adds a parallel I/O named led_pio and connects it to the existing clock.
        AltFile.writeFile(script.getPath(), "add_module parallel_io led_pio\nadd_connection clock_source_0.clk/led_pio.clk\n");
        assertEquals("[]", run(new RunTclScriptTask(editor, script.getPath())));
        assertEquals(cp("clock_source_0.clk"), clockOf("led_pio.clk"));
        // A second run fails because the name is taken, and the error is logged rather than
        // thrown.
        assertTrue(run(new RunTclScriptTask(editor, script.getPath())).contains("Error: A module named led_pio already exists"));
    }

    @Test
    public void saveAsTclScriptRebuildsTheSameSystem() throws Exception {
        File script = new File(dir, "demo.tcl");
        // Saving writes one add_module line per module, such as "add_module cpu cpu_0".
        run(new SaveTclScriptTask(editor, script.getPath()));
        assertTrue(AltFile.readFile(script.getPath()).contains("add_module cpu cpu_0"));
        run(new RunTclScriptTask(editor, script.getPath()));
        // Running the saved script builds a new system in the model, which cp and clockOf read
        // through model.getEnsemble().
        assertNotSame(system, model.getEnsemble());
        assertEquals("[clock_source_0, cpu_0]", EditorUtils.getModuleNames(model.getEnsemble()).toString());
        assertEquals(cp("clock_source_0.clk"), clockOf("cpu_0.clk"));
    }

    @Test
    public void scriptFolderPageSetsTheFolderWhoseScriptsTheMenuRuns() throws Exception {
        File scripts = folder.newFolder("scripts");
        AltFile.writeFile(new File(scripts, "add_pio.tcl").getPath(), "add_module parallel_io pio\n");
        IToolPreferencesUi page = tool(ScriptTool.class).getPreferencesUi();
        List<LogRecord> reported = reportsOf(page);
        JTextField field = find(page.getComponent(), JTextField.class, f -> true);
        // postActionEvent commits the typed path as Enter would; a folder that does not exist is a
        // warning.
        onEdt(() -> { field.setText(scripts.getPath() + "x"); field.postActionEvent(); });
        assertEquals(Level.WARNING, reported.get(0).getLevel());
        onEdt(() -> { field.setText(scripts.getPath()); field.postActionEvent(); });
        // A real folder is stored under scripting/directory in the project's UI properties.
        assertEquals(scripts.getPath(), model.getProjectProperties().getUiProperty("scripting/directory", ""));
        // Selecting the menu builds its items from the folder, so add_pio.tcl appears as "Add
        // Pio".
        onEdt(() -> menu(SCRIPT_MENU_NAME).setSelected(true));
        onEdt(() -> item(SCRIPT_MENU_NAME, "Add Pio").doClick());
        // The script runs off the event thread, so the test waits for the module to appear.
        await(() -> EditorUtils.getModule(system, "pio") != null);
    }

    @Test
    public void debugTextViewsShowSystemReportsPropertiesAndCatalog() throws Exception {
        // Pairs of a menu item and the title of the dialog it opens: item views[2 * i], title
        // views[2 * i + 1], expected text shown[i].
        EditorResource[] views = {DEBUG_SHOW_SERIALIZED_ENSEMBLE, DEBUG_SERIALIZED_ENSEMBLE_TITLE, DEBUG_SHOW_SOPCINFO,
            DEBUG_SHOW_SOPCINFO_TITLE, DEBUG_SHOW_GENERATED_PTF, DEBUG_GENERATED_PTF_TITLE, DEBUG_SHOW_UI_PROPERTIES,
            DEBUG_UI_PROPERTIES_TITLE, DEBUG_SHOW_CATALOG, DEBUG_SHOW_CATALOG_TITLE};
        String[] shown = {"name=\"cpu_0\"", "kind=\"clock\"", "MODULE cpu_0", "showDebugMenu", "card stream_sink"};
        for (int i = 0; i < shown.length; i++) {
            click(DEBUG_MENU_NAME, views[2 * i]);
            assertTrue(dialogText(views[2 * i + 1]).contains(shown[i]));
        }
    }

    @Test
    public void debugMenuShowsSystemParametersLogsEachChangeOnceAndTogglesEditable() throws Exception {
        // invokeLater because the parameters dialog is modal; invokeAndWait would block until it
        // closed.
        EventQueue.invokeLater(() -> item(DEBUG_MENU_NAME, DEBUG_EDIT_ENSEMBLE_PROPERTIES).doClick());
        await(() -> dialog("System - demo") != null);
        JDialog parameters = dialog("System - demo");
        // The dialog shows the system's HDL language, set to Verilog when the system was created.
        assertNotNull(find(parameters, JComboBox.class, b -> "VERILOG".equals(String.valueOf(b.getSelectedItem()))));
        onEdt(() -> find(parameters, JButton.class, b -> CANCEL.toString().equals(b.getText())).doClick());
        JMenuItem showChanges = item(DEBUG_MENU_NAME, DEBUG_SHOW_ENSEMBLE_CHANGES);
        onEdt(showChanges::doClick);
        IModule ram = add("onchip_memory");
        flush();
        ListModel<?> changes = find(dialog(DEBUG_ENSEMBLE_CHANGES_TITLE), JList.class, l -> true).getModel();
        assertEquals(ram, ((PropertyChangeEvent) changes.getElementAt(0)).getNewValue());
        // Hiding and showing the change log must not register its listener twice, so the next
        // module's change appears exactly once.
        onEdt(showChanges::doClick);   // hidden, then shown again
        onEdt(showChanges::doClick);
        IModule rom = add("onchip_memory");
        flush();
        assertEquals(1, IntStream.range(0, changes.getSize())
                .filter(i -> ((PropertyChangeEvent) changes.getElementAt(i)).getNewValue() == rom).count());
        // The same item makes the model uneditable and, clicked again, editable.
        JMenuItem toggle = item(DEBUG_MENU_NAME, DEBUG_MAKE_MODEL_UNEDITABLE);
        onEdt(toggle::doClick);
        assertFalse(model.isEditable());
        onEdt(toggle::doClick);
        assertTrue(model.isEditable());
    }

    @Test
    public void systemInspectorTreeFollowsTheSystem() throws Exception {
        // A one-element array carries the tree out of the lambda run on the event thread.
        JTree[] tree = new JTree[1];
        onEdt(() -> tree[0] = find(SystemInspector.showInspector(tool(DebugTool.class), VisibilityMode.DEFAULT, false),
                JTree.class, t -> true));
        TreeModel nodes = tree[0].getModel();
        // The root has one child per module and per connection, and the tree follows when a module
        // is added.
        assertEquals(system.getModules().size() + system.getConnections().size(), nodes.getChildCount(nodes.getRoot()));
        add("onchip_memory");
        flush();
        assertEquals(system.getModules().size() + system.getConnections().size(), nodes.getChildCount(nodes.getRoot()));
    }

    @Test
    public void debugPageHidesTheDebugAndScriptMenus() throws Exception {
        JComponent page = tool(DebugTool.class).getPreferencesUi().getComponent();
        JCheckBox menus = find(page, JCheckBox.class, b -> ENABLE_DEBUG_MENU.toString().equals(b.getText()));
        // Clearing the debug menu box hides both the Debug and the Script menus and clears the
        // stored switch; ticking it again shows them.
        onEdt(menus::doClick);
        assertFalse(menu(DEBUG_MENU_NAME).isVisible() || menu(SCRIPT_MENU_NAME).isVisible());
        assertFalse(EditorUtils.isDebugMenuEnabled(model.getProjectProperties()));
        onEdt(menus::doClick);
        assertTrue(menu(DEBUG_MENU_NAME).isVisible() && menu(SCRIPT_MENU_NAME).isVisible());
        // Debug logging starts on, so one click turns it off.
        onEdt(() -> find(page, JCheckBox.class, b -> ENABLE_DEBUG_LOGGING.toString().equals(b.getText())).doClick());
        assertFalse(EditorUtils.isDebugLoggingEnabled(model.getProjectProperties()));
    }

    @Test
    public void showGeneratedHdlFollowsTheSystemAndItsLanguageUntilClosed() throws Exception {
        add("onchip_memory");
        add("onchip_memory");
        click(DEBUG_MENU_NAME, DEBUG_SHOW_GENERATED_HDL);
        JDialog viewer = dialog(HdlViewerStrings.GENERATED_HDL_TITLE);
        JTextPane hdl = find(viewer, JTextPane.class, p -> true);
        boolean[] offEventThread = {false};
        // Records whether any text change to the viewer happens off the event thread.
        hdl.getDocument().addUndoableEditListener(e -> offEventThread[0] |= !EventQueue.isDispatchThread());
        await(() -> hdl.getText().contains("cpu cpu_0") && hdl.getText().contains("onchip_memory onchip_memory_1"));
        add("altera_avalon_uart_classic");
        await(() -> hdl.getText().contains("altera_avalon_uart_classic"));
        // The second language choice switches the shown code to VHDL.
        onEdt(() -> find(viewer, JComboBox.class, b -> true).setSelectedIndex(1));
        await(() -> hdl.getText().contains("entity work.cpu"));
        onEdt(viewer::dispose);
        add("parallel_io");
        // After the viewer is closed, it must stop following the system; 300 ms gives an update
        // time to show if one came.
        Thread.sleep(300);
        assertFalse(hdl.getText().contains("parallel_io"));
        assertFalse("the text changes on the event thread", offEventThread[0]);
    }

    @Test
    public void generateMerlinInterconnectWritesTheTopLevelIntoTheProjectFolder() throws Exception {
        // Gives the system the project's information before the interconnect is generated into the
        // project folder as demo.v.
        EditorUtils.setQuartusProjectInfo(system, model.getProjectProperties());
        click(DEBUG_MENU_NAME, DEBUG_GENERATE_MERLIN);
        File top = new File(dir, "demo.v");
        await(() -> top.isFile() && AltFile.readFile(top.getPath()).contains("cpu cpu_0"));
    }

    @Test
    public void defaultBorderExportsConduitsAsBorderPointsOfTheSystem() throws Exception {
        // Renamed so that its exported conduit gets the predictable name
        // pio_0_external_connection.
        add("parallel_io").setName("pio_0");
        click(DEBUG_MENU_NAME, DEBUG_SET_DEFAULT_BORDER);
        click(DEBUG_MENU_NAME, DEBUG_SHOW_SERIALIZED_ENSEMBLE);
        assertTrue(dialogText(DEBUG_SERIALIZED_ENSEMBLE_TITLE).contains("name=\"pio_0_external_connection\""));
    }

    @Test
    public void accessingHelpNamesWhereAModulesDocumentationOpens() throws Exception {
        // invokeLater because the help dialog is modal.
        EventQueue.invokeLater(() -> item(HELP_MENU_NAME, ACCESSING_HELP).doClick());   // a modal dialog
        await(() -> dialog(ACCESSING_HELP_WINDOW_TITLE) != null);
        JDialog help = dialog(ACCESSING_HELP_WINDOW_TITLE);
        String text = find(help, JLabel.class, l -> String.valueOf(l.getText()).contains("module of the system")).getText();
        onEdt(help::dispose);
        assertTrue(text, text.contains("right-click its component in the component library"));
    }

    @Test
    public void creditsAnimationLeavesTheWindowFreeToPaint() throws Exception {
        JMenuItem about = item(HELP_MENU_NAME, ABOUT_BOX);
        // About with Shift held opens the credits in a modal dialog with an empty title.
        EventQueue.invokeLater(() -> about.getAction().actionPerformed(
                new ActionEvent(about, ActionEvent.ACTION_PERFORMED, "", ActionEvent.SHIFT_MASK)));   // the credits, modal
        await(() -> dialog("") != null);
        ConfigVectors credits = find(dialog(""), ConfigVectors.class, c -> true);
        long[] waited = new long[20];
        // Twenty paints, 10 ms apart, each timed in whole milliseconds from the queueing to the
        // end of the paint.
        for (int i = 0; i < waited.length; i++, Thread.sleep(10)) {
            long start = System.nanoTime();
            EventQueue.invokeAndWait(() -> credits.paintImmediately(0, 0, 10, 10));
            waited[i] = (System.nanoTime() - start) / 1000000;
        }
        Arrays.sort(waited);
        // After sorting, the median (index 10) must stay under 30 ms, so the animation may not
        // hold the event thread.
        assertTrue("half the paints took " + waited[10] + " ms or more", waited[10] < 30);
    }

    @Test
    public void countModulesResultStaysShownInItsTaskWindow() throws Exception {
        // The system then holds three modules: the clock, the processor and this memory.
        add("onchip_memory");
        onEdt(() -> item(DEBUG_MENU_NAME, "Count Modules").doClick());
        // The task window's Close button is enabled only when the task has finished, so the result
        // is in the list.
        await(() -> dialog("Count Modules") != null && find(dialog("Count Modules"), JButton.class, b -> "Close".equals(b.getText())).isEnabled());
        ListModel<?> shown = find(dialog("Count Modules"), JList.class, l -> true).getModel();
        assertTrue(((LogRecord) shown.getElementAt(0)).getMessage().contains("demo: 3 modules"));
    }
}
