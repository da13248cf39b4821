/*
 * Drives the editor window's module table through the system table tool, on a system that starts
 * with a clock source and gets seven modules added in setUp by AddModuleEdit. Helpers find rows by
 * element identity, set cell values and run actions on the event thread, then drain the event
 * queue so row rebuilds posted by the tools land before any assertion reads the table. Tests check
 * the model itself, Error-level validation messages and undo/redo through the editor's own
 * actions. The Editor subclass runs tasks on the calling thread, so a task's changes exist as soon
 * as its run returns. Every field is rebuilt per test in a fresh temporary project folder, so
 * tests share no state.
 */
package com.torrazo.sopceditor.functional;

import static org.junit.Assert.*;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopceditor.actions.AddConnectionEdit;
import com.torrazo.sopceditor.actions.AddFilterEdit;
import com.torrazo.sopceditor.actions.AddModuleEdit;
import com.torrazo.sopceditor.actions.AutoAssignBaseAddressesEdit;
import com.torrazo.sopceditor.actions.DuplicateModuleEdit;
import com.torrazo.sopceditor.actions.LockAvalonBaseAddressEdit;
import com.torrazo.sopceditor.actions.SetAvalonBaseAddressEdit;
import com.torrazo.sopceditor.actions.SetColorEdit;
import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.sopcbuilder.SopcEnsembleEditor;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tools.InsertStreamingAdaptersTask;
import com.torrazo.sopceditor.tools.saveandload.LoadEnsembleTask;
import com.torrazo.sopceditor.tools.systemtable.DuplicateModuleAction;
import com.torrazo.sopceditor.tools.systemtable.RemoveDanglingConnectionsAction;
import com.torrazo.sopceditor.tools.systemtable.ReplaceModuleTask;
import com.torrazo.sopceditor.tools.systemtable.SetColorAction;
import com.torrazo.sopceditor.tools.systemtable.SystemAddressMapDisplay;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.sopceditor.tools.systemtable.filters.FilterAction;
import com.torrazo.sopceditor.tools.systemtable.filters.ShowConnectedAction;
import com.torrazo.sopceditor.tools.systemtable.filters.ShowFilterDialogAction;
import com.torrazo.sopceditor.tools.systemtable.widgets.IrqConnectionMatrixModel;
import com.torrazo.sopceditor.tools.systemtable.widgets.PossibleConnection;
import com.torrazo.sopceditor.util.EditorFileUtils;
import com.torrazo.sopceditor.util.EditorLibrary;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.FilterRule;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopceditor.util.SystemTableRuleFilter;
import com.torrazo.sopceditor.widgets.AbstractPropertyEditor;
import com.torrazo.sopceditor.widgets.ExternalPropertyEditor;
import com.torrazo.sopceditor.widgets.MegaWizardPropertyEditor2;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor.Status;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.sopcmodel.util.ISystemEditor;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.widgets.systemtable.SystemTable;
import com.torrazo.ui.widgets.systemtable.SystemTableEntry;
import com.torrazo.ui.widgets.systemtable.SystemTableModel;
import com.torrazo.ui.widgets.systemtable.TableColumnInfo;
import com.torrazo.utilities.AltFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor window's module table at work, through the system table tool, its actions, module
 * editors and edits, on a system made as the Add button makes it.
 */
public class ModuleTableTest {
    /**
     * Stub tool root, made absolute so the library options and the project properties get the same
     * path whatever the working directory is.
     */
    private static final File ROOT = new File("stubs/cadroot").getAbsoluteFile();
    /**
     * Logger handed to every task's run; no test reads what it receives.
     */
    private static final Logger LOG = Logger.getAnonymousLogger();

    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so files such as
     * filters.xml written by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in setUp: model wraps system with its library and project properties. Several tests
     * build more Editor instances on this same model.
     */
    private EnsembleModel model;
    private Ensemble system;
    private Editor editor;
    /**
     * The table tool found in editor, and the table it owns; row and column lookups all go through
     * this table's SystemTableModel.
     */
    private SystemTableTool tool;
    private SystemTable table;

    /** The editor window (not shown) running its tasks at once. */
    private static class Editor extends SopcEnsembleEditor {
        Editor(EnsembleModel model) {
            super(model);
        }

