// Stand-in for the system model's element interfaces: the description of one typed parameter.
package com.torrazo.entityinterfaces;

import java.util.List;

public interface IParameterDescriptor<T> {
    interface Range {
        Object getLow();

        Object getHigh();
    }

    String getName();

    Class<T> getType();

    boolean isDerived();

    boolean isVisible();

    T getDefaultValue();

    /** Empty means unrestricted. */
    List<IParameterDescriptor.Range> getLegalRanges();
}
