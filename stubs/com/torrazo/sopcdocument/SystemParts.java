// Stand-in for the system-file library: the parts shared by the .sopc and .ptf readers and writers.
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.beanelement.BeanConnectionClass;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanModuleClass;
import com.torrazo.sopcmodel.beanelement.MissingConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.missing.MissingConnection;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SystemParts {
    static final String MISSING_CLASS_NAME = "missingClassName";
    static final String MISSING_CLASS_VERSION = "missingClassVersion";
    /** Values kept by placeholders themselves, never saved. */
    private static final Set<String> PLACEHOLDER_VALUES = Set.of(MISSING_CLASS_NAME, MISSING_CLASS_VERSION, "missingModuleName");

    static boolean isMissing(IModule m) {
        return m.getElementClass() != null && BeanModuleClass.MISSING_MODULE_CLASS.equals(m.getElementClass().getName());
    }

    /** The component class of the module (for a placeholder, the class it stands for). */
    static String className(IModule m) {
        return isMissing(m) ? m.getValueString(MISSING_CLASS_NAME) : m.getElementClass() == null ? "" : m.getElementClass().getName();
    }

    static String classVersion(IModule m) {
        return isMissing(m) ? m.getValueString(MISSING_CLASS_VERSION)
                : m.getElementClass() == null ? "" : m.getElementClass().getVersion().getShortString();
    }

    /** "module.point" (a placeholder point without module gives the name of its missing module). */
    static String fullName(IConnectionPoint p) {
        String module = p.getModule() != null ? p.getModule().getName()
                : p instanceof MissingConnectionPoint ? ((MissingConnectionPoint) p).getMissingModuleName() : "";
        return module + "." + p.getName();
    }

    /** The connection's type (for a placeholder, the type it stands for). */
    static String connectionType(IConnection c) {
        return c instanceof MissingConnection && ((MissingConnection) c).getMissingConnectionType() != null
                ? ((MissingConnection) c).getMissingConnectionType() : c.getType();
    }

    /** The savable values in text form, in declaration order; null for a null value. */
    static Map<String, String> values(IElement e) {
        Map<String, String> result = new LinkedHashMap<>();
        for (IParameterDescriptor<?> pd : e.getParameterDescriptors()) {
            Class<?> t = pd.getType();
            boolean textual = t == String.class || t == Long.class || t == Integer.class || t == Boolean.class
                    || t == Double.class || t == Float.class || t.isEnum();
            if (textual && !PLACEHOLDER_VALUES.contains(pd.getName())) {
                result.put(pd.getName(), e.getValue(pd.getName(), t) == null ? null : e.getValueString(pd.getName()));
            }
        }
        return result;
    }

    /** Sets saved values on an element; unknown ones are reported at the given level, derived ones skipped. */
    static void setValues(IElement e, Map<String, String> values, IMessageLogger logger, EMessageLevel unknownLevel) {
        for (Map.Entry<String, String> v : values.entrySet()) {
            IParameterDescriptor<?> pd = descriptor(e, v.getKey());
            if (pd == null) {
                log(logger, unknownLevel, e, e.getName() + " has no parameter " + v.getKey() + "; its value "
                        + v.getValue() + " is dropped");
            } else if (!pd.isDerived()) {
                try {
                    if (v.getValue() == null) {
                        e.setValue(v.getKey(), null);
                    } else {
                        e.setValueString(v.getKey(), v.getValue());
                    }
                } catch (RuntimeException ex) {
                    log(logger, EMessageLevel.Warning, e, e.getName() + ": value \"" + v.getValue() + "\" of " + v.getKey()
                            + " not usable (" + ex.getMessage() + ")");
                }
            }
        }
    }

    private static IParameterDescriptor<?> descriptor(IElement e, String name) {
        for (IParameterDescriptor<?> pd : e.getParameterDescriptors()) {
            if (pd.getName().equals(name)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * A module of the class and version (the newest version when that one is absent), or, when the
     * library lacks the class, a missing-module placeholder keeping the values and interfaces.
     */
    static IModule newModule(ILibrarian library, String name, String className, String version, Map<String, String> values,
            List<BeanInterfaceSpec> interfaces, IMessageLogger logger) {
        IElementClass<?> ec = elementClass(library, IModule.class, className, version);
        if (ec == null && version != null) {
            ec = elementClass(library, IModule.class, className, null);
            if (ec != null) {
                log(logger, EMessageLevel.Warning, null, name + ": component " + className + " " + version
                        + " is not in the library; using version " + ec.getVersion().getShortString());
            }
        }
        if (ec == null) {
            log(logger, EMessageLevel.Warning, null, name + ": component " + className + " is not in the library; the module is missing");
            Map<String, String> kept = new LinkedHashMap<>();
            values.forEach((k, v) -> kept.put(k, v == null ? "" : v));
            return BeanModuleClass.newMissingModule(name, className, version == null ? "" : version, kept, interfaces);
        }
        IModule m = (IModule) ec.newInstance();
        m.setName(name);
        setValues(m, values, logger, EMessageLevel.Warning);
        return m;
    }

    /** A connection of the type from the library (a placeholder connection when the library lacks it). */
    static IConnection newConnection(ILibrarian library, String type) {
        IElementClass<?> ec = elementClass(library, IConnection.class, type, null);
        if (ec != null) {
            return (IConnection) ec.newInstance();
        }
        IElementClass<?> missing = elementClass(library, IConnection.class, MissingConnection.MISSING_CONNECTION_TYPE, null);
        return new MissingConnection(type, missing != null ? missing : new BeanConnectionClass(MissingConnection.MISSING_CONNECTION_TYPE));
    }

    /** The point "module.point" of the system, or a placeholder point naming that module. */
    static IConnectionPoint point(Ensemble e, String fullName, String type, boolean start, IMessageLogger logger) {
        IConnectionPoint p = EnsembleUtils.findConnectionPoint(e, fullName);
        if (p == null) {
            int dot = fullName.indexOf('.');
            log(logger, EMessageLevel.Warning, null, "Interface " + fullName + " not found; the " + type + " connection keeps a missing interface");
            p = new MissingConnectionPoint(fullName.substring(dot + 1), type, start, fullName.substring(0, Math.max(dot, 0)));
        }
        return p;
    }

    private static IElementClass<?> elementClass(ILibrarian library, Class<?> subtype, String name, String version) {
        ICatalogCard card = library == null ? null
                : library.findCatalogCard(IElementClass.class, subtype, name, version == null || version.isEmpty() ? null : Version.create(version), null);
        return card == null ? null : (IElementClass<?>) card.getObject(IElementClass.class);
    }

    static void log(IMessageLogger logger, EMessageLevel level, IElement about, String text) {
        MessageUtils.log(logger, level, about, EMessageID.Other, text);
    }
}
