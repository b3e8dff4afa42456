/*
 * Provides a split-pane editor for the desktop layout. The left side is an editable tree of the
 * desktop, its workspaces, their worksheets and each worksheet's leaf bean panels; the right side
 * shows the detail panel for the selected node. refresh() rebuilds the tree from the live desktop
 * and wraps each element in a user object that holds an edited name and a dirty flag. Renames,
 * topic edits, inserts, moves and deletes change only these user objects and the tree. Nothing
 * reaches the real desktop until actionPerformed receives "OK" or "Apply", which commits the root
 * and then each workspace, and each workspace commits its worksheets and their bean panels and
 * replaces its worksheet list in tree order. The tree model and the user objects' treeNode
 * back-references are shared by all of this, so refresh must populate the tree before selection,
 * editing or committing is used.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.DefaultCommandBus;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.services.ICommandSpace;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.transitory.ITransientListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <code>LayoutPanel</code> allows workspace, worksheet, and bean panel to be
 * edited.
 * 
 */
public class LayoutPanel extends JPanel implements ITransientListener
{
	/**
	 * Action codes that performTreeAction dispatches on. The key bindings and popup menu handlers
	 * pass them in, and the switch there chooses the edit to apply to the selected node.
	 */
	protected static final int INSERT = 0;

	protected static final int ADD = 1;

	protected static final int CUT = 2;

	protected static final int COPY = 3;

	protected static final int PASTE = 4;

	protected static final int MOVE_UP = 5;

	protected static final int MOVE_DOWN = 6;

	protected static final int DELETE = 7;

	private Desktop desktop;

	/**
	 * One detail editor exists for each node kind, and it is reused across selections.
	 * selectTreePath loads the selected user object into the matching panel and swaps that panel
	 * into viewPanel.
	 */
	private DesktopLayoutPanel desktopLayoutPanel = new DesktopLayoutPanel();

	private WorkspaceLayoutPanel workspaceLayoutPanel = new WorkspaceLayoutPanel();

	private WorksheetLayoutPanel worksheetLayoutPanel = new WorksheetLayoutPanel();

	private BeanLayoutPanel beanLayoutPanel = new BeanLayoutPanel();



	/**
	 * Holds the tree path recorded by copySelectedTreeNode. Only the path is kept, so the node and
	 * its user object are read again when a paste happens, and the paste menu item is enabled only
	 * while this is non-null.
	 */
	private TreePath pasteTreePath;

	//------------------------ Swing ----------------------

	private BorderLayout borderLayout1 = new BorderLayout();

	private JPanel jPanel1 = new JPanel();

	private JSplitPane jSplitPane1 = new JSplitPane();

	private BorderLayout borderLayout2 = new BorderLayout();

	private JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * The tree's nodes are DefaultMutableTreeNodes whose user objects are the AbstractUserObject
	 * subclasses below, except during the brief window before refresh runs. Code throughout casts
	 * on that assumption.
	 */
	private JTree layoutTree = new JTree();

	/**
	 * Right-hand area of the split pane. It holds at most one detail panel at a time, and it is
	 * emptied on every refresh.
	 */
	private JPanel viewPanel = new JPanel();

	private BorderLayout borderLayout3 = new BorderLayout();

	private Border border1;

	private TitledBorder titledBorder1;

	private Border border2;

	private Border border3;

	private TitledBorder titledBorder2;

	private Border border4;

	private JPopupMenu treePopupMenu = new JPopupMenu();

	private JMenuItem cutTreeMenuItem = new JMenuItem();

	private JMenuItem copyTreeMenuItem = new JMenuItem();

	private JMenuItem pasteTreeMenuItem = new JMenuItem();

	private JMenuItem moveUpTreeMenuItem = new JMenuItem();

	private JMenuItem moveDownTreeMenuItem = new JMenuItem();

	private JMenuItem deleteTreeMenuItem = new JMenuItem();

	private JMenuItem insertTreeMenuItem = new JMenuItem();

	private JMenuItem addTreeMenuItem = new JMenuItem();

	/**
	 * Creates a LayoutPanel instance.
	 */
	public LayoutPanel()
	{
	}

	/**
	 * Constructs a layout panel for the specified desktop.
	 * 
	 * @param desktop
	 *            The desktop.
	 */
	public LayoutPanel(Desktop desktop)
	{
		// The desktop must be stored before jbInit and postInit run, because refresh and the
		// desktop user object read it. A failure in jbInit is only printed, and construction goes
		// on to postInit regardless.
		this.desktop = desktop;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postInit();
	}

