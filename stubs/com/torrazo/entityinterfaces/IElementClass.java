// Stand-in for the system model's element interfaces: the factory and description of one component kind.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IExtensible;

import java.util.Collection;

public interface IElementClass<T extends IElement> extends ICatalogCard, IExtensible {
    /** A fresh element with default parameter values. */
    T newInstance();

    Collection<IParameterStatics<?>> getParameterStatics();
}
