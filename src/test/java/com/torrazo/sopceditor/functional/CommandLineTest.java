/*
 * Exercises the editor's command line both end to end and in process. run starts SopcEditor in a
 * child JVM that uses the current class path, works in the per-test project folder and gets a
 * fresh HOME. It merges the child's stdout and stderr into console.txt and returns the exit code.
 * Tests then reload what the child wrote through EnsembleIO and a library made by library().
 * interpreter evaluates Tcl against a model over an empty Ensemble without a child process. BUILD
 * is the script most scenarios start from, and the checks compare module names, connection counts
 * and slave base addresses.
 */
package com.torrazo.sopceditor.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.sopceditor.app.EnsembleApp;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.app.SopcEditor;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.tcl.SopcEditorTclInterpreter;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.sopceditor.util.EnsembleIO;
import com.torrazo.sopceditor.util.LibraryFactory;
import com.torrazo.sopceditor.util.NullMessageLogger;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.extensions.IDisplayDetails;
import com.torrazo.utilities.AltArgs;
import com.torrazo.utilities.AltFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line as a user runs it: the program in a child JVM (its exit code is the result),
 * the switches and Tcl commands it joins checked in process against the stand-in install root.
 */
public class CommandLineTest {

    /**
     * Made absolute because the child JVM runs in dir, where a relative path would not resolve,
     * and because assertions compare text against ROOT + "/...".
     */
    private static final File ROOT = new File("stubs/cadroot").getAbsoluteFile();
    /**
     * Builds system "board" with clk, cpu, ram and pio: three clock connections plus two
     * data-master connections make the five the tests count. It sets the memory to 8192 bytes,
     * assigns addresses automatically and prints "module NAME" for each module. Tests expect
     * pio.s1 at 0x2000, which equals 8192.
     */
    private static final String BUILD = "create_system\nset_system_name board\nadd_clock clk\nadd_module cpu cpu\n"
            + "add_module onchip_memory ram\nadd_module parallel_io pio\n"
            + "foreach m {cpu ram pio} { add_connection clk.clk/$m.clk }\n"
            + "add_connection cpu.data_master/ram.s1\nadd_connection cpu.data_master/pio.s1\n"
            + "set_parameter ram memorySize 8192\nauto_assign_system_base_addresses\n"
            + "foreach m [get_modules] { puts \"module $m\" }\n";
    /**
     * PTF fragment giving a legacy module a clock slave mastered by clk/clk; it is spliced into
     * each non-clock module of the legacy file.
     */
    private static final String CLOCKED = "SLAVE clk { SYSTEM_BUILDER_INFO { MASTERED_BY clk/clk { } } }";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * dir is the child's working directory, so relative names such as -script=bad.tcl resolve
     * inside it; output keeps the last run's console text and serves as the assertion message.
     */
    private File dir;
    private String output;

    @Before
    public void projectFolder() throws Exception {
        dir = folder.newFolder("proj");
    }

    /** Runs the program in dir with the stand-in root and a scratch HOME; returns the exit code. */
    private int run(String... args) throws Exception {
        // The command line is the running JRE's java binary, the same class path and SopcEditor as
        // main class, with -quartusrootdir=ROOT always first so every run uses the same install
        // root; the caller's switches follow.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), SopcEditor.class.getName(), "-quartusrootdir=" + ROOT));
        command.addAll(Arrays.asList(args));
        File out = new File(folder.getRoot(), "console.txt");
        // Merging stderr into stdout puts every message into the one file that output is read
        // from.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out);
        // Each run gets a new empty HOME, so user files the program creates can't carry over
        // between runs or reach the real home directory.
        builder.environment().put("HOME", folder.newFolder().getPath());
        Process process = builder.start();
        // waitFor returns false after 60 seconds; the assertion turns a hung child into a failure
        // instead of a stuck test.
        assertTrue("the program ends", process.waitFor(60, TimeUnit.SECONDS));
        output = AltFile.readFile(out.getPath());
        return process.exitValue();
    }

    private File write(String name, String text) {
        File file = new File(dir, name);
        AltFile.writeFile(file.getPath(), text);
        return file;
    }

