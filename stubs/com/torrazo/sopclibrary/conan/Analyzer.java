// Stand-in for the component library's reader of component files (<name>_hw.tcl, evaluated with JTcl).
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.sopcdocument.ReadDocument;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IEditableElementClass;
import com.torrazo.sopcmodel.extensions.IExternalModuleEditor;
import com.torrazo.sopcmodel.util.ISystemEditor;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.ui.app.IEditorExtension;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Evaluates a component file with these commands (any other Tcl may be used around them):
 * <pre>
 * set_module NAME                                   (default: the file name without _hw.tcl)
 * set_module_property DISPLAY_NAME|VERSION|GROUP|DESCRIPTION|AUTHOR|LICENCE|EDITABLE|INTERNAL|EDITOR VALUE
 *                                                   (UPGRADEABLE true: an old custom component, editable and
 *                                                   offered for upgrade until its file drops the property)
 *                                                   (EDITOR wizard|external: the module's own editor)
 *                                                   (SYSTEM FILE, with EDITABLE: the .sopc file beside this one
 *                                                   holding the system the class carries, which Edit Component opens)
 * set_module_property EDITOR_EXTENSION CLASS        (an IEditorExtension, no-argument constructor: a panel
 *                                                   above the generation messages)
 * add_documentation_link TITLE URL
 * add_parameter NAME LONG|INTEGER|BOOLEAN|STRING DEFAULT ?derived?
 * set_parameter_property NAME VISIBLE|DERIVED|ALLOWED_RANGE VALUE      (range "low:high")
 * add_interface NAME clock|avalon|avalon_tristate|avalon_streaming|interrupt|conduit start|end ?CLOCK?
 * set_interface_property NAME fannable|PROPERTY VALUE   (addressSpan, clockRate: Long; true/false: Boolean;
 *                                                        other numbers, e.g. irqMin, dataBitsPerSymbol: Integer)
 * bind_interface_property NAME PROPERTY PARAMETER       (the property follows the module parameter)
 * </pre>
 * GROUP is a "/"-separated category path. VERSION is dotted ("1.0" by default).
 */
public class Analyzer implements ICatalogCardFactory {
    /** A reader of cards, described for the debug views. */
    public static class FactoryInfo {
        private final ICatalogCardFactory factory;
        private final String description;

        public FactoryInfo(ICatalogCardFactory factory, String description) {
            this.factory = factory;
            this.description = description;
        }

        public ICatalogCardFactory getFactory() { return factory; }

        @Override
        public String toString() {
            return factory.getClass().getSimpleName() + ": " + description + "\n";
        }
    }

    private static final Set<String> LONG_PROPERTIES = Set.of("addressSpan", "clockRate");

    private final Conan library;
    private Interp interp;
    private Definition def;

    /** The library reads the systems that component classes carry. */
    public Analyzer(Conan library) {
        this.library = library;
    }

    /** The class described by the file, or null (the error is logged). */
    public TclComponentClass read(File file, IMessageLogger logger) {
        def = new Definition(file.getName().replaceAll("_hw\\.tcl$", ""));
        try {
            if (interp == null) {
                interp = createInterp();
            }
            interp.setVar("::__component_file", TclString.newInstance(AltFile.goodSlash(file.getPath())), 0);
            interp.eval("__read_component $::__component_file");
            return def.build(file, library);
        } catch (TclException e) {
            log(logger, EMessageLevel.Error, "Component file " + file + ": " + (interp != null ? interp.getResult() : e.getMessage()));
        } catch (RuntimeException e) {
            log(logger, EMessageLevel.Error, "Component file " + file + ": " + e.getMessage());
        } finally {
            def = null;
        }
        return null;
    }

    public void dispose() {
        if (interp != null) {
            interp.dispose();
            interp = null;
        }
    }

    private Interp createInterp() throws TclException {
        Interp in = new Interp();
        in.eval("proc __read_component {file} {source $file}");
        in.createCommand("set_module", (i, a) -> def.name = arg(i, a, 1, 1, "name")[1]);
        in.createCommand("set_module_property", (i, a) -> {
            String[] v = arg(i, a, 2, 2, "property value");
            def.props.put(v[1].toUpperCase(), v[2]);
        });
        in.createCommand("add_documentation_link", (i, a) -> {
            String[] v = arg(i, a, 2, 2, "title url");
            def.docs.add(new String[] {v[1], v[2]});
        });
        in.createCommand("add_parameter", (i, a) -> {
            String[] v = arg(i, a, 3, 4, "name type default ?derived?");
            Class<?> type = parameterType(i, v[2]);
            def.params.put(v[1], descriptor(v[1], type, parse(i, type, v[3]))
                    .setDerived(v.length > 4 && (v[4].equals("derived") || AltString.stringToBoolean(v[4]))));
        });
        in.createCommand("set_parameter_property", (i, a) -> {
            String[] v = arg(i, a, 3, 3, "name property value");
            BeanParameterDescriptor<?> pd = def.params.get(v[1]);
            if (pd == null) {
                throw new TclException(i, "no parameter " + v[1]);
            }
            switch (v[2].toUpperCase()) {
                case "VISIBLE": pd.setVisible(AltString.stringToBoolean(v[3])); break;
                case "DERIVED": pd.setDerived(AltString.stringToBoolean(v[3])); break;
                case "ALLOWED_RANGE":
                    String[] r = v[3].split(":", 2);
                    if (r.length != 2) {
                        throw new TclException(i, "range must be low:high, got " + v[3]);
                    }
                    pd.addLegalRange(parse(i, pd.getType(), r[0]), parse(i, pd.getType(), r[1]));
                    break;
                default: throw new TclException(i, "unknown parameter property " + v[2]);
            }
        });
        in.createCommand("add_interface", (i, a) -> {
            String[] v = arg(i, a, 3, 4, "name type start|end ?clock?");
            if (!v[3].equals("start") && !v[3].equals("end")) {
                throw new TclException(i, "direction must be start or end, got " + v[3]);
            }
            def.ifaces.put(v[1], new Iface(v[2], v[3].equals("start"), v.length > 4 ? v[4] : null));
        });
        in.createCommand("set_interface_property", (i, a) -> {
            String[] v = arg(i, a, 3, 3, "interface property value");
            Iface f = iface(i, v[1]);
            if (v[2].equals("fannable")) {
                f.fannable = AltString.stringToBoolean(v[3]);
            } else {
                Class<?> type = LONG_PROPERTIES.contains(v[2]) ? Long.class
                        : v[3].matches("true|false") ? Boolean.class : v[3].matches("-?(0x)?[0-9a-fA-F]+") ? Integer.class
                        : String.class;
                f.params.put(v[2], descriptor(v[2], type, parse(i, type, v[3])));
            }
        });
        in.createCommand("bind_interface_property", (i, a) -> {
            String[] v = arg(i, a, 3, 3, "interface property parameter");
            Iface f = iface(i, v[1]);
            BeanParameterDescriptor<?> pd = def.params.get(v[3]);
            if (pd == null) {
                throw new TclException(i, "no parameter " + v[3]);
            }
            if (!f.params.containsKey(v[2])) {
                Class<?> type = LONG_PROPERTIES.contains(v[2]) ? Long.class : pd.getType();
                f.params.put(v[2], descriptor(v[2], type, BeanParameterDescriptor.convert(type, pd.getDefaultValue())));
            }
            def.bindings.add(new TclComponentClass.Binding(v[1], v[2], v[3]));
        });
        return in;
    }

    private static String[] arg(Interp i, TclObject[] argv, int min, int max, String usage) throws TclException {
        if (argv.length - 1 < min || argv.length - 1 > max) {
            throw new TclException(i, "wrong # args: should be \"" + argv[0] + " " + usage + "\"");
        }
        String[] s = new String[argv.length];
        for (int k = 0; k < argv.length; k++) {
            s[k] = argv[k].toString();
        }
        return s;
    }

    private Iface iface(Interp i, String name) throws TclException {
        Iface f = def.ifaces.get(name);
        if (f == null) {
            throw new TclException(i, "no interface " + name);
        }
        return f;
    }

    private static Class<?> parameterType(Interp i, String name) throws TclException {
        switch (name.toUpperCase()) {
            case "LONG": return Long.class;
            case "INTEGER": return Integer.class;
            case "BOOLEAN": return Boolean.class;
            case "STRING": return String.class;
            default: throw new TclException(i, "unknown parameter type " + name + " (LONG, INTEGER, BOOLEAN or STRING)");
        }
    }

    private static Object parse(Interp i, Class<?> type, String text) throws TclException {
        try {
            return BeanParameterDescriptor.parse(type, text.trim());
        } catch (RuntimeException e) {
            throw new TclException(i, "\"" + text + "\" is not a " + type.getSimpleName());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BeanParameterDescriptor<?> descriptor(String name, Class<?> type, Object value) {
        return new BeanParameterDescriptor(name, type, value);
    }

    private static <X> X create(Class<X> type, String className) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException(className + " is no " + type.getSimpleName() + ": " + e);
        }
    }

    private static void log(IMessageLogger logger, EMessageLevel level, String text) {
        MessageUtils.log(logger, level, null, EMessageID.Other, text);
    }

    /** An interface being declared. */
    private static final class Iface {
        final String type;
        final boolean start;
        final String clock;
        Boolean fannable;
        final Map<String, BeanParameterDescriptor<?>> params = new LinkedHashMap<>();

        Iface(String type, boolean start, String clock) {
            this.type = type;
            this.start = start;
            this.clock = clock;
        }
    }

    /** What a component file has declared so far. */
    private static final class Definition {
        String name;
        final Map<String, String> props = new LinkedHashMap<>();
        final List<String[]> docs = new ArrayList<>();
        final Map<String, BeanParameterDescriptor<?>> params = new LinkedHashMap<>();
        final Map<String, Iface> ifaces = new LinkedHashMap<>();
        final List<TclComponentClass.Binding> bindings = new ArrayList<>();

        Definition(String defaultName) {
            name = defaultName;
        }

        TclComponentClass build(final File file, final Conan library) {
            TclComponentClass c = new TclComponentClass(name, props.getOrDefault("VERSION", "1.0"));
            c.setDisplayName(props.getOrDefault("DISPLAY_NAME", name))
                    .setDescription(props.getOrDefault("DESCRIPTION", ""))
                    .setCategories(props.containsKey("GROUP") ? Arrays.asList(props.get("GROUP")) : Collections.emptyList())
                    .setCardFile(AltFile.goodSlash(file.getAbsolutePath()))
                    .setSourceFiles(Arrays.asList(file.getAbsoluteFile()));
            if (props.containsKey("AUTHOR")) {
                c.setTag(ECatalogCardTag.AUTHORSHIP, props.get("AUTHOR"));
            }
            if (props.containsKey("LICENCE")) {
                c.setTag(ECatalogCardTag.LICENCE, props.get("LICENCE"));
            }
            c.setTag(ECatalogCardTag.INTERNAL_COMPONENT, String.valueOf(AltString.stringToBoolean(props.get("INTERNAL"))));
            final boolean upgrade = AltString.stringToBoolean(props.get("UPGRADEABLE"));
            if (upgrade) {
                c.setTag2(ElementUtils.ECommonTags.COMPONENT_UPGRADEABLE.name(), "true");
            }
            if (upgrade || AltString.stringToBoolean(props.get("EDITABLE"))) {
                c.setTag2(ElementUtils.ECommonTags.COMPONENT_EDITABLE.name(), "true");
                c.putExtension(IEditableElementClass.class, new IEditableElementClass() {
                    public boolean displayAsUpgrade() { return upgrade; }
                    public File getClassFile() { return file.getAbsoluteFile(); }
                    public Object getObject(Class<?> type) {
                        return type == Ensemble.class && props.containsKey("SYSTEM") ? ReadDocument.read(AltFile.readFile(
                                new File(file.getParentFile(), props.get("SYSTEM")).getPath()), library, null) : null;
                    }
                });
            }
            if ("wizard".equalsIgnoreCase(props.get("EDITOR"))) {
                c.putModuleExtension(IMegaWizard.class, DemoWizard::attach);
                c.putModuleExtension(ISystemEditor.class, DemoWizard::attach);
            } else if ("external".equalsIgnoreCase(props.get("EDITOR"))) {
                c.putModuleExtension(IExternalModuleEditor.class, DemoExternalEditor::new);
            }
            if (props.containsKey("EDITOR_EXTENSION")) {
                c.putExtension(IEditorExtension.class, create(IEditorExtension.class, props.get("EDITOR_EXTENSION")));
            }
            for (String[] d : docs) {
                c.addDocumentUrl(d[0], d[1]);
            }
            params.values().forEach(c::addParameter);
            Set<String> types = new LinkedHashSet<>();
            for (Map.Entry<String, Iface> e : ifaces.entrySet()) {
                Iface f = e.getValue();
                if (f.clock != null && !ifaces.containsKey(f.clock)) {
                    throw new IllegalArgumentException("interface " + e.getKey() + ": no clock interface " + f.clock);
                }
                BeanInterfaceSpec spec = new BeanInterfaceSpec(e.getKey(), f.type, f.start).setAssociatedClock(f.clock);
                if (f.fannable != null) {
                    spec.setFannable(f.fannable);
                }
                f.params.values().forEach(spec::addParameter);
                c.addInterface(spec);
                types.add(f.type);
            }
            c.setTag(ECatalogCardTag.CONNECTION_TYPES, String.join(",", types));
            bindings.forEach(c::addBinding);
            return c;
        }
    }
}
