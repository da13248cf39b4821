// Stand-in for the CAD tool's device database: the device families it knows by name.
package com.torrazo.qdev;

public enum EQDevFamily {
    ENUM_APEXII, ENUM_ARRIAII, ENUM_CYCLONE, ENUM_CYCLONEII, ENUM_CYCLONEIII, ENUM_FLEX6K,
    ENUM_HARDCOPYII, ENUM_HARDCOPYIII, ENUM_HARDCOPYIV, ENUM_MAXII, ENUM_STRATIX, ENUM_STRATIXGX,
    ENUM_STRATIXHC, ENUM_STRATIXII, ENUM_STRATIXIIGX, ENUM_STRATIXIIGXLITE, ENUM_STRATIXIII,
    ENUM_STRATIXIV, ENUM_TARPON;

    /** The family's internal name: the constant without "ENUM_", e.g. "STRATIXII". */
    public String getFamilyName() {
        return name().substring("ENUM_".length());
    }

    /** The family for a name such as "Stratix II", "stratix_ii" or "STRATIXII"; null if unknown. */
    public static EQDevFamily getEnumFromName(String familyName) {
        if (familyName == null) {
            return null;
        }
        String key = familyName.replaceAll("[\\s_-]", "").toUpperCase();
        for (EQDevFamily f : values()) {
            if (f.getFamilyName().equals(key)) {
                return f;
            }
        }
        return null;
    }
}
