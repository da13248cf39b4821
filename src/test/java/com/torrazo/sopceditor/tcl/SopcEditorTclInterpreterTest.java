/*
 * Runs Tcl scripts through SopcEditorTclInterpreter on a fresh Ensemble, then checks the system
 * each script builds, the text it prints and how failures are reported. Before each test, a Conan
 * library is made from stubs/cadroot and a temporary project folder. interpreter() wraps a new
 * ensemble named "demo" in an EnsembleModel over that library. Every interpreter counts its
 * commands and copies each log message into logged, where puts output also arrives. Both are
 * fields of the test instance, so they gather across all interpreters made in one test.
 */
package com.torrazo.sopceditor.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scripts run through the editor's interpreter against the stand-in install root's library. */
public class SopcEditorTclInterpreterTest {

    /**
     * Nine commands: they add a clock, a cpu and a ram joined by three connections, rename the
     * system to demo2 and set the ram's size and base address.
     */
    private static final String BUILD = "set_system_name demo2\nadd_clock clk\nadd_module cpu cpu\n"
            + "add_module onchip_memory ram\nadd_connection clk.clk/cpu.clk\nadd_connection clk.clk/ram.clk\n"
            + "add_connection cpu.data_master/ram.s1\nset_parameter ram memorySize 8192\n"
            + "set_avalon_base_address ram.s1 0x2000\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Conan library;
    /**
     * Raised by the counting subclass in interpreter(). JUnit makes a new instance for each test,
     * so the count starts at zero.
     */
    private int commands;
    /**
     * Holds the message text of every log record, in arrival order, so tests read the newest line
     * with logged.get(logged.size() - 1).
     */
    private final List<String> logged = new ArrayList<String>();

