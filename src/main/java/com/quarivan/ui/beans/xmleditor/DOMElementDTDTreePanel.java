/*
 * Shows, for the DOM node handed to setRootNode, a tree of the child elements the schema parser
 * allows under it. Each entry gets an enabled or disabled icon, depending on whether the parent
 * already holds as many children of that name as its maxOccurs permits. setRootNode reads the
 * schema type node and picks its element or group child, turns each ref into a NodeValue in the
 * model, then expandTree selects the first row and fills the attribute table. The add button
 * creates an element for the selected entry and hands it to the split tree panel. The move buttons
 * ask that panel to reorder, then refresh their own enabled state.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Display the DTD tree of the XML element node selected above. It lists child
 * objects based on DTD schema or DTD file rule definition.
 * <P>
 * @see DOMAttributeDTDTablePanel
 * <P>
 */
public class DOMElementDTDTreePanel extends JPanel
{

	/**
	 * Static, so each constructed panel reloads both icons in initImages and every panel's
	 * renderer uses the most recently loaded pair.
	 */
	private static ImageIcon disabledIcon;
	private static ImageIcon enabledIcon; 
	
	/**
	 * Supplies the document, the target node for added elements and the move operations; the move
	 * buttons take their enabled state from it.
	 */
	private DOMSplitTreePanel splitTreePanel;

	// Holds the attribute DTD table. Note that setting the current element node will
	// fill the table with validated attributes. 
	private DOMAttributeDTDTablePanel attributeDTDTable;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane scrollPane = new JScrollPane();
	private JTree dtdTree = new JTree();
	/**
	 * Its root DefaultMutableTreeNode is created once and reused: setRootNode replaces its user
	 * object and children instead of installing a new root.
	 */
	private ElementDTDTreeModel treeModel = new ElementDTDTreeModel();
	private ElementDTDCellRenderer cellRenderer = new ElementDTDCellRenderer();
	/**
	 * Both fields are set by setRootNode; while rootNode is null the renderer leaves the default
	 * icons in place.
	 */
	private SchemaParser schemaParser;
	private Node rootNode;
	private JPanel buttonPanel = new JPanel();
	private JButton addButton = new JButton();
	private JButton moveUpButton = new JButton();
	private JButton moveDownButton = new JButton();
	private FlowLayout flowLayout1 = new FlowLayout();

	
	/**
	 * Constructs a DOMElementDTDTreePanel instance.
	 * @param splitTreePanel The DOMSplitTreePanel instance.
	 * @param attributeDTDTable The DOMAttributeDTDTable instance.
	 */
	public DOMElementDTDTreePanel(DOMSplitTreePanel splitTreePanel, DOMAttributeDTDTablePanel attributeDTDTable)
	{
		this.splitTreePanel = splitTreePanel;
		this.attributeDTDTable = attributeDTDTable;
		// Order matters: preInit puts icons on the buttons, jbInit sets English tooltips, and
		// postInit then replaces those tooltips with localized text where it exists.
		preInit();
		try
		{
			jbInit();
		} catch (Exception e)
		{
			// A failure here is only printed; construction continues and postInit still runs on a
			// partly built panel.
			e.printStackTrace();
		}
		postInit();
	}
	
	/**
	 * Called immediately before jbInit()
	 */
	private void preInit()
	{
		initImages();
	}


	/**
	 * Called after jbInit()
	 */
	private void postInit()
	{
		initResources();
	}
	
