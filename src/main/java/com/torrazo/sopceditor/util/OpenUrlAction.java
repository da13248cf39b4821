package com.torrazo.sopceditor.util;

import com.torrazo.sopceditor.app.ActionWithId;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.util.weblauncher.WebBrowserLauncher;
import com.torrazo.utilities.AltFile;

import java.awt.event.ActionEvent;

/**
 * This class is a menu action. When the action is invoked, it tells the system to open
 * a URL in a web browser. URLs starting with quartus:// are resolved against the
 * Quartus root directory.
 * 
 * @see WebBrowserLauncher
 * 
 */
public class OpenUrlAction extends ActionWithId {

	/**
	 * Constructor
	 * @param editor the parent editor in which this action appears
	 * @param id the action ID, used for keeping track of key accelerators, etc.
	 * @param name the action name, which is also likely to appear in the menu
	 * @param url the URL to launch when the menu item is invoked.
	 * @param icon the icon which will appear
	 */
	public OpenUrlAction(
			IEditor<EnsembleModel> editor,
			ActionId id,
			String name,
			String url,
			SystemEditorIconFactory.IconType icon) {
		this(editor, id, name, url, icon, null, null);
	}

	/**
	 * Constructor
	 * @param editor the parent editor in which this action appears
	 * @param id the action ID, used for keeping track of key accelerators, etc.
	 * @param name the action name, which is also likely to appear in the menu
	 * @param url the URL to launch when the menu item is invoked.
	 * @param icon the icon which will appear
	 * @param acceleratorId the ID for getting an key accelerator
	 * @param mnemonicId the ID for getting a mnemonic
	 */
	public OpenUrlAction(IEditor<EnsembleModel> editor,
			ActionId id, String name, String url, SystemEditorIconFactory.IconType icon,
			EditorResource acceleratorId, EditorResource mnemonicId) {
		super(name, id);
		
		if(url.startsWith("quartus://")) {
			
			String rootdir = AltFile.goodSlash(editor.getModel().getProjectProperties().getQuartusRootdir().getAbsolutePath());		
			
			url = url.replaceFirst("quartus://", "file://" + rootdir + "/");
			// Any backslash anywhere in the rewritten URL becomes a forward slash, including those
			// coming from the root path.
			url = url.replaceAll("\\\\", "/");
		} 
		
		
		this.url = url;
		putValue(SMALL_ICON, SystemEditorIconFactory.getEditorIcon(icon));
		setAcceleratorKey(acceleratorId);
		setMnemonic(mnemonicId);
	}
	
	/**
	 * When the menu is invoked, open the user's web browser to the URL.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The URL was resolved once in the constructor, so a later change of the Quartus root is
		// not reflected here.
		WebBrowserLauncher.openUrl(url); 
	}

	/** Where the user should navigate to a web browser upon this action being invoked */
	String url;

}
