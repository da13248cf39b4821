// Stand-in for the system model's interrupt helpers: the legal IRQ range of an interrupt receiver.
package com.torrazo.sopcmodel.interrupt;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.sopcmodel.util.ElementUtils;

public class InterruptConnectionPoint {
    public static final int DEFAULT_MIN_IRQ = 0;
    public static final int DEFAULT_MAX_IRQ = 31;

    /** The point's minIrqNumber parameter, or 0. */
    public static int getMinIrqNumber(IConnectionPoint cp) {
        return intValue(cp, "minIrqNumber", DEFAULT_MIN_IRQ);
    }

    /** The point's maxIrqNumber parameter, or 31. */
    public static int getMaxIrqNumber(IConnectionPoint cp) {
        return intValue(cp, "maxIrqNumber", DEFAULT_MAX_IRQ);
    }

    private static int intValue(IConnectionPoint cp, String name, int dflt) {
        Object v = cp == null ? null : ElementUtils.getValueOrNull(cp, name, Integer.class);
        return v instanceof Number ? ((Number) v).intValue() : dflt;
    }
}
