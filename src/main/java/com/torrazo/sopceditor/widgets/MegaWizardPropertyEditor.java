package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.torrazo.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.util.ConsoleMessageLogger;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This is a property editor that lets users edit megawizard properties.
 */
public class MegaWizardPropertyEditor extends AbstractPropertyEditor {
    /**
     * Bonus-data key under which the wizard's UI preferences are stored on the module, so they can
     * be restored the next time the editor opens.
     */
    public static final String MEGAWIZARD_UIPREFERENCES = "megawizard_uipreferences";

    private IMegaWizardEventHandler handler;
    private IMegaWizard.EToolContext toolContext;
    private IDeviceFamily deviceFamily;
    private Collection<IDeviceFamily> deviceFamilies;

    /**
     * The tool context and device families are only stored here; they are applied to the wizard
     * each time createDialog runs.
     */
    public MegaWizardPropertyEditor(IEditorTool<EnsembleModel> tool, IModule module, IDeviceFamily deviceFamily, Collection<IDeviceFamily> deviceFamilies, IMegaWizard.EToolContext toolContext) {
        super(tool, module);
        this.toolContext = toolContext;
        this.deviceFamily = deviceFamily;
        this.deviceFamilies = deviceFamilies;
    }

    /**
     * The dialog handler reads the outer handler through this method when each event arrives, not
     * when the dialog is built.
     */
    IMegaWizardEventHandler getHandler() {
        return handler;
    }

    @Override
    protected void createDialog(Window owner, boolean useFrame) {
        // Get the megawizard extension from the module
        final IMegaWizard wiz = getModule().getExtension(IMegaWizard.class);
        // Set elements of the megawizard from this editor's settings
        wiz.setToolContext(toolContext);
        wiz.setDeviceFamily(deviceFamily);
        wiz.setAllowedDeviceFamilies(deviceFamilies);
        // Get and set preferences (if any)
        Object prefs = EditorUtils.getBonusData(getTool().getModel().getEnsemble(), getModule(), MEGAWIZARD_UIPREFERENCES);
        // Preferences are applied only when a String is stored under the key; any other value,
        // including none, leaves the wizard's defaults in place.
        if (prefs instanceof String) {
            wiz.setPreferences((String) prefs);
        }
        // Get information from the module to set up the window title
        String title;
        // Both branches pass the class display name as {0} and the instance name as {1}; only the
        // format resource differs.
        if (toolContext == IMegaWizard.EToolContext.SOPC_BUILDER) {
            String format = EditorResource.MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT.toString();
            String className = getModule().getElementClass().getDisplayName();
            String instanceName = getModule().getName();
            title = MessageFormat.format(format, className, instanceName);
        }
        else {
            String format = EditorResource.MEGAWIZARD_EDITOR_STANDALONE_TITLE_FORMAT.toString();
            String className = getModule().getElementClass().getDisplayName();
            String instanceName = getModule().getName();
            title = MessageFormat.format(format, className, instanceName);
        }
        // Get a dialog that the megawizard UI can be added to
        Window window;
        if (!useFrame) {
            window = UiUtils.createDialog(getTool().getEditor(), title, true);
        }
        else {
            window = new JFrame(title);
        }
        setDialog(window);

        // Create a panel to add the wizard page to
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("megawizard_property_editor_panel");
        // Create a grid that the panel can place the megawizard into
        GridBagLayout layout = new GridBagLayout();
        // Create a panel with the layout to hold the megawizard
        JPanel propertiesPanel = new JPanel(layout);
        // Add the 'empty' border to the properties panel to prevent items from being too close to the window border
        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Create a console message logger to pass to the wizard
        IMessageLogger logger = new ConsoleMessageLogger();
        // Create an event handler for this dialog
        final IMegaWizardEventHandler dialogHandler = new IMegaWizardEventHandler() {
            public void processEvent(IMegaWizardEvent event) {
                switch (event.getState()) {
                    case Canceled:
                        revertToOriginalProperties();
                        closeWindow();
                        break;
    
                    // Terminated closes without reverting or saving, and the outer handler ignores
                    // this state, so it does not call editorFinished.
                    case Terminated:
                        closeWindow();
                        break;
    
                    case Finished:
                        // Preferences are saved only on Finished, so a cancelled session does not
                        // overwrite the previously stored ones.
                        String wizardPrefs = wiz.getPreferences();
                        EditorUtils.setBonusData(getTool().getModel().getEnsemble(), getModule(),MEGAWIZARD_UIPREFERENCES, wizardPrefs);
                        closeWindow();
                        // The window is closed before the changed properties are saved.
                        saveChangedProperties();
                        break;
                    default:
                        break;
                }
                // This is set by runEditorAndWait; if the dialog is created without it, events are
                // handled only locally.
                if (getHandler() != null) {
                    getHandler().processEvent(event);
                }
            }
        };

        // Get the wizard's root panel
        JPanel wizardPanel = wiz.getMegaWizardRoot(logger, dialogHandler);
        // Add the wizard panel to the properties panel
        propertiesPanel.add(wizardPanel);

        // Put the properties panel, with the wizard panel in it, into a scroll pane
        JScrollPane scrollPane = new JScrollPane(propertiesPanel);
        panel.add(scrollPane, BorderLayout.CENTER);

        // Let the window listener handle closing
        if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        }
        else {
            ((JFrame) window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
        // Closing the window is treated as a cancel
        window.addWindowListener(new WindowAdapter() {
            // The close button sends a synthetic Canceled event, so it reverts properties and
            // reports unsaved changes, like the wizard's own Cancel.
            public void windowClosing(WindowEvent e) {
                dialogHandler.processEvent(new IMegaWizardEvent() {
                    public EMegaWizardState getState() {
                        return EMegaWizardState.Canceled;
                    }
                });
            }
        });

        // Add the panel with the wizard to the current dialog/frame
        if (window instanceof JDialog) {
            ((JDialog)window).getContentPane().add(panel);
            // Sizing happens after the content is added, so the preferred size includes the wizard
            // panel.
            window.setSize(window.getPreferredSize());
        }
        else {
            JFrame frame = (JFrame) window;
            // A frame cannot be resized, so it keeps the preferred size set below.
            frame.setResizable(false);
            frame.getContentPane().add(panel);
            // Add an icon
            frame.setIconImage(SystemEditorIconFactory.getEditorImage(SystemEditorIconFactory.IconType.MEGAWIZARD_ICON));
            // Bring the frame to the front
            moveFrameToFront(frame);
            window.setSize(window.getPreferredSize());
            // The frame is centred only after sizing, so the centring uses its final dimensions.
            centerFrame(frame);
        }
    }

    @Override
    public boolean runEditorAndWait(boolean useFrame) {
        // Create an event handler that the dialog handler forwards events to
        handler = new IMegaWizardEventHandler() {
            public void processEvent(IMegaWizardEvent event) {
                switch (event.getState()) {
                    // Canceled and Finished both end the editor run; they differ only in whether
                    // the changes count as saved on close.
                    case Canceled:
                        setChangesSavedOnClose(false);
                        editorFinished();
                        break;
    
                    case Finished:
                        setChangesSavedOnClose(true);
                        editorFinished();
                        break;
                    default:
                        break;
                }
            }
        };
        // The handler must be assigned before this call, because the dialog handler forwards
        // events to it while the editor runs.
        return super.runEditorAndWait(useFrame);
    }
}
