// Stand-in for a desktop look and feel absent on this platform: refuses to install, so the default stays.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel
{
    @Override
    public boolean isSupportedLookAndFeel()
    {
        return false;
    }
}
