package com.quarivan.ui.beans.xmleditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * DOMTreeModel class maps XML DOM nodes to TreeNodes
 */
public class DOMTreeModel extends DefaultTreeModel implements Serializable {
	/**
	 * The model root is a placeholder DefaultMutableTreeNode that buildTree never maps to a DOM
	 * node. The document's tree node is its child.
	 */
	private Document document;
	/**
	 * Read only when nodes are built or inserted. Changing it does not rebuild the tree; call
	 * setDocument again for it to take effect.
	 */
	private boolean showAttributes = true;
	/**
	 * Maps tree node to DOM node, and treeNodeMap holds the reverse. Every method that creates,
	 * replaces or removes tree nodes updates both, so lookups work in either direction.
	 */
	private HashMap nodeMap = new HashMap();
	private HashMap treeNodeMap = new HashMap();

	public DOMTreeModel() {
		this(null);
	}

	public DOMTreeModel(Document document) {
		super(new DefaultMutableTreeNode());
		setDocument(document);
	}

	synchronized public void setDocument(Document document) {
		this.document = document;
		// Clearing first drops the previous document's mappings, so its nodes cannot be found
		// through getNode or getTreeNode.
		clear();
		try {
			buildTree();
		} catch (Exception ex) {
			// A failing build is only printed. The model keeps whatever was built before the
			// failure.
			ex.printStackTrace();
		}
		// Fired even when the build failed or the document is null, so views always re-read from
		// the root.
		fireTreeStructureChanged(this, new Object[] { getRoot() }, new int[0],
				new Object[0]);
	}

	public void setShowAttributes(boolean showAttributes) {
		this.showAttributes = showAttributes;
	}

