// Stand-in for the CAD tool's pluggable web browser: opens an address.
package com.torrazo.ui.util.weblauncher;

public interface IWebBrowserLauncher
{
    void openUrl(String url);
}
