// Stand-in for the component library's streaming transformer: inserts width adapters between streaming interfaces.
package com.torrazo.sopclibrary.conan;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopcmodel.beanelement.BeanElement;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.extensions.ITransformer;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "avalon_st_transformer": for every avalon_streaming connection whose source and sink beat widths
 * (dataBitsPerSymbol x symbolsPerBeat) differ, the connection is replaced by an "avalon_st_adapter"
 * module from the library, connected source -> adapter.in, adapter.out -> sink, and clocked by the
 * clock that drives the source's clock input.
 */
public class AvalonStTransformerClass extends BeanElementClass<ITransformer> {
    public static final String NAME = "avalon_st_transformer";
    static final String ADAPTER_CLASS = "avalon_st_adapter";

    private final Conan library;

    public AvalonStTransformerClass(Conan library) {
        super(NAME, "1.0", ITransformer.class);
        this.library = library;
        setDisplayName0("Streaming Adapter Insertion");
        setTag0(ECatalogCardTag.INTERNAL_COMPONENT, "true");
    }

    public ITransformer newInstance() {
        return new Transformer();
    }

    private class Transformer extends BeanElement implements ITransformer {
        Transformer() {
            super(NAME, AvalonStTransformerClass.this);
        }

        public List<IElement> transform(List<IElement> all, IMessageLogger logger) {
            List<IElement> result = new ArrayList<>(all);
            Set<String> names = new HashSet<>();
            for (IElement e : all) {
                if (e instanceof IModule) {
                    names.add(e.getName());
                }
            }
            for (IElement e : all) {
                if (!(e instanceof IConnection) || !"avalon_streaming".equals(((IConnection) e).getType())) {
                    continue;
                }
                IConnection c = (IConnection) e;
                IConnectionPoint src = c.getStart(), snk = c.getEnd();
                if (src == null || snk == null || src.getModule() == null || snk.getModule() == null) {
                    continue;
                }
                int[] in = shape(src), out = shape(snk);
                if (in == null || out == null || in[0] * in[1] == out[0] * out[1]) {
                    continue;
                }
                IModule adapter = newElement(IModule.class, ADAPTER_CLASS);
                if (adapter == null) {
                    MessageUtils.errorF(logger, c, EMessageID.Other, "No {0} component in the library", ADAPTER_CLASS);
                    return new ArrayList<>(all);
                }
                String base = src.getModule().getName() + "_" + src.getName() + "_to_" + snk.getModule().getName() + "_adapter";
                String name = base;
                for (int k = 1; !names.add(name); k++) {
                    name = base + "_" + k;
                }
                adapter.setName(name);
                adapter.setValue("inBitsPerSymbol", in[0]);
                adapter.setValue("inSymbolsPerBeat", in[1]);
                adapter.setValue("outBitsPerSymbol", out[0]);
                adapter.setValue("outSymbolsPerBeat", out[1]);
                adapter.validate(m -> { });
                result.remove(c);
                result.add(adapter);
                result.add(connect("avalon_streaming", src, point(adapter, "in")));
                result.add(connect("avalon_streaming", point(adapter, "out"), snk));
                IConnectionPoint clockDriver = clockDriver(all, ElementUtils.getAssociatedClock(src));
                if (clockDriver != null) {
                    result.add(connect("clock", clockDriver, point(adapter, "clk")));
                }
                MessageUtils.infoF(logger, adapter, EMessageID.Other, "Inserted {0} between {1} ({2} bits) and {3} ({4} bits)",
                        name, ElementUtils.getConnectionPointFullName(src), in[0] * in[1],
                        ElementUtils.getConnectionPointFullName(snk), out[0] * out[1]);
            }
            return result;
        }

        /** {bits per symbol, symbols per beat}, or null when the point does not say. */
        private int[] shape(IConnectionPoint p) {
            Object bits = ElementUtils.getValueOrNull(p, "dataBitsPerSymbol", Integer.class);
            Object symbols = ElementUtils.getValueOrNull(p, "symbolsPerBeat", Integer.class);
            if (!(bits instanceof Number)) {
                return null;
            }
            return new int[] {((Number) bits).intValue(), symbols instanceof Number ? ((Number) symbols).intValue() : 1};
        }

        /** The clock output connected to the clock input, or null. */
        private IConnectionPoint clockDriver(List<IElement> all, IConnectionPoint clockInput) {
            for (IElement e : all) {
                if (clockInput != null && e instanceof IConnection && ((IConnection) e).getEnd() == clockInput) {
                    return ((IConnection) e).getStart();
                }
            }
            return null;
        }

        private IConnection connect(String type, IConnectionPoint start, IConnectionPoint end) {
            IConnection c = newElement(IConnection.class, type);
            c.setStart(start);
            c.setEnd(end);
            return c;
        }

        private IConnectionPoint point(IModule m, String name) {
            for (IConnectionPoint p : m.getConnectionPoints()) {
                if (p.getName().equals(name)) {
                    return p;
                }
            }
            throw new IllegalStateException(ADAPTER_CLASS + " has no interface " + name);
        }

        private <E extends IElement> E newElement(Class<E> subtype, String name) {
            ICatalogCard card = library.findCatalogCard(IElementClass.class, subtype, name, null, null);
            IElementClass<?> ec = card == null ? null : (IElementClass<?>) card.getObject(IElementClass.class);
            return ec == null ? null : subtype.cast(ec.newInstance());
        }
    }
}
