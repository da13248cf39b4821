// Stand-in for the component library's class of components read from a <name>_hw.tcl file.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.util.ElementUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A module class whose interface properties may follow module parameters
 * (bind_interface_property): the point value is set from the parameter on creation, on each change and on validate.
 */
public class TclComponentClass extends BeanModuleClass {
    /** Interface property iface.property follows module parameter parameter. */
    static final class Binding {
        final String iface, property, parameter;

        Binding(String iface, String property, String parameter) {
            this.iface = iface;
            this.property = property;
            this.parameter = parameter;
        }
    }

    private final List<Binding> bindings = new ArrayList<>();

    public TclComponentClass(String name, String version) {
        super(name, version);
    }

    void addBinding(Binding b) {
        bindings.add(b);
    }

    @Override
    public IModule newInstance() {
        Module m = new Module(getName(), this);
        for (BeanParameterDescriptor<?> pd : getParameters()) {
            m.addParameter(pd);
        }
        for (BeanInterfaceSpec spec : getInterfaces()) {
            m.addConnectionPoint(spec.createPoint());
        }
        m.applyBindings();
        return m;
    }

    /** A module made from a component file. */
    class Module extends BeanModule {
        Module(String name, TclComponentClass cls) {
            super(name, cls);
        }

        /** Copies bound parameters onto their interfaces (only changed values, so validation settles). */
        void applyBindings() {
            for (Binding b : bindings) {
                for (IConnectionPoint p : getConnectionPoints()) {
                    if (p.getName().equals(b.iface)) {
                        IParameterDescriptor<?> pd = ElementUtils.getParameterDescriptor(p, b.property);
                        Object v = BeanParameterDescriptor.convert(pd.getType(), getValue(b.parameter, null));
                        if (!Objects.equals(v, p.getValue(b.property, pd.getType()))) {
                            p.setValue(b.property, v);
                        }
                    }
                }
            }
        }

        /** Bound interface properties follow at once. */
        @Override
        public void setValue(String parameter, Object value) {
            super.setValue(parameter, value);
            applyBindings();
        }

        @Override
        public boolean validate(IMessageLogger logger) {
            applyBindings();
            return super.validate(logger);
        }
    }
}
