// Stand-in for the system model's clock helpers: the rate of a clock point.
package com.torrazo.sopcmodel.clock;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;

public class ClockConnectionPoint {
    /**
     * The rate in Hz: a clock output of a module with clockFrequency gives that value; a clock input connected in
     * its system gives its source's rate; otherwise the point's clockRate (0 when it has none).
     */
    public static long getClockRate(IConnectionPoint cp) {
        IModule m = cp.getModule();
        if (cp.isStart()) {
            Object f = m == null ? null : ElementUtils.getValueOrNull(m, "clockFrequency", Long.class);
            if (f instanceof Number) return ((Number) f).longValue();
        } else if (m instanceof BeanModule && ((BeanModule) m).getOwner() != null) {
            Ensemble e = ((BeanModule) m).getOwner();
            for (IConnection c : e.getConnections()) {
                if (c.getEnd() == cp && c.getStart() != null && "clock".equals(c.getType())) return getClockRate(c.getStart());
            }
        }
        Object r = ElementUtils.getValueOrNull(cp, "clockRate", Long.class);
        return r instanceof Number ? ((Number) r).longValue() : 0;
    }
}
