/*
 * Shows an ensemble as a tree on the left of a split pane and, on the right, an editor or port
 * panel for whichever node is selected. The root holds the ensemble, its children are the modules
 * followed by the connections, and each module node holds its connection points, each with its
 * ports as leaves. The tree is built once in the constructor and then kept in step by an
 * InspectorChangeListener registered on the ensemble, which applies each change on the Swing event
 * thread. Nodes are found by an identity search from the root, and the listener must be removed
 * with removeEnsembleListener once the inspector is discarded.
 */
package com.torrazo.sopceditor.tools.debug;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.sopceditor.app.EnsembleModel;
import com.torrazo.sopceditor.resources.EditorResource;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IBasicElementEditor;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.ientity.elementeditor.BasicElementEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The AlteraGUI type View is a panel to show a Tree panel to represents system SOPC Builder. Every
 * node in this tree represents a interface (connnections, ports). When selected a node, we can see
 * all properties represent the element.
 */
public class SystemInspector extends JPanel {

  /**
   * The dialog is owned by the JFrame enclosing the editor component, or has no owner if there is
   * none. Mode and flag are set before anything can be selected, because they are only read when a
   * selection creates an editor.
   */
  public static JDialog showInspector(IEditorTool<EnsembleModel> tool, BasicElementEditor.VisibilityMode mode, boolean useValueStringEditor) {
    JFrame ownerFrame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, tool.getEditor().getComponent());
    JDialog dialog = new JDialog(ownerFrame, EditorResource.SYSTEM_INSPECTOR_TITLE.toString());
    final SystemInspector inspector = new SystemInspector(tool.getModel().getEnsemble());
    inspector.setUseValueStringEditor(useValueStringEditor);
    inspector.setVisibilityMode(mode);

