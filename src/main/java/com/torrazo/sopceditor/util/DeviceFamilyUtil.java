/*
 * Maps between family names, the model's EDeviceFamily values and the device manager's EQDevFamily
 * values, and filters families down to those the manager lists. getInstalledDeviceFamilies passes
 * every known family through removeHiddenFamilies. That method converts each family with
 * getQuartusDevFamily and then asks a QDevManager for the project directory about it.
 * getQuartusDeviceFamily and getDefaultDeviceFamily work on names alone and use no manager.
 */
package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.qdev.EQDevFamily;
import com.torrazo.qdev.EQDevFamilyBoolIface;
import com.torrazo.qdev.QDevManager;
import com.torrazo.sopcmodel.ensemble.DeviceFamily;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility class for device families
 */
public class DeviceFamilyUtil {

  /**
   * Return the device family for a Quartus family name. Not all device
   * families are covered; unmatched names give UNKNOWN.
   * 
   * @param familyName
   * @return EDeviceFamily
   */
  public static IDeviceFamily.EDeviceFamily getQuartusDeviceFamily(String familyName) {
    IDeviceFamily.EDeviceFamily deviceFamily = null;
    // A null name gives the default family, STRATIXII, rather than UNKNOWN.
    if (familyName == null) return getDefaultDeviceFamily();
    // Names match ignoring case, and several names share one family. For example, "stratix" and
    // "HardCopy Stratix" both give STRATIX, and "Arria GX" gives STRATIXIIGXLITE. The first
    // matching branch wins.
    if (familyName.equalsIgnoreCase("HardCopy Stratix"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIX;
    else if (familyName.equalsIgnoreCase("HardCopy II"))
      deviceFamily = IDeviceFamily.EDeviceFamily.HARDCOPYII;
    else if (familyName.equalsIgnoreCase("HardCopy III"))
      deviceFamily = IDeviceFamily.EDeviceFamily.HARDCOPYIII;
    else if (familyName.equalsIgnoreCase("HardCopy IV"))
        deviceFamily = IDeviceFamily.EDeviceFamily.HARDCOPYIV;
    else if (familyName.equalsIgnoreCase("Stratix"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIX;
    else if (familyName.equalsIgnoreCase("Stratix GX"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXGX;
    else if (familyName.equalsIgnoreCase("Stratix II"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXII;
    else if (familyName.equalsIgnoreCase("Stratix II GX"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXIIGX;
    else if (familyName.equalsIgnoreCase("Arria GX")
        || familyName.equalsIgnoreCase("Stratix II GX Lite"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXIIGXLITE;
    else if (familyName.equalsIgnoreCase("Stratix III"))
      deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXIII;
    else if (familyName.equalsIgnoreCase("Stratix IV"))
         deviceFamily = IDeviceFamily.EDeviceFamily.STRATIXIV;
    else if (familyName.equalsIgnoreCase("Cyclone"))
      deviceFamily = IDeviceFamily.EDeviceFamily.CYCLONE;
    else if (familyName.equalsIgnoreCase("Cyclone II"))
      deviceFamily = IDeviceFamily.EDeviceFamily.CYCLONEII;
    else if (familyName.equalsIgnoreCase("Cyclone III"))
      deviceFamily = IDeviceFamily.EDeviceFamily.CYCLONEIII;
    else if (familyName.equalsIgnoreCase("Max II"))
         deviceFamily = IDeviceFamily.EDeviceFamily.MAXII;
    else if (familyName.equalsIgnoreCase("APEX 20KE"))
      deviceFamily = IDeviceFamily.EDeviceFamily.APEX20KE;
    else if (familyName.equalsIgnoreCase("APEX 20KC"))
      deviceFamily = IDeviceFamily.EDeviceFamily.APEX20KC;
    else if (familyName.equalsIgnoreCase("APEX II"))
      deviceFamily = IDeviceFamily.EDeviceFamily.APEXII;
    else if (familyName.equalsIgnoreCase("ACEX 1K"))
      deviceFamily = IDeviceFamily.EDeviceFamily.ACEX1K;
    else if (familyName.equalsIgnoreCase("FLEX 10KE"))
      deviceFamily = IDeviceFamily.EDeviceFamily.FLEX10KE;
    else if (familyName.equalsIgnoreCase("Arria II") ||
             familyName.equalsIgnoreCase("Arria II GX"))
      deviceFamily = IDeviceFamily.EDeviceFamily.ARRIAII;
    else if (familyName.equalsIgnoreCase("Tarpon") ||
             familyName.equalsIgnoreCase("Cyclone LPS") ||
             familyName.equalsIgnoreCase("Cyclone III LPS") ||
             familyName.equalsIgnoreCase("Cyclone III LS"))
      deviceFamily = IDeviceFamily.EDeviceFamily.TARPON;

    else
      deviceFamily = IDeviceFamily.EDeviceFamily.UNKNOWN;

    // Any name with no branch, such as "Stratix V", falls through to UNKNOWN, so the result is
    // never null.
    return deviceFamily;
  }

  /**
   * Return default device family
   * 
   * @return default EDeviceFamily enum
   */
  public static IDeviceFamily.EDeviceFamily getDefaultDeviceFamily() {
    return IDeviceFamily.EDeviceFamily.STRATIXII;
  }

  /**
   * Return the device families that Quartus does not mark as not listed
   * for the given project directory.
   * @param projectDir
   * 
   * @return List of device families
   */
  public static List<IDeviceFamily> getInstalledDeviceFamilies(File projectDir) {
    // The full list comes from the model, and filtering against the project's device data happens
    // next.
    List<IDeviceFamily> allFamilies = DeviceFamily.getDeviceFamilies();
    List<IDeviceFamily> visible = removeHiddenFamilies(allFamilies, projectDir);
    return visible;
  }

  /**
   * Keep only the families that are listed.
   * 
   * @param allFamilies
   * @param projectDir 
   * @return the listed families
   */
  static List<IDeviceFamily> removeHiddenFamilies(
      Collection<IDeviceFamily> allFamilies, File projectDir) {
    // The result is a new list that keeps the input order, so the input collection is left
    // unchanged.
    List<IDeviceFamily> families = new ArrayList<IDeviceFamily>(allFamilies.size());
    // One manager is fetched for the project directory and reused for every family in the loop.
    QDevManager qm = QDevManager.getDevManager(projectDir);
    for (IDeviceFamily family : allFamilies) {
      if (isListed(qm, family)) families.add(family);
    }
    return families;
  }

  private static boolean isListed(QDevManager qm, IDeviceFamily family) {
    // The converted family is null when neither its name nor the fallback below is known, and it
    // is passed on as is.
    EQDevFamily qFamily = getQuartusDevFamily(family);
    Boolean notListed = qm.getFamilyData(EQDevFamilyBoolIface.BOOL_NOT_LISTED,
        qFamily);
    // Only an explicit TRUE hides a family; a missing answer (null) counts as listed.
    return notListed == null || !notListed;
  }

  /**
   * Map to the Quartus family by name, falling back on a related family
   * for some device families whose name is not known.
   * 
   * @param eiFamily
   */
  public static EQDevFamily getQuartusDevFamily(IDeviceFamily eiFamily) {
    String eiName = eiFamily.getName();
    // The lookup by name is tried first, and the fallback below runs only when the name matches no
    // EQDevFamily.
    EQDevFamily qFamily = EQDevFamily.getEnumFromName(eiName);
    if (qFamily == null) {
      IDeviceFamily.EDeviceFamily family = eiFamily.getDeviceFamily();
      switch (family) {
      // Families with no name match borrow a related one: APEX20KE, APEX20KC and ACEX1K map to
      // ENUM_APEXII, and FLEX10KE maps to ENUM_FLEX6K.
      case APEX20KE: case APEX20KC: case ACEX1K:
        qFamily = EQDevFamily.ENUM_APEXII;  break;
      case FLEX10KE:
        qFamily = EQDevFamily.ENUM_FLEX6K;  break;
      case HARDCOPY:
        qFamily = EQDevFamily.ENUM_STRATIXHC;  break;
      // Any other unmatched family leaves qFamily null, so callers can receive null.
      default:
        break;
      }
    }
    return qFamily;
  }

}