    private Conan library() {
        return LibraryFactory.createLibrary(new String[] {"-quartusrootdir=" + ROOT}, ROOT, dir.getPath(),
                new NullMessageLogger());
    }

    private SopcEditorTclInterpreter interpreter(String script) {
        ProjectProperties properties = new ProjectProperties();
        properties.setProjectDirectory(dir);
        properties.setQuartusRootdir(ROOT);
        properties.setEnsembleFile(new File(dir, "demo.sopc"));
        SopcEditorTclInterpreter tcl = new SopcEditorTclInterpreter(new EnsembleModel(Ensemble.create(), library(), properties));
        tcl.evalScript(script);
        assertTrue(tcl.getErrorString(), tcl.isSuccess());
        return tcl;
    }

    /**
     * Returns the List.toString form, e.g. "[clk, cpu, ram, pio]", so module order is compared in
     * a single assertion.
     */
    private static String names(Ensemble system) {
        List<String> names = new ArrayList<String>();
        for (IModule module : system.getModules(true)) {
            names.add(module.getName());
        }
        return names.toString();
    }

    /**
     * Looks up a connection point by its "module.point" name, e.g. "pio.s1", and returns its base
     * address as the editor computes it.
     */
    private static long address(Ensemble system, String slave) {
        return EditorUtils.getBaseAddress(system, EnsembleUtils.findConnectionPoint(system, slave));
    }

    @Test
    public void bothSwitchFormsSetFolderProjectAndFamily() {
        // The same three settings in the "-name=value" form and in the glued "-namevalue" form;
        // "-projectnamedemo" must give "demo", the same as "-projectname=demo".
        for (String[] argv : new String[][] {{"-projectpath=" + dir, "-projectname=demo", "-devicefamily=Cyclone III"},
                {"-projectpath" + dir, "-projectnamedemo", "-devicefamilyCyclone III"}}) {
            SopcEditor editor = new SopcEditor();
            editor.setArgs(argv);
            ProjectProperties properties = editor.createProjectProperties();
            assertEquals(dir, properties.getProjectDirectory());
            assertEquals("demo", properties.getQuartusProject());
            assertEquals("Cyclone III", properties.getQuartusDeviceFamily());
        }
    }

    /** -debug_log=FILE is its own switch, not -debug with a glued value. */
    @Test
    public void debugLogSwitchKeepsItsFileAndLeavesDebugOff() {
        String[] argv = {"-debug_log=" + dir + "/run.log"};
        // The call's result is not kept; AltArgs then reads the same argv array.
        EnsembleApp.normalizeQuartusArgs(argv);
        assertEquals(dir + "/run.log", new AltArgs(argv).getSwitch("debug_log"));
        SopcEditor editor = new SopcEditor();
        editor.setArgs(argv);
        // The -debug prefix must not match -debug_log, so debug stays false.
        assertFalse(editor.createProjectProperties().getDebug());
    }

    @Test
    public void newSystemSwitchMakesAnUnsavedSystemWithAClockNamedAfterTheFile() {
        final Conan library = library();
        // An anonymous subclass with an instance initializer, so createEnsemble is called from
        // inside a SopcEditor.
        new SopcEditor() {
            {
                setArgs(new String[] {"-n", "-devicefamilyCyclone II", dir + "/fresh.sopc"});
                ProjectProperties properties = createProjectProperties();
                properties.setEnsembleFile(new File(dir, "fresh.sopc"));
                Ensemble system = createEnsemble(library, properties, new NullMessageLogger());
                assertEquals("fresh", system.getName());
                assertEquals(EDeviceFamily.CYCLONEII, system.getDeviceFamily());
                assertEquals("clock_source", system.getModules().get(0).getElementClass().getName());
                // -n makes the system only in memory; no file is written.
                assertFalse(new File(dir, "fresh.sopc").exists());
            }
        };
    }

