// Stand-in for the CAD tool's help viewer (a host program): records the requested topic on stderr, F1 bindings.
package com.torrazo.ui.quartus;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class QuartusHelpUtils
{
    private static final String HELP_ACTION = "showHelpTopic";

    /** F1 anywhere inside the component asks for the topic. */
    public static void addF1HelpToComponent(JComponent component, File rootDir, final String topic)
    {
        final String root = rootDir == null ? null : rootDir.getAbsolutePath();
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_ACTION);
        component.getActionMap().put(HELP_ACTION, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                launchHelp(root, topic);
            }
        });
    }

    /** The help viewer is not part of this install: the request is noted on stderr. */
    public static void launchHelp(String rootDir, String topic)
    {
        System.err.println("Help topic requested: " + topic + (rootDir == null ? "" : " (install " + rootDir + ")"));
    }
}
