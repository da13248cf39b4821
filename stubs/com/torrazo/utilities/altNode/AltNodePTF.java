// Stand-in for the CAD tool's PTF codec: "KEY value { name = "v"; ... }" text with '#' comments.
package com.torrazo.utilities.altNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * PTF text: sections "KEY value" followed by a braced block, entries {@code name = "text";} (or an
 * unquoted word), and '#' comments to the end of the line. In quoted text \" and \\ are escapes;
 * any other backslash is kept as written.
 */
public class AltNodePTF
{
    private static final String INDENT = "   ";

    /** Parses PTF text into a file root (kind 4) without a path. */
    public static AltNode ptfFromString(String text)
    {
        if (text == null) {
            throw new AltNodeException("No PTF text");
        }
        return new Parser(text).parse();
    }

    /** Reads a PTF file or URL into a file root (kind 4) whose value is that path. */
    public static AltNode ptfFromFileOrURL(String pathOrUrl)
    {
        String text;
        try (InputStream in = AltNode.open(pathOrUrl)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new AltNodeException("Cannot read " + pathOrUrl + ": " + e.getMessage(), e);
        }
        AltNode root = ptfFromString(text);
        root.setValue(pathOrUrl);
        return root;
    }

    /** A file root or a root without a key gives its children; any other node gives itself. */
    public static String toPTFString(AltNode node)
    {
        StringBuilder sb = new StringBuilder();
        if (node.getKind() == AltNode.KIND_FILE || (node.getKey() == null && node.getKind() != AltNode.KIND_COMMENT)) {
            for (AltNode child : node.getChildren()) {
                write(child, "", sb);
            }
        } else {
            write(node, "", sb);
        }
        return sb.toString();
    }

    /** Writes a file root to the path in its value, creating the folder; false on failure. */
    public static boolean toPTFFile(AltNode root)
    {
        String path = root.getValue();
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            java.nio.file.Files.write(file.toPath(), toPTFString(root).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(AltNode node, String indent, StringBuilder sb)
    {
        String value = node.getValue() == null ? "" : node.getValue();
        String key = node.getKey() == null ? "" : node.getKey();
        if (node.getKind() == AltNode.KIND_COMMENT) {
            for (String line : value.split("\n", -1)) {
                sb.append(indent).append('#').append(line).append('\n');
            }
        } else if (node.getKind() == AltNode.KIND_VALUE && node.getChildCount() == 0) {
            sb.append(indent).append(key).append(" = \"")
                    .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append("\";\n");
        } else {
            sb.append(indent).append(key).append(value.isEmpty() ? "" : " " + value).append('\n');
            sb.append(indent).append("{\n");
            for (AltNode child : node.getChildren()) {
                write(child, indent + INDENT, sb);
            }
            sb.append(indent).append("}\n");
        }
    }

    private static final class Parser
    {
        private final String s;
        private int pos;

        Parser(String s)
        {
            this.s = s;
        }

        AltNode parse()
        {
            AltNode root = new AltNode(null, "", AltNode.KIND_FILE);
            entries(root, true);
            return root;
        }

        private void entries(AltNode parent, boolean top)
        {
            while (true) {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                if (pos >= s.length()) {
                    if (!top) {
                        fail("missing '}'");
                    }
                    return;
                }
                char c = s.charAt(pos);
                if (c == '#') {
                    int end = s.indexOf('\n', pos);
                    end = end < 0 ? s.length() : end;
                    String text = s.substring(pos + 1, end);
                    parent.addChild(new AltNode(null, text.endsWith("\r") ? text.substring(0, text.length() - 1) : text,
                            AltNode.KIND_COMMENT));
                    pos = end;
                } else if (c == '}') {
                    if (top) {
                        fail("unexpected '}'");
                    }
                    pos++;
                    return;
                } else {
                    int start = pos;
                    while (pos < s.length() && "={};#\"".indexOf(s.charAt(pos)) < 0) {
                        pos++;
                    }
                    String header = s.substring(start, pos).trim();
                    char d = pos < s.length() ? s.charAt(pos) : 0;
                    if (header.isEmpty() || (d != '=' && d != '{')) {
                        fail("expected 'name = value;' or 'NAME {'");
                    }
                    pos++;
                    if (d == '=') {
                        parent.addChild(new AltNode(header, value(), AltNode.KIND_VALUE));
                    } else {
                        AltNode section = new AltNode(header);
                        entries(section, false);
                        parent.addChild(section);
                    }
                }
            }
        }

        /** The value after '=', up to and including its ';'. */
        private String value()
        {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            String v;
            if (pos < s.length() && s.charAt(pos) == '"') {
                StringBuilder b = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= s.length()) {
                        fail("unterminated string");
                    }
                    char c = s.charAt(pos++);
                    if (c == '"') {
                        break;
                    }
                    if (c == '\\' && pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\\')) {
                        c = s.charAt(pos++);
                    }
                    b.append(c);
                }
                v = b.toString();
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
            } else {
                int start = pos;
                while (pos < s.length() && ";{}\n".indexOf(s.charAt(pos)) < 0) {
                    pos++;
                }
                v = s.substring(start, pos).trim();
            }
            if (pos >= s.length() || s.charAt(pos) != ';') {
                fail("missing ';'");
            }
            pos++;
            return v;
        }

        private void fail(String what)
        {
            int line = 1;
            for (int i = 0; i < Math.min(pos, s.length()); i++) {
                if (s.charAt(i) == '\n') {
                    line++;
                }
            }
            throw new AltNodeException("PTF syntax error at line " + line + ": " + what);
        }
    }
}
