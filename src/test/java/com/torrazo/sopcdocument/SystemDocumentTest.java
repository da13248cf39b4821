package com.torrazo.sopcdocument;

import static org.junit.Assert.*;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily.EDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;
import com.torrazo.legacy.emulation.LegacyUtils;
import com.torrazo.sopclibrary.conan.ComponentLibraryTest;
import com.torrazo.sopclibrary.conan.Conan;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.awt.Color;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SystemDocumentTest {
    static Conan lib;

    @BeforeClass
    public static void library() throws Exception {
        lib = ComponentLibraryTest.library(Files.createTempDirectory("proj").toFile(), null);
    }

    static Map<String, Object> bonus(Ensemble e, String point) {
        return e.getElementBonusData(EnsembleUtils.findConnectionPoint(e, point));
    }

    static IConnection connect(Ensemble e, String type, String start, String end) {
        IConnection c = ComponentLibraryTest.create(lib, IConnection.class, type);
        c.setStart(EnsembleUtils.findConnectionPoint(e, start));
        c.setEnd(EnsembleUtils.findConnectionPoint(e, end));
        e.addElement(c);
        return c;
    }

    static Ensemble sample() {
        Ensemble e = Ensemble.create();
        e.setName("demo");
        e.setHdlLanguage(HDLLanguage.VHDL);
        e.setDeviceFamily(EDeviceFamily.CYCLONEII);
        e.setGenerateLegacySim(true);
        String[][] modules = {{"clock_source", "clk"}, {"cpu", "cpu"}, {"onchip_memory", "ram"}, {"altera_avalon_uart_classic", "uart"}};
        for (String[] m : modules) {
            IModule module = ComponentLibraryTest.create(lib, IModule.class, m[0]);
            module.setName(m[1]);
            e.addElement(module);
            e.setSortIndex(module, e.getModules().size() - 1);
        }
        e.getModules().get(1).setValue("dataCacheSize", 512);
        e.getModules().get(2).setValue("memorySize", 8192L);
        e.setEnabled(e.getModules().get(3), false);
        connect(e, "clock", "clk.clk", "cpu.clk");
        connect(e, "avalon", "cpu.data_master", "ram.s1").setValue("baseAddress", 0x1000L);
        IConnection irq = connect(e, "interrupt", "cpu.irq", "uart.irq");
        irq.setValue("irqNumber", 3);
        bonus(e, "ram.s1").put("baseAddress", 0x1000L);
        bonus(e, "ram.s1").put("_lockedAddress", true);
        e.getElementBonusData(e.getModules().get(1)).put("_tags", "core,fast");
        bonus(e, "cpu.data_master").put("color", 0xff00ff00);
        bonus(e, "cpu.data_master").put("shade", new Color(10, 20, 30, 40));
        e.getElementBonusData(irq).put("note", null);
        e.getElementBonusData(e).put("build", 5L);
        e.setBorderConnectionPoint("uart_irq", "uart", "irq");
        return e;
    }

    static String write(Ensemble e) {
        StringWriter w = new StringWriter();
        WriteDocument.write(e, w);
        return w.toString();
    }

    @Test
    public void sopcRoundTripKeepsEveryPart() {
        String text = write(sample());
        MessageLogger log = MessageLogger.create();
        Ensemble r = ReadDocument.read(text, lib, log);
        assertEquals(text, write(r));   // every part was read back
        assertTrue(log.getMessages().isEmpty());
        assertEquals(HDLLanguage.VHDL, r.getHdlLanguage());
        assertFalse(r.isEnabled(r.getModules().get(3)));
        assertEquals(0x1000L, bonus(r, "ram.s1").get("baseAddress"));
        assertEquals(new Color(10, 20, 30, 40), bonus(r, "cpu.data_master").get("shade"));
        assertSame(EnsembleUtils.findConnectionPoint(r, "cpu.data_master"), r.getConnections().get(1).getStart());
    }

    @Test
    public void unknownClassLoadsAsMissingModuleAndSavesBack() {
        String text = write(sample()).replace("class=\"cpu\"", "class=\"gone_cpu\"");
        MessageLogger log = MessageLogger.create();
        Ensemble r = ReadDocument.read(text, lib, log);
        IModule cpu = r.getModules().get(1);
        assertEquals("cpu", cpu.getName());
        assertEquals("missing_module", cpu.getElementClass().getName());
        assertEquals(3, cpu.getConnectionPoints().size());
        IConnectionPoint dm = r.getConnections().get(1).getStart();
        assertEquals("cpu", ((MissingConnectionPoint) dm).getMissingModuleName());
        assertFalse(log.getMessages().isEmpty());
        assertEquals(text, write(r));
        Ensemble fixed = ReadDocument.read(text.replace("gone_cpu", "cpu"), lib, null);
        assertEquals(512, fixed.getModules().get(1).getValue("dataCacheSize", Integer.class));
    }

    @Test
    public void malformedDocumentsThrow() {
        for (String bad : new String[] {"not xml", "<system><module name=\"a\"/></system>",
                "<system><bonus key=\"k\" type=\"Integer\" value=\"x\"/></system>"}) {
            try {
                ReadDocument.read(bad, lib, null);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void ptfExportReadsBack() {
        Ensemble r = ReadPTF.read(AltNodePTF.toPTFString(new PtfWriter(sample()).generatePTF(null)), lib, null);
        assertEquals(EDeviceFamily.CYCLONEII, r.getDeviceFamily());
        assertEquals(8192L, r.getModules().get(2).getValue("memorySize", Long.class));
        assertFalse(r.isEnabled(r.getModules().get(3)));
        assertEquals(0x1000L, bonus(r, "ram.s1").get("baseAddress"));
        assertEquals(3, r.getConnections().size());
        assertEquals(0x1000L, r.getConnections().get(1).getValue("baseAddress", Long.class));
    }

    @Test
    public void legacyPtfIsUpgradedAndRead() throws Exception {
        File f = File.createTempFile("old", ".ptf");
        Files.write(f.toPath(), ("SYSTEM old {\n System_Wizard_Version = \"5.1\";\n"
                + " WIZARD_SCRIPT_ARGUMENTS { device_family = \"Stratix II\"; }\n"
                + " MODULE mem { class = \"onchip_memory\"; WIZARD_SCRIPT_ARGUMENTS { memorySize = \"1024\"; }\n"
                + "  SLAVE s1 { SYSTEM_BUILDER_INFO { Base_Address = \"0x2000\"; MASTERED_BY cpu/data_master { } } } }\n"
                + " MODULE cpu { class = \"cpu\"; MASTER data_master { } }\n"
                + " MODULE odd { class = \"vintage_thing\"; SLAVE s { } }\n}\n").getBytes());
        assertTrue(LegacyUtils.updateSystemPtfToVersion6(f.getPath(), null));
        Ensemble r = ReadPTF.read(new String(Files.readAllBytes(f.toPath())), lib, null);
        f.delete();
        assertEquals(EDeviceFamily.STRATIXII, r.getDeviceFamily());
        assertEquals(1024L, r.getModules().get(0).getValue("memorySize", Long.class));
        IConnection c = r.getConnections().get(0);
        assertEquals("data_master", c.getStart().getName());
        assertEquals(0x2000L, c.getValue("baseAddress", Long.class));
        assertEquals("missing_module", r.getModules().get(2).getElementClass().getName());
    }
}
