// Stand-in for the CAD tool's system report: the .sopcinfo XML description of a generated system.
package com.torrazo.sopcreport;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.clock.ClockConnectionPoint;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.sopcmodel.util.ElementUtils;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
 * The report is built once, as a DOM: {@code <system>} holding {@code <module>} (with {@code <parameter>} and
 * {@code <interface>}), {@code <connection>}, {@code <addressMap master=..>} of {@code <slave>}, {@code <interrupt>}
 * and {@code <clock>} elements. The datasheet renders the same document.
 */
public class EnsembleReport {

    private final Ensemble ensemble;
    private final Document document;

    private EnsembleReport(Ensemble ensemble) {
        this.ensemble = ensemble;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        build();
    }

    public static EnsembleReport create(Ensemble ensemble) {
        return new EnsembleReport(ensemble);
    }

    /** The report as a DOM (read by the datasheet). */
    public Document getDocument() {
        return document;
    }

    public static String hex(long value) {
        return String.format("0x%08x", value);
    }

    private void build() {
        Element system = add(document, "system", "name", ensemble.getName());
        system.setAttribute("language", String.valueOf(ensemble.getHdlLanguage()));
        system.setAttribute("deviceFamily", String.valueOf(ensemble.getDeviceFamily()));
        for (IModule module : ensemble.getModules()) {
            IElementClass<?> elementClass = module.getElementClass();
            Element m = add(system, "module", "name", module.getName());
            m.setAttribute("class", elementClass == null ? "" : elementClass.getName());
            m.setAttribute("version", elementClass == null || elementClass.getVersion() == null ? ""
                    : elementClass.getVersion().getShortString());
            m.setAttribute("enabled", String.valueOf(ensemble.isEnabled(module)));
            addParameters(m, module);
            for (IConnectionPoint point : module.getConnectionPoints()) {
                Element i = add(m, "interface", "name", point.getName());
                i.setAttribute("kind", point.getType());
                i.setAttribute("start", String.valueOf(point.isStart()));
                addParameters(i, point);
            }
        }
        for (IConnection connection : ensemble.getConnections()) {
            Element c = add(system, "connection", "kind", connection.getType());
            c.setAttribute("start", fullName(connection.getStart()));
            c.setAttribute("end", fullName(connection.getEnd()));
            addParameters(c, connection);
            if (connection.getType().equals("interrupt")) {
                Element irq = add(system, "interrupt", "receiver", fullName(connection.getStart()));
                irq.setAttribute("sender", fullName(connection.getEnd()));
                irq.setAttribute("irqNumber", String.valueOf(connection.getValue("irqNumber", Integer.class)));
            }
        }
        EnsembleWalker walker = EnsembleWalker.create(ensemble);
        for (EnsembleWalker.ElementInfo master : walker.getMasters(false)) {
            IConnectionPoint masterPoint = (IConnectionPoint) master.getElement();
            Element map = add(system, "addressMap", "master", fullName(masterPoint));
            for (EnsembleWalker.ElementInfo slave : walker.getSlaveInfos(masterPoint)) {
                Element s = add(map, "slave", "name", fullName((IConnectionPoint) slave.getElement()));
                if (slave.getAddress() != null) {
                    s.setAttribute("baseAddress", hex(slave.getAddress()));
                    if (slave.getSpan() != null) {
                        s.setAttribute("endAddress", hex(slave.getAddress() + slave.getSpan() - 1));
                    }
                }
                if (slave.getSpan() != null) {
                    s.setAttribute("span", String.valueOf(slave.getSpan()));
                }
            }
        }
        for (IModule module : ensemble.getModules()) {
            for (IConnectionPoint point : module.getConnectionPoints()) {
                if (ElementUtils.isClockConnectionPoint(point) && point.isStart()) {
                    Element clock = add(system, "clock", "name", fullName(point));
                    clock.setAttribute("rate", String.valueOf(ClockConnectionPoint.getClockRate(point)));
                }
            }
        }
    }

    private Element add(org.w3c.dom.Node parent, String tag, String attribute, String value) {
        Element element = document.createElement(tag);
        element.setAttribute(attribute, value == null ? "" : value);
        parent.appendChild(element);
        return element;
    }

    private void addParameters(Element parent, IElement element) {
        for (IParameterDescriptor pd : element.getParameterDescriptors()) {
            String value = element.getValueString(pd.getName());
            add(parent, "parameter", "name", pd.getName()).setAttribute("value", value == null ? "" : value);
        }
    }

    static String fullName(IConnectionPoint point) {
        return point == null ? "" : ElementUtils.getConnectionPointFullName(point);
    }

    public String toXml() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes toXml() to the path; false when the file cannot be written. */
    public boolean write(String path) {
        try {
            Files.write(new File(path).toPath(), toXml().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
