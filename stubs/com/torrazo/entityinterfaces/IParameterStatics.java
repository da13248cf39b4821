// Stand-in for the system model's element interfaces: per-class parameter metadata.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IExtensible;

public interface IParameterStatics<T> extends IExtensible {
}
