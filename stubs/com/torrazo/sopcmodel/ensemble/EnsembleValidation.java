// Stand-in for the system model's system checks: unique names, clocks, address overlaps, missing classes, IRQ clashes.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.clock.ClockConnectionPoint;
import com.torrazo.sopcmodel.interrupt.InterruptConnectionPoint;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One validation pass over a system; every problem is logged (errors at Error level). */
class EnsembleValidation {
    private final Ensemble ensemble;
    private final IMessageLogger logger;

    EnsembleValidation(Ensemble ensemble, IMessageLogger logger) {
        this.ensemble = ensemble;
        this.logger = logger;
    }

    void run() {
        List<IConnection> connections = ensemble.getConnections();
        Set<String> names = new HashSet<>();
        for (IModule m : ensemble.getModules()) {
            if (m.getName() != null && !names.add(m.getName())) {
                error(m, "Module name {0} is used by more than one module", m.getName());
            }
        }
        for (IModule m : ensemble.getModules()) {
            if (!ensemble.isEnabled(m)) continue;
            IElementClass<?> ec = m.getElementClass();
            String cls = ec == null ? null : ec.getName();
            if (cls != null && (cls.endsWith("missing") || cls.equals("missing_module"))) {
                Object original = ElementUtils.getValueOrNull(m, "missingClassName", String.class);
                error(m, "Module {0}: its component class {1} is missing from the library", m.getName(),
                        original != null ? original : cls);
            }
            for (IConnectionPoint cp : m.getConnectionPoints()) {
                if (ElementUtils.isClockConnectionPoint(cp) && !cp.isStart() && !"clock_source".equals(cls)
                        && !isConnected(connections, cp)) {
                    error(cp, "Clock input {0} is not connected", full(cp));
                }
            }
        }
        for (IConnection c : connections) {
            if (c instanceof MissingConnection || MissingConnection.MISSING_CONNECTION_TYPE.equals(c.getType())) {
                MessageUtils.log(logger, EMessageLevel.Warning, c, EMessageID.Other,
                        "Connection from {0} to {1}: its connection class is missing from the library",
                        full(c.getStart()), full(c.getEnd()));
            } else if ("clock".equals(c.getType()) && c.getStart() != null && c.getEnd() != null
                    && ElementUtils.getParameterDescriptor(c.getEnd(), "clockRate") != null) {
                c.getEnd().setValue("clockRate", ClockConnectionPoint.getClockRate(c.getStart()));
            }
        }
        checkAddresses();
        checkIrqs(connections);
    }

    private boolean isConnected(List<IConnection> connections, IConnectionPoint cp) {
        for (IConnection c : connections) {
            if (c.getEnd() == cp && c.getStart() != null) return true;
        }
        return false;
    }

    /** Slaves seen by one master must not overlap; each clashing pair is reported once. */
    private void checkAddresses() {
        Set<String> reported = new HashSet<>();
        EnsembleWalker walker = EnsembleWalker.create(ensemble);
        for (EnsembleWalker.ElementInfo mi : walker.getMasters(true)) {
            IConnectionPoint master = (IConnectionPoint) mi.getElement();
            if (master.getModule() != null && !ensemble.isEnabled(master.getModule())) continue;
            List<EnsembleWalker.ElementInfo> slaves = new ArrayList<>();
            for (EnsembleWalker.ElementInfo si : walker.getSlaveInfos(master, true, true)) {
                if (si.getAddress() != null && si.getSpan() != null) slaves.add(si);
            }
            for (int i = 0; i < slaves.size(); i++) {
                for (int j = i + 1; j < slaves.size(); j++) {
                    EnsembleWalker.ElementInfo a = slaves.get(i), b = slaves.get(j);
                    if (a.getAddress() < b.getAddress() + b.getSpan() && b.getAddress() < a.getAddress() + a.getSpan()) {
                        String pa = full((IConnectionPoint) a.getElement()), pb = full((IConnectionPoint) b.getElement());
                        String key = pa.compareTo(pb) < 0 ? pa + "|" + pb : pb + "|" + pa;
                        if (reported.add(key)) {
                            error(a.getElement(), "{0} (0x{1}..0x{2}) overlaps {3} (0x{4}..0x{5}) as seen by {6}",
                                    pa, hex(a.getAddress()), hex(a.getAddress() + a.getSpan() - 1),
                                    pb, hex(b.getAddress()), hex(b.getAddress() + b.getSpan() - 1), full(master));
                        }
                    }
                }
            }
        }
    }

    /** An IRQ number may be used once per receiver, and must lie in its range. */
    private void checkIrqs(List<IConnection> connections) {
        Map<IConnectionPoint, Map<Integer, IConnection>> byReceiver = new HashMap<>();
        for (IConnection c : connections) {
            if (!"interrupt".equals(c.getType()) || c.getStart() == null || c.getEnd() == null) continue;
            if (!isEnabled(c.getStart()) || !isEnabled(c.getEnd())) continue;
            Object n = ElementUtils.getValueOrNull(c, "irqNumber", Integer.class);
            if (!(n instanceof Integer) || (Integer) n < 0) continue;
            int irq = (Integer) n;
            IConnectionPoint rx = c.getStart();
            if (irq < InterruptConnectionPoint.getMinIrqNumber(rx) || irq > InterruptConnectionPoint.getMaxIrqNumber(rx)) {
                error(c, "IRQ {0} of {1} is outside the range of {2}", irq, full(c.getEnd()), full(rx));
            }
            IConnection other = byReceiver.computeIfAbsent(rx, k -> new HashMap<>()).putIfAbsent(irq, c);
            if (other != null) {
                error(c, "IRQ {0} of {1} is already used by {2}", irq, full(rx), full(other.getEnd()));
            }
        }
    }

    private boolean isEnabled(IConnectionPoint cp) {
        return cp.getModule() == null || ensemble.isEnabled(cp.getModule());
    }

    private void error(Object about, String format, Object... args) {
        MessageUtils.log(logger, EMessageLevel.Error, about instanceof com.torrazo.entityinterfaces.IElement
                ? (com.torrazo.entityinterfaces.IElement) about : null, EMessageID.Other, format, args);
    }

    private static String hex(long v) {
        return String.format("%08x", v);
    }

    private static String full(IConnectionPoint cp) {
        return cp == null ? "(none)" : ElementUtils.getConnectionPointFullName(cp);
    }
}
