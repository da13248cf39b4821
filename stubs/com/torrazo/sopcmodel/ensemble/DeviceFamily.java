// Stand-in for the system model's device family list: every family with its display name.
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DeviceFamily implements IDeviceFamily {
    private static final Map<EDeviceFamily, DeviceFamily> ALL = new EnumMap<>(EDeviceFamily.class);

    static {
        String[][] names = {
            {"NONE", "None"}, {"UNKNOWN", "Unknown"}, {"ACEX1K", "ACEX 1K"}, {"APEX20KC", "APEX 20KC"},
            {"APEX20KE", "APEX 20KE"}, {"APEXII", "APEX II"}, {"ARRIAII", "Arria II"}, {"CYCLONE", "Cyclone"},
            {"CYCLONEII", "Cyclone II"}, {"CYCLONEIII", "Cyclone III"}, {"FLEX10KE", "FLEX 10KE"},
            {"HARDCOPY", "HardCopy"}, {"HARDCOPYII", "HardCopy II"}, {"HARDCOPYIII", "HardCopy III"},
            {"HARDCOPYIV", "HardCopy IV"}, {"MAXII", "MAX II"}, {"STRATIX", "Stratix"}, {"STRATIXGX", "Stratix GX"},
            {"STRATIXII", "Stratix II"}, {"STRATIXIIGX", "Stratix II GX"}, {"STRATIXIIGXLITE", "Stratix II GX Lite"},
            {"STRATIXIII", "Stratix III"}, {"STRATIXIV", "Stratix IV"}, {"TARPON", "Tarpon"}};
        for (String[] n : names) {
            EDeviceFamily id = EDeviceFamily.valueOf(n[0]);
            ALL.put(id, new DeviceFamily(id, n[1]));
        }
    }

    private final EDeviceFamily id;
    private final String displayName;

    private DeviceFamily(EDeviceFamily id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** All real families (not NONE or UNKNOWN), sorted by display name. */
    public static List<IDeviceFamily> getDeviceFamilies() {
        List<IDeviceFamily> list = new ArrayList<>();
        for (DeviceFamily f : ALL.values()) {
            if (f.id != EDeviceFamily.NONE && f.id != EDeviceFamily.UNKNOWN) list.add(f);
        }
        list.sort((a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        return list;
    }

    /** The shared instance; null maps to UNKNOWN. */
    public static IDeviceFamily getDeviceFamily(EDeviceFamily id) {
        return ALL.get(id == null ? EDeviceFamily.UNKNOWN : id);
    }

    public EDeviceFamily getId() { return id; }
    public EDeviceFamily getDeviceFamily() { return id; }
    public String getDisplayName() { return displayName; }

    /** The device tool's family name; the same as the display name (e.g. "Stratix II"). */
    public String getName() { return displayName; }

    @Override
    public String toString() { return displayName; }
}
