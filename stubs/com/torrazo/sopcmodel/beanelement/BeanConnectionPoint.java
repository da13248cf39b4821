// Stand-in for the system model's bean elements: one interface (connection point) of a module.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopcmodel.extensions.IAutoConnector;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IConnectable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanConnectionPoint extends BeanElement implements IConnectionPoint {
    private final String type;
    private final boolean start;
    private boolean fannable;
    private String associatedClock;
    private IModule module;

    public BeanConnectionPoint(String name, String type, boolean start, boolean fannable) {
        this(name, type, start, fannable, BeanPointClass.forType(type));
    }

    protected BeanConnectionPoint(String name, String type, boolean start, boolean fannable, IElementClass<?> cls) {
        super(name, cls);
        this.type = type;
        this.start = start;
        this.fannable = fannable;
    }

    public IModule getModule() { return module; }

    public void setModule(IModule module) { this.module = module; }

    public String getType() { return type; }

    public boolean isStart() { return start; }

    public boolean isFannable() { return fannable; }

    public void setFannable(boolean fannable) { this.fannable = fannable; }

    public void setAssociatedClockName(String clockPointName) { associatedClock = clockPointName; }

    public IConnectionPoint getAssociatedClockReset() {
        if (associatedClock == null || module == null) {
            return null;
        }
        for (IConnectionPoint p : module.getConnectionPoints()) {
            if (p.getName().equals(associatedClock)) {
                return p;
            }
        }
        return null;
    }

    public List<IPort> getPorts() { return new ArrayList<>(); }

    /** Same type, opposite direction, and neither module's IConnectable vetoes it. */
    public boolean isConnectable(IConnectionPoint other) {
        if (other == null || other == this || !type.equals(other.getType()) || start == other.isStart()) {
            return false;
        }
        IConnectionPoint s = start ? this : other;
        IConnectionPoint e = start ? other : this;
        return allows(s.getModule(), s, e) && allows(e.getModule(), s, e);
    }

    /**
     * Clock outputs, Avalon masters and interrupt receivers connect themselves to every matching end,
     * except that a clock output never clocks its own module, and a pair already connected, or an end that
     * can't fan in and already has its start, is left alone.
     */
    private static final List<String> AUTO_CONNECTED_TYPES = Arrays.asList("clock", "avalon", "avalon_tristate", "interrupt");
    private static final IAutoConnector AUTO_CONNECTOR =
            (s, e) -> s.isConnectable(e) && !("clock".equals(s.getType()) && s.getModule() == e.getModule())
                    && !isConnected(s, e);

    private static boolean isConnected(IConnectionPoint s, IConnectionPoint e) {
        Ensemble owner = s.getModule() instanceof BeanModule ? ((BeanModule) s.getModule()).getOwner() : null;
        return owner != null && owner.getConnections().stream().anyMatch(c -> c.getEnd() == e && (c.getStart() == s || !e.isFannable()));
    }

    @Override
    protected <X> X findExtension(Class<X> key) {
        boolean auto = key == IAutoConnector.class && start && AUTO_CONNECTED_TYPES.contains(type)
                && !(this instanceof MissingConnectionPoint);
        return auto ? key.cast(AUTO_CONNECTOR) : super.findExtension(key);
    }

    private static boolean allows(IModule m, IConnectionPoint s, IConnectionPoint e) {
        IConnectable c = m == null ? null : m.getExtension(IConnectable.class);
        return c == null || c.isConnectable(s, e);
    }
}