	synchronized public void clear() {
		DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) getRoot();
		((DefaultMutableTreeNode) getRoot()).removeAllChildren();
		nodeMap.clear();
		treeNodeMap.clear();
		reload();
	}

	public Document getDocument() {
		return document;
	}

	public Node getNode(Object treeNode) {
		return (Node) nodeMap.get(treeNode);
	}

	public MutableTreeNode getTreeNode(Node node) {
		return (MutableTreeNode) treeNodeMap.get(node);
	}

	/**
	 * Searches for the specified child node in the specified parent's children
	 * nodes. Nodes are matched by name.
	 * 
	 * @param childNode
	 *            The node to search
	 * @param parent
	 *            Parent tree node of child.
	 * @return the tree node of the matching child node. Null if no match is
	 *         found.
	 */
	public MutableTreeNode findTreeNode(Node childNode, MutableTreeNode parent) {
		// Matching is by node name only: the first DOM child of the parent with the same name
		// wins, even when it is a different node. Returns null when parent has no mapped DOM node,
		// such as the model root, or when the matching child has no tree node.
		Node parentNode = getNode(parent);
		Node node = null;
		if (parentNode != null) {
			System.out.println("Parent node = " + parentNode.getNodeName());
			System.out.println("childNode = " + childNode.getNodeName());
			NodeList parentNodeList = parentNode.getChildNodes();
			for (int i = 0; i < parentNodeList.getLength(); i++) {
				node = parentNodeList.item(i);
				System.out.println("node in parent = " + node.getNodeName());
				if (childNode.getNodeName().equals(node.getNodeName())) {
					return getTreeNode(node);
				}
			}
		}
		return null;
	}

	private void buildTree() {
		// A null document leaves only the empty root. Only element children of the document are
		// added under the document's tree node. Document-level comments, processing instructions
		// and doctype get no tree node.
		if (document == null) {
			return;
		}

		NodeList nodes = document.getChildNodes();
		int len = nodes != null ? nodes.getLength() : 0;
		MutableTreeNode root = (MutableTreeNode) getRoot();
		MutableTreeNode docTreeNode = insertDocumentNode(document, root);
		for (int i = 0; i < len; i++) {
			Node node = nodes.item(i);
			switch (node.getNodeType()) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				addElementTreeNode(node, docTreeNode);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inserts ancestor nodes to the tree model. The node values are carried
	 * over from the current document and no new document nodes are generated.
	 * 
	 * @param childNode
	 *            the child node whose ancestors are to be inserted
	 * @param parent
	 *            The parent tree node; currently not used.
	 */
	public MutableTreeNode insertAncestors(Node childNode,
			MutableTreeNode parent) {
		Document doc = childNode.getOwnerDocument();
		// nodes is ordered from childNode outward. For document/root/a/b with childNode b it
		// becomes [b, a, root, document]. Dropping the last entry leaves root as childRootNode.
		Vector nodes = new Vector(10);
		Node parentNode = childNode.getParentNode();
		nodes.addElement(childNode);
		while (parentNode != null) {
			nodes.addElement(parentNode);
			parentNode = parentNode.getParentNode();
		}
		Node childRootNode = null;
		if (nodes.size() > 0) {
			// The outermost entry is taken to be the document node. A node with no parent is its
			// own only entry and is dropped, leaving childRootNode null.
			nodes.removeElementAt(nodes.size() - 1); // Remove the document node
		}
		if (nodes.size() > 0) { // Get child root node
			childRootNode = (Node) nodes.elementAt(nodes.size() - 1);
		}
		MutableTreeNode rootTreeNode = (MutableTreeNode) getRoot();
		MutableTreeNode parentTreeNode = rootTreeNode;

		// The treeRootNode is the model tree root node
		Node treeRootNode = getNode(rootTreeNode);
		MutableTreeNode retVal = null;

		// The model root built by buildTree has no mapped DOM node. In that case the whole
		// top-level element subtree is added under the model root and its tree node is returned.
		if (treeRootNode == null) { // no root node - set the root node
			retVal = addElementTreeNode(childRootNode != null ? childRootNode
					: childNode, rootTreeNode);
			reload();
			return retVal;
		}

		// root element found
		int startIndex = 0;
		if (childRootNode != null) {

			// add only if the childRootNode name is equal to
			// the treeRootNode name
			if (childRootNode.getNodeName().equals(treeRootNode.getNodeName())) {
				// With [b, a, root] startIndex is 1, so only a is inserted. Index 0, the child
				// itself, is handled after the loop. The top element at the last index stands for
				// the model root.
				startIndex = nodes.size() - 2; // skip the root element
				if (startIndex >= 0) {
					for (int i = startIndex; i > 0; i--) { // add ancestor
						// nodes, excluding
						// the last node
						// (child node)
						Node node = (Node) nodes.elementAt(i);
						System.out.println("node = " + node.getNodeName());
						parentTreeNode = insertNodeOnly(node, parentTreeNode);
					}
				}

				// check for existing child node
				MutableTreeNode treeNode = findTreeNode(childNode,
						parentTreeNode);
				// A same-named child already present is reused. Otherwise addChildNode also
				// appends childNode to the mapped DOM parent.
				if (treeNode == null) {
					treeNode = addChildNode(childNode, parentTreeNode);
				}
				reload();
				return treeNode;

			} else {
				retVal = addElementTreeNode(childRootNode, rootTreeNode);
				reload();
				return retVal;
			}
		}

		// childRootNode is null
		retVal = addElementTreeNode(childNode, rootTreeNode);
		reload();
		return retVal;
	}

	/**
	 * Inserts the specified node as a branch of this tree. If a branch with the
	 * same signature is found then the specified node will not be added. Note
	 * that node signature is simply the node's name.
	 * 
	 * @param branchNode
	 *            child node or an xml branch
	 */
	public MutableTreeNode insertBranch(Node branchNode) {
		if (branchNode == null) {
			return null;
		}
		Document doc = branchNode.getOwnerDocument();

		// insert ancestor nodes first
		Vector nodes = new Vector(10);
		Node parentNode = branchNode.getParentNode();
		nodes.addElement(branchNode);
		while (parentNode != null) {
			nodes.addElement(parentNode);
			parentNode = parentNode.getParentNode();
		}
		Node childRootNode = null;
		if (nodes.size() > 0) {
			nodes.removeElementAt(nodes.size() - 1); // Remove the document node
			if (nodes.size() > 0) { // Get child root node
				childRootNode = (Node) nodes.elementAt(nodes.size() - 1);
			}
		}
		// A node with no parent, or a document node, yields no top element, and nothing is
		// inserted.
		if (childRootNode == null) {
			return null;
		}

		// start inserting the ancestor nodes
		MutableTreeNode rootTreeNode = (MutableTreeNode) getRoot();
		MutableTreeNode parentTreeNode = getTreeNode(document) != null ? getTreeNode(document)
				: rootTreeNode;

		// Unlike insertAncestors, startIndex includes the top element. With [b, a, root] it is 2,
		// so root and a go through insertNodeOnly, and b is handled after the loop.
		int startIndex = nodes.size() - 1;
		if (startIndex >= 0) {
			for (int i = startIndex; i > 0; i--) { // excluding the last
				// node (child node)
				Node node = (Node) nodes.elementAt(i);
				parentNode = getNode(parentTreeNode);
				System.out.println("node = " + node.getNodeName());
				if (parentNode == null) {
					System.out.println("parent node = null");
				} else {
					System.out.println("parent node = "
							+ parentNode.getNodeName());
				}
				if (node.getNodeType() == Node.DOCUMENT_NODE) {
					System.out.println("node = Document node");
				}
				// Ancestors found by name reuse the existing tree node. New ones are added
				// tree-only and mapped to the branch's own DOM ancestors, so the model's DOM is
				// not changed for them.
				parentTreeNode = insertNodeOnly(node, parentTreeNode);
			}
		}

		// A same-named child found here is returned as is, and branchNode is not added. Otherwise
		// addChildNode appends branchNode to the mapped DOM parent, and DOM appendChild first
		// detaches it from its current parent.
		MutableTreeNode treeNode = findTreeNode(branchNode, parentTreeNode);
		if (treeNode == null) { // child node not found
			treeNode = addChildNode(branchNode, parentTreeNode);
		}
		reload();
		return treeNode;
	}

	/**
	 * Inserts a new tree node with the specified child node. The parent tree
	 * node may be obtained from the parent's child nodes.
	 * 
	 * @param childNode
	 *            the child node to insert
	 * @param parentTreeNode
	 *            Parent's tree node that the found node will be appened to.
	 */
	private MutableTreeNode insertNodeOnly(Node childNode,
			MutableTreeNode parentTreeNode) {
		// Tree-only: a missing node is appended as the last tree child and mapped, but never added
		// to the DOM.
		MutableTreeNode treeNode = findTreeNode(childNode, parentTreeNode);
		if (treeNode != null) {
			return treeNode; // Found a node, so return it.
		}
		treeNode = addTreeNode(childNode, parentTreeNode, true);
		treeNodeMap.put(childNode, treeNode);
		return treeNode;
	}

	/**
	 * Adds a child node to the specified tree node.
	 * 
	 * @param childNode
	 *            The child node to add
	 * @param parentTreeNode
	 *            The tree node to add the specified child node to
	 * @param treeOnly
	 *            If true then only the tree node is added. If false the child
	 *            node is also added to the specified parent tree node.
	 */
	private MutableTreeNode addChildNode(Node childNode,
			MutableTreeNode parentTreeNode, boolean treeOnly) {
		// A null node adds nothing and returns null.
		if (childNode == null) {
			return null; // nothing to add
		}

		// add document node
		MutableTreeNode root = (MutableTreeNode) getRoot();
		MutableTreeNode newTreeNode = null;
		switch (childNode.getNodeType()) {
		case org.w3c.dom.Node.DOCUMENT_NODE:
			// A document node always goes under the model root, whatever parentTreeNode is.
			newTreeNode = insertDocumentNode(childNode, root);
			break;
		case org.w3c.dom.Node.ELEMENT_NODE:
			// With treeOnly false, the element is appended to the DOM node mapped to
			// parentTreeNode. Only then is its tree subtree built, including attributes and
			// children.
			if (!treeOnly) {
				Node parentNode = (Node) nodeMap.get(parentTreeNode);
				parentNode.appendChild(childNode);
			}
			newTreeNode = addElementTreeNode(childNode, parentTreeNode);
			break;
		case org.w3c.dom.Node.TEXT_NODE:
			newTreeNode = addTextTreeNode((Text) childNode, parentTreeNode,
					treeOnly);
			break;
		case org.w3c.dom.Node.ATTRIBUTE_NODE:
			// The attribute is set on the mapped element. The returned tree node is
			// parentTreeNode; no attribute tree node is created here.
			newTreeNode = insertAttributeNode((Attr) childNode, parentTreeNode);
			break;
		case org.w3c.dom.Node.CDATA_SECTION_NODE:
		case org.w3c.dom.Node.COMMENT_NODE:
			newTreeNode = addCharacterDataTreeNode((CharacterData) childNode,
					parentTreeNode, treeOnly);
			break;
		case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
			newTreeNode = addProcessingInstructionTreeNode(
					(ProcessingInstruction) childNode, parentTreeNode, treeOnly);
			break;
		// Other node types, such as entity references, change nothing and return null.
		default:
			break;
		}
		return newTreeNode;
	}

	/**
	 * Adds the specified child node to the tree model
	 * 
	 * @param childNode
	 *            The child node to add
	 * @param parentTreeNode
	 *            The tree node that the child node will be added to
	 */
	public MutableTreeNode addChildNode(Node childNode,
			MutableTreeNode parentTreeNode) {
		return addChildNode(childNode, parentTreeNode, false);
	}

	/**
	 * Adds the node to the tree model.
	 * 
	 * @param childNode
	 *            The child node to add
	 * @param parentNode
	 *            Parent node of child
	 * @param childTreeNode
	 *            The tree node that will be added to the specified parent tree
	 *            node.
	 * @param parentTreeNode
	 *            The parent tree node that the child tree node will be added
	 */
	public void addChildTreeNode(Node childNode, Node parentNode,
			MutableTreeNode childTreeNode, MutableTreeNode parentTreeNode) {
		// The identity checks avoid re-appending a node already in place, which would move it to
		// the last position. childTreeNode must already mirror childNode's subtree for the map
		// pass below.
		if (parentNode != childNode.getParentNode()) {
			parentNode.appendChild(childNode);
		}
		if (parentTreeNode != childTreeNode.getParent()) {
			insertNodeInto(childTreeNode, parentTreeNode,
					parentTreeNode.getChildCount());
		}

		addNodeToMaps(childNode, childTreeNode);
	}

	// Recursive
	private void addNodeToMaps(Node node, MutableTreeNode treeNode) {
		// Children are paired by position: the i-th child tree node is mapped to the i-th DOM
		// child. Both must hold the same nodes in the same order, and getChildAt throws when the
		// tree node has fewer children. Attributes are not DOM children and are not visited.
		nodeMap.put(treeNode, node);
		treeNodeMap.put(node, treeNode);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			MutableTreeNode childTreeNode = (MutableTreeNode) treeNode
					.getChildAt(i);
			addNodeToMaps(childNode, childTreeNode);
		}
	}

	/**
	 * Moves the specified tree node up, above the adjacent upper sibling node
	 * of this node.
	 * 
	 * @param treeNode
	 *            The tree node that will be move up
	 * @return true if the specified tree node has been moved up, false
	 *         otherwise. False indicates that the specified tree node is null,
	 *         the very first node or directly below an attribute tree node.
	 */
	public boolean moveNodeUp(MutableTreeNode treeNode) {
		if (treeNode == null) {
			return false;
		}
		MutableTreeNode parentTreeNode = (MutableTreeNode) treeNode.getParent();
		int index = parentTreeNode.getIndex(treeNode);
		if (index <= 0) {
			return false;
		}
		MutableTreeNode treeNodeAbove = (MutableTreeNode) parentTreeNode
				.getChildAt(index - 1);
		if (getNode(treeNodeAbove) instanceof Attr) {
			return false;
		}
		// The sibling above is passed first, so swapTreeNodes sees index1 < index2.
		swapTreeNodes(treeNodeAbove, treeNode);
		return true;
	}

	/**
	 * Moves the specified tree node down, below the adjacent lower sibling node
	 * of this node.
	 * 
	 * @param treeNode
	 *            The tree node that will be move down.
	 * @return true if the specified tree node has been moved down, false
	 *         otherwise. False indicates that the specified tree node is null
	 *         or the very last node.
	 */
	public boolean moveNodeDown(MutableTreeNode treeNode) {
		if (treeNode == null) {
			return false;
		}
		MutableTreeNode parentTreeNode = (MutableTreeNode) treeNode.getParent();
		int index = parentTreeNode.getIndex(treeNode);
		if (index >= parentTreeNode.getChildCount() - 1) {
			return false;
		}
		MutableTreeNode treeNodeBelow = (MutableTreeNode) parentTreeNode
				.getChildAt(index + 1);
		// The sibling below is passed first, so swapTreeNodes sees index1 > index2.
		swapTreeNodes(treeNodeBelow, treeNode);
		return true;
	}

	/* Swaps the position of the specified tree nodes */
	private void swapTreeNodes(MutableTreeNode treeNode1,
			MutableTreeNode treeNode2) {
		// Both tree nodes are removed with removal events, then re-inserted through
		// insertNodeInto, so the view sees each step. The mapped DOM nodes are reordered to match.
		if (treeNode1 == null || treeNode2 == null) {
			return;
		}
		MutableTreeNode parentTreeNode1 = (MutableTreeNode) treeNode1
				.getParent();
		MutableTreeNode parentTreeNode2 = (MutableTreeNode) treeNode2
				.getParent();

		// remove tree nodes and fire events to refresh the view.
		int index1 = parentTreeNode1.getIndex(treeNode1);
		int index2 = parentTreeNode2.getIndex(treeNode2);
		parentTreeNode1.remove(index1);
		nodesWereRemoved(parentTreeNode1, new int[] { index1 },
				new Object[] { treeNode1 });
		// Re-read after treeNode1 is removed. When treeNode1 sat above treeNode2 in the same
		// parent, treeNode2 has moved up by one. Example: index1 = 2 and index2 = 3 give
		// removeIndex2 = 2.
		int removeIndex2 = parentTreeNode2.getIndex(treeNode2);
		parentTreeNode2.remove(removeIndex2);
		nodesWereRemoved(parentTreeNode2, new int[] { removeIndex2 },
				new Object[] { treeNode2 });

		// re-insert nodes and fire events again
		Node node1 = (Node) nodeMap.get(treeNode1);
		Node node2 = (Node) nodeMap.get(treeNode2);
		Node parentNode1 = (Node) nodeMap.get(parentTreeNode1);
		Node parentNode2 = (Node) nodeMap.get(parentTreeNode2);
		// Re-insertion uses the indices from before removal, lower index first, so the higher
		// index is valid again once the first node is back. Example: moving index 3 up puts
		// treeNode2 back at 2 and treeNode1 at 3.
		if (parentTreeNode1 == parentTreeNode2) { // same parent, so just swap them in the parent tree node
			if (index1 < index2) {
				insertNodeInto(treeNode2, parentTreeNode1, index1);
				insertNodeInto(treeNode1, parentTreeNode2, index2);
				// This DOM reordering assumes node1 directly precedes node2, as moveNodeUp passes
				// them. node1, node2, X becomes node2, node1, X: node1 is re-inserted before X, or
				// appended when node2 was last.
				parentNode1.insertBefore(node2, node1);
				parentNode1.removeChild(node1);
				Node node = node2.getNextSibling();
				if (node == null) {
					parentNode2.appendChild(node1);
				} else {
					parentNode2.insertBefore(node1, node);
				}
			} else {
				insertNodeInto(treeNode1, parentTreeNode1, index2);
				insertNodeInto(treeNode2, parentTreeNode2, index1);
				// Mirror case for moveNodeDown, where node2 directly precedes node1. node2, node1,
				// X becomes node1, node2, X.
				parentNode1.insertBefore(node1, node2);
				parentNode1.removeChild(node2);
				Node node = node1.getNextSibling();
				if (node == null) {
					parentNode1.appendChild(node2);
				} else {
					parentNode1.insertBefore(node2, node);
				}
			}
		}
	}

	/**
	 * Replaces the specified node with the new node.
	 * 
	 * @param newNode
	 *            The new node that replaces the specified old node.
	 * @param oldNode
	 *            The old node is being replaced.
	 */
	public void replaceNode(Node newNode, Node oldNode) {
		if (oldNode == null) {
			return;
		}
		// An attribute has no parent node: it is swapped on its owner element.
		if (oldNode.getNodeType() == Node.ATTRIBUTE_NODE && ((Attr) oldNode).getOwnerElement() != null) {
			Element owner = ((Attr) oldNode).getOwnerElement();
			owner.removeAttributeNode((Attr) oldNode);
			owner.setAttributeNode((Attr) newNode);
			return;
		}
		Node parentNode = oldNode.getParentNode();
		if (parentNode == null) {
			return;
		}
		// The DOM is changed first. When oldNode has no tree node, the call stops after the DOM
		// replacement.
		parentNode.replaceChild(newNode, oldNode);
		MutableTreeNode treeNode = (MutableTreeNode) treeNodeMap.get(oldNode);
		if (treeNode == null) {
			return;
		}
		// Only this tree node is relabelled and remapped. Its child tree nodes keep their mappings
		// to oldNode's children.
		treeNode.setUserObject(getNodeNameForTree(newNode));
		treeNodeMap.put(newNode, treeNode);// map newNode to the tree node in treeNodeMap
		nodeMap.put(treeNode, newNode);// replace oldNode with newNode in nodeMap
	}

	private void removeNode(Node node, ArrayList nodeArray) {
		if (node == null) {
			return;
		}
		// The DOM node is detached even when it has no tree node. The tree and maps change only
		// when a tree node exists.
		Node parentNode = node.getParentNode();
		if (parentNode != null) {
			parentNode.removeChild(node);
		}
		MutableTreeNode treeNode = (MutableTreeNode) treeNodeMap.get(node);
		if (treeNode == null) {
			return;
		}
		removeNodeFromParent(treeNode);
		// Runs after the DOM removal. A detached node keeps its own children, so the whole subtree
		// is still walked.
		removeNodeFromMaps(node, nodeArray);
	}

	/**
	 * Removes the specified node from this tree.
	 * 
	 * @param node
	 *            Node to remove
	 */
	public void removeNode(Node node) {
		removeNode(node, null);
	}

	/**
	 * Removes the specified node from this tree. This method differs from
	 * removeNode(Node) in that the ArrayList returned from this method contains
	 * NodePair objects. The NodePair objects contain all the node map pairs
	 * that have been removed from this model.
	 * 
	 * @param node
	 *            Node to remove
	 * @return A list of NodePair objects representing the removed nodes. Each
	 *         node pair contains the node map entry.
	 */
	public ArrayList removeNodeAndGetPairs(Node node) {
		ArrayList nodeArray = new ArrayList(14);
		removeNode(node, nodeArray);
		return nodeArray;
	}

	// Recursive
	private void removeNodeFromMaps(Node node, ArrayList nodeArray) {
		// Follows DOM children, not tree children, so pairs are collected in pre-order: a node
		// before its descendants. A DOM node without a tree node still yields a NodePair with a
		// null tree node.
		TreeNode treeNode = (TreeNode) treeNodeMap.get(node);
		treeNodeMap.remove(node);
		nodeMap.remove(treeNode);

		if (nodeArray != null) {
			nodeArray.add(new NodePair(node, treeNode));
		}

		node.getChildNodes();
		Node childNode = node.getFirstChild();
		while (childNode != null) {
			removeNodeFromMaps(childNode, nodeArray);
			childNode = childNode.getNextSibling();
		}
	}

	public void removeAttribute(Element elm, Attr attribute) {
		if ((elm == null) || (attribute == null))
			return;

		// Only the DOM is changed. An attribute tree node shown for it stays in the tree and the
		// maps.
		elm.removeAttributeNode(attribute);
	}

	/**
	 * Inserts the node before the specified tree node under the specified
	 * tree's parent. For example, insertBeforeNode(node1, node2) will insert
	 * node1 above node2 and node1 will be a sibling of node2.
	 * 
	 * @param node
	 *            the new node to be inserted
	 * @param referenceTreeNode
	 *            tree node indicating where the new node is to be inserted.
	 */
	public MutableTreeNode insertBeforeNode(Node node,
			MutableTreeNode referenceTreeNode) {
		if ((node == null) || (referenceTreeNode == null))
			return null;

		Node referenceNode = getNode(referenceTreeNode);
		if (referenceNode == null)
			return null;

		MutableTreeNode treeNode = null;
		// With attributes hidden, an attribute goes onto the reference element, replacing any
		// attribute of the same name. No tree node is made, so null is returned.
		if ((node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE)
				&& (showAttributes == false)) {
			if (referenceNode instanceof Element) {
				Element elm = (Element) referenceNode;
				elm.setAttributeNode((Attr) node);
			} else {
				referenceNode.getParentNode().insertBefore(node,
						referenceNode);
			}
		} else {
			if ((node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE)
					&& (getNode(referenceTreeNode.getParent()) instanceof Element)) {
				((Element) getNode(referenceTreeNode.getParent()))
						.setAttributeNode((Attr) node);
			} else {
				referenceNode.getParentNode().insertBefore(node,
						referenceNode);
			}

			// insert tree node
			treeNode = getTreeNode(node);
			if (treeNode == null) {
				treeNode = new DefaultMutableTreeNode(getNodeNameForTree(node));
				treeNodeMap.put(node, treeNode);
				nodeMap.put(treeNode, node);
				int index = getIndexOfChild(referenceTreeNode.getParent(),
						referenceTreeNode);
				insertNodeInto(treeNode,
						(MutableTreeNode) referenceTreeNode.getParent(), index);
			}
		}

		return treeNode;
	}

	/**
	 * Determines if the specified child node is a direct child of the
	 * specified parent node.
	 * 
	 * @param childNode
	 *            child node
	 * @param parentNode
	 *            parent node of the child
	 * @return true if the child node is found in the parent node, false
	 *         otherwise.
	 */
	private boolean hasChildNode(Node childNode, Node parentNode) {
		if ((childNode == null) || (parentNode == null))
			return false;

		// Compares identity, not name, unlike findTreeNode.
		Node node = parentNode.getFirstChild();
		while (node != null) {
			if (node == childNode)
				return true;

			node = node.getNextSibling();
		}

		return false;
	}

	/**
	 * Inserts a new child node with the specified ref child node under the
	 * specified parent. Both tree nodes and DOM nodes will be updated. This
	 * method facilitates tree transformation by allowing the user to insert
	 * nodes between existing parent-child trees.
	 * 
	 * @param childNode
	 *            New child node to insert
	 * @param refChildNode
	 *            The ref child node to follow the specified child node
	 * @param parentNode
	 *            Parent node whose children will contain the new child node
	 *            before the ref child node.
	 */
	public void insertBeforeChildNode(Node childNode, Node refChildNode,
			Node parentNode, MutableTreeNode childTreeNode,
			MutableTreeNode referenceTreeNode,
			MutableTreeNode parentTreeNode) {
		if (childNode == null) {
			return;
		}

		// A null refChildNode appends at the end of parentNode. A node already under parentNode is
		// not moved.
		if (parentNode != childNode.getParentNode()) {
			if (refChildNode == null) {
				parentNode.appendChild(childNode);
			} else {
				parentNode.insertBefore(childNode, refChildNode);
			}
		}
		if (parentTreeNode != childTreeNode.getParent()) {
			// A null referenceTreeNode appends at the end. Otherwise it must be a child of
			// parentTreeNode, since a non-child gives index -1, which insertNodeInto cannot take.
			if (referenceTreeNode == null) {
				insertNodeInto(childTreeNode, parentTreeNode,
						parentTreeNode.getChildCount());
			} else {
				insertNodeInto(childTreeNode, parentTreeNode,
						parentTreeNode.getIndex(referenceTreeNode));
			}
		}
		addNodeToMaps(childNode, childTreeNode);

	}

	/**
	 * Inserts a new child node with the specified ref child node under the
	 * specified parent. Both tree nodes and DOM nodes will be updated. This
	 * method facilitates tree transformation by allowing the user to insert
	 * nodes between existing parent-child trees.
	 * 
	 * @param childNode
	 *            New child node to insert
	 * @param refChildNode
	 *            The ref child node to follow the specified child node
	 * @param parentTreeNode
	 *            Parent tree node whose children will contain the new child
	 *            node if there is more than one rooted node.
	 * @return the new tree node inserted.
	 */
	public MutableTreeNode insertBeforeChildNode(Node childNode,
			Node refChildNode, MutableTreeNode parentTreeNode) {
		return insertBeforeChildNode(childNode, refChildNode, parentTreeNode,
				false);
	}

	/**
	 * Inserts a new child node with the specified ref child node under the
	 * specified parent. Both tree nodes and DOM nodes will be updated. This
	 * method facilitates tree transformation by allowing the user to insert
	 * nodes between existing parent-child trees.
	 * 
	 * @param childNode
	 *            New child node to insert
	 * @param refChildNode
	 *            The ref child node to follow the specified child node
	 * @param parentTreeNode
	 *            Parent tree node whose children will contain the new child
	 *            node if there is more than one rooted node.
	 * @param treeOnly
	 *            If true then only the tree node is inserted before the
	 *            specified ref child tree node. If false then both the DOM node
	 *            and the tree node are inserted before the the ref child nodes.
	 * @return the new tree node inserted.
	 */
	public MutableTreeNode insertBeforeChildNode(Node childNode,
			Node refChildNode, MutableTreeNode parentTreeNode,
			boolean treeOnly) {
		if ((childNode == null) || (refChildNode == null))
			return null;

		MutableTreeNode root = (MutableTreeNode) getRoot();
		MutableTreeNode newTreeNode = null;
		// Only text, CDATA, comment and processing instruction nodes are inserted. Elements,
		// attributes and other types return null with both trees unchanged.
		switch (childNode.getNodeType()) {
		case org.w3c.dom.Node.TEXT_NODE:
			newTreeNode = insertBeforeTreeNode(childNode, refChildNode,
					parentTreeNode, treeOnly);
			break;
		case org.w3c.dom.Node.CDATA_SECTION_NODE:
		case org.w3c.dom.Node.COMMENT_NODE:
		case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
			newTreeNode = insertBeforeTreeNode(childNode, refChildNode,
					parentTreeNode, treeOnly);
			break;
		default:
			break;
		}

		return newTreeNode;
	}

	/**
	 * Registers a new tree node for the specified root node in the node maps.
	 */
	public void setRoot(Node rootNode) {
		if (rootNode == null) {
			return;
		}

		// The new tree node is not attached to the model, and getRoot() is unchanged. It is
		// reachable only through getTreeNode(rootNode) and getNode.
		MutableTreeNode treeNode = new DefaultMutableTreeNode(rootNode
				.getNodeName());
		nodeMap.put(treeNode, rootNode);
		treeNodeMap.put(rootNode, treeNode);
	}

	private String getNodeNameForTree(Node node) {
		if (node == null) {
			return null;
		}
		String nodeName = node.getNodeName();
		short nodeType = node.getNodeType();

		// Labels: attribute id with value 5 gives id = "5", text abc gives #text = "abc", a
		// comment gives #comment = "...", and the document gives <#document>.
		switch (nodeType) {
		case Node.ATTRIBUTE_NODE:
			nodeName += " = \"" + node.getNodeValue() + '"';
			break;
		case Node.CDATA_SECTION_NODE:
		case Node.COMMENT_NODE:
		case Node.TEXT_NODE:
			CharacterData data = (CharacterData) node;
			nodeName += " = \"" + data.getData() + '"';
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			ProcessingInstruction pi = (ProcessingInstruction) node;
			nodeName += " = \"" + pi.getData() + '"';
			break;
		case Node.DOCUMENT_NODE:
			nodeName = "<" + nodeName + ">";
			break;
		default:
			break;
		}

		return nodeName;
	}

	private MutableTreeNode insertBeforeTreeNode(Node childNode,
			Node refChildNode, MutableTreeNode parentChildTreeNode,
			boolean treeOnly) {
		short childNodeType = childNode.getNodeType();

		// Attribute nodes never touch the DOM here. With attributes shown they get only a tree
		// node.
		if (childNodeType != Node.ATTRIBUTE_NODE && !treeOnly) {

			// insert in DOM tree
			// refChildNode is the node to insert the new node before
			Node parentRefChildNode = refChildNode.getParentNode();
			if (parentRefChildNode == null) {
				parentRefChildNode = (Node) nodeMap.get(parentChildTreeNode);
			}
			if (parentRefChildNode != null) {
				// Attributes are not in a child list, so a node placed before an attribute is
				// appended after the last child instead.
				if (refChildNode.getNodeType() == Node.ATTRIBUTE_NODE) {
					// no insertBefore for attribute node
					parentRefChildNode.appendChild(childNode);
				} else {
					parentRefChildNode.insertBefore(childNode, refChildNode);
				}
			}
		}

		// insert tree node
		if ((showAttributes == false)
				&& (childNodeType == Node.ATTRIBUTE_NODE)) {
			return null;
		}
		String childTreeNodeName = getNodeNameForTree(childNode);
		MutableTreeNode childTreeNode = new DefaultMutableTreeNode(
				childTreeNodeName);
		// refChildNode must be mapped to a child of parentChildTreeNode. The new tree node takes
		// its index and pushes it down by one. An attribute has no tree node while attributes are
		// hidden, so there the new node goes last, as it did in the DOM above.
		MutableTreeNode refChildTreeNode = (MutableTreeNode) treeNodeMap
				.get(refChildNode);
		insertNodeInto(childTreeNode, parentChildTreeNode, refChildTreeNode == null
				? parentChildTreeNode.getChildCount() : parentChildTreeNode.getIndex(refChildTreeNode));
		nodeMap.put(childTreeNode, childNode);
		treeNodeMap.put(childNode, childTreeNode);

		return childTreeNode;
	}

	private MutableTreeNode insertBeforeTreeNode(Node childNode,
			MutableTreeNode referenceTreeNode, boolean treeOnly) {
		short childNodeType = childNode.getNodeType();

		if (childNodeType != Node.ATTRIBUTE_NODE && !treeOnly) {

			// insert in DOM tree
			// refChildNode is the node to insert the new node before
			Node refChildNode = (Node) nodeMap.get(referenceTreeNode);
			refChildNode.getParentNode().insertBefore(childNode, refChildNode);
		}

		// insert tree node
		if ((showAttributes == false)
				&& (childNodeType == Node.ATTRIBUTE_NODE)) {
			return null;
		}
		String childTreeNodeName = getNodeNameForTree(childNode);
		MutableTreeNode childTreeNode = new DefaultMutableTreeNode(
				childTreeNodeName);
		// The new tree node takes referenceTreeNode's index under the same parent, pushing the
		// reference down by one.
		MutableTreeNode parentTreeNode = (MutableTreeNode) referenceTreeNode
				.getParent();
		insertNodeInto(childTreeNode, parentTreeNode, parentTreeNode
				.getIndex(referenceTreeNode));
		nodeMap.put(childTreeNode, childNode);
		treeNodeMap.put(childNode, childTreeNode);

		return childTreeNode;
	}

	private MutableTreeNode addTreeNode(Node childNode,
			MutableTreeNode parentTreeNode, boolean treeOnly) {
		short nodeType = childNode.getNodeType();

		// insert in DOM tree
		if (treeOnly == false) {
			Node parentNode = (Node) nodeMap.get(parentTreeNode);
			parentNode.appendChild(childNode);
		}

		// insert tree node
		if ((showAttributes == false) && (nodeType == Node.ATTRIBUTE_NODE)) {
			return null;
		}
		String childTreeNodeName = getNodeNameForTree(childNode);
		MutableTreeNode childTreeNode = new DefaultMutableTreeNode(
				childTreeNodeName);
		// Appended as the last tree child, and insertNodeInto fires the insertion event. Only this
		// one node is added; its DOM children are not visited.
		insertNodeInto(childTreeNode, parentTreeNode, parentTreeNode
				.getChildCount());
		nodeMap.put(childTreeNode, childNode);
		treeNodeMap.put(childNode, childTreeNode);

		return childTreeNode;
	}

	private MutableTreeNode insertDocumentNode(Node childNode,
			MutableTreeNode parentTreeNode) {
		// Tree only: the document node is mapped and labelled <#document>, and the DOM is
		// untouched.
		MutableTreeNode treeNode = addTreeNode(childNode, parentTreeNode, true);
		return treeNode;
	}

	private MutableTreeNode addElementTreeNode(Node childNode,
			MutableTreeNode parentTreeNode) {
		// Builds the tree for the whole subtree without touching the DOM. Attribute tree nodes
		// come first, then children in DOM order. Empty text nodes and unlisted types such as
		// entity references are skipped. Example: <a x="1">hi<b/></a> gives a with children x =
		// "1", #text = "hi" and b.
		MutableTreeNode treeNode = addTreeNode(childNode, parentTreeNode, true);

		// add attributes
		if (showAttributes == true) {
			NamedNodeMap attrs = childNode.getAttributes();
			int attrCount = attrs != null ? attrs.getLength() : 0;
			for (int i = 0; i < attrCount; i++) {
				Node attr = attrs.item(i);
				addTreeNode(attr, treeNode, true);
			}
		}

		// add children
		NodeList children = childNode.getChildNodes();
		int len = children != null ? children.getLength() : 0;
		for (int i = 0; i < len; i++) {
			Node node = children.item(i);
			switch (node.getNodeType()) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				addElementTreeNode(node, treeNode);
				break;

			case org.w3c.dom.Node.ATTRIBUTE_NODE:
				break;
			case org.w3c.dom.Node.CDATA_SECTION_NODE:
			case org.w3c.dom.Node.COMMENT_NODE:
				addCharacterDataTreeNode((CharacterData) node, treeNode, true);
				break;
			case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
				addProcessingInstructionTreeNode((ProcessingInstruction) node,
						treeNode, true);
				break;
			case org.w3c.dom.Node.TEXT_NODE:
				addTextTreeNode((Text) node, treeNode, true);
				break;
			}
		}
		return treeNode;
	}

	protected MutableTreeNode insertTextTreeNode(Text childNode,
			MutableTreeNode parentTreeNode, boolean treeOnly) {
		String value = childNode.getData();
		// Empty text adds nothing and returns null.
		if (value.length() > 0) {
			MutableTreeNode treeNode = insertBeforeTreeNode(childNode,
					parentTreeNode, treeOnly);
			if (treeNode == null) {
				return null;
			}
			return treeNode;
		}
		return null;
	}

	protected MutableTreeNode insertCharacterDataTreeNode(
			CharacterData childNode, MutableTreeNode parentTreeNode,
			boolean treeOnly) {
		MutableTreeNode treeNode = insertBeforeTreeNode(childNode,
				parentTreeNode, treeOnly);
		if (treeNode == null) {
			return null;
		}
		return treeNode;
	}

	protected MutableTreeNode addTextTreeNode(Text childNode,
			MutableTreeNode parentTreeNode, boolean treeOnly) {

		// text nodes
		String value = childNode.getData();
		// Empty text is skipped entirely: no tree node, and with treeOnly false no DOM append.
		// null is returned.
		if (value.length() > 0) {
			MutableTreeNode treeNode = addTreeNode(childNode, parentTreeNode,
					treeOnly);
			if (treeNode == null) {
				return null;
			}
			return treeNode;
		}
		return null;
	}

	protected MutableTreeNode addCharacterDataTreeNode(CharacterData childNode,
			MutableTreeNode parentTreeNode, boolean treeOnly) {
		MutableTreeNode treeNode = addTreeNode(childNode, parentTreeNode,
				treeOnly);
		if (treeNode == null) {
			return null;
		}
		return treeNode;
	}

	protected MutableTreeNode addProcessingInstructionTreeNode(
			ProcessingInstruction childNode, MutableTreeNode parentTreeNode,
			boolean treeOnly) {
		MutableTreeNode treeNode = addTreeNode(childNode, parentTreeNode,
				treeOnly);
		if (treeNode == null) {
			return null;
		}
		return treeNode;
	}

	private MutableTreeNode insertAttributeNode(Attr childNode,
			MutableTreeNode parentTreeNode) {
		// A null value is set to an empty string on the attribute itself before it is attached.
		String value = childNode.getNodeValue();
		if (value == null) {
			value = "";
			childNode.setNodeValue(value);
		}

		// insert in DOM tree
		Object node = nodeMap.get(parentTreeNode);
		// Only an Element can take attributes; otherwise nothing changes. Either way
		// parentTreeNode is returned, never a new tree node.
		if ((node == null) || (node instanceof Element == false)) {
			return parentTreeNode;
		}
		Element parentNode = (Element) node;
		// setAttributeNode replaces an attribute of the same name on the element. The DOM refuses
		// an attribute still owned by another element.
		parentNode.setAttributeNode(childNode);

		return parentTreeNode;
	}

	public static class NodePair {
		/**
		 * One removed map entry: the DOM node and the tree node it was mapped to. The tree node is
		 * null when the node had no tree node.
		 */
		Node node;
		TreeNode treeNode;

		public NodePair(Node node, TreeNode treeNode) {
			this.node = node;
			this.treeNode = treeNode;
		}
	}
}
