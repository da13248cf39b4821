// Stand-in for the system model's bean elements: a module instance with typed parameters and interfaces.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class BeanModule extends BeanElement implements IModule {
    private final List<IConnectionPoint> points = new ArrayList<>();
    private Ensemble owner;

    public BeanModule(String name, IElementClass<?> elementClass) {
        super(name, elementClass);
    }

    public void addConnectionPoint(BeanConnectionPoint point) {
        points.add(point);
        point.setModule(this);
    }

    public List<IConnectionPoint> getConnectionPoints() {
        return new ArrayList<>(points);
    }

    /** The system this module was added to, or null. */
    public Ensemble getOwner() {
        return owner;
    }

    public void setOwner(Ensemble owner) {
        this.owner = owner;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        for (IConnectionPoint p : points) {
            if (p instanceof MissingConnectionPoint) {
                p.setValue("missingModuleName", name);
            }
        }
    }

    /** Copies clockFrequency onto clock outputs' clockRate and reports values outside their legal ranges. */
    public boolean validate(IMessageLogger logger) {
        boolean ok = true;
        if (hasParameter(this, "clockFrequency")) {
            Object f = getValue("clockFrequency", Long.class);
            for (IConnectionPoint p : points) {
                if (p.isStart() && "clock".equals(p.getType()) && hasParameter(p, "clockRate")) {
                    p.setValue("clockRate", f);
                }
            }
        }
        for (IParameterDescriptor<?> pd : getParameterDescriptors()) {
            Object v = getValue(pd.getName(), pd.getType());
            if (!BeanParameterDescriptor.isInRange(pd, v)) {
                MessageUtils.errorF(logger, this, EMessageID.Other, "Parameter {0} of {1}: value {2} is outside {3}",
                        pd.getName(), getName(), String.valueOf(v), pd.getLegalRanges());
                ok = false;
            }
        }
        return ok;
    }

    static boolean hasParameter(com.torrazo.entityinterfaces.IElement e, String name) {
        for (IParameterDescriptor<?> pd : e.getParameterDescriptors()) {
            if (pd.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected <X> X findExtension(Class<X> type) {
        IElementClass<?> ec = getElementClass();
        return ec instanceof BeanModuleClass ? ((BeanModuleClass) ec).createModuleExtension(type, this) : null;
    }
}
