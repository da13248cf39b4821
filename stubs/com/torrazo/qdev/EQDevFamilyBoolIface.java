// Stand-in for the CAD tool's device database: yes/no facts asked about a device family.
package com.torrazo.qdev;

public enum EQDevFamilyBoolIface {
    /** True when the family is not offered to the user. */
    BOOL_NOT_LISTED
}
