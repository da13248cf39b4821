// Stand-in for the system model's utilities: static helpers over elements.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;

public class ElementUtils {
    public enum ECommonTags { COMPONENT_CLASSIC, COMPONENT_EDITABLE, COMPONENT_UPGRADEABLE }

    /** The clock input an interface is synchronous to, or null. */
    public static IConnectionPoint getAssociatedClock(IConnectionPoint point) {
        return point == null ? null : point.getAssociatedClockReset();
    }

    /** "module.point". */
    public static String getConnectionPointFullName(IConnectionPoint point) {
        return (point.getModule() == null ? "" : point.getModule().getName() + ".") + point.getName();
    }

    /** The named parameter's descriptor, or null. */
    public static IParameterDescriptor<?> getParameterDescriptor(IElement element, String name) {
        for (IParameterDescriptor<?> pd : element.getParameterDescriptors()) {
            if (pd.getName().equals(name)) {
                return pd;
            }
        }
        return null;
    }

    /** Like getValue, but null for an unknown parameter. */
    public static Object getValueOrNull(IElement element, String name, Class<?> type) {
        if (element == null || getParameterDescriptor(element, name) == null) {
            return null;
        }
        return element.getValue(name, type);
    }

    public static boolean isClockConnectionPoint(IConnectionPoint point) {
        return point != null && "clock".equals(point.getType());
    }
}
