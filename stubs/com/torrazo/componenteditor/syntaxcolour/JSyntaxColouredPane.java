// Stand-in for the component editor's HDL text pane: shows HDL source as plain text.
package com.torrazo.componenteditor.syntaxcolour;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;

import java.awt.Font;

import javax.swing.JTextPane;

@SuppressWarnings("serial")
public class JSyntaxColouredPane extends JTextPane {
    public static JSyntaxColouredPane create() {
        JSyntaxColouredPane pane = new JSyntaxColouredPane();
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, pane.getFont().getSize()));
        return pane;
    }

    /** Shows the text (no colouring in this stand-in) from its start. */
    public void setColouredText(String text, IModuleGenerateFileSets.EFilesetPurpose language) {
        setText(text);
        setCaretPosition(0);
    }
}