	private void postInit()
	{
		// Single selection keeps the lead selection path and the one selected path the same node.
		// The rename listener and performTreeAction both rely on that.
		layoutTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The user objects keep their own names, so an edit only repaints the node.
		layoutTree.setModel(new DefaultTreeModel((TreeNode) layoutTree
				.getModel().getRoot()) {
			// The default DefaultTreeModel behaviour would replace the node's user object with the
			// edited String. That would drop the typed user object that every cast in this class
			// expects, so the override only fires a change event.
			@Override
			public void valueForPathChanged(TreePath path, Object newValue)
			{
				nodeChanged((TreeNode) path.getLastPathComponent());
			}
		});
		// This listener runs when the user finishes an in-place rename. It pushes the editor's
		// text into the selected node's user object and then refreshes the detail panel of that
		// kind, so the panel's name field matches the tree.
		layoutTree.getCellEditor().addCellEditorListener(new CellEditorListener() {

			@Override
			public void editingStopped(ChangeEvent e)
			{
				// The lead selection path is taken as the node being edited. That holds because
				// selection is single and editing starts on the selected row.
				TreePath treePath = layoutTree.getLeadSelectionPath();
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath
						.getLastPathComponent();
				Object userObject = treeNode.getUserObject();
				String name = layoutTree.getCellEditor().getCellEditorValue()
						.toString();
				// setName both stores the new name and marks the object dirty. As a result, a
				// rename is picked up by the next commit even if nothing else changed.
				if (userObject instanceof WorkspaceUserObject) {
					((WorkspaceUserObject) userObject).setName(name);
					workspaceLayoutPanel.refreshName();
				} else if (userObject instanceof WorksheetUserObject) {
					((WorksheetUserObject) userObject).setName(name);
					worksheetLayoutPanel.refreshName();
				} else if (userObject instanceof BeanPanelUserObject) {
					((BeanPanelUserObject) userObject).setName(name);
					beanLayoutPanel.refreshName();
				} else if (userObject instanceof DesktopUserObject) {
					((DesktopUserObject) userObject).setName(name);
					desktopLayoutPanel.refreshName();
				}
			}

			@Override
			public void editingCanceled(ChangeEvent e)
			{
			}
		});
		initImages();

		// Each accelerator is set on its menu item for display and also bound on the tree through
		// an EditAction, so the shortcut works even when the popup is closed. The true argument
		// fires the stroke on key release rather than on key press.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK, true);
		insertTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Insert"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK,
				true);
		addTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Add"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK,
				true);
		cutTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Cut"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK,
				true);
		copyTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Copy"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK,
				true);
		pasteTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Paste"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK,
				true);
		moveUpTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("MoveUp"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D,
				InputEvent.CTRL_MASK, true);
		moveDownTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("MoveDown"),
				keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Delete uses no modifier, so pressing the Delete key while the tree or one of its
		// descendants has focus removes a selected worksheet through performTreeAction(DELETE).
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);
		deleteTreeMenuItem.setAccelerator(keyStroke);
		layoutTree.registerKeyboardAction(new EditAction("Delete"), keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Loads menu icons through the preference manager, which is found by a JNDI lookup. A missing
	 * resource simply leaves that item without an icon.
	 */
	private void initImages()
	{
		try {
			// If the lookup throws a NamingException, the catch prints it and no icon is set on
			// any menu item.
			InitialContext initial = NamingService.getInitialContext();
			IPreferenceManager pm = (IPreferenceManager) initial
					.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			URL resource = pm.getResource("image.insert16");
			if (resource != null) {
				insertTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.add16");
			if (resource != null) {
				addTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.cut16");
			if (resource != null) {
				cutTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.copy16");
			if (resource != null) {
				copyTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.paste16");
			if (resource != null) {
				pasteTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.up16");
			if (resource != null) {
				moveUpTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.down16");
			if (resource != null) {
				moveDownTreeMenuItem.setIcon(new ImageIcon(resource));
			}

			resource = pm.getResource("image.delete16");
			if (resource != null) {
				deleteTreeMenuItem.setIcon(new ImageIcon(resource));
			}
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the Swing component tree: the borders for the detail panels, the split pane with the
	 * tree on the left and viewPanel on the right, the mouse and selection listeners, and the
	 * popup menu entries in display order.
	 */
	void jbInit() throws Exception
	{
		// Each detail panel gets a titled etched border wrapped around a 6-pixel empty margin, so
		// its contents sit inset from the title line.
		border1 = BorderFactory.createCompoundBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(134,
						134, 134)), "Workspace"), BorderFactory
				.createEmptyBorder(6, 6, 6, 6));
		titledBorder1 = new TitledBorder(border1, "Worksheet");
		border2 = BorderFactory.createCompoundBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(134,
						134, 134)), "Worksheet"), BorderFactory
				.createEmptyBorder(6, 6, 6, 6));
		border3 = BorderFactory.createEtchedBorder(Color.white, new Color(134,
				134, 134));
		titledBorder2 = new TitledBorder(border3, "Bean");
		border4 = BorderFactory.createCompoundBorder(titledBorder2,
				BorderFactory.createEmptyBorder(6, 6, 6, 6));
		this.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		viewPanel.setLayout(borderLayout3);
		workspaceLayoutPanel.setBorder(border1);
		worksheetLayoutPanel.setBorder(border2);
		beanLayoutPanel.setBorder(border4);
		// The divider starts 200 pixels from the left, which gives the tree its initial width.
		jSplitPane1.setDividerLocation(200);
		// An editable tree lets the user rename nodes in place. The renamed text reaches the user
		// objects only through the cell editor listener installed in postInit.
		layoutTree.setEditable(true);
		// The popup is shown on mouse release rather than press, and layoutTree_mouseReleased
		// checks for the right button before doing so.
		layoutTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e)
			{
				layoutTree_mouseReleased(e);
			}
		});
		layoutTree
				.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
					@Override
					public void valueChanged(TreeSelectionEvent e)
					{
						layoutTree_valueChanged(e);
					}
				});
		treePopupMenu.setToolTipText("");
		// Cut has a mnemonic and text but no listener here. Its enabled state is always forced off
		// in showTreePopupMenu.
		cutTreeMenuItem.setMnemonic('T');
		cutTreeMenuItem.setText("Cut");
		copyTreeMenuItem.setMnemonic('C');
		copyTreeMenuItem.setText("Copy");
		copyTreeMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				copyTreeMenuItem_actionPerformed(e);
			}
		});
		pasteTreeMenuItem.setMnemonic('P');
		pasteTreeMenuItem.setText("Paste");
		pasteTreeMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						pasteTreeMenuItem_actionPerformed(e);
					}
				});
		moveUpTreeMenuItem.setMnemonic('U');
		moveUpTreeMenuItem.setText("Move Up");
		moveUpTreeMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						moveUpTreeMenuItem_actionPerformed(e);
					}
				});
		moveDownTreeMenuItem.setMnemonic('N');
		moveDownTreeMenuItem.setText("Move Down");
		moveDownTreeMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						moveDownTreeMenuItem_actionPerformed(e);
					}
				});
		deleteTreeMenuItem.setMnemonic('D');
		deleteTreeMenuItem.setText("Delete");
		deleteTreeMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						deleteTreeMenuItem_actionPerformed(e);
					}
				});
		insertTreeMenuItem.setToolTipText("");
		insertTreeMenuItem.setMnemonic('I');
		insertTreeMenuItem.setText("Insert");
		insertTreeMenuItem
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						insertTreeMenuItem_actionPerformed(e);
					}
				});
		addTreeMenuItem.setMnemonic('A');
		addTreeMenuItem.setText("Add");
		addTreeMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addTreeMenuItem_actionPerformed(e);
			}
		});
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.setOneTouchExpandable(true);
		// The "left" and "right" constraint strings place the tree and the detail view on the two
		// sides of the split pane.
		jSplitPane1.add(jScrollPane1, "left");
		jSplitPane1.add(viewPanel, "right");
		jScrollPane1.getViewport().add(layoutTree, null);
		treePopupMenu.add(insertTreeMenuItem);
		treePopupMenu.add(addTreeMenuItem);
		treePopupMenu.addSeparator();
		treePopupMenu.add(cutTreeMenuItem);
		treePopupMenu.add(copyTreeMenuItem);
		treePopupMenu.add(pasteTreeMenuItem);
		treePopupMenu.addSeparator();
		treePopupMenu.add(moveUpTreeMenuItem);
		treePopupMenu.add(moveDownTreeMenuItem);
		treePopupMenu.addSeparator();
		treePopupMenu.add(deleteTreeMenuItem);
	}

	// ------------------ ITransientListener -------------------
	@Override
	public void refresh()
	{
		// Rebuilds the whole tree from the live desktop on every call. All user objects are
		// created fresh, so any edit not yet committed through "OK" or "Apply" is discarded.
		layoutTree.setRootVisible(true);
		InternalFrame[] frames = desktop.getAllInternalFrames();
		DefaultTreeModel treeModel = (DefaultTreeModel) layoutTree.getModel();
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Desktop");
		treeModel.setRoot(rootNode);
		DefaultMutableTreeNode node = rootNode;
		rootNode
				.setUserObject(new DesktopUserObject(layoutTree, this.desktop));
		// Workspaces in internal frames receive indices 0 to n-1 in the order returned by
		// getAllInternalFrames. WorkspaceUserObject.commitChanges uses this index to find the
		// frame whose title it sets.
		for (int i = 0; i < frames.length; i++) {
			WorkspaceUserObject workspaceUserObject = new WorkspaceUserObject(
					layoutTree, i, desktop, frames[i].getWorkspace(), true);
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
					workspaceUserObject, true);
			// The back-reference from user object to node is required. setName needs it to fire
			// nodeChanged, and the dirty checks walk its children.
			workspaceUserObject.treeNode = treeNode;
			rootNode.add(treeNode);
		}
		DetachedFrame[] detachedFrames = desktop.getAllDetachedFrames();
		// Detached workspaces continue the numbering after the internal ones. For example, with 2
		// internal frames and 1 detached frame, the indices are 0, 1 and 2, and the detached frame
		// is found again at 2 - 2 = 0.
		int index = frames.length;
		for (int i = 0; i < detachedFrames.length; i++) {
			WorkspaceUserObject workspaceUserObject = new WorkspaceUserObject(
					layoutTree, index++, desktop, detachedFrames[i]
							.getInternalFrame().getWorkspace(), false);
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
					workspaceUserObject, true);
			workspaceUserObject.treeNode = treeNode;
			rootNode.add(treeNode);
		}

		// A second pass over the root's children fills each workspace node with its worksheets.
		// Each worksheet node in turn receives its leaf bean panels, which are created with
		// allowsChildren false.
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			DefaultMutableTreeNode workspaceNode = (DefaultMutableTreeNode) rootNode
					.getChildAt(i);
			Workspace workspace = ((WorkspaceUserObject) workspaceNode
					.getUserObject()).workspace;
			Worksheet[] worksheets = workspace.getAllWorksheets();
			for (int j = 0; j < worksheets.length; j++) {
				WorksheetUserObject worksheetUserObject = new WorksheetUserObject(
						layoutTree, j, worksheets[j]);
				DefaultMutableTreeNode worksheetNode = new DefaultMutableTreeNode(
						worksheetUserObject, true);
				worksheetUserObject.treeNode = worksheetNode;
				workspaceNode.add(worksheetNode);
				BeanPanel[] beanPanels = worksheets[j]
						.getAllLeafBeanPanels();
				for (int k = 0; k < beanPanels.length; k++) {
					BeanPanelUserObject beanPanelUserObject = new BeanPanelUserObject(
							layoutTree, k, beanPanels[k]);
					DefaultMutableTreeNode beanPanelNode = new DefaultMutableTreeNode(
							beanPanelUserObject, false);
					beanPanelUserObject.treeNode = beanPanelNode;
					worksheetNode.add(beanPanelNode);
				}
			}
		}

		// Four is the number passed in so that the desktop, workspace, worksheet and bean panel
		// levels all end up expanded.
		expandTree(4);
		// The detail view is cleared because whatever it showed refers to user objects that the
		// rebuild has just replaced.
		viewPanel.removeAll();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The dialog buttons deliver their command strings here through ITransientListener.
		String command = e.getActionCommand();
		// The desktop is committed, then each workspace, which carries on to its worksheets and
		// their bean panels. Other commands are ignored.
		if (command.equals("OK") || command.equals("Apply")) {
			// The root is cast to a desktop user object and each root child to a workspace user
			// object. A commit before refresh has built the tree would therefore fail on those
			// casts.
			TreeModel model = layoutTree.getModel();
			TreeNode treeNode = (TreeNode) model.getRoot();
			((DesktopUserObject) ((DefaultMutableTreeNode) treeNode).getUserObject()).commitChanges();
			for (int i = 0; i < treeNode.getChildCount(); i++) {
				DefaultMutableTreeNode workspaceNode = (DefaultMutableTreeNode) treeNode
						.getChildAt(i);
				WorkspaceUserObject workspaceUserObject = (WorkspaceUserObject) workspaceNode
						.getUserObject();
				workspaceUserObject.commitChanges();
			}
		}
	}

	/**
	 * Expands the tree one level per pass, making numLevels + 1 passes, and returns at once for a
	 * negative count. Each pass counts the visible rows first and then expands them. Rows revealed
	 * by that pass are expanded by the next pass, so expandTree(4) makes five passes.
	 */
	private void expandTree(int numLevels)
	{
		if (numLevels < 0) {
			return;
		}
		int rows = 0;
		for (int levels = 0; levels <= numLevels; levels++) {
			rows = layoutTree.getRowCount();
			for (int i = 0; i < rows; i++) {
				layoutTree.expandRow(i);
			}
		}
	}

	/**
	 * Selects and scrolls to the root node, which is the only desktop node in the tree. A null
	 * desktop changes nothing.
	 */
	public void setSelectedDesktop(Desktop desktop)
	{
		if (desktop == null) {
			return;
		}
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) layoutTree
				.getModel().getRoot();
		DesktopUserObject desktopUserObject = (DesktopUserObject) rootNode
				.getUserObject();
		TreeNode[] nodes = rootNode.getPath();
		TreePath desktopTreePath = new TreePath(nodes);
		layoutTree.setSelectionPath(desktopTreePath);
		layoutTree.scrollPathToVisible(desktopTreePath);
	}

	/**
	 * Finds the workspace node by identity, not by name, comparing against each root child. The
	 * first match is selected and scrolled into view, which in turn shows its detail panel through
	 * the selection listener.
	 */
	public void setSelectedWorkspace(Workspace workspace)
	{
		if (workspace == null) {
			return;
		}

		TreeNode rootNode = (TreeNode) layoutTree.getModel().getRoot();
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			DefaultMutableTreeNode workspaceNode = (DefaultMutableTreeNode) rootNode
					.getChildAt(i);
			WorkspaceUserObject workspaceUserObject = (WorkspaceUserObject) workspaceNode
					.getUserObject();
			if (workspace == workspaceUserObject.workspace) {
				TreeNode[] nodes = workspaceNode.getPath();
				TreePath workspaceTreePath = new TreePath(nodes);
				layoutTree.setSelectionPath(workspaceTreePath);
				layoutTree.scrollPathToVisible(workspaceTreePath);
				return;
			}
		}
	}

	/**
	 * Searches every workspace, then every worksheet, then every bean panel node for the identical
	 * BeanPanel instance. If no node matches, the selection is left as it was.
	 */
	public void setSelectedBeanPanel(BeanPanel beanPanel)
	{
		if (beanPanel == null) {
			return;
		}

		TreeNode rootNode = (TreeNode) layoutTree.getModel().getRoot();
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			TreeNode workspaceNode = rootNode.getChildAt(i);
			for (int j = 0; j < workspaceNode.getChildCount(); j++) {
				TreeNode worksheetNode = workspaceNode.getChildAt(j);
				for (int k = 0; k < worksheetNode.getChildCount(); k++) {
					DefaultMutableTreeNode beanPanelNode = (DefaultMutableTreeNode) worksheetNode
							.getChildAt(k);
					BeanPanelUserObject beanPanelUserObject = (BeanPanelUserObject) beanPanelNode
							.getUserObject();
					if (beanPanel == beanPanelUserObject.beanPanel) {
						TreeNode[] nodes = beanPanelNode.getPath();
						TreePath beanPanelTreePath = new TreePath(nodes);
						layoutTree.setSelectionPath(beanPanelTreePath);
						layoutTree.scrollPathToVisible(beanPanelTreePath);
						return;
					}
				}
			}
		}
	}

	/**
	 * Base for all tree user objects. It holds the display name, the position index assigned at
	 * build time, the dirty flag and the tree node that owns it. toString returns the name, so the
	 * tree shows it and the cell editor starts from it.
	 */
	static class AbstractUserObject
	{
		private boolean dirty = false;

		protected JTree layoutTree;

		public DefaultMutableTreeNode treeNode;

		private int index;

		private String name;

		AbstractUserObject(JTree layoutTree, int index, String name)
		{
			this.index = index;
			this.name = name;
			this.layoutTree = layoutTree;
			// An index of -1 marks an object created by an insert or a clone rather than read from
			// the desktop. Such objects start out dirty so that the next commit includes them.
			this.dirty = (index == -1);
		}

		public int getIndex()
		{
			return index;
		}

		@Override
		public String toString()
		{
			return name;
		}

		/**
		 * Marks the object dirty and tells the model the node changed so that the row repaints.
		 * The treeNode field must already be set, or the change event has no node to refer to.
		 */
		public void setName(String name)
		{
			this.name = name;
			dirty = true;
			((DefaultTreeModel) layoutTree.getModel()).nodeChanged(treeNode);
		}

		public String getName()
		{
			return name;
		}

		public void setDirty(boolean dirty)
		{
			this.dirty = dirty;
		}

		public boolean isDirty()
		{
			return dirty;
		}

		/**
		 * Subclasses call this to clear the flag and then write their own changes to the desktop
		 * objects they wrap.
		 */
		public void commitChanges()
		{
			dirty = false;
		}

		public AbstractUserObject cloneUserObject()
		{
			return null;
		}
	}

	/**
	 * Root user object for the desktop. It carries the desktop's name and a flat list of the
	 * command topics that are reachable on the active-desktop command bus.
	 */
	static class DesktopUserObject extends AbstractUserObject
	{
		private Desktop desktop;

		private ArrayList topicList = new ArrayList(10);

		public DesktopUserObject(JTree layoutTree, Desktop desktop)
		{
			// The desktop always takes index 0, so it never starts out dirty.
			super(layoutTree, 0, desktop.getName());
			this.desktop = desktop;
			try {
				InitialContext initial = NamingService.getInitialContext();
				ICommandSpace commandSpace = (ICommandSpace) initial
						.lookup(IServiceNames.SVC_COMMAND_SPACE);
				DefaultCommandBus bus = (DefaultCommandBus) commandSpace
						.getCommandBus("Bus/ACTIVE_DESKTOP");
				CommandPost commandPosts[] = bus.getCommandPosts();
				int topicIndex = 0;
				// Topics are numbered consecutively across all command posts. For example, a post
				// with 2 topics followed by a post with 3 topics gives indices 0 to 4, and the
				// second post's topics are numbered 2, 3 and 4.
				for (int i = 0; i < commandPosts.length; i++) {
					String[] topics = commandPosts[i].getTopics();
					for (int j = 0; j < topics.length; j++) {
						topicList.add(new IndexedTopic(topicIndex++, topics[j],
								commandPosts[i]));
					}
				}
			} catch (NamingException e) {
			}
		}

		public IndexedTopic[] getIndexedTopics()
		{
			// Returns a new array built from the list each time it is called.
			return (IndexedTopic[]) topicList.toArray(new IndexedTopic[0]);
		}

		/**
		 * When dirty, only the edited name is written back to the desktop.
		 */
		@Override
		public void commitChanges()
		{
			if (isDirty()) {
				super.commitChanges();
				desktop.setName(getName());
			}
		}
	}

	/**
	 * Wraps one workspace. The internal flag records whether the workspace came from an internal
	 * frame or from a detached frame, and worksheetDirty records structural changes to its
	 * worksheet list that the child nodes cannot report themselves.
	 */
	static class WorkspaceUserObject extends AbstractUserObject
	{
		private Desktop desktop;

		public Workspace workspace;

		private boolean worksheetDirty = false;

		private boolean internal;

		public WorkspaceUserObject(JTree layoutTree, int index, Desktop desktop,
				Workspace workspace, boolean internal)
		{
			super(layoutTree, index, workspace.getName());
			this.desktop = desktop;
			this.workspace = workspace;
			this.internal = internal;
		}

		public void setInternal(boolean internal)
		{
			this.internal = internal;
		}

		public boolean isInternal()
		{
			return this.internal;
		}

		/**
		 * Sets the frame title when the name changed, then rebuilds the worksheet list when any
		 * worksheet was added, moved, deleted or edited.
		 */
		@Override
		public void commitChanges()
		{
			if (isDirty()) {
				super.commitChanges();
				JInternalFrame[] frames = desktop.getDesktopPane()
						.getAllFrames();
				// The index chooses between internal and detached frames. For example, with 3
				// frames in the desktop pane, index 4 gives 4 - 3 = 1, which selects the second
				// detached frame, and an index outside both ranges sets no title.
				int index = getIndex();
				if (index < frames.length) {
					frames[index].setTitle(getName());
				} else {
					DetachedFrame[] detachedFrames = desktop
							.getAllDetachedFrames();
					index = index - frames.length;
					if (index >= 0 && index < detachedFrames.length) {
						detachedFrames[index].setTitle(getName());
					}
				}
			}
			if (isWorksheetDirty()) {
				// The array is filled in the order of the tree's children, so the workspace ends
				// up with exactly the worksheets and the order shown in the tree, including new
				// and moved ones.
				Worksheet[] worksheets = new Worksheet[treeNode.getChildCount()];
				for (int i = 0; i < treeNode.getChildCount(); i++) {
					DefaultMutableTreeNode worksheetNode = (DefaultMutableTreeNode) treeNode
							.getChildAt(i);
					WorksheetUserObject worksheetUserObject = (WorksheetUserObject) worksheetNode
							.getUserObject();
					if (worksheetUserObject.isDirty()) {
						worksheetDirty = true;
					}
					worksheetUserObject.commitChanges();
					worksheets[i] = worksheetUserObject.worksheet;
				}
				workspace.replaceWorksheets(worksheets);
				// The flag is cleared only after replaceWorksheets has run.
				setWorksheetDirty(false);
			}
		}

		public void setWorksheetDirty(boolean dirty)
		{
			worksheetDirty = dirty;
		}

		/**
		 * Reports true when the flag is set or when any worksheet child reports dirty. Finding a
		 * dirty child also sets the flag, so the answer stays true until a commit clears it.
		 */
		public boolean isWorksheetDirty()
		{
			if (worksheetDirty)
				return true;
			for (int i = 0; i < treeNode.getChildCount(); i++) {
				DefaultMutableTreeNode worksheetNode = (DefaultMutableTreeNode) treeNode
						.getChildAt(i);
				WorksheetUserObject worksheetUserObject = (WorksheetUserObject) worksheetNode
						.getUserObject();
				if (worksheetUserObject.isDirty()) {
					worksheetDirty = true;
					break;
				}
			}
			return worksheetDirty;
		}

		@Override
		public AbstractUserObject cloneUserObject()
		{
			return null;
		}
	}

	/**
	 * Wraps one worksheet. A worksheet created by an insert or a clone holds a new Worksheet that
	 * is not yet attached, and it becomes part of the workspace only when its parent commits.
	 */
	static class WorksheetUserObject extends AbstractUserObject
	{
		public Worksheet worksheet = null;

		public WorksheetUserObject(JTree layoutTree, int index, String name)
		{
			super(layoutTree, index, name);
		}

		public WorksheetUserObject(JTree layoutTree, int index,
				Worksheet worksheet)
		{
			this(layoutTree, index, worksheet.getName());
			this.worksheet = worksheet;
		}

		/**
		 * A worksheet counts as dirty when it was renamed, moved or newly created, or when any of
		 * its bean panel children is dirty.
		 */
		@Override
		public boolean isDirty()
		{
			if (super.isDirty())
				return true;
			boolean beanPanelDirty = false;
			for (int i = 0; i < treeNode.getChildCount(); i++) {
				DefaultMutableTreeNode beanPanelTreeNode = (DefaultMutableTreeNode) treeNode
						.getChildAt(i);
				BeanPanelUserObject beanPanelUserObject = (BeanPanelUserObject) beanPanelTreeNode
						.getUserObject();
				if (beanPanelUserObject.isDirty()) {
					beanPanelDirty = true;
				}
			}
			return beanPanelDirty;
		}

		@Override
		public void commitChanges()
		{
			// The name is written back even when only a bean panel changed, and then only the
			// dirty bean panels are committed.
			if (isDirty()) {
				super.commitChanges();
				worksheet.setName(getName());
				for (int i = 0; i < treeNode.getChildCount(); i++) {
					DefaultMutableTreeNode beanPanelTreeNode = (DefaultMutableTreeNode) treeNode
							.getChildAt(i);
					BeanPanelUserObject beanPanelUserObject = (BeanPanelUserObject) beanPanelTreeNode
							.getUserObject();
					if (beanPanelUserObject.isDirty()) {
						beanPanelUserObject.commitChanges();
					}
				}
			}
		}

		/**
		 * Creates a new Worksheet with the same name in the same workspace. Index -1 makes the
		 * copy dirty. The copy's treeNode is left unset.
		 */
		@Override
		public AbstractUserObject cloneUserObject()
		{
			WorksheetUserObject cloned = new WorksheetUserObject(layoutTree,
					-1, new Worksheet(getName(), worksheet.getWorkspace()));
			return cloned;
		}
	}

	/**
	 * One command topic and the command post it belongs to. originalTopic is the key under which
	 * the providers are currently registered, and topic is the edited value that takes over at
	 * commit.
	 */
	static class IndexedTopic
	{
		private int index;

		private boolean dirty = false;

		private String originalTopic;

		private String topic;

		private CommandPost commandPost;

		IndexedTopic(int index, String topic, CommandPost commandPost)
		{
			this.index = index;
			this.originalTopic = topic;
			this.topic = topic;
			this.commandPost = commandPost;
		}

		/**
		 * Sets the flag only when the text really differs, so setting the same text leaves the
		 * topic clean.
		 */
		public void setTopic(String topic)
		{
			if (this.topic.equals(topic) == false) {
				this.topic = topic;
				dirty = true;
			}
		}

		public String getTopic()
		{
			return topic;
		}

		@Override
		public String toString()
		{
			return topic;
		}

		public boolean isDirty()
		{
			return dirty;
		}

		/**
		 * Looks up descriptors under the registered key, because the edited topic has no providers
		 * until it is committed.
		 */
		public CommandDescriptor[] getCommandDescriptors()
		{
			return commandPost.getCommandDescriptors(originalTopic);
		}

		/**
		 * Moves every provider from the old key to the new one, then adopts the new key. For
		 * example, renaming "edit" to "modify" removes each provider registered under "edit" and
		 * adds it under "modify". Committing again does nothing until the topic is changed once
		 * more.
		 */
		public void commitChanges()
		{
			if (dirty) {
				ICommandProvider[] commandProviders = commandPost
						.getCommandProviders(originalTopic);
				for (int i = 0; i < commandProviders.length; i++) {
					commandPost.removeCommandProvider(originalTopic,
							commandProviders[i]);
					commandPost.addCommandProvider(topic, commandProviders[i]);
				}

				originalTopic = topic;
				dirty = false;
			}
		}
	}

	/**
	 * Wraps one leaf bean panel together with the topics of that panel's own command posts. The
	 * topics are numbered consecutively across posts in the same way as the desktop's.
	 */
	static class BeanPanelUserObject extends AbstractUserObject
	{
		public BeanPanel beanPanel;

		private ArrayList topicList = new ArrayList(10);

		public BeanPanelUserObject(JTree layoutTree, int index,
				BeanPanel beanPanel)
		{
			super(layoutTree, index, beanPanel.getName());
			this.beanPanel = beanPanel;
			CommandPost commandPosts[] = beanPanel.getCommandPosts();
			int topicIndex = 0;
			for (int i = 0; i < commandPosts.length; i++) {
				String[] topics = commandPosts[i].getTopics();
				for (int j = 0; j < topics.length; j++) {
					topicList.add(new IndexedTopic(topicIndex++, topics[j],
							commandPosts[i]));
				}
			}
		}

		public IndexedTopic[] getIndexedTopics()
		{
			return (IndexedTopic[]) topicList.toArray(new IndexedTopic[0]);
		}

		/**
		 * Dirty means the panel was renamed or any of its topics changed.
		 */
		@Override
		public boolean isDirty()
		{
			if (super.isDirty()) {
				return true;
			}

			IndexedTopic[] indexedTopics = getIndexedTopics();
			for (int i = 0; i < indexedTopics.length; i++) {
				if (indexedTopics[i].isDirty()) {
					return true;
				}
			}

			return false;
		}

		@Override
		public void commitChanges()
		{
			// Writes the name and commits only the topics that changed, each of which re-registers
			// its providers.
			if (isDirty()) {
				super.commitChanges();
				beanPanel.setName(getName());
				IndexedTopic[] indexedTopics = getIndexedTopics();
				for (int i = 0; i < indexedTopics.length; i++) {
					if (indexedTopics[i].isDirty()) {
						indexedTopics[i].commitChanges();
					}
				}
			}
		}

		@Override
		public AbstractUserObject cloneUserObject()
		{
			return null;
		}
	}

	/**
	 * Key-binding action whose NAME value selects the branch. Only Insert, Add, MoveUp, MoveDown
	 * and Delete reach performTreeAction.
	 */
	private class EditAction extends AbstractAction
	{
		public EditAction(String command)
		{
			super(command);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			String command = (String) this.getValue(AbstractAction.NAME);
			if (command.equals("Insert")) {
				performTreeAction(INSERT);
			} else if (command.equals("Add")) {
				performTreeAction(ADD);
			} else if (command.equals("Undo")) {
			} else if (command.equals("Redo")) {
			} else if (command.equals("MoveUp")) {
				performTreeAction(MOVE_UP);
			} else if (command.equals("MoveDown")) {
				performTreeAction(MOVE_DOWN);
			} else if (command.equals("Cut")) {
			} else if (command.equals("Copy")) {
			} else if (command.equals("Paste")) {
			} else if (command.equals("Delete")) {
				performTreeAction(DELETE);
			}
		}
	}

	/**
	 * Shows the editor for the node at the end of the path. A null path, as when the selection is
	 * cleared, leaves the view unchanged.
	 */
	private void selectTreePath(TreePath path)
	{
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		Object userObject = treeNode.getUserObject();
		if (userObject instanceof WorkspaceUserObject) {
			workspaceLayoutPanel
					.setWorkspace((WorkspaceUserObject) userObject);
			// The panel is swapped only when a different one is showing. Moving between two nodes
			// of the same kind just reloads the current panel with the new user object.
			if (viewPanel.getComponentCount() == 0
					|| viewPanel.getComponent(0) != workspaceLayoutPanel) {
				viewPanel.removeAll();
				viewPanel.add(workspaceLayoutPanel, BorderLayout.CENTER);
			}
		} else if (userObject instanceof WorksheetUserObject) {
			worksheetLayoutPanel
					.setWorksheet((WorksheetUserObject) userObject);
			if (viewPanel.getComponentCount() == 0
					|| viewPanel.getComponent(0) != worksheetLayoutPanel) {
				viewPanel.removeAll();
				viewPanel.add(worksheetLayoutPanel, BorderLayout.CENTER);
			}
		} else if (userObject instanceof BeanPanelUserObject) {
			beanLayoutPanel.setBeanPanel((BeanPanelUserObject) userObject);
			if (viewPanel.getComponentCount() == 0
					|| viewPanel.getComponent(0) != beanLayoutPanel) {
				viewPanel.removeAll();
				viewPanel.add(beanLayoutPanel, BorderLayout.CENTER);
			}
		} else if (userObject instanceof DesktopUserObject) {
			desktopLayoutPanel.setDesktop((DesktopUserObject) userObject);
			if (viewPanel.getComponentCount() == 0
					|| viewPanel.getComponent(0) != desktopLayoutPanel) {
				viewPanel.removeAll();
				viewPanel.add(desktopLayoutPanel, BorderLayout.CENTER);
			}
		}

		// Changing the children of viewPanel requires a validate and a repaint before the new
		// layout appears.
		viewPanel.validate();
		viewPanel.repaint();
	}

	private void layoutTree_valueChanged(TreeSelectionEvent e)
	{
		TreePath path = e.getNewLeadSelectionPath();
		selectTreePath(path);
	}

	/**
	 * Returns the point, relative to comp, at which to open the popup. The menu flips to the left
	 * of or above the click when it would run past the screen edge.
	 */
	private Point getPopupMenuOrigin(JPopupMenu pm, Component comp, int x, int y)
	{
		// Shift the popup menu left/up if it would be clipped by the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = this.getSize();
		Dimension pmSize = pm.getSize();
		Point absoluteLoc = comp.getLocationOnScreen();

		// A popup that has never been shown reports a zero size, so its preferred size is used
		// instead.
		if (pmSize.width == 0) {
			pmSize = pm.getPreferredSize();
		}
		// This is the room between the click and the screen edge. For example, with a 1920-pixel
		// screen, comp at screen x 1800 and a click at x 50, the room is 70 pixels; a
		// 120-pixel-wide menu then moves to x = 50 - 120 = -70 and opens leftward.
		int clippedWidth = screenSize.width - (x + absoluteLoc.x);
		int clippedHeight = screenSize.height - (y + absoluteLoc.y);

		if (clippedWidth < pmSize.width) {
			x -= pmSize.width;
		}
		if (clippedHeight < pmSize.height) {
			y -= pmSize.height;
		}

		return new Point(x, y);
	}

	/**
	 * Selects the right-clicked row first, so that later menu actions apply to it, then enables
	 * the items that fit that node's kind and opens the menu.
	 */
	private void showTreePopupMenu(JPopupMenu pm, Component comp,
			TreePath path, int x, int y)
	{
		if (path == null) {
			return;
		}

		// Select the path
		TreeSelectionModel selectionModel = layoutTree.getSelectionModel();
		selectionModel.setSelectionPath(path);

		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		// The root has no parent and no menu. Right-clicking it only selects it.
		if (treeNode == layoutTree.getModel().getRoot()) {
			return;
		}
		AbstractUserObject userObject = (AbstractUserObject) treeNode
				.getUserObject();
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) treeNode
				.getParent();
		int index = parentTreeNode.getIndex(treeNode);

		// Enable/disable menu items
		if (pasteTreePath == null) {
			pasteTreeMenuItem.setEnabled(false);
		} else {
			DefaultMutableTreeNode pasteTreeNode = (DefaultMutableTreeNode) pasteTreePath
					.getLastPathComponent();
			AbstractUserObject pasteUserObject = (AbstractUserObject) pasteTreeNode
					.getUserObject();
			pasteTreeMenuItem.setEnabled(userObject.getClass() == pasteUserObject
					.getClass());
		}
		// Insert, move and delete apply only to worksheets. Move Up is enabled when a sibling
		// exists before the node, and Move Down when one exists after it, so a worksheet at index
		// 0 of 3 allows only Move Down.
		if (userObject instanceof WorksheetUserObject) {
			insertTreeMenuItem.setEnabled(true);
			moveUpTreeMenuItem.setEnabled(index > 0);
			moveDownTreeMenuItem
					.setEnabled(index < parentTreeNode.getChildCount() - 1);
			deleteTreeMenuItem.setEnabled(true);
		} else {
			insertTreeMenuItem.setEnabled(false);
			moveUpTreeMenuItem.setEnabled(false);
			moveDownTreeMenuItem.setEnabled(false);
			deleteTreeMenuItem.setEnabled(false);
		}
		// Add appends a worksheet, so it is offered only on a workspace node.
		addTreeMenuItem.setEnabled(userObject instanceof WorkspaceUserObject);
		cutTreeMenuItem.setEnabled(false);
		copyTreeMenuItem.setEnabled(false);
		pasteTreeMenuItem.setEnabled(false);

		Point popupPoint = getPopupMenuOrigin(pm, comp, x, y);
		pm.show(comp, popupPoint.x, popupPoint.y);
	}

	/**
	 * Records the selected path for a later paste. Nothing is copied at this point.
	 */
	protected void copySelectedTreeNode()
	{
		TreePath treePath = layoutTree.getSelectionModel().getSelectionPath();
		if (treePath == null) {
			return;
		}
		pasteTreePath = treePath;
	}

	/**
	 * Clones the user object of the recorded node and inserts the clone into that node's parent,
	 * at the index the selected node holds there.
	 */
	protected void pasteTreeNodeToSelectedTreeNode()
	{
		if (pasteTreePath == null) {
			return;
		}
		TreePath selectedTreePath = layoutTree.getSelectionPath();
		if (selectedTreePath == null) {
			return;
		}
		DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) selectedTreePath
				.getLastPathComponent();
		DefaultTreeModel treeModel = (DefaultTreeModel) layoutTree.getModel();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) pasteTreePath
				.getLastPathComponent();
		AbstractUserObject userObject = (AbstractUserObject) treeNode
				.getUserObject();
		AbstractUserObject clonedUserObject = userObject.cloneUserObject();
		DefaultMutableTreeNode clonedTreeNode = new DefaultMutableTreeNode(
				clonedUserObject);
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) treeNode
				.getParent();
		int index = parentTreeNode.getIndex(selectedTreeNode);
		parentTreeNode.insert(clonedTreeNode, index);
		// The selection is cleared and the clone is then selected. Because the node is inserted
		// directly rather than through the model, reload must refresh the parent's view.
		layoutTree.clearSelection();
		TreePath selectionPath = new TreePath(treeModel
				.getPathToRoot(clonedTreeNode));
		treeModel.reload(parentTreeNode);
		layoutTree.setSelectionPath(selectionPath);
		layoutTree.scrollPathToVisible(selectionPath);
	}

	/**
	 * Creates a worksheet named "New Worksheet" in the selected worksheet's workspace and inserts
	 * it in front of that worksheet. Any other selected node kind does nothing.
	 */
	protected void insertNewTreeNodeToSelectedTreeNode()
	{
		TreePath selectedTreePath = layoutTree.getSelectionPath();
		if (selectedTreePath == null) {
			return;
		}
		DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) selectedTreePath
				.getLastPathComponent();
		AbstractUserObject selectedUserObject = (AbstractUserObject) selectedTreeNode
				.getUserObject();
		DefaultTreeModel treeModel = (DefaultTreeModel) layoutTree.getModel();
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selectedTreeNode
				.getParent();
		if (selectedUserObject instanceof WorksheetUserObject) {
			Worksheet worksheet = new Worksheet("New Worksheet",
					((WorksheetUserObject) selectedUserObject).worksheet
							.getWorkspace());
			WorksheetUserObject worksheetUserObject = new WorksheetUserObject(
					layoutTree, -1, worksheet);
			DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(
					worksheetUserObject);
			worksheetUserObject.treeNode = newTreeNode;
			int index = treeModel.getIndexOfChild(parentTreeNode,
					selectedTreeNode);
			// insertNodeInto fires the model event, so the tree shows the new row without a
			// reload. The new object is dirty because of its -1 index, which leads the workspace
			// to include it at commit.
			treeModel.insertNodeInto(newTreeNode, parentTreeNode, index);
			TreePath selectionPath = new TreePath(treeModel
					.getPathToRoot(newTreeNode));
			layoutTree.setSelectionPath(selectionPath);
			layoutTree.scrollPathToVisible(selectionPath);
		}
	}

	/**
	 * Builds an unattached worksheet node for insert and add. It sets the treeNode back-reference
	 * that setName and the dirty checks need.
	 */
	private DefaultMutableTreeNode createWorksheetNode(Workspace workspace)
	{
		Worksheet worksheet = new Worksheet("New Worksheet", workspace);
		WorksheetUserObject worksheetUserObject = new WorksheetUserObject(
				layoutTree, -1, worksheet);
		DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(
				worksheetUserObject);
		worksheetUserObject.treeNode = newTreeNode;
		return newTreeNode;
	}

	/**
	 * Performs the specified tree action on the selected tree node.
	 * 
	 * @param actionType
	 *            Action type.
	 * @see #INSERT
	 * @see #ADD
	 * @see #COPY
	 * @see #PASTE
	 * @see #CUT
	 * @see #MOVE_UP
	 * @see #MOVE_DOWN
	 * @see #DELETE
	 */
	protected void performTreeAction(int actionType)
	{
		TreePath selectedTreePath = layoutTree.getSelectionPath();
		if (selectedTreePath == null) {
			return;
		}
		DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) selectedTreePath
				.getLastPathComponent();
		DefaultTreeModel treeModel = (DefaultTreeModel) layoutTree.getModel();
		// The root cannot be inserted before, moved or deleted. Returning here also avoids the
		// null parent below it.
		if (selectedTreeNode == treeModel.getRoot()) {
			return;
		}
		AbstractUserObject selectedUserObject = (AbstractUserObject) selectedTreeNode
				.getUserObject();
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selectedTreeNode
				.getParent();
		int selectedTreeNodeIndex = treeModel.getIndexOfChild(parentTreeNode,
				selectedTreeNode);

		switch (actionType) {
		// The new node takes the selected node's index, which pushes the selected worksheet down
		// one place.
		case INSERT:
			if (selectedUserObject instanceof WorksheetUserObject) {
				DefaultMutableTreeNode newTreeNode = createWorksheetNode(((WorksheetUserObject) selectedUserObject).worksheet
						.getWorkspace());
				treeModel.insertNodeInto(newTreeNode, parentTreeNode,
						selectedTreeNodeIndex);
				TreePath selectionPath = new TreePath(treeModel
						.getPathToRoot(newTreeNode));
				layoutTree.setSelectionPath(selectionPath);
				layoutTree.scrollPathToVisible(selectionPath);
			}
			break;
		case ADD:
			if (selectedUserObject instanceof WorkspaceUserObject) {
				// Add puts the new worksheet at the end of the selected workspace's children.
				DefaultMutableTreeNode newTreeNode = createWorksheetNode(((WorkspaceUserObject) selectedUserObject).workspace);
				treeModel.insertNodeInto(newTreeNode, selectedTreeNode,
						selectedTreeNode.getChildCount());
				TreePath selectionPath = new TreePath(treeModel
						.getPathToRoot(newTreeNode));
				layoutTree.setSelectionPath(selectionPath);
				layoutTree.scrollPathToVisible(selectionPath);
			}
			break;
		case COPY:
			break;
		case PASTE:
			break;
		case CUT:
			break;
		case MOVE_UP:
		case MOVE_DOWN:
			if (selectedUserObject instanceof WorksheetUserObject) {
				// A move is carried out as a remove followed by an insert at the neighbouring
				// index. For example, moving index 2 up removes the node and reinserts it at 1,
				// while moving the last child down yields an index equal to the child count and
				// leaves the tree unchanged.
				if (actionType == MOVE_DOWN) {
					selectedTreeNodeIndex++;
					if (selectedTreeNodeIndex >= parentTreeNode
							.getChildCount()) {
						break;
					}
				} else {
					selectedTreeNodeIndex--;
					if (selectedTreeNodeIndex < 0) {
						break;
					}
				}
				treeModel.removeNodeFromParent(selectedTreeNode);
				treeModel.insertNodeInto(selectedTreeNode, parentTreeNode,
						selectedTreeNodeIndex);
				TreePath selectionPath = new TreePath(treeModel
						.getPathToRoot(selectedTreeNode));
				layoutTree.setSelectionPath(selectionPath);
				layoutTree.scrollPathToVisible(selectionPath);
				// Marking the moved worksheet dirty is how its workspace learns the order changed.
				// isWorksheetDirty finds the dirty child, and the commit then replaces the
				// worksheets in the new order.
				selectedUserObject.setDirty(true);
			}
			break;
		case DELETE:
			if (selectedUserObject instanceof WorksheetUserObject) {
				// The node to select next is chosen before removal, because getChildBefore and
				// getChildAfter need the node still attached. The previous sibling is tried first,
				// then the next one, and the workspace itself is used when no worksheet is left.
				TreeNode treeNode = parentTreeNode
						.getChildBefore(selectedTreeNode);
				if (treeNode == null) {
					treeNode = parentTreeNode
							.getChildAfter(selectedTreeNode);
				}
				treeModel.removeNodeFromParent(selectedTreeNode);
				if (treeNode == null) {
					treeNode = parentTreeNode;
				}
				TreePath selectionPath = new TreePath(treeModel
						.getPathToRoot(treeNode));
				layoutTree.setSelectionPath(selectionPath);
				layoutTree.scrollPathToVisible(selectionPath);
				WorkspaceUserObject workspaceUserObject = (WorkspaceUserObject) parentTreeNode
						.getUserObject();
				// A deleted node cannot report dirty any more, so the workspace flag is set
				// directly. Otherwise the next commit would keep the old worksheet list.
				workspaceUserObject.setWorksheetDirty(true);
			}
			break;
		}
	}

	void layoutTree_mouseReleased(MouseEvent e)
	{
		int mod = e.getModifiers();
		int row = layoutTree.getRowForLocation(e.getX(), e.getY());
		TreePath path;
		// The closest path is used, so a click beside a label or below the last row still picks a
		// row.
		path = layoutTree.getClosestPathForLocation(e.getX(), e.getY());
		// Right click
		if ((mod & InputEvent.BUTTON3_MASK) != 0) {
			Object source = e.getSource();
			if (source instanceof Component) {
				showTreePopupMenu(treePopupMenu, (Component) source, path, e
						.getPoint().x, e.getPoint().y);
			}
		}
	}

	void copyTreeMenuItem_actionPerformed(ActionEvent e)
	{
		// The popup item and the key binding differ here: the Copy binding does nothing, while
		// this item records the path for a paste.
		copySelectedTreeNode();
	}

	void pasteTreeMenuItem_actionPerformed(ActionEvent e)
	{
		// Paste is reachable only through this menu item, and showTreePopupMenu decides whether
		// the item is enabled.
		pasteTreeNodeToSelectedTreeNode();
	}

	void insertTreeMenuItem_actionPerformed(ActionEvent e)
	{
		performTreeAction(INSERT);
	}

	void moveUpTreeMenuItem_actionPerformed(ActionEvent e)
	{
		performTreeAction(MOVE_UP);
	}

	void moveDownTreeMenuItem_actionPerformed(ActionEvent e)
	{
		performTreeAction(MOVE_DOWN);
	}

	void deleteTreeMenuItem_actionPerformed(ActionEvent e)
	{
		performTreeAction(DELETE);
	}

	void addTreeMenuItem_actionPerformed(ActionEvent e)
	{
		// Add goes through the same performTreeAction path as its Ctrl+H key binding.
		performTreeAction(ADD);
	}
}