    @Test
    public void scriptBuildsASystemThatGeneratesAndOpensAgain() throws Exception {
        File script = write("build.tcl", BUILD + "save_system board\n");
        File log = new File(dir, "run.log");
        int code = run("-projectpath=" + dir, "-script=" + script.getName(), "-generate", "-debug_log=" + log);
        // The test expects exit code 4 after a script with -generate; the console text is shown if
        // it differs.
        assertEquals(output, 4, code);
        // Lines printed by the script's puts appear in the -debug_log file with an "Info: " label.
        assertTrue(AltFile.readFile(log.getPath()).contains("Info: module pio"));
        assertFalse("-debug_log replaces the default log", new File(dir, "sopc_builder_log.txt").exists());
        String hdl = AltFile.readFile(new File(dir, "board.v").getPath());
        assertTrue(hdl, hdl.contains("parallel_io pio") && hdl.contains("0x00002000"));
        String report = AltFile.readFile(new File(dir, "board.sopcinfo").getPath()) + AltFile.readFile(new File(dir, "board.html").getPath());
        assertTrue(report, report.contains("name=\"pio.s1\" span=\"16\"") && report.contains("<td>pio.s1</td><td>0x00002000</td>"));

        Ensemble board = EnsembleIO.loadEnsemble(new File(dir, "board.sopc"), library(), null);
        assertEquals("[clk, cpu, ram, pio]", names(board));
        assertEquals(5, board.getConnections().size());
        // Index 2 is ram, going by BUILD's order clk, cpu, ram, pio.
        assertEquals(8192L, board.getModules().get(2).getValue("memorySize", Long.class));
        assertEquals(0x2000L, address(board, "pio.s1"));
    }

    @Test
    public void misspeltPointStopsTheScriptWithItsName() throws Exception {
        // Points cpu's data master at ram.s2, which does not exist; the script stops there, so
        // save_system is never reached.
        write("bad.tcl", BUILD.replace("ram.s1", "ram.s2") + "save_system board\n");
        int code = run("-script=bad.tcl");
        assertEquals(output, 255, code);
        assertTrue(output, output.contains("No connection point ram.s2"));
        assertFalse(new File(dir, "board.sopc").exists());
    }

    @Test
    public void twoSlavesAtOneAddressFailValidation() throws Exception {
        // Moves pio.s1 to address 0, where ram already sits, so validation under -generate reports
        // an overlap, exits 250 and writes no HDL.
        write("clash.tcl", BUILD + "set_avalon_base_address pio.s1 0\n");
        int code = run("-script=clash.tcl", "-generate");
        assertEquals(output, 250, code);
        assertTrue(output, output.contains("overlaps"));
        assertFalse(new File(dir, "board.v").exists());
    }

    @Test
    public void legacyPtfIsSavedAsSopcAndGeneratesForSimulation() throws Exception {
        // Legacy system "old" with clk, cpu and a memory whose slave s1 is at 0x2000 and mastered
        // by cpu/data_master.
        File ptf = write("old.ptf", "SYSTEM old {\n System_Wizard_Version = \"5.1\";\n"
                + " WIZARD_SCRIPT_ARGUMENTS { device_family = \"Cyclone II\"; }\n MODULE clk { class = \"clock_source\"; }\n"
                + " MODULE cpu { class = \"cpu\"; " + CLOCKED + " }\n MODULE mem { class = \"onchip_memory\"; " + CLOCKED
                + " SLAVE s1 { SYSTEM_BUILDER_INFO { Base_Address = \"0x2000\"; MASTERED_BY cpu/data_master { } } } }\n}\n");
        // Loading the .ptf writes old.sopc beside it, and -simulation adds the old_sim project
        // file.
        int code = run("-simulation", "-cmd=generate", ptf.getPath());
        assertEquals(output, 4, code);
        assertFalse("script messages keep their own level label", output.contains("Info: Info:"));
        Ensemble old = EnsembleIO.loadEnsemble(new File(dir, "old.sopc"), library(), null);
        assertEquals("[clk, cpu, mem]", names(old));
        assertEquals(0x2000L, address(old, "mem.s1"));
        assertTrue(new File(dir, "old_sim/old_sim.mpf").isFile());
    }

