// Stand-in for the system model's system helpers: point lookup, addresses, spans, IRQs and settling validation.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.interrupt.InterruptConnectionPoint;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnsembleUtils {
    /** The size of the address space autoAddress fills (32 bits). */
    public static final long ADDRESS_SPACE = 1L << 32;
    private static final int MAX_VALIDATION_PASSES = 10;

    public static boolean isAddressableSlave(IConnectionPoint cp) {
        return cp != null && !cp.isStart() && isAvalon(cp.getType());
    }

    public static boolean isAddressableMaster(IConnectionPoint cp) {
        return cp != null && cp.isStart() && isAvalon(cp.getType());
    }

    static boolean isAvalon(String type) {
        return "avalon".equals(type) || "avalon_tristate".equals(type);
    }

    /** Every avalon / avalon_tristate slave of the system's modules (a fresh mutable list). */
    public static List<IConnectionPoint> getEnsembleAddressableConnectionPoints(Ensemble ensemble) {
        List<IConnectionPoint> result = new ArrayList<>();
        for (IModule m : ensemble.getModules()) {
            result.addAll(getModuleAddressableConnectionPoints(m));
        }
        return result;
    }

    public static List<IConnectionPoint> getModuleAddressableConnectionPoints(IModule module) {
        List<IConnectionPoint> result = new ArrayList<>();
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            if (isAddressableSlave(cp)) result.add(cp);
        }
        return result;
    }

    /** The slave's addressSpan parameter in bytes (0 when it has none). */
    public static long getConnectionPointAddressSpan(Ensemble ensemble, IConnectionPoint cp) {
        Object span = ElementUtils.getValueOrNull(cp, "addressSpan", Long.class);
        return span instanceof Number ? ((Number) span).longValue() : 0;
    }

    /** The slave's address as seen by the master: the connection's baseAddress, else the slave's bonus
     *  baseAddress, else null. A null master takes the first avalon connection ending at the slave. */
    public static Long getBaseAddress(Ensemble ensemble, IConnectionPoint master, IConnectionPoint slave) {
        for (IConnection c : ensemble.getConnections()) {
            if (c.getEnd() == slave && isAvalon(c.getType()) && (master == null || c.getStart() == master)) {
                Object a = ElementUtils.getValueOrNull(c, "baseAddress", Long.class);
                if (a instanceof Number && ((Number) a).longValue() != -1) return ((Number) a).longValue();
                break;
            }
        }
        Object b = ensemble.getElementBonusData(slave).get("baseAddress");
        return b instanceof Number && ((Number) b).longValue() != -1 ? ((Number) b).longValue() : null;
    }

    /**
     * Chooses base addresses for toAssign (and for fixed points whose value is -1) that overlap neither the fixed
     * addresses nor each other, each aligned to its span rounded up to a power of two, lowest first (largest spans
     * placed first). Only the fixed ranges are avoided: callers list there what must not be overlapped (null: none).
     */
    public static Map<IConnectionPoint, Long> autoAddress(Ensemble ensemble, List<IConnectionPoint> toAssign,
            Map<IConnectionPoint, Long> fixed, IMessageLogger logger) {
        List<long[]> used = new ArrayList<>();
        Set<IConnectionPoint> todo = new LinkedHashSet<>(toAssign);
        if (fixed != null) {
            for (Map.Entry<IConnectionPoint, Long> e : fixed.entrySet()) {
                if (e.getValue() == null || e.getValue() == -1) {
                    todo.add(e.getKey());
                } else if (!todo.contains(e.getKey())) {
                    used.add(range(e.getValue(), span(ensemble, e.getKey())));
                }
            }
        }
        List<IConnectionPoint> order = new ArrayList<>(todo);
        order.sort(Comparator.comparingLong((IConnectionPoint cp) -> -span(ensemble, cp)));
        Map<IConnectionPoint, Long> result = new LinkedHashMap<>();
        for (IConnectionPoint cp : order) {
            long span = span(ensemble, cp);
            long align = Long.highestOneBit(span) == span ? span : Long.highestOneBit(span) << 1;
            long a = 0;
            for (long[] clash = clash(used, a, span); clash != null; clash = clash(used, a, span)) {
                a = (clash[1] + align - 1) / align * align;
            }
            if (a + span > ADDRESS_SPACE) {
                MessageUtils.errorF(logger, cp, EMessageID.Other, "No room in the address space for {0}",
                        ElementUtils.getConnectionPointFullName(cp));
            }
            used.add(range(a, span));
            result.put(cp, a);
        }
        return result;
    }

    private static long span(Ensemble e, IConnectionPoint cp) {
        return Math.max(1, getConnectionPointAddressSpan(e, cp));
    }

    private static long[] range(long base, long span) {
        return new long[] {base, base + span};
    }

    private static long[] clash(List<long[]> used, long base, long span) {
        for (long[] r : used) {
            if (base < r[1] && r[0] < base + span) return r;
        }
        return null;
    }

    /**
     * Gives each slave connected to the master the lowest IRQ number (within the master's range) not used by the
     * master's other interrupt connections nor by an earlier slave of the list. Unconnected slaves are left out.
     * A null ensemble is taken from the master's module.
     */
    public static Map<IConnectionPoint, Integer> autoIrqAvalon(IConnectionPoint master, List<IConnectionPoint> slaves,
            Ensemble ensemble) {
        Map<IConnectionPoint, Integer> result = new LinkedHashMap<>();
        if (ensemble == null && master.getModule() instanceof BeanModule) {
            ensemble = ((BeanModule) master.getModule()).getOwner();
        }
        if (ensemble == null) return result;
        Set<Integer> used = new HashSet<>();
        Set<IConnectionPoint> connected = new HashSet<>();
        for (IConnection c : ensemble.getConnections()) {
            if (c.getStart() != master || !"interrupt".equals(c.getType())) continue;
            connected.add(c.getEnd());
            Object n = ElementUtils.getValueOrNull(c, "irqNumber", Integer.class);
            if (!slaves.contains(c.getEnd()) && n instanceof Integer && (Integer) n >= 0) used.add((Integer) n);
        }
        int irq = InterruptConnectionPoint.getMinIrqNumber(master);
        int max = InterruptConnectionPoint.getMaxIrqNumber(master);
        for (IConnectionPoint slave : slaves) {
            if (!connected.contains(slave) || result.containsKey(slave)) continue;
            while (used.contains(irq)) irq++;
            if (irq > max) break;
            used.add(irq);
            result.put(slave, irq);
        }
        return result;
    }

    /** The point named "module.point", or null. */
    public static IConnectionPoint findConnectionPoint(Ensemble ensemble, String fullName) {
        int dot = fullName == null ? -1 : fullName.indexOf('.');
        if (dot < 0) return null;
        String moduleName = fullName.substring(0, dot);
        String pointName = fullName.substring(dot + 1);
        for (IModule m : ensemble.getModules()) {
            if (!moduleName.equals(m.getName())) continue;
            for (IConnectionPoint cp : m.getConnectionPoints()) {
                if (pointName.equals(cp.getName())) return cp;
            }
        }
        return null;
    }

    /** Repeats validate until a pass fires no element or system change (at most 10 passes). */
    public static void validateUntilNoChangeNotifications(Ensemble ensemble) {
        final int[] count = {0};
        PropertyChangeListener counter = evt -> count[0]++;
        ensemble.addElementChangeListener(counter);
        ensemble.addEnsembleChangeListener(counter);
        try {
            for (int pass = 0; pass < MAX_VALIDATION_PASSES; pass++) {
                count[0] = 0;
                ensemble.validate(MessageLogger.create());
                if (count[0] == 0) break;
            }
        } finally {
            ensemble.removeElementChangeListener(counter);
            ensemble.removeEnsembleChangeListener(counter);
        }
    }
}
