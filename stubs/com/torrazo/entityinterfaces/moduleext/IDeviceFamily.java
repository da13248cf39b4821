// Stand-in for the system model's module extensions: a device family.
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily {
    enum EDeviceFamily {
        NONE, UNKNOWN, ACEX1K, APEX20KC, APEX20KE, APEXII, ARRIAII, CYCLONE, CYCLONEII, CYCLONEIII, FLEX10KE,
        HARDCOPY, HARDCOPYII, HARDCOPYIII, HARDCOPYIV, MAXII, STRATIX, STRATIXGX, STRATIXII, STRATIXIIGX,
        STRATIXIIGXLITE, STRATIXIII, STRATIXIV, TARPON
    }

    EDeviceFamily getDeviceFamily();

    String getDisplayName();

    /** The device tool's internal family name. */
    String getName();
}