	/**
	 * Initializes resources (localization).
	 */
	private void initResources()
	{
		String tooltip;
		
		// Each lookup replaces the English default from jbInit only when it returns non-null, so a
		// missing resource keeps the default.
		tooltip = XMLEditor.getResourceString("elementDTD.addToolTip");
		if (tooltip != null) {
			addButton.setToolTipText(tooltip);
		}

		tooltip = XMLEditor.getResourceString("elementDTD.upToolTip");
		if (tooltip != null) {
			moveUpButton.setToolTipText(tooltip);
		}

		tooltip = XMLEditor.getResourceString("elementDTD.downToolTip");
		if (tooltip != null) {
			moveDownButton.setToolTipText(tooltip);
		}
	}


	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		addButton.setToolTipText("Add the selected elements below to the XML tree above");
		addButton.setMnemonic('A');
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addButton_actionPerformed(e);
			}
		});
		moveUpButton.setToolTipText("Move up the selected tree node above");
		moveUpButton.setMnemonic('U');
		moveUpButton.setMargin(new Insets(0, 0, 0, 0));
		moveUpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveUpButton_actionPerformed(e);
			}
		});
		moveDownButton.setToolTipText("Move down the selected tree node above");
		moveDownButton.setMnemonic('D');
		moveDownButton.setMargin(new Insets(0, 0, 0, 0));
		moveDownButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveDownButton_actionPerformed(e);
			}
		});
		// Mouse release and up/down key release both refresh the attribute table from the current
		// selection, since no TreeSelectionListener is registered.
		dtdTree.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				dtdTree_mouseReleased(e);
			}
		});
		buttonPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		dtdTree.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				dtdTree_keyReleased(e);
			}
		});
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.add(addButton, null);
		buttonPanel.add(moveUpButton, null);
		buttonPanel.add(moveDownButton, null);
		scrollPane.getViewport().add(dtdTree, null);
		dtdTree.setModel(treeModel);
		dtdTree.setCellRenderer(cellRenderer);
		TreeSelectionModel model = dtdTree.getSelectionModel();
		// Single tree selection, so the lead selection path is the
		// only selected node that addButton and the attribute table have to handle.
		model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
	
	private void initImages()
	{
		ClassLoader cl = getClass().getClassLoader();
		// Images are loaded through the class loader from resource paths given by localized
		// strings; this runs before jbInit, so the buttons already have icons when they are laid
		// out.
		disabledIcon = new ImageIcon(cl.getResource(XMLEditor.getResourceString("elementDTD.disabledImage")));
		enabledIcon = new ImageIcon(cl.getResource(XMLEditor.getResourceString("elementDTD.enabledImage")));
		addButton.setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("elementDTD.addUpImage"))));
		moveUpButton.setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("elementDTD.upImage"))));
		moveDownButton.setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("elementDTD.downImage"))));
	}
	
	/**
	 * Sets the specified schema parser.
	 * @param schemaParser The schema parser
	 */
	public void setSchemaParser(SchemaParser schemaParser)
	{
		this.schemaParser = schemaParser;
	}
	
	/**
	 * Removes all data in the displayed tree rooted from the rootNode.
	 */
	public void clear()
	{
		// The root is hidden so its last label is not shown over an empty tree; setRootNode makes
		// it visible again.
		treeModel.clear();
		attributeDTDTable.clear();
		dtdTree.setRootVisible(false);
	}

	/**
	 * Sets the new root node. The tree under this node will be cleared.
	 * @param rootNode The new root node.
	 * @param schemaParser Schema parser.
	 */
	public void setRootNode(Node rootNode, SchemaParser schemaParser)
	{
		// Returns without changing anything when either argument is null, so the previous tree,
		// root node and parser stay in effect.
		if(rootNode == null || schemaParser == null) {
			return;
		}
		dtdTree.setRootVisible(true);
		this.rootNode = rootNode;
		this.schemaParser = schemaParser;
		// Move buttons are refreshed first; the validation-failure branch below may then disable
		// them again.
		enableDisableMoveButtons();
		
		// A null type node means the parser found no definition for this element; the tree then
		// shows one message child and all three buttons are disabled.
		Node typeNode = schemaParser.getTypeNode(rootNode);
		
		String rootNodeName = rootNode.getNodeName();
		treeModel.clear();
		DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode)treeModel.getRoot(); 
		rootTreeNode.setUserObject(new NodeValue(rootNodeName));
		if (typeNode == null) {
			treeModel.insertNodeInto(new DefaultMutableTreeNode(
					new NodeValue( "DTD validation failed. Invalid node."))
					, rootTreeNode, 0);
			addButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			expandTree();
			return;
		}
		
		NamedNodeMap attrNodeList = typeNode.getAttributes();
		NodeList typeNodeList = typeNode.getChildNodes();
		
		Node groupNode = null;
		Node elementNode = null;
		// Scans only the direct children of the type node; for group and element a later
		// occurrence overwrites an earlier one, so the last of each wins.
		ArrayList attributeList = new ArrayList(typeNodeList.getLength());
		for (int i = 0; i < typeNodeList.getLength(); i++) {

			Node node = typeNodeList.item(i);
			
			if (node.getNodeName().equals("group")) {
				groupNode = node;
			} else if (node.getNodeName().equals("element")) {
				elementNode = node;
			} else if (node.getNodeName().equals("attribute")) {
				attributeList.add(node);
			}
		}
		
		// No element or group means no child content is allowed; only the add button is disabled,
		// and the move buttons keep the state set above.
		if(groupNode == null && elementNode == null) {
			addButton.setEnabled(false);
			expandTree();
			return;
		}
		
		Node headerNode;
		// When both are present the element wins and the group is ignored.
		if (elementNode != null) {
			headerNode = elementNode;
		} else {
			headerNode = groupNode;
		}
		
		NamedNodeMap map = headerNode.getAttributes();
		String groupMinOccurs = null, groupMaxOccurs = null, groupOrder = null;
		String refName = null;
		
		// These bounds come from the chosen element or group node. For an element they go straight
		// into its single NodeValue; for a group they go to addGroupNodes, where maxOccurs "*"
		// overrides each child's own bounds.
		Attr attr = (Attr) map.getNamedItem("minOccurs");
		if (attr != null)
			groupMinOccurs = attr.getValue();
	
		attr = (Attr) map.getNamedItem("maxOccurs");
		if (attr != null)
			groupMaxOccurs = attr.getValue();
	

		// An element yields at most one entry, named by its ref; without a ref the tree shows only
		// the root. Either way it returns before the group handling.
		if(elementNode != null) {
			attr = (Attr)map.getNamedItem("ref");
			if(attr != null) {
				refName = attr.getValue();
				
				NodeValue nodeValue = new NodeValue(rootNode, refName,
						groupMinOccurs, groupMaxOccurs);
				addNode(nodeValue, rootTreeNode);
			}
			expandTree();
			return;
		}
		attr = (Attr) map.getNamedItem("order");
		if (attr != null)
			groupOrder = attr.getValue();
	
		// Add immediate group child nodes
		addGroupNodes(groupMinOccurs, groupMaxOccurs, groupNode.getChildNodes(),
				rootTreeNode);
		
		// Besides expanding, this selects the first row and refreshes the attribute table and add
		// button.
		expandTree();
	}
	
	/**
	 * Uses insertNodeInto, not a direct add, so the model fires an insertion event and the JTree
	 * shows the new row.
	 */
	private void addNode(NodeValue nodeValue, MutableTreeNode parentTreeNode)
	{
		treeModel.insertNodeInto(
				new DefaultMutableTreeNode(nodeValue),
				parentTreeNode, parentTreeNode.getChildCount());
	}
	
	/**
	 * Appends one entry per group child that has attributes and a ref attribute. Text nodes, whose
	 * getAttributes is null, and children without ref are skipped.
	 */
	private void addGroupNodes(String groupMinOccurs, String groupMaxOccurs,
			NodeList groupNodeList, MutableTreeNode parentTreeNode)
	{
		boolean enableAddButton = false;
		for (int i = 0; i < groupNodeList.getLength(); i++) {
			
			String name = null;
			
			Node node = groupNodeList.item(i);
			
			NamedNodeMap map = node.getAttributes();
			if (map == null) {
				continue;
			}
			Attr attr = (Attr) map.getNamedItem("ref");
			if (attr == null) {
				continue;
			}
			name = attr.getValue();
			String minOccursStr;
			String maxOccursStr;
			
			// A repeatable group makes every child 0..*; for example a child with maxOccurs="1"
			// inside a group with maxOccurs="*" stays enabled however many copies exist.
			if(groupMaxOccurs != null && groupMaxOccurs.equals("*")) {
				minOccursStr = "0";
				maxOccursStr = "*";
			}
			else {
				// Otherwise the child's own bounds are used, and missing ones fall back to
				// NodeValue's defaults of 0 and 1.
				minOccursStr=null;
				maxOccursStr=null;

				attr = (Attr) map.getNamedItem("minOccurs");

				if (attr != null)
					minOccursStr = attr.getValue();

				attr = (Attr) map.getNamedItem("maxOccurs");
				if (attr != null)
					maxOccursStr = attr.getValue();
			}
			// Each entry is tied to the panel's root DOM node, so isEnabled counts existing
			// children of that node.
			NodeValue nodeValue = new NodeValue(rootNode, name,
					minOccursStr, maxOccursStr);
			treeModel.insertNodeInto(
					new DefaultMutableTreeNode(nodeValue),
					parentTreeNode, parentTreeNode.getChildCount());
		}
	}

	/**
	 * Returns the occurrence of the specified child node name in
	 * the given parent node. 
	 * 
	 * @param parentNode The parent node.
	 * @param nodeName The name of the node to search.
	 */
	private int getNodeNameCount(Node parentNode, String nodeName)
	{
		// Counts only direct children whose node name matches exactly; for children <a/><b/><a/>
		// and name "a" it returns 2. A null argument or null child list gives 0.
		if (parentNode == null || nodeName == null) {
			return 0;
		}
		NodeList nodeList = parentNode.getChildNodes();
		if (nodeList == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if (nodeName.equals(child.getNodeName())) {
				count++;
			}
		}
		return count;
	}
	
	private void expandTree() {
		int rows = 0;
		rows = dtdTree.getRowCount(); 
		// The row count is read before expanding; the tree holds only the root and one level of
		// entries, so expanding the root row shows all of them.
		for(int i = 0; i < rows; i++) {
			dtdTree.expandRow(i);
		}
		dtdTree.getModel();
		// Row 0 is the root when it is visible; the root's NodeValue has no parent, so the refresh
		// below disables the add button.
		dtdTree.setSelectionInterval(0, 0);
		populateDTDTableWithSelectedNode();
	}

	/**
	 * Displays the given XML document in a hierarchical tree.
	 */
	private class ElementDTDTreeModel extends DefaultTreeModel
	{
		/**
		 * Set only through setRootNode; the panel itself fills the tree with insertNodeInto.
		 */
		Node rootNode;
		
		public ElementDTDTreeModel()
		{
			this(null);
		}

		public ElementDTDTreeModel(Node rootNode)
		{
			// Starts with an empty DefaultMutableTreeNode as root;
			// populateDTDTableWithSelectedNode's null check covers this root until the panel gives
			// it a NodeValue.
			super(new DefaultMutableTreeNode());
			setRootNode(rootNode);
		}

		/**
		 * Sets the root node.
		 * 
		 * @param rootNode
		 *            Root node
		 */
		public void setRootNode(Node rootNode)
		{
			this.rootNode = rootNode;
			clear();
			try {
				buildTree();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Announces a full structure change from the root so attached views rebuild all rows.
			fireTreeStructureChanged(this, new Object[] { getRoot() },
					new int[0], new Object[0]);
		}

		/**
		 * Clears all nodes except root node.
		 */
		public synchronized void clear()
		{
			// Keeps the root and its user object and removes only the children; reload notifies
			// listeners so the JTree drops the old rows.
			DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) getRoot();
			((DefaultMutableTreeNode) getRoot()).removeAllChildren();
			reload();
		}

		private void buildTree()
		{
			if (rootNode == null) {
				return;
			}
			NodeList nodes = rootNode.getChildNodes();
			
			int len = (nodes != null ? nodes.getLength() : 0);
			MutableTreeNode root = (MutableTreeNode) getRoot();
		}

	}
	
	
    /**
     * Represents a DOM 2 tree node value.
     */
    private class NodeValue
    {
    	/**
    	 * parentNode is the DOM node whose children are counted, and nodeName is both the element
    	 * name to create and the displayed label.
    	 */
    	public Node parentNode;
        public String nodeName;
        public int minOccurs;
        public int maxOccurs;

        public NodeValue(String nodeName)
        {
        	this(null, nodeName, null, null);
        }
        
        /**
         * Constructs a NodeValue object.
         * @param parentNode The parent node.
         * @param nodeName The node name.
         * @param minOccursStr If null then default to 0.
         * @param maxOccursStr If null then default to 1. If "*" then infinite.  
         */
        public NodeValue(Node parentNode, String nodeName, String minOccursStr, String maxOccursStr)
        {
        	this.parentNode = parentNode;
            this.nodeName = nodeName;
            // "*" maps to Integer.MAX_VALUE, null to 1, and any other string is parsed as a
            // decimal integer; a non-numeric value throws NumberFormatException out of the
            // constructor.
            if(maxOccursStr != null) {
                if(maxOccursStr.equals("*")) {
                	this.maxOccurs = Integer.MAX_VALUE;
                }
                else {
                 	this.maxOccurs = Integer.parseInt(maxOccursStr);
                }
            } 
            else {
            	this.maxOccurs = 1;
            }
            
    		// A missing minOccurs defaults to 0; for example (null, "3") gives minOccurs 0 and
    		// maxOccurs 3.
    		if (minOccursStr != null) {
    			this.minOccurs = Integer.parseInt(minOccursStr);
    		} else {
    			this.minOccurs = 0;
    		}
        }
        
        /**
         * Returns true if the associated element of this node is still
         * enabled, that is, the max allowable count has not been reached.
         */
        public boolean isEnabled()
        {
        	// The root entry, built with the one-argument constructor, has no parent and is always
        	// disabled.
        	if (parentNode == null) { 
        		return false; // root node
        	}
        	// For example, with maxOccurs 1 and one existing child of that name, 1 < 1 is false
        	// and the entry is disabled. The count is recomputed on every call, so it follows the
        	// current document.
        	int count = getNodeNameCount(parentNode, nodeName);
        	return count < maxOccurs;
        }

        /**
         * The default JTree rendering uses this string as the row label.
         */
        public String toString()
        {
            return this.nodeName;
        }
    }
	

	private class ElementDTDCellRenderer extends
			DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			Component comp = super.getTreeCellRendererComponent(tree, value,
					sel, expanded, leaf, row, hasFocus);

			// Only a JLabel can take an icon; anything else is returned as the superclass built
			// it.
			if (comp instanceof JLabel == false) {
				return comp;
			}
			if (rootNode == null) {
				return comp;
			}
			JLabel label = (JLabel) comp;
			if (value instanceof DefaultMutableTreeNode) {

				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
				Object obj = treeNode.getUserObject();
				if (obj instanceof NodeValue) {
					NodeValue nodeValue = (NodeValue) obj;
					// The icon and enabled look are recomputed on each paint from the live child
					// count, so a repaint after adding an element can switch an entry to disabled.
					if (!nodeValue.isEnabled()) {
						label.setIcon(disabledIcon);
					} else {
						label.setIcon(enabledIcon);
					}
					label.setEnabled(nodeValue.isEnabled());
				}
			}
			return label;
		}
	}

	void addButton_actionPerformed(ActionEvent e)
	{
		TreePath path = dtdTree.getLeadSelectionPath();
		// Nothing happens with no selection, with the root row selected, for a disabled entry or
		// when the split panel has no document.
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		if (treeNode == null || treeNode == treeModel.getRoot()) {
			return;
		}
		NodeValue nodeValue = (NodeValue) treeNode.getUserObject();
		if (!nodeValue.isEnabled()) {
			return;
		}
		Document doc = splitTreePanel.getDocument();
		if (doc == null) {
			return;
		}
		// The element is created by the panel's document, so it belongs to that document, and the
		// split panel inserts it under its own selected node.
		Element element = doc.createElement(nodeValue.nodeName);
		splitTreePanel.addNodeToSelectedTreeNode(element);
	}
	
	void moveUpButton_actionPerformed(ActionEvent e)
	{
		// The selected node's position changes, so the move buttons are queried again afterwards.
		splitTreePanel.moveSelectedNodeUp();
		enableDisableMoveButtons();
	}
	
	void moveDownButton_actionPerformed(ActionEvent e)
	{
		splitTreePanel.moveSelectedNodeDown();
		enableDisableMoveButtons();
	}
	
	/**
	 * Enables/disables move up and down buttons.
	 */
	void enableDisableMoveButtons()
	{
		// Both states come from the split tree panel, which owns the selection being moved.
		moveUpButton.setEnabled(splitTreePanel.isMoveUpEnabled());
		moveDownButton.setEnabled(splitTreePanel.isMoveDownEnabled());
	}

	void dtdTree_mouseReleased(MouseEvent e)
	{
		populateDTDTableWithSelectedNode();
	}

	void dtdTree_keyReleased(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		// Only the up and down arrow keys trigger a refresh.
		switch(keyCode) {
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_UP:
			populateDTDTableWithSelectedNode();
			break;
		}
	}

	private void populateDTDTableWithSelectedNode()
	{
		// Populate the attribute DTD table based on the selected
		// node.
		TreePath path = dtdTree.getLeadSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		NodeValue nodeValue = (NodeValue) treeNode.getUserObject();
		// The type node is looked up by the entry's name, not by its DOM node. The add button then
		// follows the same isEnabled rule the renderer uses.
		if (nodeValue == null || schemaParser == null) {
			return;
		}
		Node typeNode = schemaParser.getTypeNode(nodeValue.nodeName);
		SchemaParser.AttributeInfo[] attrInfo = schemaParser.getAttrInfo(null, typeNode);
		attributeDTDTable.buildTable(attrInfo);
		addButton.setEnabled(nodeValue.isEnabled());
	}
}
