/*
 * Builds the main editor window and keeps it in step with the ensemble model. The constructor
 * loads UI preferences, fills in the script directory from them when the project has none, and
 * then builds the frame synchronously on the Swing event thread through createEditor. createEditor
 * places a tabbed pane for system contents and generation above a message viewer and navigation
 * buttons, registers every tool with the base editor, and restores the saved window size and
 * position within the usable screen area. Moves and resizes write the new bounds back into the UI
 * properties, and the title follows the ensemble file and its unsaved state. Extension components
 * are shown in a box on the generate tab, and debug messages are filtered by a debug-logging
 * setting.
 */
package com.torrazo.sopceditor.app.sopcbuilder;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.app.ProjectProperties;
import com.torrazo.sopceditor.resources.ActionId;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopceditor.resources.SystemEditorIconFactory;
import com.torrazo.sopceditor.tools.ApplicationSettingsTool;
import com.torrazo.sopceditor.tools.EditorExtensionTool;
import com.torrazo.sopceditor.tools.GenerationMessagesTool;
import com.torrazo.sopceditor.tools.GenerationSettingsTool;
import com.torrazo.sopceditor.tools.MessageViewerTool;
import com.torrazo.sopceditor.tools.SystemPropertiesTool;
import com.torrazo.sopceditor.tools.clocktable.ClockTableTool;
import com.torrazo.sopceditor.tools.debug.DebugTool;
import com.torrazo.sopceditor.tools.help.HelpTool;
import com.torrazo.sopceditor.tools.library.ModuleLibraryTool;
import com.torrazo.sopceditor.tools.saveandload.SaveAndLoadTool;
import com.torrazo.sopceditor.tools.script.ScriptTool;
import com.torrazo.sopceditor.tools.systemtable.SystemTableTool;
import com.torrazo.sopceditor.util.EditorUtils;
import com.torrazo.ui.app.IEditorExtension;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.app.base.BasicEditor;
import com.torrazo.ui.app.base.EditorAction;
import com.torrazo.ui.components.IMessageIconProvider;
import com.torrazo.ui.components.NextTabAction;
import com.torrazo.ui.components.PreviousTabAction;
import com.torrazo.ui.ientity.messages.MessageIconProvider;
import com.torrazo.ui.quartus.QuartusHelpUtils;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Master editor frame for Altera SoPC Builder.
 */
@SuppressWarnings("serial")
public class SopcEnsembleEditor extends BasicEditor<EnsembleModel>
{
    /**
     * UI property keys: the four window keys are written by the listener in addWindowListener and
     * read back in createEditor, while the scripting key is read only in the constructor as a
     * fallback.
     */
    public static final String UI_WINDOW_WIDTH = "window/width";
    public static final String UI_WINDOW_HEIGHT = "window/height";
    public static final String UI_WINDOW_X = "window/x";
    public static final String UI_WINDOW_Y = "window/y";
    public static final String SCRIPT_DIRECTORY = "scripting/directory";

    /**
     * Path handed to loadUiProperties in the constructor, which runs before any UI property in
     * this class is read.
     */
    public static final String UI_PREFERENCES_PATH = ".sopc_builder/preferences.xml";
    /**
     * Names given through setName to the main tab pane and the three navigation buttons;
     * package-private so other classes in this package can refer to the same strings.
     */
    static final String MAIN_TAB_CONTROL = "main_tab_control";
    static final String PREVIOUS_TAB_BUTTON_NAME = "previous_tab_button";
    static final String NEXT_TAB_BUTTON_NAME = "next_tab_button";
    static final String GENERATE_BUTTON_NAME = "generate_button";
    
    /**
     * Vertical box on the generate tab that holds extension components; it is created in
     * createEditor, so the runnables in addExtension and removeExtension rely on createEditor
     * having run first.
     */
    JComponent editorExtensionComp;