    @Before
    public void createLibrary() {
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs.
        File root = new File("stubs/cadroot").getAbsoluteFile();
        // savedScriptPlaysBackToTheSameSystem calls this again after writing note/note_hw.tcl, so
        // the library it then uses can add a module of kind note.
        library = LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + root}, root,
                folder.getRoot().getPath(), new NullMessageLogger());
    }

    /**
     * Each call gives a separate empty system, so a replay never starts from the system the script
     * was saved from.
     */
    private SopcEditorTclInterpreter interpreter() {
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(folder.getRoot());
        properties.setEnsembleFile(new File(folder.getRoot(), "demo.sopc"));
        Ensemble system = Ensemble.create();
        system.setName("demo");
        SopcEditorTclInterpreter tcl = new SopcEditorTclInterpreter(new EnsembleModel(system, library, properties)) {
            // puts and foreach don't pass through here, as the expected total of 12 in the first
            // test shows.
            @Override
            protected void runAfterCommand() {
                commands++;
                super.runAfterCommand();
            }
        };
        // Script output is published on this logger, and this handler is how tests see it.
        tcl.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {}

            public void close() {}
        });
        return tcl;
    }

    private static List<String> moduleNames(Ensemble system) {
        List<String> names = new ArrayList<String>();
        for (IModule module : system.getModules()) {
            names.add(module.getName());
        }
        // Sorting makes the result independent of getModules order, so it can be compared with
        // "[clk, cpu, ram]".
        names.sort(null);
        return names;
    }

    @Test
    public void commandsReachTheHelperAndResultsComeBackToTcl() {
        SopcEditorTclInterpreter tcl = interpreter();
        tcl.evalScript(BUILD + "foreach m [get_modules] { puts \"module $m\" }\n"
                + "puts \"base [get_avalon_base_address ram.s1] size [get_parameter ram memorySize]\"");
        assertTrue(tcl.getErrorString(), tcl.isSuccess());
        Ensemble system = tcl.getModel().getEnsemble();
        assertEquals("demo2", system.getName());
        assertEquals("[clk, cpu, ram]", moduleNames(system).toString());
        assertEquals(3, system.getConnections().size());
        assertTrue(logged.toString(), logged.contains("module cpu") && logged.contains("module ram"));
        // The base address set as 0x2000 comes back as decimal 8192, the same as memorySize.
        assertTrue(logged.toString(), logged.contains("base 8192 size 8192"));
        // 12 is the nine BUILD commands plus get_modules, get_avalon_base_address and
        // get_parameter.
        assertEquals("runAfterCommand once per TAF command", 12, commands);
    }

    @Test
    public void helperErrorBecomesTclErrorAndStopsTheScript() {
        SopcEditorTclInterpreter tcl = interpreter();
        // cpu has no point named nosuch, so the second command fails, and the third never runs.
        tcl.evalScript("add_module cpu cpu\nadd_connection cpu.nosuch/cpu.data_master\nadd_module onchip_memory ram");
        assertFalse(tcl.isSuccess());
        assertTrue(tcl.getErrorString(), tcl.getErrorString().startsWith("No connection point cpu.nosuch"));
        assertTrue(tcl.getErrorString(), tcl.getErrorString().contains("\"add_connection cpu.nosuch/cpu.data_master\""));
        // The module added before the failure stays in the system.
        assertEquals("[cpu]", moduleNames(tcl.getModel().getEnsemble()).toString());

        // This runs on the same ensemble, so cpu already exists. Only the first line of the error
        // string is the message.
        tcl.evalScript("add_module cpu cpu");
        assertEquals("A module named cpu already exists", tcl.getErrorString().split("\n")[0]);
        tcl.evalScript("get_modules");
        // A failed script leaves no lasting error state.
        assertTrue("a later script succeeds again", tcl.isSuccess());
    }

    @Test
    public void savedScriptPlaysBackToTheSameSystem() {
        File note = new File(folder.getRoot(), "note");
        note.mkdir();
        // A minimal component with one STRING parameter, text, used below to test quoting.
        AltFile.writeFile(new File(note, "note_hw.tcl").getPath(), "add_parameter text STRING none\n");
        createLibrary();
        SopcEditorTclInterpreter tcl = interpreter();
        File script = new File(folder.getRoot(), "copy.tcl");
        tcl.evalScript(BUILD + "save_script " + script.getPath());
        assertTrue(tcl.getErrorString(), tcl.isSuccess());

        SopcEditorTclInterpreter replay = interpreter();
        replay.evalScript(AltFile.readFile(script.getPath()));
        assertTrue(replay.getErrorString(), replay.isSuccess());
        Ensemble copy = replay.getModel().getEnsemble();
        // The replayed system takes its name from the saved file, copy, not demo2.
        assertEquals("copy", copy.getName());
        assertEquals("[clk, cpu, ram]", moduleNames(copy).toString());
        assertEquals(3, copy.getConnections().size());
        replay.evalScript("puts \"[get_parameter ram memorySize] [get_avalon_base_address ram.s1]\"");
        assertEquals("8192 8192", logged.get(logged.size() - 1));
        // The value holds a backslash, brackets and a dollar sign. The saved script must quote it
        // so the replay keeps it literal.
        replay.evalScript("add_module note note\nset_parameter note text {C:\\dir [a] $b}\nsave_script " + script.getPath());
        interpreter().evalScript(AltFile.readFile(script.getPath()) + "puts [get_parameter note text]");
        assertEquals("C:\\dir [a] $b", logged.get(logged.size() - 1));
    }

    @Test
    public void autoConnectConnectsOnceAndGivesAClockInputOneDriver() {
        SopcEditorTclInterpreter tcl = interpreter();
        // cpu is auto-connected again at the end to check that nothing is added twice.
        tcl.evalScript("add_clock clk\nadd_module cpu cpu\nadd_module onchip_memory ram\nadd_module pll pll\n"
                + "auto_connect cpu\nauto_connect ram\nauto_connect pll\nauto_connect cpu");
        assertTrue(tcl.getErrorString(), tcl.isSuccess());
        // Each connection becomes module.point/module.point in sorted order. The TreeSet would
        // hide duplicates, so the count check follows.
        assertEquals("clk.clk/cpu.clk clk.clk/pll.inclk clk.clk/ram.clk cpu.data_master/ram.s1",
                String.join(" ", new java.util.TreeSet<String>(java.util.Arrays.asList(
                        tcl.getModel().getEnsemble().getConnections().stream()
                                .map(c -> c.getStart().getModule().getName() + "." + c.getStart().getName() + "/"
                                        + c.getEnd().getModule().getName() + "." + c.getEnd().getName())
                                .toArray(String[]::new)))));
        // Four distinct links: the repeated auto_connect cpu made no duplicate, and pll.inclk has
        // one clock driver.
        assertEquals(4, tcl.getModel().getEnsemble().getConnections().size());
    }
}
