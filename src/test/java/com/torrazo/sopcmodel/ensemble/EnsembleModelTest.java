package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.beanelement.BeanConnectionClass;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.clock.ClockSource;
import com.torrazo.sopcmodel.util.MessageLogger;
import org.junit.Before;
import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class EnsembleModelTest {
    private Ensemble system;
    private IModule clk;
    private IModule cpu;

    private static BeanModuleClass slaveClass(long span) {
        return new BeanModuleClass("mem", "1.0")
                .addInterface(new BeanInterfaceSpec("clk", "clock", false))
                .addInterface(new BeanInterfaceSpec("s1", "avalon", false).setAssociatedClock("clk")
                        .addParameter(new BeanParameterDescriptor<>("addressSpan", Long.class, span)))
                .addInterface(new BeanInterfaceSpec("irq", "interrupt", false).setAssociatedClock("clk"));
    }

    @Before
    public void setUp() {
        system = Ensemble.create();
        clk = ClockSource.create();
        system.addElement(clk);
        cpu = new BeanModuleClass("cpu", "1.0")
                .addInterface(new BeanInterfaceSpec("clk", "clock", false))
                .addInterface(new BeanInterfaceSpec("data_master", "avalon", true).setAssociatedClock("clk"))
                .addInterface(new BeanInterfaceSpec("irq", "interrupt", true).setAssociatedClock("clk"))
                .newInstance();
        add(cpu, "cpu");
    }

    private IModule add(IModule m, String name) {
        m.setName(name);
        system.addElement(m);
        connect("clock", "clk.clk", name + ".clk");
        return m;
    }

    private IModule slave(String name, long span) {
        IModule m = add(slaveClass(span).newInstance(), name);
        connect("avalon", "cpu.data_master", name + ".s1");
        return m;
    }

    private IConnection connect(String type, String from, String to) {
        IConnection c = new BeanConnectionClass(type).newInstance();
        c.setStart(point(from));
        c.setEnd(point(to));
        system.addElement(c);
        return c;
    }

    private IConnectionPoint point(String name) {
        IConnectionPoint p = EnsembleUtils.findConnectionPoint(system, name);
        assertNotNull(name, p);
        return p;
    }

    private IConnection connectionTo(String end) {
        for (IConnection c : system.getConnections()) {
            if (c.getEnd() == point(end)) return c;
        }
        throw new AssertionError(end);
    }

    private List<IMessage> errors(MessageLogger logger) {
        List<IMessage> errors = new ArrayList<>();
        for (IMessage m : logger.getMessages()) {
            if (m.getLevel() == EMessageLevel.Error) errors.add(m);
        }
        return errors;
    }

    @Test
    public void autoAddressAvoidsOverlapAlignsToSpanAndKeepsFixedAddresses() {
        slave("ram", 0x1000);
        slave("rom", 0x30);          // not a power of two: aligned to 0x40
        slave("uart", 0x20);
        slave("timer", 0x20);
        Map<IConnectionPoint, Long> fixed = new HashMap<>();
        fixed.put(point("uart.s1"), 0x20L);
        List<IConnectionPoint> todo = Arrays.asList(point("ram.s1"), point("rom.s1"), point("timer.s1"));

        Map<IConnectionPoint, Long> map = EnsembleUtils.autoAddress(system, todo, fixed, MessageLogger.create());

        assertFalse(map.containsKey(point("uart.s1")));
        Map<IConnectionPoint, Long> all = new HashMap<>(map);
        all.putAll(fixed);
        List<long[]> ranges = new ArrayList<>();
        for (IConnectionPoint p : todo) {
            long span = EnsembleUtils.getConnectionPointAddressSpan(system, p);
            long align = Long.highestOneBit(span) == span ? span : Long.highestOneBit(span) << 1;
            assertEquals(p.getModule().getName() + " aligned", 0, map.get(p) % align);
        }
        for (Map.Entry<IConnectionPoint, Long> e : all.entrySet()) {
            long base = e.getValue();
            long span = EnsembleUtils.getConnectionPointAddressSpan(system, e.getKey());
            for (long[] r : ranges) {
                assertFalse("overlap at " + base, base < r[1] && r[0] < base + span);
            }
            ranges.add(new long[] {base, base + span});
        }
    }

    @Test
    public void autoIrqGivesConnectedSendersTheLowestFreeNumbers() {
        for (String s : new String[] {"a", "b", "c", "d"}) slave(s, 0x10);
        connect("interrupt", "cpu.irq", "a.irq").setValue("irqNumber", 0);
        connect("interrupt", "cpu.irq", "b.irq").setValue("irqNumber", 7);
        connect("interrupt", "cpu.irq", "c.irq");

        Map<IConnectionPoint, Integer> map = EnsembleUtils.autoIrqAvalon(point("cpu.irq"),
                Arrays.asList(point("b.irq"), point("c.irq"), point("d.irq")), null);

        assertEquals(Integer.valueOf(1), map.get(point("b.irq")));
        assertEquals(Integer.valueOf(2), map.get(point("c.irq")));
        assertFalse("unconnected sender", map.containsKey(point("d.irq")));
    }

    @Test
    public void overlappingSlavesFailValidationUntilOneMoves() {
        slave("ram", 0x1000);
        slave("uart", 0x20);
        connectionTo("ram.s1").setValue("baseAddress", 0x1000L);
        connectionTo("uart.s1").setValue("baseAddress", 0x1800L);
        MessageLogger logger = MessageLogger.create();

        assertFalse(system.validate(logger));
        assertEquals(1, errors(logger).size());

        connectionTo("uart.s1").setValue("baseAddress", 0x2000L);
        logger = MessageLogger.create();
        assertTrue(errors(logger).toString(), system.validate(logger));
    }

    @Test
    public void unconnectedClockInputAndReusedIrqAreErrors() {
        slave("a", 0x10);
        slave("b", 0x10);
        assertTrue(system.validate(MessageLogger.create()));

        system.removeElement(connectionTo("b.clk"));
        MessageLogger logger = MessageLogger.create();
        assertFalse(system.validate(logger));
        assertTrue(errors(logger).get(0).getProblemDescription().contains("b.clk"));

        connect("clock", "clk.clk", "b.clk");
        connect("interrupt", "cpu.irq", "a.irq").setValue("irqNumber", 3);
        connect("interrupt", "cpu.irq", "b.irq").setValue("irqNumber", 3);
        assertFalse(system.validate(MessageLogger.create()));
    }

    @Test
    public void missingModuleClassIsAnError() {
        IModule missing = BeanModuleClass.newMissingModule("old", "gone_ip", "2.0", Collections.singletonMap("width", "8"),
                Collections.singletonList(new BeanInterfaceSpec("s1", "avalon", false)));
        system.addElement(missing);
        assertEquals("missing_module", missing.getElementClass().getName());
        assertEquals("old", point("old.s1").getValue("missingModuleName", String.class));
        MessageLogger logger = MessageLogger.create();
        assertFalse(system.validate(logger));
        assertTrue(errors(logger).get(0).getProblemDescription().contains("gone_ip"));
    }

    @Test
    public void changeEventsCarryWhatUndoNeeds() {
        List<PropertyChangeEvent> ensembleEvents = new ArrayList<>();
        List<PropertyChangeEvent> elementEvents = new ArrayList<>();
        system.addEnsembleChangeListener(ensembleEvents::add);
        system.addElementChangeListener(elementEvents::add);
        IModule ram = slaveClass(0x100).newInstance();

        system.addElement(ram);
        system.removeElement(ram);
        assertEquals(2, ensembleEvents.size());
        assertEquals("element", ensembleEvents.get(0).getPropertyName());
        assertNull(ensembleEvents.get(0).getOldValue());
        assertSame(ram, ensembleEvents.get(0).getNewValue());
        assertSame(ram, ensembleEvents.get(1).getOldValue());
        assertNull(ensembleEvents.get(1).getNewValue());

        clk.setValue("clockFrequency", 25000000L);
        PropertyChangeEvent e = elementEvents.get(elementEvents.size() - 1);
        assertSame(clk, e.getSource());
        assertEquals("clockFrequency", e.getPropertyName());
        assertEquals(50000000L, e.getOldValue());
        assertEquals(25000000L, e.getNewValue());

        clk.setValueString("clockFrequency", clk.getValueString("clockFrequency"));
        assertEquals(25000000L, clk.getValue("clockFrequency", Long.class));
        try {
            clk.setValue("noSuchParameter", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
