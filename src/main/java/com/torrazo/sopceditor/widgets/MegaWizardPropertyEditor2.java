/*
 * Edits a module's properties through the module's own IMegaWizard sub-panels, shown in a frame or
 * dialog with a navigation tree on the left and a card stack of panels on the right. createDialog
 * hands the tool context and device families to the wizard, loads and saves its UI preferences
 * through the ensemble's bonus data, and builds the tree from each panel's "group:title" name.
 * Tree selection drives the visible card, the visited set and the Next/Previous buttons, which
 * walk navigableRows. Cancel, closing the window and the wizard's Canceled or Terminated events
 * revert the properties; Finish and the wizard's Finished event save them; each path ends with
 * editorFinished().
 */
package com.torrazo.sopceditor.widgets;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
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
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Most state lives in fields so the anonymous listeners, updateNextAndPrevButtons and the tree
 * renderer can share it once createDialog has built it.
 */
public class MegaWizardPropertyEditor2 extends AbstractPropertyEditor {

	/**
	 * Set only by the constructor and passed to the wizard each time createDialog runs.
	 */
	private IMegaWizard.EToolContext toolContext;

	private IDeviceFamily deviceFamily;

	private Collection<IDeviceFamily> deviceFamilies;

	private JTree navTree;

	private JButton prevButton;

	private JButton nextButton;

	/**
	 * Tree paths of the panel rows in display order, taken once every group is expanded; Next and
	 * Previous step through this list by index, and group rows are never in it.
	 */
	private ArrayList<TreePath> navigableRows;

	/**
	 * Panels that have been selected at least once; the renderer reads it to choose the visited or
	 * unvisited bullet.
	 */
	private HashMap<JPanel, Boolean> visitedMap;

	public MegaWizardPropertyEditor2(final IEditorTool<EnsembleModel> tool,
	   final IModule module,
	   IDeviceFamily deviceFamily,
	   Collection<IDeviceFamily> deviceFamilies,
	   IMegaWizard.EToolContext toolContext) {

		super(tool, module);
		this.toolContext = toolContext;
		this.deviceFamily = deviceFamily;
		this.deviceFamilies = deviceFamilies;
	}