    public SopcEnsembleEditor(final EnsembleModel model)
    {
        super(model);
        
        // Load preferences.
        ProjectProperties props = model.getProjectProperties();
        // Must come before the script-directory check below and before createEditor, since both
        // read UI properties loaded here.
        props.loadUiProperties(UI_PREFERENCES_PATH);
        
        // Fall back to the scripting directory stored in the UI preferences.
        if (props.getScriptDir() == null || props.getScriptDir().length() == 0)
        {
            // A null default means a missing key leaves the project setting untouched; the project
            // value is replaced only when it is null or empty and the saved value is non-empty.
            String scriptDir = props.getUiProperty(SCRIPT_DIRECTORY, null); 
            if (scriptDir != null && scriptDir.length() > 0)
            {
                props.setScriptDir(scriptDir);
            }
        }
        
        // Create the GUI on the Swing UI thread.
        Runnable runnable = new Runnable()
        {
            // The window is looked up through the component that createEditor installs, so the
            // icon can only be set after createEditor returns.
            public void run()
            {
                createEditor();
                Window window = UiUtils.getWindow(getComponent());
                if (window instanceof JFrame)
                {
                    ((JFrame) window).setIconImage(SystemEditorIconFactory
                            .getEditorImage(SystemEditorIconFactory.IconType.SOPC_EDITOR_ICON));
                }
            }
        };
        // Blocks the constructor until the runnable finishes, so the frame, menus and tools exist
        // once construction completes; the frame is not made visible here.
        UiUtils.invokeAndWait(runnable);
    }

