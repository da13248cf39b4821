// Stand-in for the system model's bean elements: the description of one interface of a module class.
package com.torrazo.sopcmodel.beanelement;

import java.util.ArrayList;
import java.util.List;

public class BeanInterfaceSpec {
    private final String name;
    private final String type;
    private final boolean start;
    private String associatedClock;
    private Boolean fannable;
    private final List<BeanParameterDescriptor<?>> parameters = new ArrayList<>();

    /** type: "clock", "avalon", "avalon_tristate", "avalon_streaming", "interrupt", "conduit", ...;
     *  start: master / source / clock output / interrupt receiver. */
    public BeanInterfaceSpec(String name, String type, boolean start) {
        this.name = name;
        this.type = type;
        this.start = start;
    }

    public BeanInterfaceSpec setAssociatedClock(String clockInterfaceName) {
        associatedClock = clockInterfaceName;
        return this;
    }

    /** Unset, a start point is fannable and an end point is not (except avalon and avalon_tristate slaves). */
    public BeanInterfaceSpec setFannable(boolean f) {
        fannable = f;
        return this;
    }

    public BeanInterfaceSpec addParameter(BeanParameterDescriptor<?> p) {
        parameters.add(p);
        return this;
    }

    public boolean isFannable() {
        if (fannable != null) {
            return fannable;
        }
        // masters reach many slaves and slaves may be shared by several masters;
        // a clock input or an interrupt sender has one source, a stream sink one source.
        return start || type.equals("avalon") || type.equals("avalon_tristate");
    }

    /** A new point of this interface with default parameter values (no module yet). */
    public BeanConnectionPoint createPoint() {
        return init(new BeanConnectionPoint(name, type, start, isFannable()));
    }

    /** A placeholder point of this interface for a module whose class is missing. */
    public MissingConnectionPoint createMissingPoint(String missingModuleName) {
        return init(new MissingConnectionPoint(name, type, start, missingModuleName));
    }

    private <P extends BeanConnectionPoint> P init(P p) {
        p.setFannable(isFannable());
        p.setAssociatedClockName(associatedClock);
        for (BeanParameterDescriptor<?> pd : parameters) {
            p.addParameter(pd);
        }
        return p;
    }
}
