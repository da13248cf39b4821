// Stand-in for the system-file library: reads a .sopc XML document into a system, against the library.
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.beanelement.BeanInterfaceSpec;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.awt.Color;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Reads what WriteDocument writes (see there for the format). */
public class ReadDocument {
    /**
     * The system described by the text. Classes the library lacks give missing-module placeholders
     * (reported as warnings); a text that is not a system document throws IllegalArgumentException.
     */
    public static Ensemble read(String documentText, ILibrarian library, IMessageLogger logger) {
        Element sys;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());   // report by exception only, not on stderr
            sys = builder.parse(new InputSource(new StringReader(documentText))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a system document: " + e.getMessage(), e);
        }
        if (!sys.getTagName().equals("system")) {
            throw new IllegalArgumentException("Not a system document: the top element is <" + sys.getTagName() + ">");
        }
        Ensemble ensemble = Ensemble.create();
        if (sys.hasAttribute("name")) {
            ensemble.setName(sys.getAttribute("name"));
        }
        data(sys, ensemble, ensemble, logger, EMessageLevel.Warning);
        for (Element me : children(sys, "module")) {
            List<BeanInterfaceSpec> specs = new ArrayList<>();
            for (Element pe : children(me, "interface")) {
                BeanInterfaceSpec spec = new BeanInterfaceSpec(required(pe, "name"), required(pe, "type"),
                        Boolean.parseBoolean(required(pe, "start")));
                values(pe).forEach((k, v) -> spec.addParameter(new BeanParameterDescriptor<>(k, String.class, v)));
                specs.add(spec);
            }
            IModule m = SystemParts.newModule(library, required(me, "name"), required(me, "class"), me.getAttribute("version"),
                    values(me), specs, logger);
            ensemble.addElement(m);
            ensemble.setEnabled(m, !"false".equals(me.getAttribute("enabled")));
            bonus(me, ensemble.getElementBonusData(m));
            for (Element pe : children(me, "interface")) {
                for (IConnectionPoint p : m.getConnectionPoints()) {
                    if (p.getName().equals(pe.getAttribute("name"))) {
                        data(pe, ensemble, p, logger, EMessageLevel.Debug);
                    }
                }
            }
        }
        for (Element ce : children(sys, "connection")) {
            String type = required(ce, "type");
            IConnection c = SystemParts.newConnection(library, type);
            if (ce.hasAttribute("start")) {
                c.setStart(SystemParts.point(ensemble, ce.getAttribute("start"), type, true, logger));
            }
            if (ce.hasAttribute("end")) {
                c.setEnd(SystemParts.point(ensemble, ce.getAttribute("end"), type, false, logger));
            }
            data(ce, ensemble, c, logger, EMessageLevel.Warning);
            ensemble.addElement(c);
        }
        for (Element be : children(sys, "border")) {
            ensemble.setBorderConnectionPoint(required(be, "name"), required(be, "module"), required(be, "point"));
        }
        return ensemble;
    }

    private static void data(Element parent, Ensemble ensemble, IElement element, IMessageLogger logger, EMessageLevel unknown) {
        SystemParts.setValues(element, values(parent), logger, unknown);
        bonus(parent, ensemble.getElementBonusData(element));
    }

    /** The saved parameter values (null for null="true"). */
    private static Map<String, String> values(Element parent) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Element pe : children(parent, "parameter")) {
            values.put(required(pe, "name"), "true".equals(pe.getAttribute("null")) ? null : pe.getAttribute("value"));
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bonus(Element parent, Map<String, Object> data) {
        for (Element be : children(parent, "bonus")) {
            String type = required(be, "type");
            String text = be.getAttribute("value");
            Object v;
            switch (type) {
                case "null": v = null; break;
                case "Integer": v = Integer.valueOf(text); break;
                case "Long": v = Long.valueOf(text); break;
                case "Boolean": v = Boolean.valueOf(text); break;
                case "Double": v = Double.valueOf(text); break;
                case "String": v = text; break;
                case "Color": v = new Color((int) Long.parseLong(text, 16), true); break;
                default:
                    if (!type.startsWith("enum:")) {
                        throw new IllegalArgumentException("Unknown bonus data type " + type);
                    }
                    try {
                        v = Enum.valueOf((Class<Enum>) Class.forName(type.substring(5)), text);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalArgumentException("Unknown bonus data type " + type, e);
                    }
            }
            data.put(required(be, "key"), v);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String required(Element e, String attribute) {
        if (!e.hasAttribute(attribute)) {
            throw new IllegalArgumentException("<" + e.getTagName() + "> without " + attribute);
        }
        return e.getAttribute(attribute);
    }
}