    dialog.getContentPane().add(inspector);
    // windowClosed fires only after the dialog is disposed, which DISPOSE_ON_CLOSE causes;
    // unregistering there stops the ensemble from updating, and keeping a reference to, a tree
    // nobody can see.
    dialog.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e){
            inspector.removeEnsembleListener();
        };           
    });
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setPreferredSize(new Dimension(750, 500));
    dialog.pack();

    dialog.setVisible(true);

    return dialog;
  }


  /**
   * Undoes both registrations made at the end of the constructor; the same listener instance
   * serves both channels.
   */
  protected void removeEnsembleListener() {
    ensemble.removeElementChangeListener(listener);
    ensemble.removeEnsembleChangeListener(listener);
  }

  /**
   * Passed to every BasicElementEditor created when a node is selected.
   */
  private boolean useValueStringEditor = false;

  private BasicElementEditor.VisibilityMode visibilityMode = BasicElementEditor.VisibilityMode.DEFAULT;

  protected Ensemble getEnsemble() {
    return ensemble;
  }

  protected DefaultTreeModel getTreeModel() {
    return model;
  }

  protected DefaultMutableTreeNode getRoot() {
    return root;
  }

  protected JTree getTree() {
    return tree;
  }

  boolean getUseValueStringEditor() {
    return useValueStringEditor;
  }

  private void setUseValueStringEditor(boolean useValueStringEditor) {
    this.useValueStringEditor = useValueStringEditor;
  }

  BasicElementEditor.VisibilityMode getVisibilityMode() {
    return visibilityMode;
  }

  private void setVisibilityMode(BasicElementEditor.VisibilityMode visibilityMode) {
    this.visibilityMode = visibilityMode;
  }

  /**
   * Creating an inspector registers it on the ensemble, so code that builds one directly instead
   * of through showInspector must call removeEnsembleListener itself.
   */
  public SystemInspector( Ensemble ensemble) {
    this.ensemble = ensemble;

    setLayout(new BorderLayout());
    JSplitPane panel = new JSplitPane();
    panel.setDividerLocation(250);

    // Right-hand container whose content is thrown away and rebuilt on each selection.
    final JPanel bucket = new JPanel(new BorderLayout());
    root = new DefaultMutableTreeNode(ensemble);
    model = new DefaultTreeModel(root);

    // The model is filled before the JTree exists, so the insert events fired while building have
    // no view to update.
    addEnsembleContents(root, ensemble);

    tree = new JTree(model);
    // Expanding row 0 opens the root so the top-level modules and connections are visible.
    tree.expandRow(0);
    tree.setCellRenderer(new SystemInspectorTreeCellRenderer());
    tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent ev) {
        TreePath path = ev.getPath();
        Object o = path.getLastPathComponent();
        if (o instanceof DefaultMutableTreeNode) {
          // The previous editor is told editing has finished before it is dropped, so it does not
          // keep acting on values the tree has already moved past.
          bucket.removeAll();
          if (lastEditor != null) {
            lastEditor.editingFinished();
            lastEditor = null;
          }
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
          Object object = node.getUserObject();
          if (object instanceof IElement) {
            IElement element = (IElement)object;
            BasicElementEditor editor = new BasicElementEditor(element, getVisibilityMode(), getUseValueStringEditor());
            // Connection points are shown read-only; any other element, such as a module or
            // connection, stays editable.
            if (!isEditableElement(element)) {
                editor.setReadOnly(true);
            }
            
            lastEditor = editor;
            bucket.add(editor.getComponent());
          }
          if (object instanceof IPort) {
            IPort port = (IPort) object;
            bucket.add(new PortSettings(port));
          }
          // Without revalidating, the newly added component may not be laid out or shown until
          // some later layout pass.
          bucket.revalidate();
        }
      }
        private boolean isEditableElement(IElement element) {
            if (element instanceof IConnectionPoint) {
                return false;
            } else {
                return true;
            }
        }
      /**
       * The value does not change immediately when the value in the Tree changes, so get rid of
       * stale values
       */
      private IBasicElementEditor lastEditor;
    });
    panel.add(new JScrollPane(tree), JSplitPane.LEFT);
    panel.add(bucket, JSplitPane.RIGHT);
    add(panel);
    
    // Created last because its handlers work on the tree and model built above.
    listener = new InspectorChangeListener();
    
    this.ensemble.addEnsembleChangeListener(listener);
    this.ensemble.addElementChangeListener(listener);
  }

  /**
   * Routes each change by its source: the ensemble itself, a module, or a connection.
   */
  class InspectorChangeListener implements PropertyChangeListener {
      
      public void propertyChange(final PropertyChangeEvent evt) {
           // Events may be fired from any thread; deferring to the event queue keeps every change
           // to the tree model on Swing's thread and in the order the events were posted.
           EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Object o = evt.getSource();
                    if (o == getEnsemble()) {
                        ensembleChanged(evt);
                    } else if (o instanceof IModule) {
                        moduleChanged(evt);
                    } else if (o instanceof IConnection) {
                        connectionChanged(evt);
                    }
                }
           });
      }
      
      /**
       * Ensemble change listener
       * 
       * @param evt The property change event
       */
      protected void ensembleChanged(PropertyChangeEvent evt) {
          // An "element" event with no old value means an element was added; one with an old value
          // means that element was removed. Any other property only needs the root's label
          // redrawn.
          if ("element".equals(evt.getPropertyName())) {
              Object oldValue = evt.getOldValue();
              Object newValue = evt.getNewValue();
              // Same object, or both null, means nothing to do.
              if (oldValue == newValue) {
                  return;
              }
              
              // A new module gets its whole subtree and a new connection a single leaf, both
              // appended after the root's existing children.
              if (oldValue == null) {
                  if (newValue instanceof IModule) {
                      IModule module = (IModule)newValue;
                      addModuleNode(getRoot(), module);
                  }
                  if (newValue instanceof IConnection) {
                      IConnection connection = (IConnection)newValue;
                      addConnectionNode(getRoot(), connection);
                  }
                  getTree().expandRow(0); // Root
              } else {
                  // Find node to remove
                  DefaultMutableTreeNode node = findNode(oldValue);
                  // An element with no node in the tree is ignored; removing a node takes its
                  // whole subtree with it.
                  if (node != null)
                      getTreeModel().removeNodeFromParent(node);
              }
          } else {
              getTreeModel().nodeChanged(getRoot());
          }
      }

      /**
       * Module change listener
       * 
       * @param evt The property change event
       */
      protected void moduleChanged(PropertyChangeEvent evt) {
          // Rebuilds a module's subtree from its current state while keeping which of its nodes
          // were expanded.
          Object source = evt.getSource();
          if (!(source instanceof IModule)) {
              return;
          }
          IModule module = (IModule) source;
          DefaultMutableTreeNode node = findNode(module);
          if (node == null) {
              return;
          }
          // Expanded nodes are remembered by user object, since the old TreePaths go stale once
          // the children are replaced. Example: module M and its connection point C both expanded
          // gives [M, C]; after the rebuild C is found in its new node and expanded again, while a
          // C the module no longer has yields no path and is skipped.
          List<Object> objects = new ArrayList<Object>();
          TreePath path = findTreePath(module);
          if (getTree().isExpanded(path)) {
              objects.add(module);
          }
          // The breadth-first walk includes the module node itself, so the module can be listed
          // twice, which only repeats its expansion; leaves are skipped because they cannot be
          // expanded.
          for (Enumeration<?> e = findNode(module).breadthFirstEnumeration(); e.hasMoreElements();) {
              DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
              if (n.isLeaf()) {
                  continue;
              }
              path = new TreePath(n.getPath());
              if (getTree().isExpanded(path)) {
                  objects.add(n.getUserObject());
              }
          }
          // Children go one at a time through the model so the JTree receives a removal event for
          // each.
          while (node.getChildCount() > 0) {
              getTreeModel().removeNodeFromParent((DefaultMutableTreeNode) node.getFirstChild());
          }
          addModuleChildren(node, module);
          // Breadth-first order means parents are re-expanded before their children.
          for (Iterator<Object> i = objects.iterator(); i.hasNext();) {
              Object o = i.next();
              TreePath p = findTreePath(o);
              if (p != null) {
                  getTree().expandPath(p);
              }
          }
      }

      /**
       * Connection change listener
       * 
       * @param evt The property change event
       */
      protected void connectionChanged(PropertyChangeEvent evt) {
          // TODO Do we care here?
      }
      
  }
  /**
   * Kept so the exact instance registered on the ensemble can later be removed.
   */
  private PropertyChangeListener listener;
  
  /**
   * Initialize the tree upon creation
   */
  private void addEnsembleContents(DefaultMutableTreeNode parent, Ensemble e) {
    // Modules go in first and connections after, but elements added later are appended at the end,
    // so that order does not hold once the ensemble changes.
    for (Iterator<IModule> iterator = e.getModules(true).iterator(); iterator.hasNext();) {
      IModule sub = iterator.next();
      addModuleNode(parent, sub);
    }
    for (Iterator<IConnection> i = e.getConnections().iterator(); i.hasNext();) {
      IConnection connection = i.next();
      addConnectionNode(parent, connection);
    }
  }
  
  protected void addConnectionNode(DefaultMutableTreeNode parent, IConnection connection) {
      DefaultMutableTreeNode connectionNode = new DefaultMutableTreeNode(connection);
      getTreeModel().insertNodeInto(connectionNode, parent, parent.getChildCount());
  }

  /**
   * Inserting at getChildCount appends, so new modules always land after the parent's current
   * children.
   */
  protected void addModuleNode(DefaultMutableTreeNode parent, IModule module) {
      DefaultMutableTreeNode moduleNode = new DefaultMutableTreeNode(module);
      getTreeModel().insertNodeInto(moduleNode, parent, parent.getChildCount());
      addModuleChildren(moduleNode, module);
    }

  /**
   * Two levels are built: one node per connection point, then one leaf per port of that point.
   */
  protected void addModuleChildren(DefaultMutableTreeNode moduleNode, IModule module) {
      for (Iterator<IConnectionPoint> iterator = module.getConnectionPoints().iterator(); iterator
              .hasNext();) {
          IConnectionPoint cp = iterator.next();
          DefaultMutableTreeNode cpNode = new DefaultMutableTreeNode(cp);
          getTreeModel().insertNodeInto(cpNode, moduleNode, moduleNode.getChildCount());
          for (Iterator<IPort> portIterator = cp.getPorts().iterator(); portIterator.hasNext();) {
              IPort port = portIterator.next();
              DefaultMutableTreeNode portNode = new DefaultMutableTreeNode(port);
              getTreeModel().insertNodeInto(portNode, cpNode, cpNode.getChildCount());
          }
      }
    }

  /**
   * Compares user objects by identity, not equals, and returns the first match in breadth-first
   * order, or null if the object is not in the tree. Each call walks the tree from the root, so
   * moduleChanged pays one full walk per remembered object.
   */
  public DefaultMutableTreeNode findNode(Object object) {
    for (Enumeration<?> i = root.breadthFirstEnumeration(); i.hasMoreElements();) {
      Object o = i.nextElement();
      if (!(o instanceof DefaultMutableTreeNode)) {
        continue;
      }
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
      if (node.getUserObject() == object) {
        return node;
      }
    }
    return null;
  }

  /**
   * Returns null when the object has no node, since the model gives no path for a null node.
   */
  public TreePath findTreePath(Object object) {
    DefaultMutableTreeNode node = findNode(object);
    TreeNode[] nodes = getTreeModel().getPathToRoot(node);
    if ((nodes == null) || (nodes.length == 0)) {
      return null;
    }
    TreePath path = new TreePath(nodes);
    return path;
  }

  private Ensemble ensemble;

  /**
   * Its user object is the ensemble itself, which is how ensembleChanged recognises events from
   * it.
   */
  private DefaultMutableTreeNode root;

  /** The Model */
  private DefaultTreeModel model;

  /** The Tree */
  private JTree tree;
}
