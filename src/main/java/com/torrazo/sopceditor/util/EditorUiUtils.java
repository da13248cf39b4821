package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.quartus.QuartusIniUtils;
import com.torrazo.ui.util.weblauncher.IWebBrowserLauncher;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltSystem;
import com.torrazo.utilities.Launcher;
import com.torrazo.version.AlteraVersion;

import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Swing helpers for the editor: documentation link menus, browser setup, exit and button margins.
 */
public class EditorUiUtils
{
    /**
     * Add the documentation links to a menu.
     *
     * @param   editor  Editor instance from where the browser will be opened.
     * @param   popupMenu   The menu that will be augmented to the link names.
     * @param   card2   The catalog card which contains a list of links in the form of (name, url).
     */

    public static void addDocumentationLinksToMenu (IEditor<EnsembleModel> editor, JPopupMenu popupMenu, ICatalogCard2 card2)
    {
        if (card2 == null) {
            return;
        }
        List<IElementClassDocumentationInfo.IDocumentUrl> links = card2.getDocumentUrls();
        // A null or empty link list adds nothing to the menu.
        if (links != null && links.size() > 0) {
            for (IElementClassDocumentationInfo.IDocumentUrl link : links) {
                addLinkToMenu(editor, popupMenu, link);
            }
        }
    }

    private static void addLinkToMenu (IEditor<EnsembleModel> editor, JPopupMenu popupMenu,
            IElementClassDocumentationInfo.IDocumentUrl link)
    {
        String title = link.getTitle();
        // The URL is trimmed before the suffix test, so trailing spaces do not hide ".pdf".
        String url = link.getUrl().trim();

        boolean isTextDocument = false;
        // The test is case-insensitive but literal, so "doc.pdf?page=2" gets the web icon.
        if (url.toLowerCase().endsWith(".txt") || url.toLowerCase().endsWith(".pdf")) {
            isTextDocument = true;
        }

        SystemEditorIconFactory.IconType icon;
        if (isTextDocument) {
            icon = SystemEditorIconFactory.IconType.TEXT_DOCUMENT;
        } else {
            icon = SystemEditorIconFactory.IconType.WEB_DOCUMENT;
        }

        popupMenu.add(new JMenuItem(new OpenUrlAction (editor, null, title, url, icon)));
    }



    /*
     * Exit the application.
     * @param   exitValue   Quartus done status; this is usually just zero.
     */

    public static void exit(int exitValue) 
    {
        AltSystem.exit(exitValue);
    }


    // Use the web browser configured in the Quartus settings, if that file exists

    public static void initializeWebBrowser()
    {
        // Without a configured WEB_BROWSER entry, or if the file is missing, the default launcher
        // is left in place.
        final String browserPath = QuartusIniUtils.getProperty ("Internet Connectivity",
                AlteraVersion.VERSION.toString(), "WEB_BROWSER", "");

        if (AltFile.isExistingFile(browserPath)) {
            WebBrowserLauncher.setLauncher (new IWebBrowserLauncher() {
                @Override
                public void openUrl(String url)
                {
                    // The browser path and the URL are passed as separate arguments.
                    String[] args = { browserPath, url };
                    Launcher.createAndRunCommand(args);
                }
            });
        }
    }

    /**
     * Narrow the button. It reduces the left/right border around an icon
     */

    public static void setNarrowMargin (JButton button)
    {
        // Only left and right are changed; top and bottom keep their current values.
        Insets margin = button.getMargin();
        margin.left = 7;
        margin.right = 7;
        button.setMargin(margin);
    }


}
