// Stand-in for the component library's interfaces: the catalog of loadable component classes.
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.util.Collection;

public interface ILibrarian {
    /** The cards whose type is the given key; null gives all cards. */
    Collection<ICatalogCard> getCatalog(Class<?> type);

    /** The matching card; a null version means the newest. The logger may be null. */
    ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, IMessageLogger logger);

    Collection<File> getProjectSearchPath();
}
