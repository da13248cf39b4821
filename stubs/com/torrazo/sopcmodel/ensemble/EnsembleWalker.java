// Stand-in for the system model's address topology view: masters and the slaves each one sees.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;

import java.util.ArrayList;
import java.util.List;

public class EnsembleWalker {
    public static class ElementInfo {
        private final IElement element;
        private final Long address;
        private final Long span;

        public ElementInfo(IElement element, Long address, Long span) {
            this.element = element;
            this.address = address;
            this.span = span;
        }

        public IElement getElement() { return element; }

        /** Null means no address. */
        public Long getAddress() { return address; }

        /** Null means unknown. */
        public Long getSpan() { return span; }

        @Override
        public String toString() {
            return element + "@" + address + "+" + span;
        }
    }

    private final Ensemble ensemble;

    private EnsembleWalker(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    public static EnsembleWalker create(Ensemble ensemble) {
        return new EnsembleWalker(ensemble);
    }

    /** The avalon / avalon_tristate master points of the system; enabledOnly leaves out disabled modules. */
    public List<ElementInfo> getMasters(boolean enabledOnly) {
        List<ElementInfo> result = new ArrayList<>();
        for (IModule m : ensemble.getModules()) {
            if (enabledOnly && !ensemble.isEnabled(m)) continue;
            for (IConnectionPoint cp : m.getConnectionPoints()) {
                if (EnsembleUtils.isAddressableMaster(cp)) result.add(new ElementInfo(cp, null, null));
            }
        }
        return result;
    }

    public List<ElementInfo> getSlaveInfos(IConnectionPoint master) {
        return getSlaveInfos(master, false, false);
    }

    /**
     * The slaves the master is connected to, each with its base address as that master sees it (the
     * connection's baseAddress, else the slave's bonus baseAddress) and its span (null if it has none).
     * enabledOnly leaves out slaves of disabled modules; distinct lists each slave once.
     */
    public List<ElementInfo> getSlaveInfos(IConnectionPoint master, boolean distinct, boolean enabledOnly) {
        List<ElementInfo> result = new ArrayList<>();
        List<IConnectionPoint> seen = new ArrayList<>();
        for (IConnection c : ensemble.getConnections()) {
            IConnectionPoint slave = c.getEnd();
            if (c.getStart() != master || slave == null || !EnsembleUtils.isAvalon(c.getType())) continue;
            if (enabledOnly && slave.getModule() != null && !ensemble.isEnabled(slave.getModule())) continue;
            if (distinct && seen.contains(slave)) continue;
            seen.add(slave);
            long span = EnsembleUtils.getConnectionPointAddressSpan(ensemble, slave);
            result.add(new ElementInfo(slave, EnsembleUtils.getBaseAddress(ensemble, master, slave), span > 0 ? span : null));
        }
        return result;
    }
}
