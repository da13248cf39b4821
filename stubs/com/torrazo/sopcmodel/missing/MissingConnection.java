// Stand-in for the system model's placeholders: a connection whose connection class the library lacks.
package com.torrazo.sopcmodel.missing;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.sopcmodel.beanelement.BeanConnection;
import com.torrazo.sopcmodel.beanelement.BeanParameterDescriptor;

/** Its type is MISSING_CONNECTION_TYPE; the original type is kept in the String value missingConnectionType. */
public class MissingConnection extends BeanConnection {
    public static final String MISSING_CONNECTION_TYPE = "missing_connection";

    public MissingConnection(String originalType, IElementClass<?> elementClass) {
        super(MISSING_CONNECTION_TYPE, elementClass);
        addParameter(new BeanParameterDescriptor<>("missingConnectionType", String.class, originalType));
    }

    public String getMissingConnectionType() {
        return (String) getValue("missingConnectionType", String.class);
    }
}