    /**
     * Builds and returns the frame without showing it; the constructor ignores the returned frame
     * and reaches it later through getComponent.
     */
    public JFrame createEditor()
    {
        JFrame frame = new JFrame();
        // The base editor gets the frame's root pane before any menu or tool is added to it.
        setRootPane(frame.getRootPane());
        
        // Top-level panels.
        JTabbedPane tabPane = new JTabbedPane();
        JPanel bottomPanel = new JPanel(new BorderLayout());
        JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabPane, bottomPanel);
        // With weight 0.75 the tab pane takes three quarters of any extra height: 400 extra pixels
        // give 300 to the tabs and 100 to the bottom panel.
        mainPanel.setResizeWeight(0.75);
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel);
        setComponent(mainPanel);

        // Window title and exit behavior.
        setTitle(EditorResource.WINDOW_TITLE.toString());
        // The close button neither hides nor disposes the frame on its own; the exit button below
        // is bound to the save-and-load tool's exit action.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        // Menu bar
        JMenuBar menubar = new JMenuBar();
        frame.setJMenuBar(menubar);
        // The creation order in createDefaultMenus sets the left-to-right menu order;
        // populateMenuBar then asks getMenu again for File and Edit by the same name and mnemonic.
        createDefaultMenus(menubar);
        populateMenuBar(menubar, this);
        
        // System Contents Tabs
        JSplitPane systemContentsPane = new JSplitPane();
        JPanel modulePanel = new JPanel(new BorderLayout());
        // Each tool is passed to addTool before its component is requested, and getToolComponent
        // swaps in a stack-trace label if that request throws.
        IEditorTool<EnsembleModel> tool = new SystemTableTool();
        addTool(tool);
        JComponent comp = getToolComponent(tool);
        modulePanel.add(comp, BorderLayout.CENTER);
        JPanel northPanel = new JPanel(new BorderLayout());
        {
            // SoPC Properties
            // Clock Table
            tool = new SystemPropertiesTool();
            addTool(tool);
            comp = getToolComponent(tool);
            // The properties panel keeps its preferred width on the west, while the clock table
            // fills the rest of the north strip.
            northPanel.add(comp,BorderLayout.WEST);
        }
        tool = new ClockTableTool();
        addTool(tool);
        comp = getToolComponent(tool);
        northPanel.add(comp, BorderLayout.CENTER);
        modulePanel.add(northPanel, BorderLayout.NORTH);
        // Right side of the split: the system table with properties and clock table above it; the
        // module library goes on the left.
        systemContentsPane.setRightComponent(modulePanel);
        tool = new ModuleLibraryTool();
        addTool(tool);
        comp = getToolComponent(tool);
        systemContentsPane.setLeftComponent(comp);
        
        // Generate Tab
        GenerationMessagesTool generateTool = new GenerationMessagesTool();
        addTool(generateTool);
        JComponent generateComp = getToolComponent(generateTool);
        GenerationSettingsTool generateSettingsTool = new GenerationSettingsTool();
        addTool(generateSettingsTool);
        JComponent generateSettingsComp = getToolComponent(generateSettingsTool);
        // Add editor extension components to the top panel.
        editorExtensionComp = new Box(BoxLayout.Y_AXIS);
        editorExtensionComp.setVisible(false);    // Hide initially.
        // Padding of 5 pixels on the left, bottom and right, none on top, so the box sits directly
        // under the settings panel.
        editorExtensionComp.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        JPanel generateTopPanel = new JPanel(new BorderLayout());
        generateTopPanel.add(generateSettingsComp, BorderLayout.NORTH);
        generateTopPanel.add(editorExtensionComp, BorderLayout.SOUTH);
        JPanel generatePane = new JPanel(new BorderLayout());
        // Settings and extension box share the north slot, leaving the center, and all extra
        // height, to the generation messages.
        generatePane.add(generateTopPanel, BorderLayout.NORTH);
        generatePane.add(generateComp, BorderLayout.CENTER);
        
        // Main tabbed pane
        tabPane.setName(MAIN_TAB_CONTROL);
        // Tab order is fixed here: system contents at index 0, generate at index 1, which the
        // previous, next and generate actions move between.
        tabPane.addTab(EditorResource.SYSTEM_CONTENTS_TAB.toString(), systemContentsPane);
        tabPane.addTab(EditorResource.GENERATE_TAB.toString(), generatePane);
        // Binds F1 on each tab to its own help topic, using the root directory taken from the
        // project properties.
        QuartusHelpUtils.addF1HelpToComponent(systemContentsPane, getModel().getProjectProperties().getQuartusRootdir(), "sopc_tab_system_contents");
        QuartusHelpUtils.addF1HelpToComponent(generatePane, getModel().getProjectProperties().getQuartusRootdir(), "sopc_tab_system_generation");


        // Navigation buttons
        JPanel navigationButtons = new JPanel(new FlowLayout());
        // Created without an action because its action comes from the save-and-load tool, which is
        // added further down.
        JButton exitButton = new JButton();
        // getAbsolutePath is called on the root directory directly, so that directory must be set
        // in the project properties before the editor is built.
        JButton helpButton = new JButton(new SopcBuilderHelpAction(getModel().getProjectProperties().getQuartusRootdir().getAbsolutePath()));
        JButton previousTabButton = new JButton(new PreviousTabAction(tabPane, EditorResource.PREVIOUS_TAB.toString(), SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.PREVIOUS_ARROW)));
        JButton nextTabButton = new JButton(new NextTabAction(tabPane, EditorResource.NEXT_TAB.toString(), SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.NEXT_ARROW)));
        // Puts the label left of the icon so the forward arrow sits on the right-hand side.
        nextTabButton.setHorizontalTextPosition(SwingConstants.LEFT);
        JButton generateButton = new JButton(new GenerateSystemAction(tabPane, generateTool));
        navigationButtons.add(exitButton);
        // Struts of 10 pixels split the row into groups: exit, help, previous and next, then
        // generate.
        navigationButtons.add(Box.createHorizontalStrut(10));
        navigationButtons.add(helpButton);
        navigationButtons.add(Box.createHorizontalStrut(10));
        navigationButtons.add(previousTabButton);
        navigationButtons.add(nextTabButton);
        navigationButtons.add(Box.createHorizontalStrut(10));
        navigationButtons.add(generateButton);
        previousTabButton.setName(PREVIOUS_TAB_BUTTON_NAME);
        nextTabButton.setName(NEXT_TAB_BUTTON_NAME);
        generateButton.setName(GENERATE_BUTTON_NAME);

        tool = new MessageViewerTool();
        addTool(tool);
        // This viewer fills the bottom panel above the buttons and receives the space the split
        // pane gives the lower half.
        JComponent errorPane = getToolComponent(tool);

        // Populate the bottom panel.
        bottomPanel.add(errorPane, BorderLayout.CENTER);
        bottomPanel.add(navigationButtons, BorderLayout.SOUTH);
        
        // Other utility tools
        tool = new HelpTool();
        addTool(tool);
        SaveAndLoadTool saltool = new SaveAndLoadTool();
        addTool(saltool);
        // The exit button and the exit action of the save-and-load tool now share one action.
        exitButton.setAction(saltool.getExitAction());
        tool = new ApplicationSettingsTool();
        addTool(tool);
        
        // The editor extension tool.
        tool = new EditorExtensionTool();
        addTool(tool);

        // Enable advanced commands.
        if (EditorUtils.areAdvancedCommandsEnabled(getModel().getProjectProperties()))
        {
            // The script tool.
            tool = new ScriptTool();
            addTool(tool);
            
            // The debugging command tool.
            tool = new DebugTool();
            addTool(tool);
        }
        
        // Set window size and location from persisted preferences.
        final int DEFAULT_WINDOW_WIDTH = 900;
        final int DEFAULT_WINDOW_HEIGHT = 600;
        ProjectProperties props = getModel().getProjectProperties();
        int width = props.getUiPropertyInt(UI_WINDOW_WIDTH, DEFAULT_WINDOW_WIDTH);
        int height = props.getUiPropertyInt(UI_WINDOW_HEIGHT, DEFAULT_WINDOW_HEIGHT);
        // If window position was persisted prior to this, go back to the persisted location,
        // otherwise default to the origin of the usable screen area.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Usable area of the default screen with screen insets removed; all clamping below stays
        // inside it.
        Rectangle bounds = env.getMaximumWindowBounds();
        // Caps the saved or default size to the usable area, so on a 1280 by 720 area a saved 1600
        // by 900 becomes 1280 by 720.
        width = Math.min(width, bounds.width);
        height = Math.min(height, bounds.height);
        // With no saved position the window opens at the top-left corner of the usable area.
        int x = props.getUiPropertyInt(UI_WINDOW_X, bounds.x);
        int y = props.getUiPropertyInt(UI_WINDOW_Y, bounds.y);
        
        // Keeps a position saved on a screen that no longer extends this far left from placing the
        // window off the usable area.
        if (x < bounds.x) 
        { 
          x = bounds.x; 
        }
        
        if (y < bounds.y)
        {
          y = bounds.y;
        }
        
        // Width was already capped at bounds.width, so this never goes left of bounds.x. Example:
        // usable area from x 0, width 1280, window width 900 and saved x 600 give 600 + 900 = 1500
        // > 1280, so x becomes 380.
        if ((x + width) > bounds.x + bounds.width)
        {
          x = bounds.x + bounds.width - width;
        }
        
        // Same push-back for the vertical axis: area from y 0 with height 800, window height 600
        // and saved y 500 give 1100 > 800, so y becomes 200.
        if ((y + height) > bounds.y + bounds.height)
        {
          y = bounds.y + bounds.height - height;
        }
        
        frame.setLocation(x, y);
        frame.setSize(width, height);
        
        // Needs the frame to already contain the main panel, since the listener is attached to the
        // window found from getComponent.
        addWindowListener();
        // Sets the first title from the current file and unsaved state; later updates come from
        // the listeners added in setModel.
        setWindowTitle();

        return frame;
    }

    @Override
    public void setModel(EnsembleModel model)
    {
        // Title listeners are attached to whichever model is set, each time this is called,
        // followed by an immediate title update.
        super.setModel(model);
        addTitleChangeListener();
    }
    
    /** Get the component for a tool, capturing any exceptions. */
    private JComponent getToolComponent(IEditorTool<EnsembleModel> tool)
    {
        JComponent comp = null;
        
        try
        {
            comp = tool.getComponent();
        }
        catch (Exception e)
        {
            // Shows the stack trace in the tool's place so that one failing tool does not stop the
            // frame from being built; newlines become <br> because HTML labels ignore plain line
            // breaks.
            String trace = UiUtils.getStackTrace(e);
            trace = "<html>" + trace.replaceAll("\n", "<br>");
            comp = new JLabel(trace);
        }
        
        return comp;
    }
    
    /**
     * Adds a window listener to the top-level window for the editor.  This is
     * used to store the last position of the window so it can be correctly
     * positioned in the future.
     */
    private void addWindowListener()
    {
        UiUtils.getWindow(getComponent()).addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentMoved(ComponentEvent e)
            {
                ProjectProperties props = getModel().getProjectProperties();
                // Stores the position on every move; createEditor reads these same keys on the
                // next start and clamps them to the screen.
                props.setUiProperty(UI_WINDOW_X, e.getComponent().getX());
                props.setUiProperty(UI_WINDOW_Y, e.getComponent().getY());
            }
            
            @Override
            public void componentResized(ComponentEvent e)
            {
                ProjectProperties props = getModel().getProjectProperties();
                // Stores the size after each resize, including the setSize call made during
                // createEditor.
                props.setUiProperty(UI_WINDOW_WIDTH, e.getComponent().getWidth());
                props.setUiProperty(UI_WINDOW_HEIGHT, e.getComponent().getHeight());
            }
        });
    }
    
    /**
     * Adds listeners to the ensemble model so that when the unsaved changes
     * state changes or the project properties change, the title is updated to indicate
     * whether the model has unsaved changes or not.
     */
    private void addTitleChangeListener()
    {
        // Listen for changes to the unsaved changes state in the model.
        getModel().addChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Other model property changes are ignored; only the unsaved-changes flag alters
                // the title.
                if (evt.getPropertyName().equals(EnsembleModel.UNSAVED_CHANGES))
                    setWindowTitle();
            }
        });
        
        // Listen for changes to the project properties in the model.
        getModel().getProjectProperties().addChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Any project property change refreshes the title, since the ensemble file comes
                // from these properties.
                setWindowTitle();
            }
        });
        // Brings the title up to date at once instead of waiting for the first change event.
        setWindowTitle();
    }
    
    /** Updates the window title based on unsaved changes. */
    void setWindowTitle()
    {
        // Without an ensemble file the title is the plain window title, whatever the unsaved
        // state.
        File file = getModel().getProjectProperties().getEnsembleFile();
        String title;
        if (file != null)
        {
            String format;
            if (getModel().hasUnsavedChanges())
                format = EditorResource.WINDOW_TITLE_UNSAVED_FORMAT.toString();
            else
                format = EditorResource.WINDOW_TITLE_FORMAT.toString();
            String name = file.getName();
            String path = file.getAbsolutePath();
            // The file name is passed as argument 0 and the absolute path as argument 1, so for a
            // file sys.sopc in /work the format receives "sys.sopc" and "/work/sys.sopc".
            title = MessageFormat.format(format, name, path);
        }
        else
        {
            title = EditorResource.WINDOW_TITLE.toString();
        }
        setTitle(title);
    }

    /** Overridden to track extension installations. */
    @Override
    public void addExtension(final IEditorExtension extension)
    {
        // The base editor records the extension first; the UI change is queued on the event thread
        // and happens after this method returns.
        super.addExtension(extension);
        
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                Object projectModel = getExtensionModel();
                // The component is asked for with the project model; removeExtension asks again in
                // the same way, so removal finds it only if the extension returns the same
                // instance.
                JComponent component = extension.getComponent(projectModel);
                
                // Add the extension components to the editor component.
                if (component != null)
                {
                    component.setAlignmentX(JComponent.LEFT_ALIGNMENT);
                    editorExtensionComp.add(component);
                }
                // The box becomes visible even when the extension supplies no component.
                editorExtensionComp.setVisible(true);
                // An already visible box lays out and shows the added component only on request.
                editorExtensionComp.revalidate();
                editorExtensionComp.repaint();
            }
        });
    }

    /** Overridden to track extension removals. */
    @Override
    public void removeExtension(final IEditorExtension extension)
    {
        super.removeExtension(extension);
        
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                Object projectModel = getExtensionModel();
                JComponent component = extension.getComponent(projectModel);
                // Remove the extension's component from the editor.
                if (component != null)
                {
                    // A component that is not a child of the box is ignored by remove, so a
                    // different instance leaves the box unchanged.
                    editorExtensionComp.remove(component);
                }
                
                // Hide if no components are left.
                if (editorExtensionComp.getComponentCount() == 0)
                    editorExtensionComp.setVisible(false);
            }
        });
    }
    
    protected Object getExtensionModel()
    {
        // Extensions receive the project model held by the ensemble model, not the ensemble model
        // itself.
        return getModel().getSopcProjectModel();
    }

    /**
     * Creates all nine menus in display order; items are added later by populateMenuBar and by the
     * tools.
     */
    protected void createDefaultMenus(JMenuBar menuBar)
    {
        menuBar.add(getMenu(menuBar,
                EditorResource.FILE_MENU_NAME.toString(),
                EditorResource.FILE_MENU_MNEMONIC.toString()));
        
        menuBar.add(getMenu(menuBar,
                EditorResource.EDIT_MENU_NAME.toString(),
                EditorResource.EDIT_MENU_MNEMONIC.toString()));
        
        menuBar.add(getMenu(menuBar,
                EditorResource.MODULE_MENU_NAME.toString(),
                EditorResource.MODULE_MENU_MNEMONIC.toString()));

        menuBar.add(getMenu(menuBar,
                EditorResource.SYSTEM_MENU_NAME.toString(),
                EditorResource.SYSTEM_MENU_MNEMONIC.toString()));
        
        JMenu scriptMenu = getMenu(menuBar,
                EditorResource.SCRIPT_MENU_NAME.toString(),
                EditorResource.SCRIPT_MENU_MNEMONIC.toString());
        menuBar.add(scriptMenu);
        
        menuBar.add(getMenu(menuBar,
                EditorResource.VIEW_MENU_NAME.toString(),
                EditorResource.VIEW_MENU_MNEMONIC.toString()));
        
        menuBar.add(getMenu(menuBar,
                EditorResource.TOOLS_MENU_NAME.toString(),
                EditorResource.TOOLS_MENU_MNEMONIC.toString()));

        JMenu debugMenu = getMenu(menuBar,
                EditorResource.DEBUG_MENU_NAME.toString(),
                EditorResource.DEBUG_MENU_MNEMONIC.toString());
        menuBar.add(debugMenu);
        
        menuBar.add(getMenu(menuBar,
                EditorResource.HELP_MENU_NAME.toString(),
                EditorResource.HELP_MENU_MNEMONIC.toString()));
        
        ProjectProperties properties = getModel().getProjectProperties();
        // The script and debug menus are always created but only shown when the debug menu setting
        // is enabled, separately from the advanced-commands check that adds their tools.
        boolean debug = EditorUtils.isDebugMenuEnabled(properties);
        scriptMenu.setVisible(debug);
        debugMenu.setVisible(debug);
    }

    @SuppressWarnings("unchecked")
    private void populateMenuBar(JMenuBar menuBar, BasicEditor<EnsembleModel> editor)
    {
        JMenu menu = getMenu(menuBar,
                EditorResource.FILE_MENU_NAME.toString(),
                EditorResource.FILE_MENU_MNEMONIC.toString());
        // Each item is an EditorAction bound to this editor by an action id string; separators
        // split file, component and exit commands.
        menu.add(new EditorAction(editor, ActionId.NEW_SYSTEM.toString()));
        menu.add(new EditorAction(editor, ActionId.OPEN_SYSTEM.toString()));
        menu.add(new EditorAction(editor, ActionId.SAVE_SYSTEM.toString()));
        menu.add(new EditorAction(editor, ActionId.SAVE_AS_SYSTEM.toString()));
        menu.add(new EditorAction(editor, ActionId.REFRESH_SYSTEM.toString()));
        menu.addSeparator();
        menu.add(new EditorAction(editor, ActionId.NEW_COMPONENT.toString()));
        menu.add(new EditorAction(editor, ActionId.BROWSE_PROJECT_DIRECTORY.toString()));
        menu.addSeparator();
        menu.add(new EditorAction(editor, ActionId.EXIT.toString()));

        menu = getMenu(menuBar,
                EditorResource.EDIT_MENU_NAME.toString(),
                EditorResource.EDIT_MENU_MNEMONIC.toString());
        JMenuItem undo = new JMenuItem(editor.getUndoAction());
        // Only the undo item gets a component name; redo is added straight from its action.
        undo.setName("undo");
        menu.add(undo);
        menu.add(editor.getRedoAction());
    }

    /** Uses the IEntity message icons. */
    protected IMessageIconProvider getMessageIconProvider()
    {
        // Message icons come from one shared provider instance.
        return MessageIconProvider.getInstance();
    }

    /** Checks the debug flag on debug messages when filtering messages. */
    protected Filter getMessageFilter()
    {
        return new Filter()
        {
            public boolean isLoggable(LogRecord record)
            {
                Object[] params = record.getParameters();
                // Only records carrying exactly one IMessage parameter are inspected; any other
                // record passes the filter.
                if (params != null && params.length == 1 && (params[0] instanceof IMessage))
                {
                    IMessage message = (IMessage) params[0];
                    // Debug-level messages depend on the debug-logging setting read at the moment
                    // each record is checked; all other levels pass.
                    if (message.getLevel() == EMessageLevel.Debug)
                    {
                        // Only show/log debug messages if debugging messages are enabled.
                        return EditorUtils.isDebugLoggingEnabled(getModel().getProjectProperties());
                    }
                }
                
                // All other messages are shown.
                return true;
            }
        };
    }
}