    @Test
    public void updateClassesWritesTheInstallIndexAndExitsTwo() throws Exception {
        // Exit code 2 follows writing the component index, which lists absolute component paths
        // under ROOT.
        int code = run("-update_classes_and_exit", "-projectpath=" + dir);
        assertEquals(output, 2, code);
        String index = AltFile.readFile(new File(dir, ".sopc_builder/install2.ptf").getPath());
        assertTrue(index, index.contains("COMPONENT onchip_memory") && index.contains(ROOT + "/sopc_builder/components/cpu"));
    }

    /** get_connections names ends module.point (not by display name), as remove_connection
     *  and set_parameter read them. */
    @Test
    public void getConnectionsFeedsRemoveConnectionAndSetParameter() {
        SopcEditorTclInterpreter tcl = interpreter(BUILD);
        Ensemble system = tcl.getModel().getEnsemble();
        // Both slaves get the same display name "Slave port", so the Tcl would hit the wrong ends
        // if get_connections named ends by display name.
        for (String slave : new String[] {"ram.s1", "pio.s1"}) {
            ((BeanElement) EnsembleUtils.findConnectionPoint(system, slave)).putExtension(IDisplayDetails.class,
                    new IDisplayDetails() {
                        public String getDisplayName() { return "Slave port"; }
                        public String getDescription() { return ""; }
                    });
        }
        // Removing pio's clock and data connections leaves 5 - 2 = 3; in BUILD's order the third
        // of those is cpu to ram, the one set_parameter targets.
        tcl.evalScript("foreach c [get_connections pio] { remove_connection $c }\n"
                + "set_parameter [get_connections ram.s1] arbitrationPriority 3");
        assertTrue(tcl.getErrorString(), tcl.isSuccess());
        assertEquals(3, system.getConnections().size());
        assertEquals(Integer.valueOf(3), system.getConnections().get(2).getValue("arbitrationPriority", Integer.class));
    }

    /** Tcl generate runs without a CAD project name, into the project folder. */
    @Test
    public void tclGenerateNeedsNoProjectName() {
        // No CAD project name is set on these properties, yet generate still writes board.sopcinfo
        // and board.v into dir.
        interpreter(BUILD + "generate");
        assertTrue(new File(dir, "board.sopcinfo").isFile());
        assertTrue(new File(dir, "board.v").isFile());
    }

    @Test
    public void savedPtfReadsBackAsTheSameSystem() {
        File ptf = new File(dir, "copy.ptf");
        interpreter(BUILD + "save_system_ptf " + ptf);
        Ensemble copy = EnsembleIO.loadEnsemble(ptf, library(), null);
        assertEquals("[clk, cpu, ram, pio]", names(copy));
        assertEquals(5, copy.getConnections().size());
        assertEquals(0x2000L, address(copy, "pio.s1"));
    }

    @Test
    public void loadedSystemGeneratesIntoTheProjectFolder() throws Exception {
        // A second folder, so the run shows that output follows -projectpath and not the working
        // directory that holds gen.tcl.
        File project = folder.newFolder("project");
        interpreter(BUILD + "save_system " + project + "/board");
        write("gen.tcl", "load_system " + project + "/board.sopc\ngenerate_with_merlin\n");
        int code = run("-projectpath=" + project, "-script=gen.tcl");
        assertEquals(output, 4, code);
        assertTrue(output, new File(project, "board.v").isFile());
    }

    @Test
    public void cmdRunsAgainstTheNamedSystemAndStopsWithoutOne() throws Exception {
        // With no system file in dir and none named, the run exits 255 with the no-system message;
        // once board.sopc exists and is named, it exits 4.
        int code = run("-projectpath=" + dir, "-cmd=set x 1");
        assertEquals(output, 255, code);
        assertTrue(output, output.contains(EditorResource.NO_SYSTEM_IN_PROJECT_DIRECTORY.toString()));
        interpreter(BUILD + "save_system " + dir + "/board");
        code = run("-projectpath=" + dir, "-cmd=puts [get_modules]", "board.sopc");
        assertEquals(output, 4, code);
        assertTrue(output, output.contains("clk cpu ram pio"));
    }
}
