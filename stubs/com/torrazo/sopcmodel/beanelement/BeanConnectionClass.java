// Stand-in for the system model's bean elements: the class of connections of one type.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.sopcmodel.missing.MissingConnection;

import java.util.ArrayList;
import java.util.List;

public class BeanConnectionClass extends BeanElementClass<IConnection> {
    public static final String[] STANDARD_TYPES =
            {"clock", "avalon", "avalon_tristate", "avalon_streaming", "interrupt", "conduit", MissingConnection.MISSING_CONNECTION_TYPE};

    /** One per connection type; the class name is the type. */
    public BeanConnectionClass(String type) {
        super(type, "1.0", IConnection.class);
        setDisplayName0(type + " connection");
    }

    /** An empty connection of this type with the type's parameters at their defaults:
     *  avalon/avalon_tristate: baseAddress (Long, -1 = unset), arbitrationPriority (Integer, 1);
     *  interrupt: irqNumber (Integer, -1 = unset); the missing type: missingConnectionType (String). */
    public IConnection newInstance() {
        String type = getName();
        BeanConnection c = type.equals(MissingConnection.MISSING_CONNECTION_TYPE)
                ? new MissingConnection(null, this) : new BeanConnection(type, this);
        if (type.equals("avalon") || type.equals("avalon_tristate")) {
            c.addParameter(new BeanParameterDescriptor<>("baseAddress", Long.class, -1L));
            c.addParameter(new BeanParameterDescriptor<>("arbitrationPriority", Integer.class, 1).addLegalRange(1, 100));
        } else if (type.equals("interrupt")) {
            c.addParameter(new BeanParameterDescriptor<>("irqNumber", Integer.class, -1));
        }
        return c;
    }

    /** clock, avalon, avalon_tristate, avalon_streaming, interrupt, conduit and the missing-connection type. */
    public static List<BeanConnectionClass> createStandardConnectionClasses() {
        List<BeanConnectionClass> list = new ArrayList<>();
        for (String t : STANDARD_TYPES) {
            list.add(new BeanConnectionClass(t));
        }
        return list;
    }
}
