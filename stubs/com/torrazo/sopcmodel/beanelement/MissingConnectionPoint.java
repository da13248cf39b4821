// Stand-in for the system model's bean elements: the placeholder for a point whose module class is absent.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IModule;

/** Its element class is named "connection_point_missing"; values missingModuleName (String) and missingModule (IModule). */
public class MissingConnectionPoint extends BeanConnectionPoint {
    public static final String CLASS_NAME = "connection_point_missing";

    public MissingConnectionPoint(String name, String type, boolean start, String missingModuleName) {
        super(name, type, start, true, BeanPointClass.forType(CLASS_NAME));
        addParameter(new BeanParameterDescriptor<>("missingModuleName", String.class, missingModuleName));
        addParameter(new BeanParameterDescriptor<>("missingModule", IModule.class, null).setDerived(true));
    }

    public String getMissingModuleName() {
        return (String) getValue("missingModuleName", String.class);
    }

    /** Also records the module as the missing module. */
    @Override
    public void setModule(IModule module) {
        super.setModule(module);
        setValue("missingModule", module);
        if (module != null) {
            setValue("missingModuleName", module.getName());
        }
    }
}
