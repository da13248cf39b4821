// Stand-in for the component library's interfaces: the standard tags of a catalog card.
package com.torrazo.librarianinterfaces;

public enum ECatalogCardTag {
    AUTHORSHIP, LICENCE, CONNECTION_TYPES, INTERNAL_COMPONENT
}
