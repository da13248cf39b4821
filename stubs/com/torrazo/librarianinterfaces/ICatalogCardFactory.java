// Stand-in for the component library's interfaces: a source of catalog cards.
package com.torrazo.librarianinterfaces;

public interface ICatalogCardFactory {
}
