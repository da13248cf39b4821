// Stand-in for the CAD tool's datasheet writer: an HTML page of the facts in a system report.
package com.torrazo.sopcreport.datasheet;

import com.torrazo.sopcreport.EnsembleReport;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Datasheet {

    public static String ensembleReportToDatasheet(EnsembleReport report) {
        Element system = report.getDocument().getDocumentElement();
        StringBuilder html = new StringBuilder();
        String title = "System " + escape(system.getAttribute("name"));
        html.append("<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\"><title>").append(title)
                .append("</title></head>\n<body>\n<h1>").append(title).append("</h1>\n<p>Language: ")
                .append(escape(system.getAttribute("language"))).append(", device family: ")
                .append(escape(system.getAttribute("deviceFamily"))).append("</p>\n");

        table(html, "Modules", new String[] {"Name", "Class", "Version", "Enabled", "Interfaces", "Parameters"});
        for (Element m : children(system, "module")) {
            StringBuilder interfaces = new StringBuilder();
            for (Element i : children(m, "interface")) {
                interfaces.append(i.getAttribute("name")).append(" (").append(i.getAttribute("kind"))
                        .append(i.getAttribute("start").equals("true") ? ", start" : ", end").append(")\n");
            }
            row(html, m.getAttribute("name"), m.getAttribute("class"), m.getAttribute("version"),
                    m.getAttribute("enabled"), interfaces.toString(), parameters(m));
        }
        endTable(html);

        table(html, "Connections", new String[] {"Kind", "Start", "End", "Parameters"});
        for (Element c : children(system, "connection")) {
            row(html, c.getAttribute("kind"), c.getAttribute("start"), c.getAttribute("end"), parameters(c));
        }
        endTable(html);

        for (Element map : children(system, "addressMap")) {
            table(html, "Address map of " + map.getAttribute("master"), new String[] {"Slave", "Base", "End", "Span"});
            for (Element s : children(map, "slave")) {
                row(html, s.getAttribute("name"), s.getAttribute("baseAddress"), s.getAttribute("endAddress"),
                        s.getAttribute("span"));
            }
            endTable(html);
        }

        table(html, "Interrupts", new String[] {"Receiver", "Sender", "IRQ"});
        for (Element irq : children(system, "interrupt")) {
            row(html, irq.getAttribute("receiver"), irq.getAttribute("sender"), irq.getAttribute("irqNumber"));
        }
        endTable(html);

        table(html, "Clocks", new String[] {"Clock", "Rate (Hz)"});
        for (Element clock : children(system, "clock")) {
            row(html, clock.getAttribute("name"), clock.getAttribute("rate"));
        }
        endTable(html);
        return html.append("</body>\n</html>\n").toString();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String parameters(Element parent) {
        StringBuilder text = new StringBuilder();
        for (Element p : children(parent, "parameter")) {
            text.append(p.getAttribute("name")).append(" = ").append(p.getAttribute("value")).append('\n');
        }
        return text.toString();
    }

    private static void table(StringBuilder html, String heading, String[] columns) {
        html.append("<h2>").append(escape(heading)).append("</h2>\n<table border=\"1\">\n<tr>");
        for (String column : columns) {
            html.append("<th>").append(column).append("</th>");
        }
        html.append("</tr>\n");
    }

    private static void row(StringBuilder html, String... cells) {
        html.append("<tr>");
        for (String cell : cells) {
            html.append("<td>").append(escape(cell.trim()).replace("\n", "<br>")).append("</td>");
        }
        html.append("</tr>\n");
    }

    private static void endTable(StringBuilder html) {
        html.append("</table>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
