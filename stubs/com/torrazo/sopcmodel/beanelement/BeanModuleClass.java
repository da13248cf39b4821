// Stand-in for the system model's bean elements: a module class and its catalog card in one.
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BeanModuleClass extends BeanElementClass<IModule> {
    /** The class name of placeholder modules whose own class is absent from the library. */
    public static final String MISSING_MODULE_CLASS = "missing_module";

    private final List<BeanParameterDescriptor<?>> parameters = new ArrayList<>();
    private final List<BeanInterfaceSpec> interfaces = new ArrayList<>();
    private final Map<Class<?>, Function<IModule, ?>> moduleExtensions = new HashMap<>();

    /** version dotted, e.g. "1.0". */
    public BeanModuleClass(String name, String version) {
        super(name, version, IModule.class);
    }

    public BeanModuleClass setDisplayName(String n) { setDisplayName0(n); return this; }
    public BeanModuleClass setDescription(String d) { setDescription0(d); return this; }
    public BeanModuleClass setCategories(Collection<String> c) { setCategories0(c); return this; }
    public BeanModuleClass setTag(ECatalogCardTag t, String v) { setTag0(t, v); return this; }
    public BeanModuleClass setTag2(String tagName, String v) { setTag20(tagName, v); return this; }
    public BeanModuleClass setCardFile(String path) { setCardFile0(path); return this; }
    public BeanModuleClass setSourceFiles(Collection<File> files) { setSourceFiles0(files); return this; }
    public BeanModuleClass addDocumentUrl(String title, String url) { addDocumentUrl0(title, url); return this; }
    public BeanModuleClass addParameter(BeanParameterDescriptor<?> p) { parameters.add(p); return this; }
    public BeanModuleClass addInterface(BeanInterfaceSpec i) { interfaces.add(i); return this; }

    /** A capability of the class itself (getExtension on the class). */
    public <X> BeanModuleClass putExtension(Class<X> key, X value) { putExtension0(key, value); return this; }

    /** A capability of each module made from this class, built lazily for the module asking. */
    public <X> BeanModuleClass putModuleExtension(Class<X> key, Function<IModule, ? extends X> factory) {
        moduleExtensions.put(key, factory);
        return this;
    }

    <X> X createModuleExtension(Class<X> type, IModule module) {
        Function<IModule, ?> f = moduleExtensions.get(type);
        return f == null ? null : type.cast(f.apply(module));
    }

    public List<BeanParameterDescriptor<?>> getParameters() { return new ArrayList<>(parameters); }
    public List<BeanInterfaceSpec> getInterfaces() { return new ArrayList<>(interfaces); }

    @Override
    public Collection<IParameterStatics<?>> getParameterStatics() {
        return new ArrayList<>(parameters);
    }

    /** A fresh module named after the class, with default values; placeholders for a "...missing" class. */
    public IModule newInstance() {
        BeanModule m = new BeanModule(getName(), this);
        for (BeanParameterDescriptor<?> pd : parameters) {
            m.addParameter(pd);
        }
        boolean missing = getName().endsWith("missing") || getName().equals(MISSING_MODULE_CLASS);
        for (BeanInterfaceSpec spec : interfaces) {
            m.addConnectionPoint(missing ? spec.createMissingPoint(getName()) : spec.createPoint());
        }
        return m;
    }

    /**
     * A placeholder for a module whose class the library lacks: class "missing_module", the given name,
     * String parameters missingClassName, missingClassVersion and one String parameter per saved value,
     * and a MissingConnectionPoint per interface (missingModuleName = the name, missingModule = the module).
     */
    public static IModule newMissingModule(String moduleName, String className, String classVersion,
            Map<String, String> savedValues, List<BeanInterfaceSpec> interfaceSpecs) {
        BeanModuleClass c = new BeanModuleClass(MISSING_MODULE_CLASS, "1.0")
                .setDisplayName("Missing component " + className);
        c.addParameter(new BeanParameterDescriptor<>("missingClassName", String.class, className));
        c.addParameter(new BeanParameterDescriptor<>("missingClassVersion", String.class, classVersion));
        for (Map.Entry<String, String> e : savedValues.entrySet()) {
            c.addParameter(new BeanParameterDescriptor<>(e.getKey(), String.class, e.getValue()));
        }
        for (BeanInterfaceSpec s : interfaceSpecs) {
            c.addInterface(s);
        }
        IModule m = c.newInstance();
        m.setName(moduleName);
        return m;
    }
}
