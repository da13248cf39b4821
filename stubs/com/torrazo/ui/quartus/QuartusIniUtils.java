// Stand-in for the CAD tool's settings ini access: <install root>/bin/tool.ini, root from QUARTUS_ROOTDIR.
package com.torrazo.ui.quartus;

import com.torrazo.ui.quartus.quickini.QuickIni;
import com.torrazo.utilities.AltSystem;

public class QuartusIniUtils
{
    /**
     * The key's value from section "[section version]" if it has it, else from "[section]", of
     * {@code $QUARTUS_ROOTDIR/bin/tool.ini}; dflt when the root is unset or the key is absent.
     */
    public static String getProperty(String section, String version, String key, String dflt)
    {
        String root = AltSystem.getenv("QUARTUS_ROOTDIR");
        if (root == null || root.isEmpty()) {
            return dflt;
        }
        QuickIni ini = new QuickIni(root + "/bin/tool.ini");
        String value = ini.getStringProperty(section + " " + version, key, null);
        return value != null ? value : ini.getStringProperty(section, key, dflt);
    }
}
