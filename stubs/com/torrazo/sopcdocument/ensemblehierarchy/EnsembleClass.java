// Stand-in for the system-file library's hierarchy support: a system used as one module.
package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;

/**
 * Makes a module standing for a system: named after it, with one interface per exported (border)
 * point, copying that point's type, direction and values; its extensions are the system's own
 * (e.g. its generation extensions).
 */
public class EnsembleClass {
    private Ensemble ensemble;

    public static EnsembleClass create() {
        return new EnsembleClass();
    }

    public void setEnsemble(Ensemble ensemble) {
        this.ensemble = ensemble;
    }

    /** The module for the system set by setEnsemble. */
    public Object newInstance() {
        final Ensemble system = ensemble;
        String name = system.getName() == null ? "system" : system.getName();
        BeanModule module = new BeanModule(name, new BeanModuleClass(name, "1.0")) {
            @Override
            protected <X> X findExtension(Class<X> type) {
                return system.getExtension(type);
            }
        };
        for (Ensemble.BorderPointDescription b : system.getBorderPointDescriptions()) {
            IConnectionPoint inner = EnsembleUtils.findConnectionPoint(system, b.getInternalModuleName() + "." + b.getInternalPointName());
            if (inner == null) {
                continue;
            }
            BeanConnectionPoint p = new BeanConnectionPoint(b.getName(), inner.getType(), inner.isStart(), inner.isFannable());
            for (IParameterDescriptor<?> pd : inner.getParameterDescriptors()) {
                p.addParameter(pd);
                p.setValue(pd.getName(), inner.getValue(pd.getName(), pd.getType()));
            }
            module.addConnectionPoint(p);
        }
        return module;
    }
}
