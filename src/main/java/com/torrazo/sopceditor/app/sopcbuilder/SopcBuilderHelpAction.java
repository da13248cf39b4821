/*
 * Swing action, labelled with the main context-help text, that opens the SOPC_Builder help topic
 * through QuartusHelpUtils using the Quartus root directory given at construction.
 */
package com.torrazo.sopceditor.app.sopcbuilder;

import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.ui.quartus.QuartusHelpUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SopcBuilderHelpAction extends AbstractAction {
	private String quartusRootdir;

	public SopcBuilderHelpAction(String quartusRootdir) {
		super(EditorResource.MAIN_CONTEXT_HELP.toString());
		this.quartusRootdir = quartusRootdir;
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		QuartusHelpUtils.launchHelp(quartusRootdir, "SOPC_Builder");
		
	}
}
