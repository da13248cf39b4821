// Stand-in for the CAD tool's web browser access: the installed launcher, else the desktop browser, else a note.
package com.torrazo.ui.util.weblauncher;

import java.awt.Desktop;
import java.net.URI;

public class WebBrowserLauncher
{
    private static volatile IWebBrowserLauncher launcher;

    public static void setLauncher(IWebBrowserLauncher browser)
    {
        launcher = browser;
    }

    /** Opens the address with the installed launcher, else the desktop browser, else notes it on stderr. */
    public static void openUrl(String url)
    {
        IWebBrowserLauncher installed = launcher;
        if (installed != null) {
            installed.openUrl(url);
            return;
        }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
                return;
            } catch (Exception e) {
                // fall through to the note
            }
        }
        System.err.println("Would open " + url);
    }
}
