// Stand-in for the system model's bean elements: common card data of an element class (name, version, tags).
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.sopcmodel.util.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BeanElementClass<T extends IElement> implements IElementClass<T>, ICatalogCard2 {
    private final String name;
    private final Version version;
    private final Class<?> subtype;
    private String displayName;
    private String description = "";
    private final List<String> categories = new ArrayList<>();
    private final Map<ECatalogCardTag, String> tags = new EnumMap<>(ECatalogCardTag.class);
    private final Map<String, String> tags2 = new HashMap<>();
    private String cardFile;
    private final List<File> sourceFiles = new ArrayList<>();
    private final List<IElementClassDocumentationInfo.IDocumentUrl> documentUrls = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    protected BeanElementClass(String name, String version, Class<?> subtype) {
        this.name = name;
        this.version = Version.create(version);
        this.subtype = subtype;
        this.displayName = name;
    }

    protected void setDisplayName0(String n) { displayName = n; }
    protected void setDescription0(String d) { description = d; }
    protected void setCategories0(Collection<String> c) { categories.clear(); categories.addAll(c); }
    protected void setTag0(ECatalogCardTag t, String v) { tags.put(t, v); }
    protected void setTag20(String t, String v) { tags2.put(t, v); }
    protected void setCardFile0(String f) { cardFile = f; }
    protected void setSourceFiles0(Collection<File> f) { sourceFiles.clear(); sourceFiles.addAll(f); }
    protected void putExtension0(Class<?> key, Object value) { extensions.put(key, value); }

    protected void addDocumentUrl0(final String title, final String url) {
        documentUrls.add(new IElementClassDocumentationInfo.IDocumentUrl() {
            public String getTitle() { return title; }
            public String getUrl() { return url; }
        });
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public IVersion getVersion() { return version; }
    public Class<?> getType() { return IElementClass.class; }
    public Class<?> getSubtype() { return subtype; }
    public Collection<String> getCategories() { return new ArrayList<>(categories); }
    public Collection<File> getSourceFiles() { return new ArrayList<>(sourceFiles); }
    public String getTag(ECatalogCardTag tag) { return tags.get(tag); }
    public String getTag2(String tagName) { return tags2.get(tagName); }
    public String getCardFile() { return cardFile; }
    public List<IElementClassDocumentationInfo.IDocumentUrl> getDocumentUrls() { return new ArrayList<>(documentUrls); }

    /** This class itself when it is an instance of the asked type (e.g. IElementClass.class), else null. */
    public Object getObject(Class<?> type) {
        return type != null && type.isInstance(this) ? this : null;
    }

    public Object getObject(Class<?> type, IMessageLogger logger) {
        return getObject(type);
    }

    public Collection<IParameterStatics<?>> getParameterStatics() {
        return new ArrayList<>();
    }

    public <X> X getExtension(Class<X> type) {
        return type.cast(extensions.get(type));
    }

    public boolean hasExtension(Class<?> type) {
        return extensions.get(type) != null;
    }

    @Override
    public String toString() {
        return name + " " + version;
    }
}