        /**
         * Runs the task straight away on the calling thread with LOG, so tests can assert on its
         * results right after the call.
         */
        @Override
        public void runTask(IEditorTask task) {
            task.run(LOG);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The project folder; the library's project path, the ensemble file and the saved UI
        // properties all resolve under it.
        File dir = folder.newFolder("proj");
        // The library is built with dir as its project path, so components written into the
        // project folder later can be found by a library made the same way.
        Conan library = LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + ROOT}, ROOT, dir.getPath(), new NullMessageLogger());
        // The new system already holds a clock source; later tests check connections to
        // clock_source_0.clk.
        system = EditorUtils.createNewEnsembleWithClock(HDLLanguage.VERILOG, EDeviceFamily.CYCLONEII, library);
        system.setName("demo");
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(dir);
        properties.setQuartusRootdir(ROOT);
        properties.setQuartusProject("demo");
        // The ensemble file is the default one for this folder and system name; filter tests later
        // save next to it.
        properties.setEnsembleFile(EditorFileUtils.getDefaultEnsembleFile(dir, system));
        EditorUtils.setQuartusProjectInfo(system, properties);
        model = new EnsembleModel(system, library, properties);
        editor = new Editor(model);
        // tool(editor) picks the SystemTableTool out of the editor's tools.
        tool = tool(editor);
        table = tool.getTable();
        // Pairs of library component name and instance name. The loop reads index i as the
        // component and i+1 as the name, so the array length must stay even. The order here is the
        // order of the added modules.
        String[] parts = {"cpu", "cpu", "onchip_memory", "ram1", "onchip_memory", "ram2", "altera_avalon_uart_classic", "uart",
            "parallel_io", "pio", "stream_source", "src", "stream_sink", "sink"};
        for (int i = 0; i < parts.length; i += 2) {
            IModule module = EditorLibrary.createModule(library, parts[i]);
            module.setName(parts[i + 1]);
            // Each module goes in through the tool's executeUndoableEdit, the same way the Add
            // button adds one.
            tool.executeUndoableEdit(new AddModuleEdit(system, module, library));
        }
        // Lets the table rebuild its rows for the added modules before any test reads them.
        flush();
    }

    private static SystemTableTool tool(Editor editor) {
        // Takes the first tool that is a SystemTableTool; get() throws if the editor has none.
        return (SystemTableTool) editor.getTools().stream().filter(t -> t instanceof SystemTableTool).findFirst().get();
    }

    /** Runs what the tools posted to the event thread (row rebuilds), twice for what that posts. */
    private static void flush() throws Exception {
        // invokeAndWait returns only after everything queued before it has run. The second call
        // also covers runnables that those ones posted. Anything posted a third level deep is not
        // waited for.
        EventQueue.invokeAndWait(() -> { });
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Module by instance name. Tests expect null once a module has been removed or its add undone.
     */
    private IModule m(String name) {
        return EditorUtils.getModule(system, name);
    }

    /**
     * Connection point by its dotted module and interface name, such as "ram1.s1".
     */
    private IConnectionPoint cp(String name) {
        return EnsembleUtils.findConnectionPoint(system, name);
    }

    private SystemTableModel rows() {
        return table.getSystemTableModel();
    }

    /** The table row showing the module or connection point. */
    private int row(IElement element) throws Exception {
        // Flushes first, so the row list reflects the last change.
        flush();
        List<SystemTableEntry> entries = rows().getTableEntries();
        for (int r = 0; r < entries.size(); r++) {
            // A row counts only if it holds this very object and its module flag agrees with the
            // element's type. A module is matched only on a module row and a connection point only
            // on a non-module row.
            if (entries.get(r).getElement() == element && entries.get(r).isModule() == element instanceof IModule) {
                return r;
            }
        }
        // Returns -1 when no row shows the element, for example when it is collapsed or filtered
        // out. Several tests assert on that.
        return -1;
    }

    private void select(IElement element) throws Exception {
        // Row is looked up before entering the event thread, because row() itself calls
        // invokeAndWait, which cannot be called from the event dispatch thread.
        int r = row(element);
        EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(r, r));
    }

    private int column(String id) {
        // Gives the model index of the column with that id, not its view index. The clock column
        // test converts it with convertColumnIndexToView before asking the view for a cell editor.
        List<TableColumnInfo> infos = rows().getColumnInfos();
        for (int c = 0; c < infos.size(); c++) {
            if (infos.get(c).getId().equals(id)) {
                return c;
            }
        }
        // An unknown id fails the test here instead of returning an index that would point at the
        // wrong cell.
        throw new AssertionError("no column " + id);
    }

    /** Types a value into a cell as the cell editor hands it over. */
    private void type(String columnId, IElement element, Object value) throws Exception {
        int r = row(element);
        // Goes through the model's setValueAt, the path a finished cell editor takes. The value
        // has the editor's type: a String for names, addresses and tags, a Boolean for the enabled
        // column.
        EventQueue.invokeAndWait(() -> rows().setValueAt(value, r, column(columnId)));
        flush();
    }

    /** The tool's action with that ActionId, or of that class. */
    private Action action(Object key) {
        // The key is either an Action class, matched with isInstance, or an ActionId whose
        // toString is compared with each ActionWithId's id. The first match wins, and get() throws
        // if there is none.
        return tool.getActions().stream().filter(a -> key instanceof Class ? ((Class<?>) key).isInstance(a)
                : a instanceof ActionWithId && key.toString().equals(((ActionWithId) a).getActionId())).findFirst().get();
    }

    private void run(Action action) throws Exception {
        // The action gets a null event. edit() builds a real ActionEvent when modifier keys
        // matter.
        EventQueue.invokeAndWait(() -> action.actionPerformed(null));
        flush();
    }

    private void undo() throws Exception {
        // Uses the editor's own undo action, as the menu does. The last step the editor recorded
        // is reverted, and the table is then flushed.
        run(editor.getUndoAction());
    }

    private void redo() throws Exception {
        run(editor.getRedoAction());
    }

    private long base(String slave) {
        // Base address the system holds for that slave connection point, read straight from the
        // model and not from the table.
        return EditorUtils.getBaseAddress(system, cp(slave));
    }

    private List<String> errors() {
        // Validates the whole system into a new logger and keeps only Error-level problem
        // descriptions, so warnings never fail a test.
        MessageLogger logger = MessageLogger.create();
        system.validate(logger);
        return logger.getMessages().stream().filter(m -> m.getLevel() == EMessageLevel.Error)
                .map(IMessage::getProblemDescription).collect(Collectors.toList());
    }

    private IConnection connection(String start, String end) {
        // Matches start and end by identity with the points looked up now. Returns null when no
        // such connection exists.
        return system.getConnections().stream().filter(c -> c.getStart() == cp(start) && c.getEnd() == cp(end))
                .findFirst().orElse(null);
    }

    /** A click of that button in the Connections column on the master's line at the row; gives the column's component. */
    private Container click(String master, IElement element, int button) throws Exception {
        // The Connections column is a single component drawn over all rows, so mouse events go to
        // it directly instead of through the table.
        Container matrix = (Container) rows().getColumnInfos().get(column("connections")).getUiWrangler().getColumnComponent();
        // Only masters that the active filter includes take up a column in the matrix, so the
        // master's index is counted among those.
        List<IConnectionPoint> masters = rows().getMasters().stream()
                .filter(p -> rows().getFilter() == null || rows().getFilter().includes(p)).collect(Collectors.toList());
        // A master at index 1 gets x = 1*16+8 = 24, the middle of its column.
        int x = masters.indexOf(cp(master)) * 16 + 8;   // a column of 16 pixels per master
        // y is the middle of the row. With a row height of 16, row 3 gives 3*16+8 = 56.
        int y = row(element) * table.getRowHeight() + table.getRowHeight() / 2;
        // Sends a single MOUSE_CLICKED event with that button and no modifier mask, and no press
        // or release events.
        EventQueue.invokeAndWait(() -> matrix.dispatchEvent(new MouseEvent(matrix, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button)));
        flush();
        // Returned so a caller can search it for a field that a click leaves in the matrix.
        return matrix;
    }

    /** Clicks the window's menu items with that text. */
    private void menuItem(String text) throws Exception {
        // The menu bar belongs to the frame that holds the editor component; the cast fails if
        // that window is not a JFrame.
        JMenuBar bar = ((JFrame) SwingUtilities.getWindowAncestor(editor.getComponent())).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component item : bar.getMenu(i).getMenuComponents()) {
                // Every item whose text contains the string is clicked, not only the first. Only
                // components placed directly in each top-level menu are searched, so items inside
                // submenus are never reached.
                if (item instanceof JMenuItem && ((JMenuItem) item).getText().contains(text)) {
                    EventQueue.invokeAndWait(((JMenuItem) item)::doClick);
                }
            }
        }
    }

    @Test
    public void editParametersFinishIsOneUndoStepCancelRemovesTheAddedModule() throws Exception {
        // The first pass cancels and the second finishes. The callback sets memorySize to 8192
        // both times. The cancelled ram3 must be gone for the second one to keep the same name and
        // be the module m("ram3") finds.
        for (Status answer : new Status[] {Status.CANCEL, Status.OK}) {
            IModule ram = EditorLibrary.createModule(model.getLibrary(), "onchip_memory");
            ram.setName("ram3");
            AddModuleEdit add = new AddModuleEdit(system, ram, model.getLibrary());
            // The add is executed directly, not through the tool, then handed to the property
            // editor as its initial edit.
            add.execute();
            // The external editor callback sets memorySize to 8192 and answers with this pass's
            // Status.
            ExternalPropertyEditor propertyEditor = new ExternalPropertyEditor(tool, ram, (type, dir, name, logger) -> {
                ram.setValue("memorySize", 8192L);
                return answer;
            }, new NullMessageLogger(), true);
            propertyEditor.setInitialEdit(add);
            propertyEditor.runEditor(false);
        }
        assertEquals(8192L, m("ram3").getValue("memorySize", Long.class));
        // One undo removes ram3 entirely, so the add and the parameter change form a single step.
        undo();
        assertNull(m("ram3"));
        redo();
        assertEquals(8192L, m("ram3").getValue("memorySize", Long.class));
    }

    @Test
    public void renameInTheNameCellDropsHdlKeywords() throws Exception {
        IModule uart = m("uart");
        // The space becomes an underscore: "my uart" is stored as "my_uart".
        type("name", uart, "my uart");
        assertEquals("my_uart", uart.getName());
        // "module" is an HDL keyword, so this rename is dropped and "my_uart" stays.
        type("name", uart, "module");
        assertEquals("my_uart", uart.getName());
        // A single undo goes back to "uart", so the rejected rename left no step of its own in the
        // history.
        undo();
        assertEquals("uart", uart.getName());
    }

    @Test
    public void duplicateMakesUnconnectedCopiesInOneStep() throws Exception {
        select(m("uart"));
        // The copy's instance name gets the _0 suffix, and it keeps the source's parameters, such
        // as the uart's 115200 baud rate.
        run(action(DuplicateModuleAction.class));
        IModule copy = m("uart_0");
        assertEquals(115200, copy.getValue("baudRate", Integer.class));
        assertTrue(EditorUtils.getConnections(system, cp("uart_0.s1")).isEmpty());
        undo();
        assertNull(m("uart_0"));
    }

    @Test
    public void removeTakesTheConnectionsAlongAndUndoRestoresThem() throws Exception {
        select(m("ram2"));
        // Connection count taken before the removal, so undo can be checked for bringing every
        // connection back, not just the one named below.
        int connections = system.getConnections().size();
        run(action(ActionId.REMOVE_MODULE));
        assertNull(m("ram2"));
        assertNull(connection("cpu.data_master", "ram2.s1"));
        undo();
        assertEquals(connections, system.getConnections().size());
        assertNotNull(connection("cpu.data_master", "ram2.s1"));
    }

    @Test
    public void useColumnDisablesAModule() throws Exception {
        // The enabled column takes a Boolean; false disables pio in the system.
        type("enabled", m("pio"), false);
        assertFalse(system.isEnabled(m("pio")));
        undo();
        assertTrue(system.isEnabled(m("pio")));
    }

    @Test
    public void moveActionsReorderRows() throws Exception {
        select(m("sink"));
        run(action(ActionId.MOVE_TO_TOP));
        // Move to top puts sink above cpu.
        assertTrue(row(m("sink")) < row(m("cpu")));
        // One step down from there puts sink just after cpu and before ram1.
        run(action(ActionId.MOVE_DOWN));
        assertTrue(row(m("sink")) > row(m("cpu")) && row(m("sink")) < row(m("ram1")));
        run(action(ActionId.MOVE_TO_BOTTOM));
        assertTrue(row(m("sink")) > row(m("src")));
    }

    @Test
    public void collapseAllHidesTheInterfaceRowsAndExpandAllShowsThem() throws Exception {
        // Collapsing clears each module's expanded state, so ram1's interface rows are not shown
        // and row() gives -1 for ram1.s1.
        run(action(ActionId.COLLAPSE_ALL));
        assertFalse(EditorUtils.isExpanded(system, m("ram1")));
        assertEquals(-1, row(cp("ram1.s1")));
        run(action(ActionId.EXPAND_ALL));
        // Expanding shows the interface row again, below its module row.
        assertTrue(row(cp("ram1.s1")) > row(m("ram1")));
    }

    @Test
    public void connectionsMatrixTogglesAConnection() throws Exception {
        // ram1.s1 is connected to cpu.data_master after setUp, so the first left click disconnects
        // it and the second connects it again.
        click("cpu.data_master", cp("ram1.s1"), MouseEvent.BUTTON1);
        assertNull(connection("cpu.data_master", "ram1.s1"));
        click("cpu.data_master", cp("ram1.s1"), MouseEvent.BUTTON1);
        assertNotNull(connection("cpu.data_master", "ram1.s1"));
        click("cpu.data_master", cp("ram1.s1"), MouseEvent.BUTTON3);
        assertNotNull("a right click only selects", connection("cpu.data_master", "ram1.s1"));
        // The same matrix connects streaming points; undo shows the connection did not exist
        // before this click.
        click("src.out", cp("sink.in"), MouseEvent.BUTTON1);
        assertNotNull(connection("src.out", "sink.in"));
        undo();
        assertNull(connection("src.out", "sink.in"));
    }

    @Test
    public void arbitrationPriorityIsKeptInRange() throws Exception {
        // Turns on the arbitration display through its menu item. After that, a click on a
        // connection cell leaves a text field in the matrix.
        menuItem(EditorResource.SHOW_ARBITRATION.toString());
        // Each pass clicks the cell again to get the field, then types a value. 500 is out of
        // range; 7 is accepted.
        for (String typed : new String[] {"500", "7"}) {
            JTextField field = find(click("cpu.data_master", cp("ram1.s1"), MouseEvent.BUTTON1), JTextField.class);
            field.setText(typed);
            // postActionEvent fires the field's action as pressing Enter would.
            EventQueue.invokeAndWait(field::postActionEvent);
        }
        assertEquals(7, connection("cpu.data_master", "ram1.s1").getValue("arbitrationPriority", Integer.class));
        undo();
        // Undo after the accepted 7 returns to 100, so the out-of-range 500 left no value in
        // between.
        assertEquals(100, connection("cpu.data_master", "ram1.s1").getValue("arbitrationPriority", Integer.class));
    }

    @Test
    public void irqColumnSetsNumbersAndNcDisconnects() throws Exception {
        // The IRQ matrix model is built directly and bound to the table's model. Column 0 is its
        // first interrupt master, which the asserts show to be cpu.irq.
        IrqConnectionMatrixModel irq = new IrqConnectionMatrixModel(tool);
        irq.setTableModel(rows());
        PossibleConnection cell = irq.getPossibleConnection(0, row(m("uart")));
        // Values go in as typed strings; 40 is stored, and validation then reports IRQ 40 as an
        // error.
        irq.setAttributeValue(cell, "irqNumber", "40");
        assertEquals(40, connection("cpu.irq", "uart.irq").getValue("irqNumber", Integer.class));
        assertTrue(errors().toString(), errors().toString().contains("IRQ 40"));
        // "NC" removes the connection instead of storing a number, which also clears the error.
        irq.setAttributeValue(cell, "irqNumber", "NC");
        assertNull(connection("cpu.irq", "uart.irq"));
        assertTrue(errors().isEmpty());
    }

    @Test
    public void autoAssignIrqsNumbersFromTheLowestFree() throws Exception {
        // Both IRQs are set to 7 directly on the connections, outside any edit, to make a clash.
        connection("cpu.irq", "uart.irq").setValue("irqNumber", 7);
        connection("cpu.irq", "pio.irq").setValue("irqNumber", 7);
        assertTrue(errors().toString(), errors().toString().contains("IRQ 7 of cpu.irq is already used"));
        // Auto-assign gives out 0 and 1, the lowest numbers, to uart and then pio.
        run(action(ActionId.AUTO_ASSIGN_IRQS));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(connection("cpu.irq", "uart.irq").getValue("irqNumber", Integer.class),
                connection("cpu.irq", "pio.irq").getValue("irqNumber", Integer.class)));
    }

    @Test
    public void baseCellSetsTheAddressAndOverlapIsAnErrorUntilMoved() throws Exception {
        // 0x1000 is stored, but validation reports that uart.s1 then overlaps another slave.
        type("baseaddress", cp("uart.s1"), "0x1000");
        assertEquals(0x1000L, base("uart.s1"));
        assertTrue(errors().toString().contains("overlaps"));
        // Input without a 0x prefix is still read as hex: "8000" is stored as 0x8000.
        type("baseaddress", cp("uart.s1"), "8000");
        assertEquals(0x8000L, base("uart.s1"));
        assertTrue(errors().isEmpty());
        // Undo reverts only the last base edit, back to 0x1000.
        undo();
        assertEquals(0x1000L, base("uart.s1"));
    }

    @Test
    public void lockActionTogglesTheSlaveLockItsCellAndItsLabel() throws Exception {
        Action lock = action(ActionId.LOCK_AVALON_BASE_ADDRESS);
        select(cp("ram2.s1"));
        // The action's label depends on the selected slave's lock state and reads "lock" while
        // ram2.s1 is unlocked.
        assertEquals(EditorResource.LOCK_BASE_ADDRESS.toString(), lock.getValue(Action.NAME));
        run(lock);
        assertTrue(EditorUtils.isBaseAddressLocked(system, cp("ram2.s1")));
        // A locked slave's base address cell is no longer editable.
        assertFalse(rows().isCellEditable(row(cp("ram2.s1")), column("baseaddress")));
        assertEquals(EditorResource.UNLOCK_BASE_ADDRESS.toString(), lock.getValue(Action.NAME));
        run(lock);
        assertFalse(EditorUtils.isBaseAddressLocked(system, cp("ram2.s1")));
    }

    @Test
    public void autoAssignBaseAddressesClearsOverlaps() throws Exception {
        // Putting pio.s1 at base 0 yields at least one validation error.
        type("baseaddress", cp("pio.s1"), "0");
        assertFalse(errors().isEmpty());
        run(action(ActionId.AUTO_ASSIGN_BASE_ADDRESSES));
        assertTrue(errors().toString(), errors().isEmpty());
        for (String slave : new String[] {"ram1.s1", "ram2.s1", "uart.s1", "pio.s1"}) {
            // Each base must be a multiple of its own span: a 0x1000-byte slave may sit at 0x3000
            // but not at 0x3800.
            assertEquals(slave + " aligned to its span", 0, base(slave) % EnsembleUtils.getConnectionPointAddressSpan(system, cp(slave)));
        }
        // One undo reverts the whole auto-assign, so pio.s1 is back at 0.
        undo();
        assertEquals(0L, base("pio.s1"));
    }

    @Test
    public void addressMapShowsEachSlavePerMaster() throws Exception {
        // A second cpu gives the address map two masters.
        IModule cpu2 = EditorLibrary.createModule(model.getLibrary(), "cpu");
        cpu2.setName("cpu2");
        tool.executeUndoableEdit(new AddModuleEdit(system, cpu2, model.getLibrary()));
        // The first JTable found, depth first, in the display that SystemAddressMapDisplay builds
        // for the system.
        JTable map = find(SystemAddressMapDisplay.createDisplay(system), JTable.class);
        assertEquals(Arrays.asList("cpu.data_master", "cpu2.data_master"), Arrays.asList(map.getColumnName(0), map.getColumnName(1)));
        // Ranges are inclusive at both ends: 0x00001000 to 0x00001fff is 4096 bytes.
        assertEquals("0x00001000 - 0x00001fff", map.getValueAt(1, 1));   // ram2 as the second master sees it
    }

    /**
     * find(c, type) returns the first component of that type, with every candidate accepted.
     */
    private static <T> T find(Component c, Class<T> type) {
        return find(c, type, t -> true);
    }

    private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        // Checks the component itself before its children, so an outer match wins. Once something
        // is found, the loop stops searching deeper, so the first match in child order is kept.
        T found = type.isInstance(c) && test.test(type.cast(c)) ? type.cast(c) : null;
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found = found != null ? found : find(child, type, test);
        }
        return found;
    }

    @Test
    public void clockColumnConnectsTheClockInputs() throws Exception {
        // Duplicating ram1 through this edit gives ram_0, whose clock input validation reports as
        // a problem.
        tool.executeUndoableEdit(new DuplicateModuleEdit(system, model.getLibrary(), Arrays.asList(m("ram1"))));
        assertTrue(errors().toString(), errors().toString().contains("ram_0.clk"));
        int r = row(cp("ram_0.s1"));
        // Cell editors are asked for by view index, so the model index from column() is converted
        // first.
        int c = table.convertColumnIndexToView(column("inputclock"));
        EventQueue.invokeAndWait(() -> {
            // The clock cell's editor is a combo box. Its first item is what the user would pick,
            // and it is set through the model by model index.
            JComboBox<?> box = (JComboBox<?>) table.getCellEditor(r, c).getTableCellEditorComponent(table, null, true, r, c);
            rows().setValueAt(box.getItemAt(0), r, column("inputclock"));
        });
        // The clock input now has exactly one connection, and the error is gone.
        assertEquals(1, EditorUtils.getConnections(system, cp("ram_0.clk")).size());
        assertTrue(errors().isEmpty());
    }

    @Test
    public void tagsCellSplitsTags() throws Exception {
        // Comma-separated input; the space after the comma is dropped, giving "mem" and "fast" in
        // that order.
        type("tags", cp("ram1.s1"), "mem, fast");
        List<String> tags = new ArrayList<String>();
        // getTags fills the list passed in instead of returning one.
        EditorUtils.getTags(system, cp("ram1.s1"), tags);
        assertEquals(Arrays.asList("mem", "fast"), tags);
    }

    @Test
    public void setColorFollowsTheSelectedMasters() throws Exception {
        SetColorAction setColor = new SetColorAction(tool);
        select(cp("cpu.data_master"));
        // The action is enabled once a master connection point is selected.
        assertTrue(setColor.isEnabled());
        // The colour is applied through a SetColorEdit on the tool. Undo then clears it back to no
        // colour, which reads as null.
        tool.executeUndoableEdit(new SetColorEdit(system, Arrays.asList(cp("cpu.data_master")), Color.RED));
        assertEquals(Color.RED, EditorUtils.getColor(system, cp("cpu.data_master"), null));
        undo();
        assertNull(EditorUtils.getColor(system, cp("cpu.data_master"), null));
    }

    @Test
    public void hiddenColumnsStayHiddenInTheNextWindow() throws Exception {
        int columns = table.getColumnCount();
        // The menu item with the Description column's text hides that column.
        menuItem(EditorResource.COLUMN_DESCRIPTION.toString());
        assertEquals(columns - 1, table.getColumnCount());
        // A second Editor on the same model also starts one column short, so the hidden column
        // outlasts the first table.
        assertEquals(columns - 1, tool(new Editor(model)).getTable().getColumnCount());
    }

    @Test
    public void filtersShowConnectedAndTagRulesAreSaved() throws Exception {
        // Tags ram2.s1 as "fast" for the tag filter below.
        type("tags", cp("ram2.s1"), "fast");
        ShowConnectedAction connected = new ShowConnectedAction(tool);
        select(cp("ram1.s1"));
        // Show Connected with ram1.s1 selected keeps cpu and hides ram2.
        run(connected);
        assertEquals(-1, row(m("ram2")));
        assertTrue(row(m("cpu")) >= 0);
        SystemTableRuleFilter fast = new SystemTableRuleFilter("fast ones");
        // The filter accepts elements whose tag is "fast".
        fast.addAllRule(new FilterRule(FilterRule.What.TAG, FilterRule.How.IS, "fast"));
        tool.executeUndoableEdit(new AddFilterEdit(model.getProjectProperties(), fast));
        // Switching to the tag filter shows ram2 and hides uart.
        run(new FilterAction(tool, fast));
        assertTrue(row(m("ram2")) >= 0);
        assertEquals(-1, row(m("uart")));
        // Saving the UI properties writes the filters to .sopc_builder/filters.xml in the project
        // folder, and the new filter's name must be in it.
        model.getProjectProperties().saveUiProperties(SopcEnsembleEditor.UI_PREFERENCES_PATH);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(model.getProjectProperties().getProjectDirectory(),
                ".sopc_builder/filters.xml").toPath())).contains("fast ones"));
    }

    @Test
    public void replaceWithAnotherVersionKeepsNameAndConnections() throws Exception {
        // The 1.0 version of parallel_io; get() throws if the library has none.
        IElementClass<?> old = EditorLibrary.getAllModuleClassVersions(model.getLibrary(), "parallel_io").stream()
                .filter(c -> c.getVersion().getShortString().equals("1.0")).findFirst().get();
        // The task is run at once with LOG, not through the editor.
        new ReplaceModuleTask(tool, system, m("pio"), old).run(LOG);
        assertEquals("1.0", m("pio").getElementClass().getVersion().getShortString());
        assertNotNull(connection("cpu.data_master", "pio.s1"));
        assertFalse(EditorUtils.getDanglingConnections(system).isEmpty());   // the irq the old version had
        int r = row(m("pio"));
        // The window must be showing for the popup menu to appear on screen.
        Window window = SwingUtilities.getWindowAncestor(table);
        EventQueue.invokeAndWait(() -> {
            window.setVisible(true);
            Rectangle cell = table.getCellRect(r, 0, true);
            // MOUSE_PRESSED with button 3 and popupTrigger set, 5 pixels inside the first cell of
            // pio's row, opens that row's popup menu.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                    cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        // The open popup is the first element of the menu selection path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue("the newer version is offered back", Arrays.stream(popup.getComponents())
                .anyMatch(c -> c instanceof JMenuItem i && "Replace with Version 1.1".equals(i.getText())));
        // Closes the window so it does not linger into later steps.
        EventQueue.invokeAndWait(window::dispose);
        File proj = model.getProjectProperties().getProjectDirectory();
        new File(proj, "dual").mkdir();
        new File(proj, "dual_old").mkdir();
        // Two components written into the project folder: dual at 1.1 with clock inputs clk and
        // clk2 and s1 on clk, and dual_old at 1.0 with only clk2 and s1 on clk2.
        AltFile.writeFile(new File(proj, "dual/dual_hw.tcl").getPath(), "set_module_property VERSION 1.1\n"
                + "add_interface clk clock end\nadd_interface clk2 clock end\nadd_interface s1 avalon end clk\n");
        AltFile.writeFile(new File(proj, "dual_old/dual_hw.tcl").getPath(), "set_module_property VERSION 1.0\n"
                + "add_interface clk2 clock end\nadd_interface s1 avalon end clk2\n");
        // A new library on the same project folder, so that it finds both written components.
        Conan library = LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + ROOT}, ROOT, proj.getPath(), new NullMessageLogger());
        IModule dual = EditorLibrary.createModule(library, "dual");
        dual.setName("dual");
        tool.executeUndoableEdit(new AddModuleEdit(system, dual, library));
        // Replaces dual with the second entry in its version list; the undo below must put each
        // clock input back on its own connection.
        new ReplaceModuleTask(tool, system, dual, EditorLibrary.getAllModuleClassVersions(library, "dual").get(1)).run(LOG);
        undo();   // each clock input back on its own clock connection
        assertNotNull(connection("clock_source_0.clk", "dual.clk"));
        assertNotNull(connection("clock_source_0.clk", "dual.clk2"));
    }

    @Test
    public void removeDanglingConnectionsTakesThemAllAndUndoBringsThemBack() throws Exception {
        IModule pio = m("pio");
        // Removing pio straight from the system, outside any edit, leaves its connections
        // dangling.
        system.removeElement(pio);
        Action remove = action(RemoveDanglingConnectionsAction.class);
        // Enabled state is read on the event thread, where actions update it.
        EventQueue.invokeAndWait(() -> assertTrue(remove.isEnabled()));
        run(remove);
        assertTrue(EditorUtils.getDanglingConnections(system).isEmpty());
        undo();
        // After undo, three dangling connections are back: pio's connections from setUp.
        assertEquals(3, EditorUtils.getDanglingConnections(system).size());
    }

    @Test
    public void insertStreamingAdaptersAfterTheSource() throws Exception {
        // A streaming connection from src.out to sink.in, added below as an undoable edit.
        IConnection stream = EditorLibrary.createConnection(model.getLibrary(), "avalon_streaming");
        stream.setStart(cp("src.out"));
        stream.setEnd(cp("sink.in"));
        tool.executeUndoableEdit(new AddConnectionEdit(system, stream));
        // The task inserts an adapter, named after the source point and the sink, between the two
        // ends.
        new InsertStreamingAdaptersTask(tool).run(LOG);
        IModule adapter = m("src_out_to_sink_adapter");
        assertNotNull(adapter);
        assertEquals(row(m("src")) + 2, row(adapter));   // src, src.out, then the adapter
        // After two undos the adapter is gone and the direct connection from src.out to sink.in is
        // back.
        undo();
        undo();
        assertNull(m("src_out_to_sink_adapter"));
        assertNotNull(connection("src.out", "sink.in"));
    }

    @Test
    public void modulesWithoutParametersHaveNoEditor() throws Exception {
        // src has no parameters to edit, unlike ram1.
        assertFalse(EditorUtils.hasEditor(m("src")));
        assertTrue(EditorUtils.hasEditor(m("ram1")));
        select(m("src"));
        // With src selected, the edit action is disabled; this is read on the event thread.
        EventQueue.invokeAndWait(() -> assertFalse(action(ActionId.EDIT_MODULE).isEnabled()));
    }

    @Test
    public void accessorChangesAreUndoneOnTheirOwnElement() throws Exception {
        // One-slot array so the lambda can hand the accessor it gets back to the test.
        ISystemEditor.ISystemAccessor[] accessor = {null};
        // A bean module whose ISystemEditor extension stores the accessor it is given.
        IModule host = new BeanModuleClass("system_wizard", "1.0")
                .putModuleExtension(ISystemEditor.class, module -> a -> accessor[0] = a).newInstance();
        // The host is added straight to the system, not through an edit.
        system.addElement(host);
        new AbstractPropertyEditor(tool, host) {
            @Override
            protected void createDialog(Window owner, boolean useFrame) {
                // A dialog whose setVisible does nothing, so no window is ever shown.
                setDialog(new JDialog() {
                    @Override
                    public void setVisible(boolean visible) {
                    }
                });
                // Changes ram1 through the accessor, not the host that the editor is open on;
                // saveChangedProperties then records the change.
                accessor[0].setValue(m("ram1"), "memorySize", 8192L);
                saveChangedProperties();
            }
        }.runEditor(false);
        undo();
        // Undo restores ram1's 4096 even though the editor was opened on the host.
        assertEquals(4096L, m("ram1").getValue("memorySize", Long.class));
        redo();
        assertEquals(8192L, m("ram1").getValue("memorySize", Long.class));
    }

    @Test
    public void wizardStepsFollowTheTreeAfterAGroupIsCollapsed() throws Exception {
        // The names put x and y under group A and z under group B, so the tree rows are A, x, y,
        // B, z and row 4 is z.
        JPanel[] panels = {new JPanel(), new JPanel(), new JPanel()};
        panels[0].setName("A:x");
        panels[1].setName("A:y");
        panels[2].setName("B:z");
        // A wizard with no root panel whose sub-panels are the three named panels.
        IModule host = new BeanModuleClass("grouped_wizard", "1.0").putModuleExtension(IMegaWizard.class, module -> new IMegaWizard() {
            public void setToolContext(EToolContext context) { }
            public void setDeviceFamily(IDeviceFamily family) { }
            public void setAllowedDeviceFamilies(Collection<IDeviceFamily> families) { }
            public void setPreferences(String preferences) { }
            public String getPreferences() { return ""; }
            public JPanel getMegaWizardRoot(IMessageLogger logger, IMegaWizardEventHandler handler) { return null; }
            public JPanel[] getMegaWizardSubPanels(IMessageLogger logger, IMegaWizardEventHandler handler) { return panels; }
        }).newInstance();
        system.addElement(host);
        Window[] wizard = {null};
        // Built on the event thread. The instance initializer creates the dialog without showing
        // it and keeps it for the test.
        EventQueue.invokeAndWait(() -> new MegaWizardPropertyEditor2(tool, host, null, List.of(), IMegaWizard.EToolContext.SOPC_BUILDER) {
            {
                createDialog(null, false);
                wizard[0] = getDialog();
            }
        });
        JTree tree = find(wizard[0], JTree.class);
        // Next and previous buttons are found by their resource text.
        AbstractButton next = find(wizard[0], AbstractButton.class, b -> EditorResource.NEXT_TAB.toString().equals(b.getText()));
        AbstractButton previous = find(wizard[0], AbstractButton.class, b -> EditorResource.PREVIOUS_TAB.toString().equals(b.getText()));
        EventQueue.invokeAndWait(() -> {
            tree.setSelectionRow(4);   // z, the last panel
            tree.collapseRow(0);
            // With z, the last panel, selected, there is no next step.
            assertFalse(next.isEnabled());
            // Previous from z lands on y, even though group A is collapsed.
            previous.doClick();
            assertSame(panels[1], ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject());
            tree.collapseRow(0);       // moves the selection to group A
            // Next from group A selects x, its first panel.
            next.doClick();
            assertSame(panels[0], ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject());
            wizard[0].dispose();
        });
    }

    @Test
    public void autoAssignKeepsOthersOffALockedRange() throws Exception {
        // uart.s1 is placed at 0 and locked before auto-assign runs.
        tool.executeUndoableEdit(new SetAvalonBaseAddressEdit(system, cp("uart.s1"), 0));
        tool.executeUndoableEdit(new LockAvalonBaseAddressEdit(system, cp("uart.s1"), true));
        tool.executeUndoableEdit(new AutoAssignBaseAddressesEdit(system));
        // Auto-assign keeps the locked slave at 0 and moves the others off its range, leaving no
        // errors.
        assertEquals(0L, base("uart.s1"));
        assertTrue(errors().toString(), errors().isEmpty());
    }

    @Test
    public void setColorIsOffWithNothingSelected() throws Exception {
        // Nothing is selected at the start of a test, so the new action starts disabled.
        EventQueue.invokeAndWait(() -> assertFalse(new SetColorAction(tool).isEnabled()));
    }

    @Test
    public void noStreamingTransformerLeavesTheSystemAlone() throws Exception {
        Conan library = model.getLibrary();
        // A library like the current one, except that looking up an ITransformer catalog card
        // gives null, so no streaming transformer is found.
        model.setLibrary(new Conan(library.getPluginPaths()) {
            @Override
            public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version,
                    IMessageLogger logger) {
                return subtype == ITransformer.class ? null : library.findCatalogCard(type, subtype, name, version, logger);
            }
        });
        // Total of modules and connections before the task. It must be unchanged afterwards.
        int elements = system.getModules().size() + system.getConnections().size();
        new InsertStreamingAdaptersTask(tool).run(LOG);
        assertEquals(elements, system.getModules().size() + system.getConnections().size());
    }

    @Test
    public void filterChosenBeforeARestartIsTheSavedOneAfterIt() throws Exception {
        SystemTableRuleFilter fast = new SystemTableRuleFilter("fast ones");
        tool.executeUndoableEdit(new AddFilterEdit(model.getProjectProperties(), fast));
        run(new FilterAction(tool, fast));
        File file = model.getProjectProperties().getEnsembleFile();
        // The system and the UI properties are both saved, the state a restart reads back.
        EnsembleIO.saveEnsemble(system, file, new NullMessageLogger());
        model.getProjectProperties().saveUiProperties(SopcEnsembleEditor.UI_PREFERENCES_PATH);

        Editor restarted = restart();
        // The new window loads the saved system, then the table is flushed.
        new LoadEnsembleTask(file, restarted).run(LOG);
        flush();
        ((SystemTableRuleFilter) tool(restarted).getTable().getSystemTableModel().getFilter()).setName("renamed");
        restarted.getModel().getProjectProperties().saveUiProperties(SopcEnsembleEditor.UI_PREFERENCES_PATH);
        // filters.xml lies in .sopc_builder next to the ensemble file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(file.getParentFile(),
                ".sopc_builder/filters.xml").toPath())).contains("renamed"));
    }

    @Test
    public void filterRenamedInTheDialogStaysActiveAfterARestart() throws Exception {
        SystemTableRuleFilter fast = new SystemTableRuleFilter("fast ones");
        tool.executeUndoableEdit(new AddFilterEdit(model.getProjectProperties(), fast));
        run(new FilterAction(tool, fast));
        run(new ShowFilterDialogAction(table, tool));
        // Takes the first text field of the first showing dialog as the filter's name field.
        JTextField name = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> find(w, JTextField.class)).findFirst().get();
        // Sets the name and presses Enter in the field on the event thread.
        EventQueue.invokeAndWait(() -> { name.setText("renamed"); name.postActionEvent(); });
        model.getProjectProperties().saveUiProperties(SopcEnsembleEditor.UI_PREFERENCES_PATH);

        // A restarted window, before any load, must already show the renamed filter as the active
        // one.
        assertEquals("renamed", ((SystemTableRuleFilter) tool(restart()).getTable().getSystemTableModel().getFilter()).getName());
    }

    /** The editor window of a new start in the same project folder, before it loads the system. */
    private Editor restart() {
        // New properties in the same project folder. The new model holds an empty system and
        // reuses the current library.
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(model.getProjectProperties().getProjectDirectory());
        properties.setQuartusRootdir(ROOT);
        return new Editor(new EnsembleModel(Ensemble.create(), model.getLibrary(), properties));
    }

    private static Component named(Component c, String name) {
        // Same depth-first search as find, matching on component name; returns null if nothing has
        // that name.
        Component found = name.equals(c.getName()) ? c : null;
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found = found != null ? found : named(child, name);
        }
        return found;
    }

    /** Edit on the selected module with those modifier keys held; the editor window it opens. */
    private JDialog edit(IModule module, int modifiers) throws Exception {
        select(module);
        // invokeLater leaves this thread free to poll for the dialog while the action runs. The
        // event carries the modifier keys.
        EventQueue.invokeLater(() -> action(ActionId.EDIT_MODULE).actionPerformed(new ActionEvent(table, 0, "", modifiers)));
        JDialog[] window = {null};
        // Polls up to 100 times, 50 ms apart (about five seconds), for the first showing JDialog;
        // returns null if none appears.
        for (int i = 0; i < 100 && window[0] == null; i++, Thread.sleep(50)) {
            window[0] = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
        }
        return window[0];
    }

    @Test
    public void editOpensTheModulesEditorWhereCancelKeepsTheOldValue() throws Exception {
        JDialog window = edit(m("ram1"), 0);
        EventQueue.invokeAndWait(() -> {
            ((JTextField) named(window, "memorySize")).setText("8192");
            ((AbstractButton) named(window, "cancel")).doClick();
        });
        flush();
        // Cancel leaves ram1's memorySize at 4096.
        assertEquals(4096L, m("ram1").getValue("memorySize", Long.class));
        IModule fifo = EditorLibrary.createModule(model.getLibrary(), "wizard_demo");
        fifo.setName("fifo");
        tool.executeUndoableEdit(new AddModuleEdit(system, fifo, model.getLibrary()));
        // Holding Shift opens the alternate wizard editor for the wizard_demo module.
        JDialog wizard = edit(fifo, ActionEvent.SHIFT_MASK);
        assertNotNull("Shift opens the test wizard editor", named(wizard, "alternate_megawizard_property_editor_panel"));
        // The wizard is closed on the event thread so it does not stay open.
        EventQueue.invokeAndWait(wizard::dispose);
    }
}
