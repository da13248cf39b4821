// Stand-in for the system model's bean elements: the element class of connection points of one type.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;

import java.util.HashMap;
import java.util.Map;

public class BeanPointClass extends BeanElementClass<IConnectionPoint> {
    private static final Map<String, BeanPointClass> BY_NAME = new HashMap<>();

    private BeanPointClass(String name) {
        super(name, "1.0", IConnectionPoint.class);
    }

    /** The shared class named after a point type ("avalon", "clock", ... or "connection_point_missing"). */
    public static synchronized BeanPointClass forType(String name) {
        return BY_NAME.computeIfAbsent(name, BeanPointClass::new);
    }

    /** Points are made by their modules; this gives a bare, unattached point of this type (an end point). */
    public IConnectionPoint newInstance() {
        return new BeanConnectionPoint(getName(), getName(), false, true);
    }
}
