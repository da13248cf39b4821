// Stand-in for the system-file library: writes a system as its .sopc XML document.
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The .sopc document:
 * <pre>
 * &lt;system name="sys" formatVersion="1"&gt;                    name absent when the system has none
 *   &lt;parameter name="hdlLanguage" value="VERILOG"/&gt;         every text-valued parameter; null="true" for null
 *   &lt;bonus key="k" type="Integer|Long|Boolean|String|Double|Color|null|enum:CLASS" value="..."/&gt;
 *   &lt;module name="cpu" class="cpu" version="1.0" enabled="true"&gt;
 *     &lt;parameter .../&gt; &lt;bonus .../&gt;
 *     &lt;interface name="data_master" type="avalon" start="true"&gt; &lt;parameter .../&gt; &lt;bonus .../&gt; &lt;/interface&gt;
 *   &lt;/module&gt;
 *   &lt;connection type="avalon" start="cpu.data_master" end="ram.s1"&gt; &lt;parameter .../&gt; &lt;bonus .../&gt; &lt;/connection&gt;
 *   &lt;border name="b" module="m" point="p"/&gt;
 * &lt;/system&gt;
 * </pre>
 * Colors are written as 8 hex digits (alpha, red, green, blue); other bonus values by their text.
 */
public class WriteDocument {
    static final String FORMAT_VERSION = "1";

    /** Writes the system; I/O errors are thrown as UncheckedIOException. */
    public static void write(Ensemble ensemble, Writer writer) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element sys = doc.createElement("system");
        doc.appendChild(sys);
        if (ensemble.getName() != null) {
            sys.setAttribute("name", ensemble.getName());
        }
        sys.setAttribute("formatVersion", FORMAT_VERSION);
        data(sys, ensemble, ensemble);
        for (IModule m : ensemble.getModules()) {
            Element me = child(sys, "module");
            me.setAttribute("name", m.getName());
            me.setAttribute("class", SystemParts.className(m));
            me.setAttribute("version", SystemParts.classVersion(m));
            me.setAttribute("enabled", String.valueOf(ensemble.isEnabled(m)));
            data(me, ensemble, m);
            for (IConnectionPoint p : m.getConnectionPoints()) {
                Element pe = child(me, "interface");
                pe.setAttribute("name", p.getName());
                pe.setAttribute("type", p.getType());
                pe.setAttribute("start", String.valueOf(p.isStart()));
                data(pe, ensemble, p);
            }
        }
        for (IConnection c : ensemble.getConnections()) {
            Element ce = child(sys, "connection");
            ce.setAttribute("type", SystemParts.connectionType(c));
            if (c.getStart() != null) {
                ce.setAttribute("start", SystemParts.fullName(c.getStart()));
            }
            if (c.getEnd() != null) {
                ce.setAttribute("end", SystemParts.fullName(c.getEnd()));
            }
            data(ce, ensemble, c);
        }
        for (Ensemble.BorderPointDescription b : ensemble.getBorderPointDescriptions()) {
            Element be = child(sys, "border");
            be.setAttribute("name", b.getName());
            be.setAttribute("module", b.getInternalModuleName());
            be.setAttribute("point", b.getInternalPointName());
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(writer));
            writer.flush();
        } catch (TransformerException e) {
            throw new UncheckedIOException(new IOException("Cannot write the system document", e));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The element's parameter values and bonus data. */
    private static void data(Element parent, Ensemble ensemble, IElement element) {
        for (Map.Entry<String, String> v : SystemParts.values(element).entrySet()) {
            Element pe = child(parent, "parameter");
            pe.setAttribute("name", v.getKey());
            if (v.getValue() == null) {
                pe.setAttribute("null", "true");
            } else {
                pe.setAttribute("value", v.getValue());
            }
        }
        for (Map.Entry<String, Object> b : ensemble.getElementBonusData(element).entrySet()) {
            Object v = b.getValue();
            Element be = child(parent, "bonus");
            be.setAttribute("key", b.getKey());
            be.setAttribute("type", v == null ? "null" : v instanceof Enum ? "enum:" + ((Enum<?>) v).getDeclaringClass().getName()
                    : v instanceof Color ? "Color" : isPlain(v) ? v.getClass().getSimpleName() : "String");
            if (v != null) {
                be.setAttribute("value", v instanceof Color ? String.format("%08x", ((Color) v).getRGB())
                        : v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
            }
        }
    }

    private static boolean isPlain(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Boolean || v instanceof String || v instanceof Double;
    }

    private static Element child(Element parent, String tag) {
        Element e = parent.getOwnerDocument().createElement(tag);
        parent.appendChild(e);
        return e;
    }
}
