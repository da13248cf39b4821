// Stand-in for the component library's interfaces: notified when the catalog changes.
package com.torrazo.librarianinterfaces;

public interface ICatalogListener {
    enum CatalogChange { }

    void entityUpdated(ICatalogCard card, CatalogChange change);

    void catalogUpdated();
}