	@Override
	protected void createDialog(Window owner, boolean useFrame) {
		// The module must carry an IMegaWizard extension, since wiz is used with no null check.
		final IMegaWizard wiz = getModule().getExtension(
		   IMegaWizard.class);
		wiz.setToolContext(toolContext);
		wiz.setDeviceFamily(deviceFamily);
		wiz.setAllowedDeviceFamilies(deviceFamilies);

		// ************************************************************
		//
		// To load in preferences associated with this module.
		//
		final Object prefs = EditorUtils.getBonusData(getTool()
		   .getModel().getEnsemble(), getModule(),
		   MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES);

		// Bonus data not held as a String is ignored, so the wizard keeps whatever preferences it
		// already had.
		if (prefs instanceof String) {
			wiz.setPreferences((String) prefs);
		}
		// ************************************************************

		String format = EditorResource.MEGAWIZARD_EDITOR_SOPC_TITLE_FORMAT
		   .toString();
		String className = getModule().getElementClass().getDisplayName();
		String instanceName = getModule().getName();
		String title = MessageFormat.format(format, className, instanceName);

		// The title fills the resource's MessageFormat placeholders, {0} with the class display
		// name and {1} with the instance name.
		Window dialog = useFrame ? new JFrame(title) : UiUtils.createDialog(
		   getTool().getEditor(), title, true);
		setDialog(dialog);

		GridBagLayout layout = new GridBagLayout();
		JPanel propertiesPanel = new JPanel(layout);
		propertiesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// ************************************************************
		//
		// MegaWizard Event Handler and Message "logger".
		//
		// ************************************************************
		final IMessageLogger logger = new ConsoleMessageLogger();
		IMegaWizardEventHandler handler = new MegaWizardEventHandler();

		JPanel rootPanel = new JPanel(new BorderLayout());
		rootPanel.setName("alternate_megawizard_property_editor_panel");

		// The title area paints its own gradient, so the panels and wrapper laid on it are made
		// non-opaque to let it show through.
		JPanel titlePanel = new GradientPanel();
		titlePanel.setLayout(new BorderLayout());
		titlePanel.setBackground(Color.white);

		JPanel nameAndVersionPanel = new JPanel(new BorderLayout());
		format = EditorResource.MW_MODULE_NAME_FORMAT.toString();
		String label = MessageFormat.format(format, getModule()
		   .getElementClass().getDisplayName());
		nameAndVersionPanel.add(new JLabel(label), BorderLayout.CENTER);

		format = EditorResource.MW_VERSION_FORMAT.toString();
		label = MessageFormat.format(format, getModule().getElementClass()
		   .getVersion().getShortString());
		nameAndVersionPanel.add(new JLabel(label), BorderLayout.SOUTH);
		nameAndVersionPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0,
		   0));

		titlePanel.add(nameAndVersionPanel, BorderLayout.CENTER);
		nameAndVersionPanel.setOpaque(false);

		titlePanel.add(
		   new JLabel(MWIconFactory
		      .getIcon(MWIconFactory.IconType.DEFAULT_MODULE_ICON)),
		   BorderLayout.WEST);

		titlePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		rootPanel.add(titlePanel, BorderLayout.NORTH);

		JPanel aboutAndDocsPanel = new JPanel(new BorderLayout());
		aboutAndDocsPanel.setOpaque(false);
		((BorderLayout) (aboutAndDocsPanel.getLayout())).setVgap(6);
		final JButton about = new JButton(
		   EditorResource.MW_ABOUT.toString());
		JButton docs = new JButton(
		   EditorResource.MW_DOCUMENTATION.toString());
		aboutAndDocsPanel.add(about, BorderLayout.NORTH);
		aboutAndDocsPanel.add(docs, BorderLayout.CENTER);

		JPanel wrapper = new JPanel();
		wrapper.add(aboutAndDocsPanel);
		wrapper.setOpaque(false);

		titlePanel.add(wrapper, BorderLayout.EAST);

		JPanel navPanel = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.RIGHT);
		navPanel.setLayout(fl);
		JButton cancelButton = new JButton(
		   EditorResource.CANCEL.toString());
		// Reverting after the window closes throws away any edits made in the wizard panels.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
				revertToOriginalProperties();
				editorFinished();
			}
		});
		navPanel.add(cancelButton);
		prevButton = new JButton();
		nextButton = new JButton();
		navPanel.add(prevButton);
		navPanel.add(nextButton);

		JButton finishButton = new JButton(
		   EditorResource.MW_FINISH.toString());
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ************************************************************
				//
				// To save the preferences back into the bonus data
				//
				String wizardPrefs = wiz.getPreferences();

				EditorUtils.setBonusData(
				   getTool().getModel().getEnsemble(),
				   getModule(), MegaWizardPropertyEditor.MEGAWIZARD_UIPREFERENCES, wizardPrefs);

				closeWindow();
				saveChangedProperties();
				editorFinished();
			}
		});
		navPanel.add(finishButton);

		rootPanel.add(navPanel, BorderLayout.SOUTH);

		JPanel listAndSettingsPanel = new JPanel(new BorderLayout());
		listAndSettingsPanel
		   .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		visitedMap = new HashMap<>();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		this.navTree = new JTree(root);
		navTree.setRootVisible(false);

		navTree.setOpaque(false);
		navTree.expandRow(0);
		navTree.getSelectionModel().setSelectionMode(
		   TreeSelectionModel.SINGLE_TREE_SELECTION);
		navTree.setExpandsSelectedPaths(true);
		navTree.setCellRenderer(new MWTreeCellRenderer(navTree.getFont()));
		JPanel wizStructure = new JPanel(new BorderLayout());
		wizStructure.add(navTree, BorderLayout.CENTER);
		listAndSettingsPanel.add(wizStructure, BorderLayout.WEST);

		JPanel dataPanel = new JPanel();
		dataPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		listAndSettingsPanel.add(dataPanel, BorderLayout.CENTER);

		rootPanel.add(listAndSettingsPanel, BorderLayout.CENTER);

		// Each panel's name is both its CardLayout key and the source of its tree placement, so
		// names have to be distinct for cards to be shown correctly.
		JPanel[] panels = wiz.getMegaWizardSubPanels(logger, handler);
		final CardLayout cardLayout = new CardLayout();

		dataPanel.setLayout(cardLayout);
		for (JPanel panel : panels) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel);

			dataPanel.add(panel, panel.getName());

			// Example: "General:Clock" gives navTab "General" and dataTab "Clock" and goes under a
			// "General" group node; "Clock" alone, or "General:" (split drops the trailing empty
			// string), gives length 1, so both tabs end up empty and the panel becomes a top-level
			// row.
			String[] names = panel.getName().split(":");

			String navTab = (names.length == 1) ? "" : names[0];
			String dataTab = (names.length > 1) ? names[1] : "";

			if (dataTab.length() == 0) {
				dataTab = navTab;
				navTab = "";
			}

			if (navTab.length() > 0) {
				DefaultMutableTreeNode parent = null;
				// Group nodes hold a String user object, which is how an existing group is told
				// apart from a panel node with the same text.
				for (int n = 0; n < root.getChildCount(); n++) {
					DefaultMutableTreeNode maybeParent = (DefaultMutableTreeNode) root
					   .getChildAt(n);
					Object o = maybeParent.getUserObject();
					if (o instanceof String && navTab.equals(o)) {
						parent = maybeParent;
						break;
					}
				}

				if (parent == null) {
					parent = new DefaultMutableTreeNode(navTab);
					root.add(parent);
				}
				parent.add(node);
			}
			else {
				root.add(node);
			}
		}
		// Shows the first card added, matching the first panel row that is selected below.
		cardLayout.first(dataPanel);

		navTree.setModel(new DefaultTreeModel(root));

		// The listener is installed only after the model is set, so building the tree fires no
		// selection events.
		navTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path
				   .getLastPathComponent());

				if (node.getUserObject() instanceof JPanel) {
					JPanel selectedPanel = (JPanel) (node.getUserObject());
					cardLayout.show(dataPanel, selectedPanel.getName());
					// Marking the panel here covers every way a panel gets selected: clicks, Next,
					// Previous and the default selection.
					visitedMap.put(selectedPanel, true);
				}
				updateNextAndPrevButtons();
			}
		});

		//
		// expand all trees
		//

		for (int row = 0; row < navTree.getRowCount(); row++) {
			// getRowCount() is read again on each pass, so rows revealed by expanding a group are
			// reached and expanded in the same loop.
			navTree.expandRow(row);
		}

		//
		// Default to the top item.
		//
		for (int row = 0; row < navTree.getRowCount(); row++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) navTree
			   .getPathForRow(row).getLastPathComponent();
			if (node.getUserObject() instanceof JPanel) {
				// This fires the selection listener, but navigableRows is still null at this
				// point, so updateNextAndPrevButtons returns early; the explicit call further down
				// sets the buttons' starting state.
				navTree.setSelectionInterval(row, row);
				break;
			}
		}

		// These are the tree paths of the panel rows, so they still hold after a group is collapsed
		// or expanded.
		navigableRows = new ArrayList<>();
		for (int row = 0; row < navTree.getRowCount(); row++) {
			TreePath path = navTree.getPathForRow(row);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path
			   .getLastPathComponent());
			if (node.getUserObject() instanceof JPanel) {
				navigableRows.add(path);
			}
		}

		nextButton.setAction(new AbstractAction(EditorResource.NEXT_TAB.toString()) {
			public void actionPerformed(ActionEvent e) {
				// Example with three panels where the second is selected: indexOf gives 1, so the
				// path at index 2 is selected; at index 2 the size check returns and nothing
				// happens.
				int[] rows = navTree.getSelectionRows();
				if (rows == null) {
					return;
				}
				if (rows.length != 1) {
					return;
				}
				int row = rows[0];
				int currentRowIndex = navigableRows.indexOf(navTree.getPathForRow(row));
				// When a group row is selected, Next expands it and moves to the row below it, which
				// is its first panel.
				if (currentRowIndex < 0) {
					navTree.expandRow(row);
					if (row < navTree.getRowCount() - 1) {
						navTree.setSelectionRow(row + 1);
					}
					return;
				}
				// The selection listener runs updateNextAndPrevButtons as well, so the call after
				// setSelectionPath repeats work the listener has already done.
				if (currentRowIndex + 1 >= navigableRows.size()) {
					return;
				}
				TreePath newPath = navigableRows.get(currentRowIndex + 1);
				navTree.setSelectionPath(newPath);
				updateNextAndPrevButtons();
			}
		});

		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);

		nextButton.getAction().putValue(Action.SMALL_ICON,
		   SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.NEXT_ARROW));

		prevButton.setAction(new AbstractAction(EditorResource.PREVIOUS_TAB.toString()) {
			public void actionPerformed(ActionEvent e) {

				int[] rows = navTree.getSelectionRows();
				if (rows == null) {
					return;
				}
				if (rows.length != 1) {
					return;
				}
				int row = rows[0];
				int currentRowIndex = navigableRows.indexOf(navTree.getPathForRow(row));
				// Returns both for the first panel (index 0) and for a selected group row (index
				// -1), so Previous never leaves the first panel or a group heading.
				if (currentRowIndex < 1) {
					return;
				}
				TreePath newPath = navigableRows.get(currentRowIndex - 1);
				navTree.setSelectionPath(newPath);
				updateNextAndPrevButtons();
			}
		});

		prevButton.getAction().putValue(Action.SMALL_ICON,
		   SystemEditorIconFactory.getEditorIcon(SystemEditorIconFactory.IconType.PREVIOUS_ARROW));

		// Needed here because the buttons' actions exist only now, and navigableRows was null when
		// the default row was selected.
		updateNextAndPrevButtons();

		Dimension size = navTree.getPreferredSize();
		// Adds 10 pixels to the tree's width; for example, a preferred width of 150 becomes 160.
		size.setSize(size.getWidth() + 10, size.getHeight());
		navTree.setPreferredSize(size);
		propertiesPanel.add(rootPanel);

		// ************************************************************
		if (dialog instanceof JDialog) {
			((JDialog) dialog)
			   .setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
		else {
			((JFrame) dialog)
			   .setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}
		// With the default close action turned off, this listener alone decides what closing the
		// window does: discard the edits and finish the editor.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				revertToOriginalProperties();
				closeWindow();
				editorFinished();
			}
		});

		((RootPaneContainer) dialog).getContentPane().add(rootPanel);

		dialog.pack();
		// The size is set to the preferred size worked out by pack().
		dialog.setSize(dialog.getPreferredSize());

	}

	/**
	 * Returns without change unless the tree, the list, both buttons and exactly one selected row
	 * all exist. Index 0 disables Previous and the last index disables Next; any other index,
	 * including -1 for a group row, enables both. With an empty list, size-1 is -1, so a group row
	 * lands in the second branch.
	 */
	void updateNextAndPrevButtons() {
		if (navigableRows == null || navTree == null) {
			return;
		}
		if (prevButton == null || nextButton == null) {
			return;
		}
		int[] rows = navTree.getSelectionRows();
		if (rows == null) {
			return;
		}
		if (rows.length != 1) {
			return;
		}
		int row = rows[0];
		int currentRowIndex = navigableRows.indexOf(navTree.getPathForRow(row));
		if (currentRowIndex == 0) {
			prevButton.getAction().setEnabled(false);
			nextButton.getAction().setEnabled(true);
		}
		else if (currentRowIndex == navigableRows.size() - 1) {
			prevButton.getAction().setEnabled(true);
			nextButton.getAction().setEnabled(false);
		}
		else {
			prevButton.getAction().setEnabled(true);
			nextButton.getAction().setEnabled(true);
		}
	}

	/**
	 * Draws selection with icons and a bold font rather than a highlighted background, and shows
	 * panels by the title part of their names.
	 */
	private class MWTreeCellRenderer extends DefaultTreeCellRenderer {

		Font plainFont, boldFont;

		MWTreeCellRenderer(Font plain) {
			plainFont = plain;
			boldFont = plainFont.deriveFont(Font.BOLD);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree,
		   Object value, boolean sel, boolean expanded,
		   boolean leaf, int row,
		   boolean hasfocus) {
			Object o = ((DefaultMutableTreeNode) value).getUserObject();
			String displayValue = "";
			if (o != null) {
				displayValue = o.toString();
			}
			if (o instanceof JPanel) {
				JPanel panel = (JPanel) o;
				displayValue = panel.getName();
				String[] names = displayValue.split(":");
				// Example: "General:Clock" displays as "Clock"; names with more than one colon
				// keep every part with the colons removed, so "a:b:c" displays as "abc".
				if (names.length == 2) {
					displayValue = names[1];
					if (displayValue.length() == 0) {
						displayValue = names[0];
					}
				}
				// We are going to collapse the path info into one entry.

				displayValue = displayValue.replaceAll(":", "");

			}

			// Passing false for selection and focus stops the default highlight and focus border
			// from being drawn; selection is instead shown below by the icon and font.
			Component comp = super.getTreeCellRendererComponent(tree,
			   displayValue, false,
			   expanded, leaf, row, false);

			JComponent jcomp = (JComponent) comp;
			jcomp.setOpaque(false);

			comp.setFont(plainFont);

			if (o == null) {
				setIcon(null);
				return comp;
			}

			// Group rows always get the visited bullet, whether or not their panels have been
			// seen.
			if (o instanceof String) {
				setIcon(MWIconFactory.getIcon(MWIconFactory.IconType.VISITED));
				return comp;
			}

			// Anything that is neither null nor a String is taken to be a panel, since the tree
			// holds only these three kinds of user object.
			JPanel panel = (JPanel) o;

			Boolean visited = visitedMap.get(panel);
			// The renderer component is reused for every row, so the icon is cleared first to keep
			// it from carrying over from the previous row.
			setIcon(null);
			if (sel) {
				setIcon(MWIconFactory.getIcon(MWIconFactory.IconType.SELECTED));
				setFont(boldFont);
			}
			else {
				if (visited != null && visited) {
					setIcon(MWIconFactory
					   .getIcon(MWIconFactory.IconType.VISITED));
				}
				else {
					setIcon(MWIconFactory
					   .getIcon(MWIconFactory.IconType.UNVISTED));
				}
			}

			setBackgroundNonSelectionColor(null);
			return comp;
		}

		public Color getBackground() {
			return null;
		}

		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			// Adds 10% to the width: a cell measured at 100 pixels is reported as 110.
			size.width = (int) (size.width * 1.1);
			return size;
		}
	}

	/**
	 * Lets the wizard end the edit from inside its own panels; any other state is ignored.
	 */
	private class MegaWizardEventHandler implements IMegaWizardEventHandler {
		public void processEvent(IMegaWizardEvent event) {
			switch (event.getState()) {
			case Canceled:
			case Terminated:
				revertToOriginalProperties();
				closeWindow();
				editorFinished();
				break;
			case Finished:
				saveChangedProperties();
				closeWindow();
				editorFinished();
				break;
			default:
				break;
			}
		}
	}

	static class MWIconFactory {
		public static enum IconType {
			VISITED, UNVISTED, SELECTED, ERROR, WARNING, DEFAULT_MODULE_ICON
		}

		public static Icon getIcon(IconType type) {
			Icon icon = null;
			switch (type) {
			case VISITED:
				icon = getIcon("bullet_blue.png");
				break;

			case UNVISTED:
				icon = getIcon("bullet_black.png");
				break;

			case SELECTED:
				icon = getIcon("bullet_go.png");
				break;

			case ERROR:
				icon = getIcon("cross.png");
				break;

			case WARNING:
				icon = getIcon("error.png");
				break;

			case DEFAULT_MODULE_ICON:
				icon = getIcon("trogdor.png");
				break;
			}

			return icon;
		}

		/**
		 * Resolves the name under a fixed classpath folder through the class loader and builds a
		 * new ImageIcon on every call, with no caching.
		 */
		private static ImageIcon getIcon(String name) {
			String path = "com/torrazo/sopceditor/resources/mwproto/" + name;
			URL url = MWIconFactory.class.getClassLoader().getResource(path);
			return new ImageIcon(url);
		}
	}

	/**
	 * Paints a horizontal gradient from white to a fixed RGB colour behind the title area.
	 */
	class GradientPanel extends JPanel {

		private Color leftColor;
		private Color rightColor;

		public GradientPanel() {
			super();
			// Non-opaque, so the superclass leaves the background alone and only the gradient
			// filled in paintComponent shows behind the children.
			setOpaque(false);
			leftColor = Color.white;
			rightColor = new Color(75, 121, 196);
		}

		public void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			Dimension d = getSize();
			GradientPaint gp = new GradientPaint(0, 0, leftColor, d.width,
			   d.width, rightColor);
			// The original paint is put back before super.paintComponent, so later drawing with
			// this Graphics uses the caller's paint and not the gradient.
			Paint p = g2d.getPaint();
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, d.width, d.height);
			g2d.setPaint(p);
			super.paintComponent(g);
		}
	}
}
