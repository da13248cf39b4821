// Stand-in for the component library's interfaces: one library entry describing a loadable class.
package com.torrazo.librarianinterfaces;

import java.io.File;
import java.util.Collection;

public interface ICatalogCard {
    String getName();

    String getDisplayName();

    String getDescription();

    IVersion getVersion();

    /** The catalog key, e.g. IElementClass.class. */
    Class<?> getType();

    /** The kind of object described, e.g. IModule.class, IConnection.class. */
    Class<?> getSubtype();

    Collection<String> getCategories();

    Collection<File> getSourceFiles();

    /** The tag's value, or null if absent. */
    String getTag(ECatalogCardTag tag);

    /** The described object for the given type (e.g. the element class itself), or null. */
    Object getObject(Class<?> type);
}
