// Stand-in for the CAD tool's settings tree: keyed nodes with values, comments and ordered children.
package com.torrazo.utilities.altNode;

import com.torrazo.utilities.AltString;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A node has a kind, a key, a value and ordered children. Paths are '/'-separated; each step names
 * a child by key, or by "KEY value" for a section with a value. Sections made with only a key have
 * the value "".
 */
public class AltNode
{
    /** A "key = value" entry. */
    public static final int KIND_VALUE = 1;
    /** A section ("KEY value { ... }") holding children. */
    public static final int KIND_SECTION = 2;
    /** A comment; its text is the value, its key is null. */
    public static final int KIND_COMMENT = 3;
    /** A file's root; its value is the file's path, only its children are written. */
    public static final int KIND_FILE = 4;

    private int kind;
    private String key;
    private String value;
    private final List<AltNode> children = new ArrayList<>();

    /** An empty section without a key (a document root). */
    public AltNode()
    {
        this(null, "", KIND_SECTION);
    }

    /** A section; the first word is the key, the rest the value ("PACKAGE install2"). */
    public AltNode(String keyAndValue)
    {
        this(null, "", KIND_SECTION);
        String[] parts = keyAndValue.trim().split("\\s+", 2);
        key = parts[0];
        value = parts.length > 1 ? parts[1].trim() : "";
    }

    public AltNode(String key, String value, int kind)
    {
        this.key = key;
        this.value = value;
        this.kind = kind;
    }

    /** Deep copy. */
    public AltNode(AltNode other)
    {
        this(other.key, other.value, other.kind);
        for (AltNode child : other.children) {
            children.add(new AltNode(child));
        }
    }

    public int getKind()
    {
        return kind;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /** The value at the path, or null when there is no such node. */
    public String getValue(String path)
    {
        AltNode node = find(path, false);
        return node == null ? null : node.value;
    }

    public String getValue(String path, String dflt)
    {
        String v = getValue(path);
        return v == null ? dflt : v;
    }

    public int getValueInt(String path)
    {
        return getValueInt(path, 0);
    }

    /** Decimal or 0x hex; missing or not a number gives dflt. */
    public int getValueInt(String path, int dflt)
    {
        String v = getValue(path);
        if (v == null) {
            return dflt;
        }
        try {
            return AltString.stringToInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public boolean getValueBoolean(String path, boolean dflt)
    {
        String v = getValue(path);
        return v == null ? dflt : AltString.stringToBoolean(v);
    }

    /** Sets the value at the path, creating the missing sections and the final entry. */
    public void setValue(String path, String value)
    {
        find(path, true).value = value;
    }

    public void setValue(String path, int value)
    {
        setValue(path, String.valueOf(value));
    }

    public void setValue(String path, boolean value)
    {
        setValue(path, String.valueOf(value));
    }

    /** The live, ordered list of children. */
    public List<AltNode> getChildren()
    {
        return children;
    }

    /** The children matching the key (or "KEY value"), in order. */
    public List<AltNode> getChildren(String key)
    {
        List<AltNode> result = new ArrayList<>();
        for (AltNode child : children) {
            if (child.matches(key)) {
                result.add(child);
            }
        }
        return result;
    }

    /** The first child matching the key (or "KEY value"), or null. */
    public AltNode getChild(String key)
    {
        for (AltNode child : children) {
            if (child.matches(key)) {
                return child;
            }
        }
        if (key.trim().contains(" ")) {
            AltNode wanted = new AltNode(key);
            for (AltNode child : children) {
                if (child.kind != KIND_COMMENT && wanted.key.equals(child.key) && wanted.value.equals(child.value)) {
                    return child;
                }
            }
        }
        return null;
    }

    public AltNode getChild(int i)
    {
        return children.get(i);
    }

    public int getChildCount()
    {
        return children.size();
    }

    /** The child section "KEY value", created and appended when absent. */
    public AltNode getSection(String keyAndValue)
    {
        AltNode wanted = new AltNode(keyAndValue);
        for (AltNode child : children) {
            if (child.kind != KIND_COMMENT && wanted.key.equals(child.key) && wanted.value.equals(child.value)) {
                return child;
            }
        }
        children.add(wanted);
        return wanted;
    }

    /** Appends the node; an entry that gets children becomes a section. */
    public void addChild(AltNode child)
    {
        if (kind == KIND_VALUE) {
            kind = KIND_SECTION;
        }
        children.add(child);
    }

    /** Removes that very node (identity, not equality). */
    public void removeChild(AltNode child)
    {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                children.remove(i);
                return;
            }
        }
    }

    /** The node in PTF text form. */
    @Override
    public String toString()
    {
        return AltNodePTF.toPTFString(this);
    }

    private boolean matches(String k)
    {
        return kind != KIND_COMMENT && k.equals(key);
    }

    private AltNode find(String path, boolean create)
    {
        AltNode node = this;
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].isEmpty()) {
                continue;
            }
            AltNode next = node.getChild(steps[i]);
            if (next == null) {
                if (!create) {
                    return null;
                }
                next = new AltNode(steps[i], "", i == steps.length - 1 ? KIND_VALUE : KIND_SECTION);
                node.addChild(next);
            }
            node = next;
        }
        return node;
    }

    /** Opens a file path or a URL ("file:...", "http:..."). */
    static InputStream open(String pathOrUrl) throws IOException
    {
        if (pathOrUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]+:/.*")) {
            return new URL(pathOrUrl).openStream();
        }
        return new FileInputStream(pathOrUrl);
    }
}
