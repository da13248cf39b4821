// Stand-in for the system model's built-in clock source: a "clock_source" module with one clock output.
package com.torrazo.sopcmodel.clock;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;

public class ClockSource {
    public static final String CLASS_NAME = "clock_source";
    public static final long DEFAULT_FREQUENCY = 50000000L;

    private static final BeanModuleClass CLASS = createClass();

    /** The class: parameter clockFrequency (Long, 50 MHz) and output point "clk" (clock, start) with clockRate (Long, derived). */
    public static BeanModuleClass createClass() {
        return new BeanModuleClass(CLASS_NAME, "1.0")
                .setDisplayName("Clock Source")
                .setDescription("An external clock input of the system")
                .addParameter(new BeanParameterDescriptor<>("clockFrequency", Long.class, DEFAULT_FREQUENCY)
                        .addLegalRange(1L, Long.MAX_VALUE))
                .addInterface(new BeanInterfaceSpec("clk", "clock", true)
                        .addParameter(new BeanParameterDescriptor<>("clockRate", Long.class, DEFAULT_FREQUENCY).setDerived(true)));
    }

    /** A new clock source module named "clk". */
    public static IModule create() {
        IModule m = CLASS.newInstance();
        m.setName("clk");
        return m;
    }
}
