// Stand-in for the CAD tool's XML codec of the settings tree (preferences, filters, IP search path files).
package com.torrazo.utilities.altNode;

import java.io.InputStream;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each node is an element named by its key: an entry is {@code <key value="v"/>}, a section is
 * {@code <key id="v">children</key>} (id only when its value is not empty), a comment is an XML
 * comment. A key that is missing, not an XML name, or "node" is written {@code <node key="...">}.
 */
public class AltNodeXML
{
    private static final Pattern XML_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");
    private static final String GENERIC = "node";

    /** Reads an XML file or URL; the document element becomes the returned node. */
    public static AltNode xmlFromFileOrURL(String pathOrUrl)
    {
        try (InputStream in = AltNode.open(pathOrUrl)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()
            {
                @Override
                public void fatalError(SAXParseException e) throws SAXParseException
                {
                    throw e;    // reported through AltNodeException, not printed
                }
            });
            return fromElement(builder.parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new AltNodeException("Cannot read XML " + pathOrUrl + ": " + e.getMessage(), e);
        }
    }

    public static String toXmlString(AltNode node)
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(node, "", sb);
        return sb.toString();
    }

    private static AltNode fromElement(Element e)
    {
        String tag = e.getTagName();
        String key = !tag.equals(GENERIC) ? tag : e.hasAttribute("key") ? e.getAttribute("key") : null;
        if (e.hasAttribute("value")) {
            return new AltNode(key, e.getAttribute("value"), AltNode.KIND_VALUE);
        }
        AltNode node = new AltNode(key, e.getAttribute("id"), AltNode.KIND_SECTION);
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                node.addChild(fromElement((Element) child));
            } else if (child instanceof Comment) {
                node.addChild(new AltNode(null, ((Comment) child).getData(), AltNode.KIND_COMMENT));
            }
        }
        return node;
    }

    private static void write(AltNode node, String indent, StringBuilder sb)
    {
        String value = node.getValue() == null ? "" : node.getValue();
        if (node.getKind() == AltNode.KIND_COMMENT) {
            sb.append(indent).append("<!--").append(value.replace("--", "- -")).append("-->\n");
            return;
        }
        String key = node.getKey();
        boolean named = key != null && XML_NAME.matcher(key).matches() && !key.equals(GENERIC)
                && !key.toLowerCase().startsWith("xml");
        String tag = named ? key : GENERIC;
        sb.append(indent).append('<').append(tag);
        if (!named && key != null) {
            attribute(sb, "key", key);
        }
        if (node.getKind() == AltNode.KIND_VALUE && node.getChildCount() == 0) {
            attribute(sb, "value", value);
            sb.append("/>\n");
            return;
        }
        if (!value.isEmpty()) {
            attribute(sb, "id", value);
        }
        if (node.getChildCount() == 0) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (AltNode child : node.getChildren()) {
            write(child, indent + "  ", sb);
        }
        sb.append(indent).append("</").append(tag).append(">\n");
    }

    private static void attribute(StringBuilder sb, String name, String text)
    {
        sb.append(' ').append(name).append("=\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        sb.append('"');
    }
}
