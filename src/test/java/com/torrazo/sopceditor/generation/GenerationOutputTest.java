package com.torrazo.sopceditor.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.sopcmodel.beanelement.BeanConnectionClass;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.clock.ClockSource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.datasheet.Datasheet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report, datasheet and top-level HDL of a clock, a master and two slaves (one disabled). */
public class GenerationOutputTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Ensemble system;

    @Before
    public void buildSystem() {
        system = Ensemble.create();
        system.setName("demo");
        IModule clk = (IModule) ClockSource.create();
        BeanModuleClass cpuClass = new BeanModuleClass("cpu_core", "2.1")
                .addInterface(new BeanInterfaceSpec("clk", "clock", false))
                .addInterface(new BeanInterfaceSpec("data_master", "avalon", true).setAssociatedClock("clk"));
        BeanModuleClass ramClass = new BeanModuleClass("ram_block", "1.0")
                .addParameter(new BeanParameterDescriptor<>("dataWidth", Integer.class, 32))
                .addInterface(new BeanInterfaceSpec("clk", "clock", false))
                .addInterface(new BeanInterfaceSpec("s1", "avalon", false).setAssociatedClock("clk")
                        .addParameter(new BeanParameterDescriptor<>("addressSpan", Long.class, 0x1000L)));
        IModule cpu = module(cpuClass, "cpu"), ram = module(ramClass, "ram"), rom = module(ramClass, "rom");
        system.addElement(clk);
        system.setEnabled(rom, false);
        connect("clock", point(clk, "clk"), point(cpu, "clk"));
        connect("clock", point(clk, "clk"), point(ram, "clk"));
        connect("avalon", point(cpu, "data_master"), point(ram, "s1")).setValue("baseAddress", 0x8000L);
        connect("avalon", point(cpu, "data_master"), point(rom, "s1")).setValue("baseAddress", 0x0L);
    }

    private IModule module(BeanModuleClass moduleClass, String name) {
        IModule m = moduleClass.newInstance();
        m.setName(name);
        system.addElement(m);
        return m;
    }

    private static IConnectionPoint point(IModule module, String name) {
        for (IConnectionPoint p : module.getConnectionPoints()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        throw new AssertionError(name);
    }

    private IConnection connect(String type, IConnectionPoint start, IConnectionPoint end) {
        IConnection c = new BeanConnectionClass(type).newInstance();
        c.setStart(start);
        c.setEnd(end);
        system.addElement(c);
        return c;
    }

    @Test
    public void reportAndDatasheetNameModulesConnectionsAddressesAndClocks() throws Exception {
        EnsembleReport report = EnsembleReport.create(system);
        String xml = report.toXml();
        assertTrue(xml, xml.contains("<module class=\"cpu_core\" enabled=\"true\" name=\"cpu\" version=\"2.1\">"));
        assertTrue(xml, xml.contains("<module class=\"ram_block\" enabled=\"false\" name=\"rom\" version=\"1.0\">"));
        assertTrue(xml, xml.contains("<parameter name=\"dataWidth\" value=\"32\"/>"));
        assertTrue(xml, xml.contains("<connection end=\"ram.s1\" kind=\"avalon\" start=\"cpu.data_master\">"));
        assertTrue(xml, xml.contains("<addressMap master=\"cpu.data_master\">"));
        assertTrue(xml, xml.contains("<slave baseAddress=\"0x00008000\" endAddress=\"0x00008fff\" name=\"ram.s1\" span=\"4096\"/>"));
        assertTrue(xml, xml.contains("<clock name=\"clk.clk\" rate=\"50000000\"/>"));

        File file = new File(folder.getRoot(), "demo.sopcinfo");
        assertTrue(report.write(file.getPath()));
        assertEquals(xml, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(report.write(new File(folder.getRoot(), "no/such/dir.sopcinfo").getPath()));

        String html = Datasheet.ensembleReportToDatasheet(report);
        assertTrue(html, html.contains("<td>ram.s1</td><td>0x00008000</td><td>0x00008fff</td><td>4096</td>"));
        assertTrue(html, html.contains("<td>avalon</td><td>cpu.data_master</td><td>ram.s1</td>"));
    }

    @Test
    public void topLevelHdlInstancesEnabledModulesWithOneSignalPerConnection() throws Exception {
        IModuleGenerateHDL writer = system.getExtension(IModuleGenerateHDL.class);
        writer.setDestinationPaths(folder.getRoot(), folder.getRoot());
        MessageLogger log = MessageLogger.create();
        writer.generateHDL("demo", log, null);
        String v = new String(Files.readAllBytes(new File(folder.getRoot(), "demo.v").toPath()), "UTF-8");
        assertTrue(v, v.contains("module demo;"));
        assertTrue(v, v.contains("wire cpu_data_master_to_ram_s1;"));
        assertTrue(v, v.contains("avalon cpu.data_master -> ram.s1, base address 0x00008000, span 4096"));
        assertTrue(v, v.contains("ram_block ram (\n        .clk(clk_clk_to_ram_clk),\n        .s1(cpu_data_master_to_ram_s1)\n    );"));
        assertTrue(v, v.contains(".data_master(cpu_data_master_to_ram_s1)"));
        assertFalse("disabled rom is not instantiated", v.contains("ram_block rom"));

        writer.setGenerationLanguage(IModuleGenerateHDL.HDLLanguage.VHDL);
        writer.generateHDL("demo", log, null);
        String vhd = new String(Files.readAllBytes(new File(folder.getRoot(), "demo.vhd").toPath()), "UTF-8");
        assertTrue(vhd, vhd.contains("entity demo is"));
        assertTrue(vhd, vhd.contains("signal clk_clk_to_cpu_clk : std_logic;"));
        assertTrue(vhd, vhd.contains("cpu : entity work.cpu_core"));
        assertTrue(vhd, vhd.contains("clk(0) => clk_clk_to_cpu_clk,\n            clk(1) => clk_clk_to_ram_clk"));
        assertEquals(2, log.getMessages().size());
    }
}
