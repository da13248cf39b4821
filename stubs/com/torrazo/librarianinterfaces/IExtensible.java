// Stand-in for the component library's interfaces: an object that offers optional capabilities.
package com.torrazo.librarianinterfaces;

public interface IExtensible {
    /** The capability object of the given kind, or null when this object has none. */
    <X> X getExtension(Class<X> type);

    boolean hasExtension(Class<?> type);
}
