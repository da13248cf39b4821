// Stand-in for the system model's bean elements: a connection between two points, with its type's parameters.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;

public class BeanConnection extends BeanElement implements IConnection {
    private final String type;
    private IConnectionPoint start;
    private IConnectionPoint end;

    public BeanConnection(String type, IElementClass<?> elementClass) {
        super(type, elementClass);
        this.type = type;
    }

    public IConnectionPoint getStart() { return start; }

    public IConnectionPoint getEnd() { return end; }

    /** Fires a "start" change event. */
    public void setStart(IConnectionPoint start) {
        IConnectionPoint old = this.start;
        this.start = start;
        fireChange("start", old, start);
    }

    /** Fires an "end" change event. */
    public void setEnd(IConnectionPoint end) {
        IConnectionPoint old = this.end;
        this.end = end;
        fireChange("end", old, end);
    }

    public String getType() { return type; }

    @Override
    public String toString() {
        return type + "(" + full(start) + " -> " + full(end) + ")";
    }

    private static String full(IConnectionPoint p) {
        return p == null ? "null" : (p.getModule() == null ? "" : p.getModule().getName() + ".") + p.getName();
    }
}
